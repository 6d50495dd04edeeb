/*
 * Runs once when the process starts. It stores the application context and a private
 * "coinPreference" store in static fields, then initializes Firebase and the Audience Network SDK
 * and subscribes the device to the SpinReward messaging topic.
 */
package com.brivivio.spinreward;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyApplication extends Application {

    public static Context context;
    public static SharedPreferences sharedPreferences;
    private String TOPIC_GLOBAL = "SpinReward";

    @Override
    public void onCreate() {
        super.onCreate();
        // Both static fields stay null until this method has run, so code that reads them must run
        // after application startup.
        MyApplication.context = getApplicationContext();
        MyApplication.sharedPreferences = getApplicationContext().getSharedPreferences("coinPreference", Context.MODE_PRIVATE);

        FirebaseApp.initializeApp(MyApplication.context);
        AudienceNetworkAds.initialize(this);

        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_GLOBAL).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        });

    }
}
