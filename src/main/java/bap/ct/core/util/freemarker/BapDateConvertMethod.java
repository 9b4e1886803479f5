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
        SimpleScalar rs = null;
        try {
            if(list.isEmpty()){
                rs = new SimpleScalar("");
            }else if(list.size()<=2){
                rs = new SimpleScalar(list.get(0).toString());
            }else {
                rs = new SimpleScalar(CTProcesser.convertBapDateStr(list.get(0).toString(),list.get(1).toString(),list.get(2).toString()));
            }
        }catch (Exception e){
            LoggerBox.EXCEPTION_LOGGER.record("ct 日期格式字符串转换异常.",e);
            throw new TemplateModelException("ct 日期格式字符串转换异常.", e);
        }
        return rs;
    }

    @Override
    public Object exec(List list) throws TemplateModelException {
        return convert(list);
    }

}
