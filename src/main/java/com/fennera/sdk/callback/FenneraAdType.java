/*
 * Holds single-letter string codes, one per ad kind, as constants visible only within this
 * package.
 */
package com.fennera.sdk.callback;

class FenneraAdType {
    public static final String AD_MOBILE_BANNER_TYPE = "a";
    public static final String AD_MOBILE_INTRO_POPUP_SMALL_SQUARE_TYPE = "c";
    public static final String AD_MOBILE_ENDING_POPUP_SMALL_SQUARE_TYPE = "e";
    public static final String AD_MOBILE_NOTHING_TYPE = "z";

    /**
     * The private constructor blocks instantiation, so only the static constants are used.
     */
    private FenneraAdType() { }
}
