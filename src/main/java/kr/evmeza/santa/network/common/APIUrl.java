package kr.evmeza.santa.network.common;

public class APIUrl {
    public static final String PATH_AD = "/adserver/adv2";

    public static final String PATH_UID20 = "/api/supply/generate";
    public static final String PATH_MEDIATION20 = "/get_mediation";

    public static String getBaseAdUrl() {
            // The system property santa.ad.url points the SDK at another server, e.g. a local one.
            return System.getProperty("santa.ad.url", "https://dev.adserver.example:81");
    }

    public static String getUid20Url() {
        return "https://uid.idservice.example";
    }

    public static String getMediationUrl() {

        return "https://mediation.adserver.example";

    }

}
