/*
 * Builds one screen with a banner, a native ad card and an interstitial, and gives each ad a
 * Printer listener that prints its events under a name. The native ad shows itself from its onLoad
 * callback. The interstitial posts its show to the main looper from onLoad. All three loads start
 * only after the content view is set, and onDestroy releases the three ads before the activity's
 * own teardown.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.evmeza.santa.NoAdCode;
import kr.evmeza.santa.ads.BannerAdView;
import kr.evmeza.santa.ads.InterstitialAd;
import kr.evmeza.santa.ads.OnAdListener;
import kr.evmeza.santa.ads.view.NativeAd;
import kr.evmeza.santa.ads.view.NativeViewBinder;

/**
 * An example app screen: a banner on top, a native ad card below it, and an interstitial shown
 * once it is ready. Every listener event is printed.
 */
public class ExampleActivity extends Activity {

    /**
     * Fields rather than locals because onDestroy needs them and because nativeAd is read inside
     * the listener passed to its own constructor, which a local variable's initializer could not
     * refer to.
     */
    private BannerAdView banner;
    private InterstitialAd interstitial;
    private NativeAd nativeAd;

    /** Prints the events of one ad. */
    private static class Printer implements OnAdListener {
        /**
         * Prefix on every printed line, so the output of the three ads can be told apart.
         */
        private final String name;

        Printer(String name) {
            this.name = name;
        }

        @Override
        public void onLoad() {
            System.out.println(name + ": onLoad");
        }

        @Override
        public void onShow() {
            System.out.println(name + ": onShow");
        }

        @Override
        public void onClick() {
            System.out.println(name + ": onClick");
        }

        @Override
        public void onNoAd(NoAdCode code) {
            System.out.println(name + ": onNoAd " + code);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        banner = new BannerAdView(this);
        banner.setAdUnitId("banner-html");
        banner.setOnAdListener(new Printer("banner"));
        root.addView(banner);

        LinearLayout card = new LinearLayout(this);
        card.setOrientation(LinearLayout.VERTICAL);
        // addView gives each view a generated id before adding it to the card; the
        // NativeViewBinder below finds these views only by those ids.
        ImageView icon = addView(card, new ImageView(this));
        TextView title = addView(card, new TextView(this));
        TextView text = addView(card, new TextView(this));
        ImageView main = addView(card, new ImageView(this));
        Button cta = addView(card, new Button(this));
        root.addView(card);
        // The onLoad override calls super first so the event is still printed, then shows the ad;
        // the nativeAd field is already assigned because loadAd is only called at the end of
        // onCreate.
        nativeAd = new NativeAd(this, "native-image", new Printer("native") {
            @Override
            public void onLoad() {
                super.onLoad();
                nativeAd.show();
            }
        });
        // Each role of the native ad is mapped to the id of the matching view created above, all
        // inside card.
        nativeAd.setNativeViewBinder(new NativeViewBinder.Builder(card)
                .iconImageId(icon.getId()).titleTextViewId(title.getId()).textTextViewId(text.getId())
                .mainImageId(main.getId()).callToActionButtonId(cta.getId()).build());

        interstitial = new InterstitialAd(this, "interstitial-html");
        // The printing listener is extended so onLoad also triggers the show.
        interstitial.setOnAdListener(new Printer("interstitial") {
            @Override
            public void onLoad() {
                super.onLoad();
                // ready once the load has finished
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.show();
                    }
                });
            }
        });

        // The content view is set before any load starts, so the banner and card are already in
        // the view hierarchy when loading begins.
        setContentView(root);
        banner.loadAd();
        nativeAd.loadAd();
        interstitial.loadAd();
    }

    /**
     * The generic return keeps the concrete type, so title comes back as a TextView with no cast.
     */
    private static <T extends View> T addView(LinearLayout parent, T view) {
        view.setId(View.generateViewId());
        parent.addView(view);
        return view;
    }

    @Override
    protected void onDestroy() {
        // Each ad's onDestroy runs before super.onDestroy.
        banner.onDestroy();
        interstitial.onDestroy();
        nativeAd.onDestroy();
        super.onDestroy();
    }
}
