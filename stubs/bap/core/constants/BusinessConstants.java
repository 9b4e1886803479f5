/* Stand-in for the host platform library (bap.core): constants shared with generated business code. */
package bap.core.constants;

public final class BusinessConstants {

    /** Property that flags a logically deleted row. */
    public static final String LOGIC_DELETE_FIELD = "deleted";

    /** Value of {@link #LOGIC_DELETE_FIELD} for a deleted row. */
    public static final String LOGIC_DELETED = "1";

    /** Value of {@link #LOGIC_DELETE_FIELD} for a row that is not deleted. */
    public static final String LOGIC_NOT_DELETED = "0";

    private BusinessConstants() {
    }
}
