/* Stand-in for the host platform library (bap.util): the signed-in user's name; sign-in itself is a host service not rebuilt here. */
package bap.util;

import bap.core.config.util.web.CurrentInfo;

public final class AuthInfoUtil {

    private AuthInfoUtil() {
    }

    /** The request or session value "userName", or "anonymous" when there is none or no request. */
    public static String getUserName() {
        Object userName = CurrentInfo.getValueFromScope("userName");
        return userName == null ? "anonymous" : userName.toString();
    }
}
