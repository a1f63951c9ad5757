package com.fennera.sdk;

import java.util.Locale;

public class TargetingUtils {

    /**
     * "12300" to "12,300"; a value that is not a whole number stays as it is.
     */
    public static String getCommaNumeric(String number) {
        try {
            return String.format(Locale.US, "%,d", Long.parseLong(number.trim()));
        } catch (NumberFormatException e) {
            return number;
        }
    }
}
