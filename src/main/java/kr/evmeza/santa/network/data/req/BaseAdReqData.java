/*
 * Request body for an ad call, written to JSON under each field's @SerializedName key. It adds
 * ad-unit, size, device make and model, location, keyword, flag and asset fields to the shared
 * fields of BaseReqData. Callers fill it through the setters or the public fields. The JSON key,
 * not the Java field name, is what reaches the server.
 */
package kr.evmeza.santa.network.data.req;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * 광고 요청 데이터 클래스
 */

public class BaseAdReqData extends BaseReqData {
  @SerializedName("uid") public String uid;
  @SerializedName("uid_type") public String uidType;
  /**
   * The Java name adUnitId is sent under the key id.
   */
  @SerializedName("id") public String adUnitId;
  @SerializedName("w") public Integer width;
  @SerializedName("h") public Integer height;
  @SerializedName("dnt") public Integer dnt;
  @SerializedName("make") public String make;
  @SerializedName("model") public String model;

  /**
   * Private, unlike the other fields, but still serialized, because Gson reads fields by
   * reflection regardless of access. Outside this class they can only be written through
   * setLatitude and setLongitude.
   */
  @SerializedName("lat") private String latitude;
  @SerializedName("lon") private String longitude;

  @SerializedName("lla") public Integer lla;
  @SerializedName("llf") public Integer llf;
  @SerializedName("llsdk") public Integer llsdk;
  @SerializedName("lltype") public Integer lltype;

  /**
   * Sent as a JSON object whose values are string arrays, e.g. {"k": ["a", "b"]} for one key with
   * two values.
   */
  @SerializedName("keyword") public Map<String, List<String>> keywordMap;

  @SerializedName("z") public String z;
  @SerializedName("o") public String o;
  @SerializedName("sc_a") public String sc_a;
  @SerializedName("cn") public String cn;
  @SerializedName("ct") public Integer ct;
  @SerializedName("test") public Integer test;
  @SerializedName("coppa") public Integer coppa;
  @SerializedName("fos") public String fos;
  @SerializedName("rewarded") public Integer rewarded;
  @SerializedName("timer") public Integer timer;
  @SerializedName("instl") public Integer instl;
  @SerializedName("wsp") public Integer wsp;
  @SerializedName("e_yob") public String yob;
  @SerializedName("e_gender") public String gender;
  @SerializedName("uidtoken") public String uidtoken;
  @SerializedName("base_assets") public List<String> baseAssets;
  @SerializedName("required_assets") public List<String> requiredAssets;

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUidType(String uidType) {
    this.uidType = uidType;
  }

  public void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  public void setWidth(Integer width) {
    this.width = width;
  }

  public void setHeight(Integer height) {
    this.height = height;
  }

  public void setDnt(Integer dnt) {
    this.dnt = dnt;
  }

  public void setDeviceMake(String make) {
    this.make = make;
  }

  public void setDeviceModel(String model) {
    this.model = model;
  }

  public void setLatitude(String latitude) {
    this.latitude = latitude;
  }

  public void setLongitude(String longitude) {
    this.longitude = longitude;
  }

  /**
   * These four setters take a primitive int that is boxed on assignment, so once one is called its
   * field can no longer be null, unlike fields whose setters take Integer.
   */
  public void setLla(int lla) {
    this.lla = lla;
  }

  public void setLlf(int llf) {
    this.llf = llf;
  }

  public void setLlsdk(int llsdk) {
    this.llsdk = llsdk;
  }

  public void setLltype(int lltype) {
    this.lltype = lltype;
  }

  public void setKeywordMap(Map<String, List<String>> keywordMap){
    this.keywordMap = keywordMap;
  }

  public void setZ(String z) {
    this.z = z;
  }

  public void setO(String o) {
    this.o = o;
  }

  public void setSc_a(String sc_a) {
    this.sc_a = sc_a;
  }

  public void setCn(String cn) {
    this.cn = cn;
  }

  public void setCt(Integer ct) {
    this.ct = ct;
  }

  public void setTest(Integer test) {
    this.test = test;
  }

  public void setCoppa(Integer coppa) {
    this.coppa = coppa;
  }

  public void setFos(String fos) {
    this.fos = fos;
  }

  public void setRewarded(Integer rewarded) {
    this.rewarded = rewarded;
  }

  public void setTimer(Integer timer) {
    this.timer = timer;
  }

  /**
   * Unboxes timer and returns 0 when it was never set or was set to null. For example,
   * setTimer(null) followed by getTimer() gives 0.
   */
  public int getTimer() {
    if (this.timer != null) {
      return this.timer;
    }
    return 0;
  }

  public void setInstl(Integer instl) {
    this.instl = instl;
  }

  public void setWsp(Integer wsp){
      this.wsp = wsp;
  }

  /**
   * The yob and gender values go out under the e_yob and e_gender keys.
   */
  @Deprecated
  public void setYob(String yob){
      this.yob = yob;
  }

  @Deprecated
  public void setGender(String gender){
      this.gender = gender;
  }

  public void setUidtoken(String uidtoken) {
    this.uidtoken = uidtoken;
  }

  /**
   * The list reference is stored as given, so later changes the caller makes to it appear in the
   * serialized request.
   */
  public void setBaseAssets(List<String> assets) {
    this.baseAssets = assets;
  }

  public void setRequiredAssets(List<String> assets) {
    this.requiredAssets = assets;
  }
}
