/*
 * Calls a billing provider must answer for SmsSDK: lifecycle hooks, music and login flags,
 * more-games and exit actions, and pay by billing id with a boolean result.
 */
package com.cl.sms;

import android.content.Context;

/**
 * One billing provider, as SmsSDK hands calls to it.
 */
public interface SmsInfo {

    void InitApplication(Context appcontext);

    void initSDK(Context context);

    void onPause(Context context);

    void onResume(Context context);

    void onDestroy(Context context);

    boolean isMusicEnabled();

    boolean isLogin();

    void moreGame(Context context);

    void exitGame(Context context);

    boolean pay(Context context, boolean isRepeated, int billingID);
}
