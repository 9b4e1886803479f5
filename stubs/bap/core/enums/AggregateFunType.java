/* Stand-in for the host platform library (bap.core): HQL aggregate functions; the constant name is the function name. */
package bap.core.enums;

public enum AggregateFunType {
    count, sum, avg, max, min
}
