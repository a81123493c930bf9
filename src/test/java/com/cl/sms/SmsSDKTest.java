/*
 * Runs SmsSDK under Robolectric through a real AppActivity, with either the stub EgamePay, which
 * answers every payment as failed, or a static mock of it that answers paid. Results are read from
 * captured stdout, where the tests expect lines such as nativeSuccess 0 or nativeCancel 2, from
 * the latest AlertDialog and from SmsSDK's public static fields. Those fields and the saved
 * purchase store outlive a test, so reset restores them before each one; work that SmsSDK posts
 * runs only when idle drains the main looper.
 */
package com.cl.sms;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mockStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.telephony.TelephonyManager;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.egame.terminal.sdk.log.EgameAgent;

import com.cl.sms.SmsSDK.SMS_TYPE;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Map;

import javax.microedition.rms.RecordStore;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SmsSDKTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private final PrintStream stdout = System.out;

    @Before
    public void reset() {
        // SmsSDK's statics keep their values from one test to the next, so each is set back here;
        // tests that do not set smsType run with TYPE_EG3W.
        SmsSDK.isInPaying = false;
        SmsSDK.isHaveBuy = new boolean[20];
        SmsSDK.smsType = SMS_TYPE.TYPE_EG3W;
        // Removes the file RecordStore keeps for mewSmsData, so purchases saved by an earlier test
        // are not read back at start.
        new File(System.getProperty("java.io.tmpdir"), "mewSmsData.rms").delete();
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restore() {
        System.setOut(stdout);
    }

    private static AppActivity start() {
        // setup drives create, start and resume, so AppActivity.onCreate has already called
        // SmsSDK's init methods when this returns.
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static void idle() {
        // Runs everything posted to the main looper, including events
        // Cocos2dxGLSurfaceView.queueEvent posts; tests call it before checking what that posted
        // work prints or sets.
        shadowOf(getMainLooper()).idle();
    }

    /** Pay answered as paid: the one place where a payment succeeds. */
    private static MockedStatic<EgamePay> paid() {
        // Replaces the stub's pay until the returned mock is closed: the answer calls paySuccess
        // at once with the same params map pay received. Closing it brings back the stub, which
        // fails every payment.
        MockedStatic<EgamePay> pay = mockStatic(EgamePay.class);
        pay.when(() -> EgamePay.pay(any(), any(), any())).thenAnswer(call -> {
            call.<EgamePayListener>getArgument(2).paySuccess(call.getArgument(1));
            return null;
        });
        return pay;
    }

    private static AlertDialog dialog() {
        // The last dialog shown in this test, or null if none has been.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private void click(int button) {
        // Idles after the click so work the click posts has run before the caller checks.
        dialog().getButton(button).performClick();
        idle();
    }

    @Test
    public void appStarts() {
        AppActivity activity = start();
        assertSame(activity, AppActivity.sActivity);
        assertSame(activity, SmsSDK.smsActivity);
    }

    @Test
    public void buyDirectlyUnpaidReachesCancel() {
        AppActivity activity = start();
        SmsSDK.into_Message(2, true);
        idle();
        assertTrue(out.toString().contains("nativeCancel 2"));
        // Item 2 is unbought and the stub's failure has been delivered, so the test expects true
        // again.
        assertTrue(SmsSDK.into_Message(activity, 2, true));
    }

    @Test
    public void buyDirectlyPaidReachesSuccess() {
        AppActivity activity = start();
        try (MockedStatic<EgamePay> pay = paid()) {
            SmsSDK.into_Message(0, false);
            idle();
        }
        assertTrue(out.toString().contains("nativeSuccess 0"));
        // After a paid purchase with isRepeated false, the same id is expected to give false.
        assertFalse(SmsSDK.into_Message(activity, 0, false));
    }

    @Test
    public void buyAfterQuestion() {
        start();
        SmsSDK.into_MessageDialog(3, false);
        assertEquals("购买50个潜能点，您仅需花费10元", shadowOf(dialog()).getMessage().toString());
        // The negative button leads to nativeCancel 3; the positive one, with the mock in place,
        // to nativeSuccess 3.
        click(BUTTON_NEGATIVE);
        assertTrue(out.toString().contains("nativeCancel 3"));
        try (MockedStatic<EgamePay> pay = paid()) {
            SmsSDK.into_MessageDialog(3, false);
            click(BUTTON_POSITIVE);
        }
        assertTrue(out.toString().contains("nativeSuccess 3"));
    }

    @Test
    public void purchaseRememberedAfterRestart() {
        start();
        try (MockedStatic<EgamePay> pay = paid()) {
            SmsSDK.into_Message(0, false);
            idle();
        }
        // Clearing isHaveBuy in memory leaves only the saved store to show id 0 as bought; the
        // second start must read it back for the next call to give false.
        SmsSDK.isHaveBuy = new boolean[20];
        AppActivity activity = start();
        assertFalse(SmsSDK.into_Message(activity, 0, false));
        // Id 1 was never bought, so it still gives true with isRepeated true.
        assertTrue(SmsSDK.into_Message(activity, 1, true));
    }

    @Test
    public void moreGame() {
        AppActivity activity = start();
        try (MockedStatic<EgamePay> pay = mockStatic(EgamePay.class)) {
            SmsSDK.moreGame();
            idle();
            // The call reaches EgamePay.moreGame with the activity only after the main looper
            // runs.
            pay.verify(() -> EgamePay.moreGame(activity));
        }
    }

    @Test
    public void exitCancelledGoesOnConfirmedFinishes() {
        AppActivity activity = start();
        // The exit dialog comes from the stub's EgamePay.exit; its negative button leaves the
        // activity running.
        SmsSDK.exitGame();
        idle();
        click(BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        SmsSDK.exitGame();
        idle();
        // Confirming exit ends in System.exit; this manager turns that into a SecurityException so
        // the test JVM survives, and its empty checkPermission lets every other check pass,
        // including removing the manager afterwards.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            assertThrows(SecurityException.class, () -> click(BUTTON_POSITIVE));
        } finally {
            System.setSecurityManager(null);
        }
        // isFinishing being true after the blocked exit shows the activity was finished before
        // System.exit was reached.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settings() {
        start();
        assertTrue(SmsSDK.isMusicEnabled());
        assertTrue(SmsSDK.isLogin());
    }

    @Test
    public void lifecycleReachesProvider() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        // The mock opens after setup, so only the pause and resume below are recorded, each
        // expected to reach EgameAgent with the activity.
        try (MockedStatic<EgameAgent> agent = mockStatic(EgameAgent.class)) {
            controller.pause().resume();
            agent.verify(() -> EgameAgent.onPause(controller.get()));
            agent.verify(() -> EgameAgent.onResume(controller.get()));
        }
    }

    @Test
    public void analyticsEvents() {
        AppActivity activity = start();
        try (MockedStatic<MobclickAgent> umeng = mockStatic(MobclickAgent.class)) {
            SmsSDK.into_Message(2, true);
            idle();
            // Id 2 reports under event Tools3, once with type open and once with type fail when
            // the stub fails the payment, each with value 1.
            umeng.verify(() -> MobclickAgent.onEventValue(activity, "Tools3", Map.of("type", "open"), 1));
            umeng.verify(() -> MobclickAgent.onEventValue(activity, "Tools3", Map.of("type", "fail"), 1));
        }
    }

    @Test
    public void providerBySim() {
        SmsSDK.smsType = SMS_TYPE.TYPE_CM_EG_WO;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                .setSubscriberId("460030123456789");
        start();
        assertEquals(SMS_TYPE.TYPE_EG, SmsSDK.smsType);
    }

    @Test
    public void checkSimPicksCarrierType() {
        // Each row gives the starting combined type, the subscriber id and the type expected after
        // InitApplication; an empty id leaves MM_EG_WO as MM and CM_EG_WO as CM.
        Object[][] cases = {
                {SMS_TYPE.TYPE_MM_EG_WO, "460001", SMS_TYPE.TYPE_MM},
                {SMS_TYPE.TYPE_CM_EG_WO, "460071", SMS_TYPE.TYPE_CM},
                {SMS_TYPE.TYPE_MM_EG_WO, "460011", SMS_TYPE.TYPE_WO},
                {SMS_TYPE.TYPE_CM_EG_WO, "460061", SMS_TYPE.TYPE_WO},
                {SMS_TYPE.TYPE_MM_EG_WO, "460051", SMS_TYPE.TYPE_EG},
                {SMS_TYPE.TYPE_MM_EG_WO, "", SMS_TYPE.TYPE_MM},
                {SMS_TYPE.TYPE_CM_EG_WO, "", SMS_TYPE.TYPE_CM},
        };
        for (Object[] c : cases) {
            // Set again for every row, since InitApplication replaces the combined type with a
            // single one.
            SmsSDK.smsType = (SMS_TYPE) c[0];
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
                    .setSubscriberId((String) c[1]);
            SmsSDK.InitApplication(RuntimeEnvironment.getApplication());
            assertEquals(c[1] + " " + c[0], c[2], SmsSDK.smsType);
        }
    }

    @Test
    public void purchaseGuards() {
        AppActivity activity = start();
        SmsSDK.isHaveBuy[0] = true;
        // With isHaveBuy[0] true, id 0 gives false when isRepeated is false and true when it is
        // true. The test expects that second call to leave isInPaying set, so id 1 gives false and
        // its dialog request shows nothing until idle delivers the failure and isInPaying is
        // cleared.
        assertFalse(SmsSDK.into_Message(activity, 0, false));
        assertTrue(SmsSDK.into_Message(activity, 0, true));
        assertFalse(SmsSDK.into_Message(activity, 1, true));
        SmsSDK.into_MessageDialog(1, true);
        assertNull(dialog());
        idle();
        assertFalse(SmsSDK.isInPaying);
    }

    @Test
    public void dialogGuards() {
        start();
        SmsSDK.into_MessageDialog(3, false);
        AlertDialog first = dialog();
        // While the first dialog is open a second request is expected to show no new dialog; once
        // it is closed, id 4 gets its own dialog with its own price text.
        SmsSDK.into_MessageDialog(4, false);
        assertSame(first, dialog());
        click(BUTTON_NEGATIVE);
        SmsSDK.into_MessageDialog(4, false);
        assertEquals("购买2000金币，您仅需花费3元", shadowOf(dialog()).getMessage().toString());
        click(BUTTON_NEGATIVE);
    }

    @Test
    public void recordStore() {
        // reset deleted the file, so opening without create gives null; setRecord keeps bytes 1
        // and 2 of {1,2,3}, so {2,3} reads back after close and reopen.
        assertNull(RecordStore.openRecordStore("mewSmsData", false));
        RecordStore rs = RecordStore.openRecordStore("mewSmsData", true);
        rs.addRecord(new byte[1], 0, 1);
        rs.setRecord(1, new byte[] {1, 2, 3}, 1, 2);
        rs.closeRecordStore();
        assertArrayEquals(new byte[] {2, 3}, RecordStore.openRecordStore("mewSmsData", false).getRecord(1));
    }
}
