/*
 * Holds static strings used across the app: keys, the store link, a share message and the privacy
 * page address.
 */
package com.brivivio.spinreward.tools;

import com.brivivio.spinreward.MyApplication;

public class FinalClass {
    public static final String DESCRIBABLE_KEY = "DESCRIBABLE_KEY";
    public static String live = "live";
    public static String passData = "passData";
    /**
     * Evaluated when the class loads, so MyApplication.context must already be set or this throws.
     */
    public static String applink = "https://play.google.com/store/apps/details?id=" + MyApplication.context.getPackageName();
    public static String shareString = "Hello Friends. Download this Spin Reward app on \n\n" + applink;


    public static final String PRIVACY_URL = "https://app-privacy.example/privacy.html";
}
