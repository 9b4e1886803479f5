/* Stand-in for the host platform library (bap.core): one aggregate column of a statistics query. */
package bap.core.formbean;

import bap.core.enums.AggregateFunType;

public class StatisticsInfo {

    private final String name;

    private final AggregateFunType funType;

    private final String fieldName;

    private StatisticsInfo(String name, AggregateFunType funType, String fieldName) {
        this.name = name;
        this.funType = funType;
        this.fieldName = fieldName;
    }

    /**
     * @param name      alias of the result column
     * @param funType   aggregate function
     * @param fieldName property the function is applied to
     */
    public static StatisticsInfo build(String name, AggregateFunType funType, String fieldName) {
        return new StatisticsInfo(name, funType, fieldName);
    }

    public String getName() {
        return name;
    }

    public AggregateFunType getFunType() {
        return funType;
    }

    public String getFieldName() {
        return fieldName;
    }
}
