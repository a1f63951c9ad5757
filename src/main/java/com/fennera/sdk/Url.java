/*
 * Holds the SDK's server endpoints as string constants. Some are relative servlet paths that
 * callers combine with a host, as RectBannerView does through RetrofitService; others are full
 * URLs built on DOMAIN_ROOT or on separate hosts.
 */
package com.fennera.sdk;

public class Url {

    /*
	 * Domain
	 */
    public static final String DOMAIN_ROOT = "http://www.adserver.example";

    /**
     * These four paths have no host, so the code using them must supply one.
     */
    public static final String API_AD_LIST = "/servlet/memberParsing";
    public static final String API_BANNER = "/servlet/adbnSdkApi";
    public static final String API_AUID = "/servlet/auid";
    public static final String API_MOBILE_BANNER = "/servlet/adbnMobileBanner";

    /*
     * Setting
     */
    public static final String API_SDK_INFO = "http://www.adsdk.example/api/sdkUrls.php";
    public static final String API_RETARGETING_URL_AND_PATTERN = DOMAIN_ROOT + "/servlet/adbnApp";
    /*
     * Conversion
     */
    public static final String API_CONVERSION = DOMAIN_ROOT + "/servlet/SdkConversion";

    /*
     * etc
     */
    public static final String API_VIEW_CLICK_COUNT = DOMAIN_ROOT + "/servlet/SdkCount";
    public static final String API_VIEW_BANNER_OPEN_TYPE = DOMAIN_ROOT + "/servlet/memberParsing";
    public static final String API_VIEW_COUNT_DIRECT = DOMAIN_ROOT + "/servlet/drcNew";
    public static final String FENNERA_IMAGE_URL = "http://img.adcdn.example/ad/imgfile/";
}
