/*
 * Game activity that forwards its lifecycle to SmsSDK and publishes itself in sActivity.
 */
package org.cocos2dx.cpp;

import android.os.Bundle;

import com.cl.sms.SmsSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    /**
     * Set in onCreate and never cleared, so it points at the most recently created activity.
     */
    public static AppActivity sActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sActivity = this;
        // InitApplication runs before initSDK, and both only after super.onCreate has set the
        // activity up.
        SmsSDK.InitApplication(this);
        SmsSDK.initSDK(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SmsSDK.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SmsSDK.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // SmsSDK is told before super.onDestroy, while the activity is still alive.
        SmsSDK.onDestroy(this);
        super.onDestroy();
    }
}
