/*
 * Builds a locale-specific web address for one of three document types by appending the device's
 * current locale string to the base address picked by the type constant. Any other type value
 * returns null.
 */
package com.google.android.tv.remote;

import android.content.Context;

import java.util.Locale;

public class TosUtils {
    public static final int TERMS_OF_SERVICE = 1;
    public static final int PRIVACY_POLICY = 2;
    public static final int LEARN_MORE = 3;

    private static final String TERMS_OF_SERVICE_URL = "http://vendor.example/";
    private static final String PRIVACY_POLICY_URL = "http://vendor.example/";
    private static final String LEARN_MORE_URL = "http://vendor.example/";

    public static String getURL(Context context, int TOSType) {
        String url;
        Locale loc = context.getResources().getConfiguration().locale;
        String language = loc.toString();

        switch (TOSType) {
            case TERMS_OF_SERVICE:
                // Underscores become hyphens, so a locale such as en_US is appended as en-US.
                url = TERMS_OF_SERVICE_URL + language.replace('_', '-');
                break;
            case PRIVACY_POLICY:
                url = PRIVACY_POLICY_URL + language.replace('_', '-');
                break;
            case LEARN_MORE:
                // Unlike the other two cases, the locale is appended unchanged and keeps its
                // underscore, for example en_US.
                url = LEARN_MORE_URL + language;
                break;
            default:
                url = null;
                break;
        }

        return url;
    }

}
