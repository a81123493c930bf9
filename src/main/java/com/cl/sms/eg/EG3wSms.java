/*
 * Adapts the SmsInfo interface to the EgamePay billing SDK. initSDK sets up EgamePay and
 * CheckTool, and the pause and resume hooks forward to EgameAgent. moreGame, exitGame and pay post
 * their SDK calls onto the shared static handler. pay turns a billing index into a tools alias,
 * and its listener reports the outcome back to SmsSDK. Every SDK call casts the given Context to
 * Activity, so callers must pass an Activity.
 */
package com.cl.sms.eg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import cn.egame.terminal.paysdk.EgameExitListener;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;
import cn.play.dserv.CheckTool;

import com.cl.sms.SmsInfo;
import com.cl.sms.SmsSDK;

import java.util.HashMap;
import java.util.Map;

public class EG3wSms implements SmsInfo {

    /**
     * Indexed by billingID in pay, so valid IDs run from 0 to 23; for example, billingID 2 selects
     * the third entry. Any other index throws ArrayIndexOutOfBoundsException before anything is
     * queued.
     */
    private static final String[] KEY_TOOLS_ALIAS = new String[]{
            "5280410",
            "5280411",
            "5280412",
            "5280413",
            "5280414",
            "5280415",
            "5280416",
            "5280417",
            "5280418",
            "5280419",
            "5280420",
            "5280421",
            "5280422",
            "5280423",
            "5280424",
            "5280425",
            "5280426",
            "5280427",
            "5280428",
            "5280429",
            "5280430",
            "5280431",
            "5280432",
            "5280433"
    };
    /**
     * Created when the class initializes, so it binds to the Looper of that thread, and posted
     * runnables run there.
     */
    public static Handler handler = new Handler();
    private int GameId = 5058149;

    @Override
    public void InitApplication(Context appcontext){
        // Throws UnsatisfiedLinkError if the native library cannot be found.
        System.loadLibrary("megjb");
    }

    @Override
    public void initSDK(final Context context) {

        try {
            ApplicationInfo aInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            aInfo.metaData.getInt("EGAME_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }

        // Throws ClassCastException unless the context is an Activity.
        EgamePay.init((Activity) context);

        CheckTool.init(context); // 初始化计费检测工具

    }

    @Override
    public void onPause(Context context) {
        EgameAgent.onPause(context);
    }

    @Override
    public void onResume(Context context) {
        EgameAgent.onResume(context);
    }

    @Override
    public void onDestroy(Context context) {

    }

    @Override
    public boolean isMusicEnabled() {
        return true;
    }

    @Override
    public boolean isLogin() {
        return true;
    }

    @Override
    public void moreGame(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                EgamePay.moreGame((Activity) context);
            }
        });
    }

    @Override
    public void exitGame(final Context context) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Confirming exit finishes the activity held by SmsSDK and then ends the process
                // with status 0. Cancel does nothing, so the game keeps running.
                EgamePay.exit((Activity) context, new EgameExitListener() {

                    @Override
                    public void exit() {
                        SmsSDK.smsActivity.finish();
                        System.exit(0);
                    }

                    @Override
                    public void cancel() {

                    }
                });
            }
        });
    }

    @Override
    public boolean pay(final Context context, boolean isRepeated, int billingID) {

        final HashMap<String, String> payParams = new HashMap<String, String>();
        // The alias is looked up here, on the caller's thread, and the map is captured by the
        // runnable below.
        payParams.put("toolsAlias", KEY_TOOLS_ALIAS[billingID]);//计费点

        handler.post(new Runnable() {
            @Override
            public void run() {
                Pay(context, payParams);
            }
        });
        // Returns true as soon as the request is queued, not when it is paid. The outcome arrives
        // later through sendSuccessLogic or, on cancel or failure, sendMessageCancel.
        return true;
    }

    private void Pay(final Context context, final HashMap<String, String> payParams) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("支付SDK测试");

        // Both failure and cancel report through sendMessageCancel, so callers cannot tell them
        // apart, and paycode is not passed on. Only paySuccess calls sendSuccessLogic.
        EgamePay.pay((Activity) context, payParams, new EgamePayListener() {
            @Override
            public void payCancel(Map payParams) {
                // 计费取消
                SmsSDK.sendMessageCancel();
            }

            @Override
            public void payFailed(Map payParams, int paycode) {
                // 计费失败
                SmsSDK.sendMessageCancel();
            }

            @Override
            public void paySuccess(Map payParams) {
                SmsSDK.sendSuccessLogic();
            }
        });
    }
}
