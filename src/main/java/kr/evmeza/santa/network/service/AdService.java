/*
 * Fetches an ad by filling the shared request object with device defaults, posting it through
 * Retrofit and handing the parsed AdResData to the caller's callback. The constructor installs a
 * fresh AdReqData as the request body that BaseAdService's setters write into. Configuration calls
 * (ad unit, location, flags) therefore belong after construction and before request(). Each
 * request() call then overwrites the device and app fields from ClientMetadata. Options set
 * earlier through the setters stay, because they live in the same object.
 */
package kr.evmeza.santa.network.service;

import android.content.Context;

import androidx.annotation.NonNull;

import kr.evmeza.santa.network.api.AdAPI;
import kr.evmeza.santa.network.common.APIUrl;
import kr.evmeza.santa.network.core.APIAdapter;
import kr.evmeza.santa.network.core.interceptor.TestInterceptor;
import kr.evmeza.santa.network.data.req.AdReqData;
import kr.evmeza.santa.network.data.res.AdResData;

import retrofit2.Callback;

/**
 * Binds the generic response type to AdResData, so request callbacks receive the parsed ad
 * response.
 */
public class AdService extends BaseAdService<AdResData> {

	public AdService(@NonNull Context context) {
		super(context);
		// BaseAdService declares baseAdreqData but leaves it null. It has to be assigned here,
		// before any setter such as setLocation or setTestMode runs. Every setter writes straight
		// into this object and would otherwise throw NullPointerException. By this point the super
		// call has already built the headers.
		baseAdreqData = new AdReqData();
	}

	@Override
	public void request(final Callback<AdResData> callback) {
		// Refreshes the device, app and network fields on every call, so each request reflects
		// current values such as orientation and network type. Flags set earlier through the
		// setters are not touched.
		setDefaultAdParams();
		TestInterceptor interceptor = new TestInterceptor(context);
		interceptor.setCode(200);
		interceptor.setBody("application/json; charset=utf-8", "{\n" +
				"    \"ad_type\": 4,\n" +
				"    \"width\": 320,\n" +
				"    \"height\": 480,\n" +
				"    \"i_url\": \"http://cdn.adserver.example/dev/mp4/1776/f652f1a8b6c6dcf33bf29c13a367f46f93a7a83babc1768b7f07d36e71ab629b/mp4_768X1024_3X4_preset_id/f652f1a8b6c6dcf33bf29c13a367f46f93a7a83babc1768b7f07d36e71ab629b-00001.png\",\n" +
				"    \"imp_url\": \"http://203.0.113.10:8100/ads/imp?id=ex-local-64f6ece05d963c7e65d5e031&pi=109&ai=340&ui=627&bi=9&at=4\",\n" +
				"    \"crid\": \"3554\",\n" +
				"    \"cid\": \"1533\",\n" +
				"    \"refresh_time\": 30,\n" +
				"    \"click_url\": \"http://203.0.113.10:8100/ads/click?id=ex-local-64f6ece05d963c7e65d5e031&pi=109&ai=340&ui=627&bi=9&at=4&redirect_url=\",\n" +
				"    \"video\": \"<VAST version=\\\"2.0\\\"><Ad id=\\\"3554\\\"><InLine><AdSystem version=\\\"1.0\\\"><![CDATA[SampleAdSystem]]></AdSystem><AdTitle><![CDATA[[v2]하우스비디오전면]]></AdTitle><Error><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=error&error_code=[ERRORCODE]]]></Error><Impression><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=impression]]></Impression><Impression><![CDATA[http://tracker.adserver.example/ads/imp?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&price=0.500000]]></Impression><Creatives><Creative sequence=\\\"1\\\" adID=\\\"3554\\\"><Linear><Duration><![CDATA[00:00:10]]></Duration><MediaFiles><MediaFile delivery=\\\"progressive\\\" type=\\\"video/mp4\\\" width=\\\"320\\\" height=\\\"480\\\"><![CDATA[http://cdn.adserver.example/dev/mp4/1776/f652f1a8b6c6dcf33bf29c13a367f46f93a7a83babc1768b7f07d36e71ab629b/mp4_768X1024_3X4_preset_id/f652f1a8b6c6dcf33bf29c13a367f46f93a7a83babc1768b7f07d36e71ab629b.mp4]]></MediaFile></MediaFiles><TrackingEvents><Tracking event=\\\"creativeView\\\"><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=creativeView&offset=[CONTENTPLAYHEAD]]]></Tracking><Tracking event=\\\"start\\\"><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=start&offset=[CONTENTPLAYHEAD]]]></Tracking><Tracking event=\\\"firstQuartile\\\"><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=firstQuartile&offset=[CONTENTPLAYHEAD]]]></Tracking><Tracking event=\\\"midpoint\\\"><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=midpoint&offset=[CONTENTPLAYHEAD]]]></Tracking><Tracking event=\\\"thirdQuartile\\\"><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=thirdQuartile&offset=[CONTENTPLAYHEAD]]]></Tracking><Tracking event=\\\"complete\\\"><![CDATA[http://tracker.adserver.example/ads/event?id=64f6ece0e4f5548d942411e0&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&et=complete&offset=[CONTENTPLAYHEAD]]]></Tracking></TrackingEvents><VideoClicks><ClickThrough><![CDATA[http://tracker.adserver.example/ads/click?id=64f6ece0e4f5548d942411e0&cv=1&dz=local&pi=75&si=311&gi=1776&ci=1533&ai=3554&ww=320&hh=480&pf=android&sk=app&ak=com.example.ads.v2.sample&ti=483d0d98b62b21045ba6c9206da3d9e50e487c66&en=%257b%257d&ru=http%3A%2F%2Fm.test.com&res=v]]></ClickThrough></VideoClicks></Linear></Creative></Creatives></InLine></Ad></VAST>\"" +
				"}");
		// APIAdapter.retrofit is called on each request to get the API bound to the ad base URL
		// from APIUrl.
		AdAPI api = APIAdapter.retrofit(context, AdAPI.class, APIUrl.getBaseAdUrl(), null);
		// Sends the headers from BaseService (user agent and language) together with the request
		// body. enqueue returns at once, and Retrofit reports the result through the callback. The
		// cast relies on the public baseAdreqData field still holding an AdReqData. Replacing it
		// with another BaseAdReqData subclass would throw ClassCastException here.
		api.ad(headers, (AdReqData) baseAdreqData).enqueue(callback);
	}
}
