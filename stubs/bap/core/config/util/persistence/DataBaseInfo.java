/* Stand-in for the host platform library (bap.core): facts about the database in use. */
package bap.core.config.util.persistence;

public class DataBaseInfo {

    private final String dbUrl;

    public DataBaseInfo(String dbUrl) {
        this.dbUrl = dbUrl;
    }

    /** The JDBC URL in use. */
    public String getDBUrl() {
        return dbUrl;
    }
}
