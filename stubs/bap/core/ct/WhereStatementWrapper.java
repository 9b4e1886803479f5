/* Stand-in for the host platform library (bap.core): an HQL where clause with its positional parameters. */
package bap.core.ct;

public class WhereStatementWrapper {

    private final String statement;

    private final Object[] params;

    public WhereStatementWrapper(String statement, Object[] params) {
        this.statement = statement;
        this.params = params;
    }

    /** " where ..." or "" when there is no condition. */
    public String getStatement() {
        return statement;
    }

    /** Values of the statement's {@code ?} placeholders, in order. */
    public Object[] getParams() {
        return params;
    }
}
