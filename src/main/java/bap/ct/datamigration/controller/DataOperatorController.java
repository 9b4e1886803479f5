/*
 * Serves the data migration page and its two AJAX actions. index lists entity businesses and the
 * current database URL for the page. testConnection checks a target connection described by the
 * submitted properties. dataMigrate first generates import SQL for the chosen entity businesses
 * and only then exports to the target connection. Both actions write their results straight to the
 * response writer.
 */
package bap.ct.datamigration.controller;

import bap.core.config.util.persistence.DataBaseInfo;
import bap.core.controller.BaseController;
import bap.core.logger.LoggerBox;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.datamigration.service.DataMigrationService;
import bap.ct.datamigration.formbean.ConnectionProperty;

import java.io.PrintWriter;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 维护数据迁移功能的控制器
 */
@RestController
@RequestMapping("ct/dataoperator")
public class DataOperatorController extends BaseController{

    private CtFreeMarkerUtil freeMarkerUtil = CtFreeMarkerUtil.INSTANCE;

    @Autowired
    private DataMigrationService migrationService;

    @Autowired
    private DataBaseInfo dataBaseInfo;

    /**
     * 进入数据离线维护页面
     */
    @GetMapping("")
    public void index(Map<String,Object> root){
        // Only rows not marked deleted are listed, newest first by creation time.
        List entityBusinesses = baseDao.findByHql("from EntityBusiness where isDelete = false order by createTime DESC");
        String currentJDBCUrl = dataBaseInfo.getDBUrl();
        int jdbcUrlLimit = currentJDBCUrl.indexOf('?');
        root.put("currentJDBCUrl", currentJDBCUrl.substring(0,jdbcUrlLimit > 0 ? jdbcUrlLimit : currentJDBCUrl.length()));
        root.put("entityBusinesses",entityBusinesses);
        freeMarkerUtil.processWeb("configftl/dataoperator/index",root);
    }

    /**
     * 测试连接是否正确
     * @param writer 测试是否成功的返回值
     * @param connectionProperty 连接对应的属性
     */
    @PostMapping("testConnection")
    public void testConnection(PrintWriter writer,ConnectionProperty connectionProperty){
        try {
            // If a JSONException is thrown, it is only logged and nothing is written, so the
            // client gets an empty body.
            writer.print(migrationService.testConnection(connectionProperty).toString());
        } catch (JSONException e) {
            LoggerBox.EXCEPTION_LOGGER.record("测试用户配置的目的数据源是否正确发生异常",e);
        }
    }

    /**
     * 把相应的实体业务配置数据由当前数据库迁移到配置好的目的数据库
     * @param writer 测试是否成功的返回值
     * @param connectionProperty 连接对应的属性
     */
    @PostMapping("dataMigrate")
    public void dataMigrate(PrintWriter writer,ConnectionProperty connectionProperty,@RequestParam(value = "entityBusinessIDs", required = false)String[] entityBusinessIDs){
        try {
            // entityBusinessIDs is optional and may be null when none are sent. It is handed to
            // the service as is. Export runs only after SQL generation succeeds, and "yes" is
            // written only when both steps return true.
            if (migrationService.generateCtImportSql(entityBusinessIDs)) {
                if (migrationService.exportSchema(connectionProperty)) {
                    writer.print("yes");
                } else {
                    writer.print("no");
                }
            }else {
                writer.print("no");
            }
        }catch (Exception e){
            // On any exception the client receives the exception's text instead of "yes" or "no".
            writer.print(e.toString());
            LoggerBox.EXCEPTION_LOGGER.record("把相应的实体业务配置数据由当前数据库迁移到配置好的目的数据库发生异常",e);
        }
    }

}
