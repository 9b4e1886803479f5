/*
 * Holds a name, a value and an order together as one mutable record, with plain getters and
 * setters and no validation.
 */
package bap.ct.core.util.freemarker;

/**
 * 一个静态化页面中的那些复杂的类型，这里进一步做一下一个形象的归纳和总结
 */
public class ConfigEntry {

    private String name;

    private String value;

    /**
     * Boxed, so the order can be null; nothing in this class sorts or compares entries by it.
     */
    private Integer order;

    public ConfigEntry(String name, String value, Integer order) {
        this.name = name;
        this.value = value;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }
}
