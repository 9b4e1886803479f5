/* Stand-in for the host platform library (bap.core): reads a nested property ("prefix.field") of a bean, from Java or from a template. */
package bap.core.ct;

import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.utility.DeepUnwrap;

public class CustomFieldParser implements TemplateMethodModelEx {

    /**
     * @param bean     the object the path starts from
     * @param fullName property path such as "dept.name"
     * @return the value, or null when a step is null or cannot be read
     */
    public Object exec(Object bean, String fullName) {
        if (bean == null || fullName == null) {
            return null;
        }
        try {
            return PropertyUtils.getNestedProperty(bean, fullName);
        } catch (Exception e) {
            return null;
        }
    }

    /** Template call {@code parseCustomField(bean, "prefix.field")}; a missing value gives "". */
    @Override
    @SuppressWarnings("rawtypes")
    public Object exec(List args) throws TemplateModelException {
        if (args.size() != 2) {
            throw new TemplateModelException("parseCustomField expects (bean, fullName), got " + args.size() + " arguments");
        }
        Object bean = DeepUnwrap.unwrap((TemplateModel) args.get(0));
        Object fullName = DeepUnwrap.unwrap((TemplateModel) args.get(1));
        Object value = exec(bean, fullName == null ? null : fullName.toString());
        return value == null ? "" : value;
    }
}
