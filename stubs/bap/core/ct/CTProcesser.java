/* Stand-in for the host platform library (bap.core): builds HQL fragments from list-page conditions and converts date strings. */
package bap.core.ct;

import bap.core.config.util.web.CurrentInfo;
import bap.core.constants.BusinessConstants;
import bap.core.formbean.StatisticsInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.springframework.web.util.HtmlUtils;

/**
 * Helpers for the dynamic list pages.
 *
 * <p><b>Search condition</b> ({@code searchCondition} request parameter): a JSON array of
 * objects {@code {"field":"name","op":"eq","value":...}}, all joined with {@code and}.
 * <ul>
 * <li>{@code field}: an entity property path matching {@code [A-Za-z_][A-Za-z0-9_.]*};</li>
 * <li>{@code op}: {@code eq} (=), {@code ne} (&lt;&gt;), {@code like}, {@code gt} (&gt;),
 * {@code ge} (&gt;=), {@code lt} (&lt;) or {@code le} (&lt;=); {@code like} matches the value
 * anywhere in the text (it is wrapped in {@code %...%});</li>
 * <li>{@code value}: a JSON string, number or boolean, bound as a parameter of that type.</li>
 * </ul>
 * For example {@code [{"field":"name","op":"like","value":"li"},{"field":"age","op":"ge","value":18}]}
 * gives {@code " where name like ? and age >= ?"} with parameters {@code "%li%", 18}. A null,
 * empty or blank condition means no conditions; anything else that does not follow this format
 * throws {@link IllegalArgumentException}.
 *
 * <p><b>Order condition</b> ({@code orderCondition} request parameter):
 * {@code field [asc|desc][, field [asc|desc]]*} with the same field pattern, e.g.
 * {@code "createTime desc, name"}; anything else throws {@link IllegalArgumentException}.
 *
 * <p>Where and order texts that come from configuration ({@code initWhere}, {@code initOrder})
 * are raw HQL and are used as they are.
 */
public final class CTProcesser {

    /** The format dates are stored in. */
    public static final String BAP_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String DAY_PATTERN = "yyyy-MM-dd";

    private static final Pattern FIELD = Pattern.compile("[A-Za-z_][A-Za-z0-9_.]*");

    private static final Pattern ORDER_ITEM =
            Pattern.compile("([A-Za-z_][A-Za-z0-9_.]*)(?:\\s+(asc|desc))?", Pattern.CASE_INSENSITIVE);

    private static final Map<String, String> OPERATORS = new HashMap<>();

    static {
        OPERATORS.put("eq", "=");
        OPERATORS.put("ne", "<>");
        OPERATORS.put("like", "like");
        OPERATORS.put("gt", ">");
        OPERATORS.put("ge", ">=");
        OPERATORS.put("lt", "<");
        OPERATORS.put("le", "<=");
    }

    private CTProcesser() {
    }

    public static WhereStatementWrapper parseWhere2Wrapper(String searchCondition, String initWhere) {
        return parseWhere2Wrapper(searchCondition, initWhere, new Object[0]);
    }

    /**
     * @param searchCondition search condition from the request (see the class comment)
     * @param initWhere       raw HQL condition from configuration, may be blank
     * @param initParams      parameters of initWhere's placeholders, may be null
     * @return " where (initWhere) and field op ? and ..." or "" with initParams followed by the
     *         condition values
     */
    public static WhereStatementWrapper parseWhere2Wrapper(String searchCondition, String initWhere,
                                                           Object[] initParams) {
        List<String> parts = new ArrayList<>();
        List<Object> params = new ArrayList<>();
        if (initParams != null) {
            params.addAll(Arrays.asList(initParams));
        }
        if (!isBlank(initWhere)) {
            parts.add("(" + initWhere.trim() + ")");
        }
        if (!isBlank(searchCondition)) {
            JSONArray conditions;
            try {
                conditions = new JSONArray(searchCondition.trim());
            } catch (RuntimeException e) {
                throw new IllegalArgumentException("Search condition is not a JSON array: " + searchCondition, e);
            }
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject condition = conditions.optJSONObject(i);
                if (condition == null) {
                    throw new IllegalArgumentException("Search condition item is not an object: " + conditions.get(i));
                }
                String field = checkField(condition.optString("field", null));
                String op = OPERATORS.get(condition.optString("op", ""));
                if (op == null) {
                    throw new IllegalArgumentException("Unknown search operator: " + condition.opt("op"));
                }
                Object value = condition.opt("value");
                if (!(value instanceof String || value instanceof Number || value instanceof Boolean)) {
                    throw new IllegalArgumentException("Search value must be a string, number or boolean: " + value);
                }
                if ("like".equals(op)) {
                    value = "%" + value + "%";
                }
                parts.add(field + " " + op + " ?");
                params.add(value);
            }
        }
        String statement = parts.isEmpty() ? "" : " where " + String.join(" and ", parts);
        return new WhereStatementWrapper(statement, params.toArray());
    }

    /** Joins two raw condition texts: " where (where) and (initWhere)", " where text" or "". */
    public static String rewriteWhereStr(String where, String initWhere) {
        boolean hasWhere = !isBlank(where);
        boolean hasInit = !isBlank(initWhere);
        if (hasWhere && hasInit) {
            return " where (" + where.trim() + ") and (" + initWhere.trim() + ")";
        }
        if (hasWhere) {
            return " where " + where.trim();
        }
        return hasInit ? " where " + initWhere.trim() : "";
    }

    /**
     * @param order     order condition from the request (validated, see the class comment)
     * @param initOrder order text from configuration, used as it is
     * @return " order by order, initOrder", either part alone, or ""
     */
    public static String rewriteOrderStr(String order, String initOrder) {
        List<String> parts = new ArrayList<>();
        if (!isBlank(order)) {
            parts.add(checkOrder(order));
        }
        if (!isBlank(initOrder)) {
            parts.add(initOrder.trim());
        }
        return parts.isEmpty() ? "" : " order by " + String.join(", ", parts);
    }

    /** Adds the condition that leaves out logically deleted rows. */
    public static String generateInitWhere4LogicDel(String where) {
        String condition = BusinessConstants.LOGIC_DELETE_FIELD + " = " + BusinessConstants.LOGIC_NOT_DELETED;
        return isBlank(where) ? condition : "(" + where.trim() + ") and " + condition;
    }

    /**
     * @return "select count(f) as name1, sum(g) as name2 from EntityName", or null when there are no
     *         statistics
     */
    public static String generateStatisticsHqlStr(String entityName, List<StatisticsInfo> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<String> columns = new ArrayList<>();
        for (StatisticsInfo info : list) {
            columns.add(info.getFunType().name() + "(" + info.getFieldName() + ") as " + info.getName());
        }
        return "select " + String.join(", ", columns) + " from " + entityName;
    }

    /**
     * Converts a date string in the given pattern to the storage format {@value #BAP_DATE_PATTERN}.
     * Blank gives ""; a value that does not parse is returned unchanged.
     */
    public static String convertToBapDateStr(String value, String pattern) {
        if (isBlank(value)) {
            return "";
        }
        Date date = parse(value.trim(), pattern);
        return date == null ? value : new SimpleDateFormat(BAP_DATE_PATTERN).format(date);
    }

    /**
     * Formats a stored date string (storage format first, then {@code pattern}) with
     * {@code targetPattern}. Null or blank gives ""; a value that does not parse, or a blank or
     * invalid target pattern, gives the value unchanged.
     */
    public static String convertBapDateStr(String value, String pattern, String targetPattern) {
        if (isBlank(value)) {
            return "";
        }
        Date date = parse(value.trim(), BAP_DATE_PATTERN);
        if (date == null) {
            date = parse(value.trim(), pattern);
        }
        if (date == null || isBlank(targetPattern)) {
            return value;
        }
        try {
            return new SimpleDateFormat(targetPattern).format(date);
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /** Hidden inputs carrying every parameter value of the current request. */
    public static String generateRequestHtml() {
        HttpServletRequest request = CurrentInfo.getRequest();
        if (request == null) {
            return "";
        }
        StringBuilder html = new StringBuilder();
        for (Map.Entry<String, String[]> entry : request.getParameterMap().entrySet()) {
            String name = HtmlUtils.htmlEscape(entry.getKey());
            for (String value : entry.getValue()) {
                html.append("<input type=\"hidden\" name=\"").append(name)
                        .append("\" value=\"").append(HtmlUtils.htmlEscape(value == null ? "" : value))
                        .append("\">");
            }
        }
        return html.toString();
    }

    /** Null gives ""; {now} and {today} become the current date-time and date. */
    public static String parseDefaultValue(String value) {
        if (value == null) {
            return "";
        }
        Date now = new Date();
        return value.replace("{now}", new SimpleDateFormat(BAP_DATE_PATTERN).format(now))
                .replace("{today}", new SimpleDateFormat(DAY_PATTERN).format(now));
    }

    private static String checkField(String field) {
        if (field == null || !FIELD.matcher(field).matches()) {
            throw new IllegalArgumentException("Invalid field name: " + field);
        }
        return field;
    }

    private static String checkOrder(String order) {
        List<String> items = new ArrayList<>();
        for (String item : order.split(",", -1)) {
            Matcher matcher = ORDER_ITEM.matcher(item.trim());
            if (!matcher.matches()) {
                throw new IllegalArgumentException("Invalid order condition: " + order);
            }
            String direction = matcher.group(2);
            items.add(direction == null ? matcher.group(1) : matcher.group(1) + " " + direction.toLowerCase());
        }
        return String.join(", ", items);
    }

    /** The whole value parsed strictly with the pattern, or null. */
    private static Date parse(String value, String pattern) {
        if (isBlank(pattern)) {
            return null;
        }
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(value, position);
            return position.getIndex() == value.length() ? date : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
