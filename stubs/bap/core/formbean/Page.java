/* Stand-in for the host platform library (bap.core): one page of a list, bound from request parameters. */
package bap.core.formbean;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONString;

/**
 * Request parameters {@code page}, {@code pageSize}, {@code searchCondition} and
 * {@code orderCondition} bind through the setters. Pages count from 1.
 */
public class Page implements JSONString {

    public String searchCondition;

    public String orderCondition;

    public int total;

    public List<?> data;

    private int page = 1;

    private int pageSize = 20;

    public String getSearchCondition() {
        return searchCondition == null ? "" : searchCondition;
    }

    public void setSearchCondition(String searchCondition) {
        this.searchCondition = searchCondition;
    }

    public String getOrderCondition() {
        return orderCondition == null ? "" : orderCondition;
    }

    public void setOrderCondition(String orderCondition) {
        this.orderCondition = orderCondition;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * {"total":..,"page":..,"pageSize":..,"searchCondition":"..","orderCondition":"..","data":[..]};
     * data elements implementing JSONString are written with their own toJSONString().
     */
    @Override
    public String toJSONString() {
        JSONObject json = new JSONObject();
        json.put("total", total);
        json.put("page", page);
        json.put("pageSize", pageSize);
        json.put("searchCondition", getSearchCondition());
        json.put("orderCondition", getOrderCondition());
        json.put("data", new JSONArray(data == null ? Collections.emptyList() : data));
        return json.toString();
    }
}
