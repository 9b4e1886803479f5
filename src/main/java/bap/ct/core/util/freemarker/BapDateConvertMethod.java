/*
 * Exposes a FreeMarker template method whose result depends on how many arguments the template
 * passes. exec hands the argument list to convert. With no arguments the result is an empty
 * string, with one or two it is the first argument's text unchanged, and with three or more the
 * first three go to CTProcesser.convertBapDateStr.
 */
package bap.ct.core.util.freemarker;

import bap.core.ct.CTProcesser;
import bap.core.logger.LoggerBox;

import freemarker.template.SimpleScalar;
import freemarker.template.TemplateMethodModelEx;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.List;

public class BapDateConvertMethod implements TemplateMethodModelEx{

    public TemplateModel convert(List list) throws TemplateModelException {
        SimpleScalar result = null;
        try {
            if(list.isEmpty()){
                result = new SimpleScalar("");
            }else if(list.size()<=2){
                result = new SimpleScalar(list.get(0).toString());
            }else {
                // Any arguments after the third are ignored.
                result = new SimpleScalar(CTProcesser.convertBapDateStr(list.get(0).toString(),list.get(1).toString(),list.get(2).toString()));
            }
        }catch (Exception e){
            // The failure is logged here and then rethrown, so template rendering still stops with
            // the error.
            LoggerBox.EXCEPTION_LOGGER.record("ct 日期格式字符串转换异常.",e);
            throw new TemplateModelException("ct 日期格式字符串转换异常.", e);
        }
        return result;
    }

    @Override
    public Object exec(List list) throws TemplateModelException {
        return convert(list);
    }

}
