/* Stand-in for the host platform library (bap.util): date helpers used by generated entities. */
package bap.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    public static String getNowStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
