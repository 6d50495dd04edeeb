/*
 * Wraps the app's shared SharedPreferences from MyApplication as static boolean flags plus one
 * stored string. Setters all write through one editor created when the class loads, while getters
 * read straight from the preferences with a default for unset keys.
 */
package com.brivivio.spinreward.tools;

import android.content.SharedPreferences;

import com.brivivio.spinreward.MyApplication;

public class Preferences {


    /**
     * Built on first use of this class, so MyApplication.sharedPreferences must be assigned before
     * any call here.
     */
    private static SharedPreferences.Editor editor = Preferences.preference().edit();


    public static void set_rate(boolean checked) {
        editor.putBoolean("RateUs", checked).apply();
    }

    public static boolean get_rate() {
        return preference().getBoolean("RateUs", false);
    }

    private static SharedPreferences preference() {
        return MyApplication.sharedPreferences;
    }




    public static void set_AdmobFbBanner(boolean checked) {
        editor.putBoolean("AdmobBanner", checked).apply();
    }

    public static boolean get_AdmobFbBanner() {
        // The two ad flags default to true when never set, and the other flags default to false.
        return preference().getBoolean("AdmobBanner", true);
    }

    public static void set_AdmobFbInter(boolean checked) {
        editor.putBoolean("AdmobInter", checked).apply();
    }

    public static boolean get_AdmobFbInter() {
        return preference().getBoolean("AdmobInter", true);
    }


    public static void set_termCondition(boolean checked) {
        editor.putBoolean("TermCondition", checked).apply();
    }

    public static boolean get_termCondition() {
        return preference().getBoolean("TermCondition", false);
    }


    public static String getStoreArray() {
        return preference().getString("StoreArray", "");
    }

    public static void setStoreArray(String array) {
        editor.putString("StoreArray", array);
        // commit writes synchronously, while the other setters use asynchronous apply.
        editor.commit();
    }

    public static void setCheckBottomDialogue(boolean checked) {
        editor.putBoolean("ButtomCheck", checked).apply();
    }

    public static boolean getCheckBottomDialogue() {
        return preference().getBoolean("ButtomCheck", false);
    }

}
