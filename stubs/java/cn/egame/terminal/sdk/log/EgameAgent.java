// Stand-in for the Egame SDK's session log: nothing is sent.
package cn.egame.terminal.sdk.log;

import android.content.Context;

public class EgameAgent {

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
