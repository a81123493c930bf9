// Stand-in for the Egame billing SDK's payment callback.
package cn.egame.terminal.paysdk;

import java.util.Map;

public interface EgamePayListener {

    void paySuccess(Map params);

    void payFailed(Map params, int code);

    void payCancel(Map params);
}
