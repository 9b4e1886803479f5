/*
 * Serves the global configuration page and its updates under ct/globalconfig, using the baseDao
 * inherited from BaseController. show loads every GlobalConfig row into a key-to-value map and
 * renders a FreeMarker template with that map and every ConfigKey constant. modify saves a
 * GlobalConfig bound from the request and writes a JSON reply with result and value. The init
 * binder lets request strings bind to the ConfigKey key field.
 */
package bap.ct.globalconfig.controller;

import bap.core.controller.BaseController;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.globalconfig.ConfigKeyEditor;
import bap.ct.globalconfig.domain.GlobalConfig;
import bap.ct.globalconfig.domain.enums.ConfigKey;

import java.io.PrintWriter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.web.bind.WebDataBinder;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.InitBinder;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 描  述：系统全局属性配置相关控制层
 *
 */
@RestController
@RequestMapping(value = "ct/globalconfig")
public class GlobalConfigController extends BaseController {

    /**
     * FreeMarker助手
     */
    private CtFreeMarkerUtil freeMarkerHelper = CtFreeMarkerUtil.INSTANCE;

    /**
     * 绑定查询对象页面数据转换器，使之支持 ConfigKey 类型
     *
     * @param binder web数据绑定器
     */
    @InitBinder
    public void initBinder(WebDataBinder binder) {
        // Without this editor, a ConfigKey field would not bind from a request parameter string.
        binder.registerCustomEditor(ConfigKey.class, new ConfigKeyEditor());
    }

    /**
     * 全局撷取展示
     *
     * @param model 用来通讯传递参数
     */
    @GetMapping(value = "show")
    public void show(Map<String, Object> model) {
        List<GlobalConfig> globalConfigs = this.baseDao.loadAll(GlobalConfig.class);

        // LinkedHashMap keeps the order of loadAll. Two rows whose keys print the same leave only
        // the later value.
        Map<String, String> configResult = new LinkedHashMap<>();
        for (GlobalConfig globalConfig : globalConfigs) {
            configResult.put(globalConfig.getKey().toString(), globalConfig.getValue());
        }
        model.put("configMap", configResult);
        // Passes every constant, so the template can also list keys that have no stored row.
        model.put("configKeys", ConfigKey.values());
        freeMarkerHelper.processWeb("configftl/globalconfig/globalConfig", model);
    }

    /**
     * 修改全局设置
     *
     * @param globalConfig GlobalConfig
     */
    @PostMapping(value = "modify")
    public void modify(GlobalConfig globalConfig, HttpServletResponse response) throws JSONException {
        // The charset is set before getWriter(), because the writer takes its encoding when it is
        // obtained.
        response.setContentType("application/json;charset=UTF-8");
        response.setCharacterEncoding("UTF-8");
        PrintWriter printWriter = null;
        // Built before the save and holding the submitted value, so a successful save replies
        // {"result":true,"value":<submitted value>}.
        JSONObject result = new JSONObject()
                .put("result", true)
                .put("value", globalConfig.getValue());
        try {
            printWriter = response.getWriter();
            // Inserts or updates depending on the bound entity's state, so one endpoint covers new
            // and existing keys.
            baseDao.saveOrUpdate(globalConfig);
            printWriter.print(result.toString());
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the stored row is reloaded with the key as its identifier. Its current
            // value, or "" for a key with no stored row, is returned with result false.
            GlobalConfig oldConfig = baseDao.get(GlobalConfig.class, globalConfig.getKey());
            // Overwrites both fields of the same object built before the save.
            result.put("result", false)
                    .put("value", oldConfig == null ? "" : oldConfig.getValue());
            printWriter.print(result.toString());
        }
    }

}
