// Stand-in for the Egame SDK's billing check tool: nothing to check here.
package cn.play.dserv;

import android.content.Context;

public class CheckTool {

    public static void init(Context context) {
    }
}
