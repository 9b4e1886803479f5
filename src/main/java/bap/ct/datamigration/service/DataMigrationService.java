/*
 * Builds an SQL import script from selected business configuration records and can load it, with a
 * freshly created schema, into another database. generateCtImportSql loads global settings, the
 * chosen entity businesses and every record reachable from them through ID lookups, then renders
 * them with a FreeMarker template into a file at the classpath root. exportSchema creates tables
 * for the scanned entity classes on a target connection, copies that script and hands the copy to
 * SqlImporter, so it only imports once the script has been generated. testConnection only checks
 * that a JDBC connection opens. Both lookup helpers split ID arrays longer than 1000 into several
 * IN queries.
 */
package bap.ct.datamigration.service;

import bap.core.config.util.persistence.DataBaseInfo;
import bap.core.service.BaseService;
import bap.ct.businessconfig.domain.BtnInfo;
import bap.ct.businessconfig.domain.CssJsInfo;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.PathInfo;
import bap.ct.businessconfig.domain.StatisticsInfo;
import bap.ct.businessconfig.domain.UploadConfig;
import bap.ct.businessconfig.domain.ValidationRule;
import bap.ct.businessconfig.domain.enums.ColumnType;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.core.util.freemarker.CtFreeMarkerUtil;
import bap.ct.datamigration.formbean.ConnectionProperty;
import bap.ct.globalconfig.domain.GlobalConfig;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.util.StringUtil;
import bap.util.file.FileUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.Entity;

import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataMigrationService extends BaseService {

    @Autowired
    private DataBaseInfo dataBaseInfo;

    private final String scriptName = "ct_import.sql";
    /**
     * Set once in the constructor; both script generation and export read the file at scriptPath
     * plus scriptName, so they must agree on this location.
     */
    private final String scriptPath;


    public DataMigrationService() {
        // The classpath root URL is turned into a URI so its path is decoded (an escaped space
        // such as %20 becomes a space); if conversion fails the raw, still-encoded URL path is
        // used instead.
        URL url = DataMigrationService.class.getResource("/");
        URI uri = null;
        try {
            uri = url.toURI();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        scriptPath = uri != null ? uri.getPath() : url.getPath();
    }

    @SuppressWarnings("unchecked")
    public boolean generateCtImportSql(Object[] entityBusinessIds) {

        // A null or empty selection returns false before anything is queried or written.
        if ((entityBusinessIds != null ? entityBusinessIds.length : 0) <= 0) {
            return false;
        }
        // 全局配置
        List<GlobalConfig> globalConfigList = baseDao.loadAll(GlobalConfig.class);
        // 实体业务
        List<EntityBusiness> entityBusinessList = loadInBatches(EntityBusiness.class, "id", entityBusinessIds);
        // 访问路径
        List<PathInfo> pathInfoList = loadInBatches(PathInfo.class, "entityBusinessID", entityBusinessIds);
        // 按钮定制
        List<BtnInfo> btnInfoList = loadInBatches(BtnInfo.class, "entityBusinessID", entityBusinessIds);
        // 信息统计
        List<StatisticsInfo> statisticsInfoList = loadInBatches(StatisticsInfo.class, "entityBusinessID",
                entityBusinessIds);
        // css与js特效
        List<CssJsInfo> cssJsInfoList = loadInBatches(CssJsInfo.class, "entityBusinessID", entityBusinessIds);
        // 实体类表信息
        Set<EntityInfo> entityInfoSet = new HashSet<>(); // 去重
        // The main entities are those referenced by the entity configs of the selected businesses;
        // these IDs also drive the field lookup further down.
        Object[] entityIDs = queryDistinct(EntityConfig.class, "entityBusinessID", entityBusinessIds, "entityID");
        entityInfoSet.addAll(loadInBatches(EntityInfo.class, "id", entityIDs));
        // 关联实体类表信息
        Object[] relaEntityIDs = queryDistinct(FieldInfo.class, "entityID", entityIDs, "relaEntityID",
                "type > 0 and relaEntityID != null");
        entityInfoSet.addAll(loadInBatches(EntityInfo.class, "id", relaEntityIDs));
        // 字典实体类信息
        Object[] dictEntityIDs = queryDistinct(FieldConfig.class, "entityConfig.entityBusinessID",
                entityBusinessIds, "fieldInfo.entityID", "columnType = " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        entityInfoSet.addAll(loadInBatches(EntityInfo.class, "id", dictEntityIDs));
        // 实体类属性信息
        Set<FieldInfo> fieldInfos = new HashSet<>();
        fieldInfos.addAll(loadInBatches(FieldInfo.class, "entityID", entityIDs));
        Object[] dictFieldIDs = queryDistinct(FieldConfig.class, "entityConfig.entityBusinessID", entityBusinessIds,
                "fieldID", "columnType = " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        // For those referenced entities only the specific referenced fields are added, not all of
        // their fields.
        fieldInfos.addAll(loadInBatches(FieldInfo.class, "id", dictFieldIDs));
        // 数据配置信息
        Set<EntityConfig> entityConfigSet = new HashSet<>();
        Object[] entityConfigIDs = queryDistinct(EntityConfig.class, "entityBusinessID", entityBusinessIds, "id");
        entityConfigSet.addAll(loadInBatches(EntityConfig.class, "id", entityConfigIDs));
        // 关联数据配置信息
        Object[] relaEntityConfigIDs = queryDistinct(FieldConfig.class, "entityConfigID", entityConfigIDs,
                "relaEntityConfigID", "type > 0 and relaEntityConfigID != null");
        // Related entity configs are added as records, but field configs below are gathered only
        // from the selected businesses' own entity configs.
        entityConfigSet.addAll(loadInBatches(EntityConfig.class, "id", relaEntityConfigIDs));
        // 字段配置信息
        Object[] fieldConfigIDs = queryDistinct(FieldConfig.class, "entityConfigID", entityConfigIDs, "id");
        // Field configs are loaded in two passes, non-custom-entity first and custom-entity
        // second; a List keeps that order for the template.
        Object[] nonDictFieldConfigIDs = queryDistinct(FieldConfig.class, "entityConfigID", entityConfigIDs, "id",
                "columnType != " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        List<FieldConfig> fieldConfigList = new ArrayList<>(loadInBatches(FieldConfig.class, "id", nonDictFieldConfigIDs));
        Object[] dictFieldConfigIDs = queryDistinct(FieldConfig.class, "entityConfigID", entityConfigIDs, "id",
                "columnType = " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        fieldConfigList.addAll(loadInBatches(FieldConfig.class, "id", dictFieldConfigIDs));
        // 上传配置信息
        List<UploadConfig> uploadConfigList = loadInBatches(UploadConfig.class, "fieldConfigID", fieldConfigIDs);
        // 规则校验信息
        List<ValidationRule> validationRuleList = loadInBatches(ValidationRule.class, "fieldConfigID", fieldConfigIDs);

        Map<String, Object> data = new HashMap<>();
        data.put("globalConfigList", globalConfigList);
        data.put("entityBusinessList", entityBusinessList);
        data.put("pathInfoList", pathInfoList);
        data.put("btnInfoList", btnInfoList);
        data.put("statisticsInfoList", statisticsInfoList);
        data.put("cssJsInfoList", cssJsInfoList);
        data.put("entityInfoSet", entityInfoSet);
        data.put("fieldInfos", fieldInfos);
        data.put("entityConfigSet", entityConfigSet);
        data.put("fieldConfigList", fieldConfigList);
        data.put("uploadConfigList", uploadConfigList);
        data.put("validationRuleList", validationRuleList);

        System.out.println("生成脚本路径：" + scriptPath);
        // The template's success flag is the method's result; the output file is overwritten at
        // the shared script location.
        return CtFreeMarkerUtil.INSTANCE.process("sqlstatement/insert.ftl", data, scriptPath + this.scriptName);
    }

    /**
     * Splits values into IN queries of at most 1000. Example: 2500 values give count =
     * (2500+1000)/1000 = 3; the first two passes end at 1000 and 2000, and the last (loop reaches
     * 1) ends at 2000+2500-2000 = 2500. Exactly 1000 values use the single-query path. An empty
     * input returns an immutable empty list, which callers only read or copy.
     */
    private <T> List<T> loadInBatches(Class<T> clazz, String property, Object[] values) {
        final int maxInSize = 1000; // in语句最大限制
        int length = values.length;
        if (length <= 0) {
            return Collections.emptyList();
        }
        List<T> result = null;
        if (length > maxInSize) {
            result = new ArrayList<>();
            int start = 0, end, count = (length + maxInSize) / maxInSize, loop = count;
            while (start < length) {
                if (loop-- == 1) {
                    end = start + length - maxInSize * (count - 1);
                } else {
                    end = start + maxInSize;
                }
                result.addAll(queryIn(clazz, property, Arrays.copyOfRange(values, start, end)));
                start = end;
            }
        } else {
            result = queryIn(clazz, property, values);
        }
        return result;
    }

    private <T> List<T> queryIn(Class<T> clazz, String property, Object[] values) {
        // Builds "from <SimpleName> where <property> in (?,?,...)" with one positional placeholder
        // per value, bound in array order; the trailing comma is removed, which relies on values
        // being non-empty.
        StringBuilder hql = new StringBuilder("from ").append(clazz.getSimpleName()).append(" where ").append(property)
                .append(" in (");
        int length = values.length;
        for (int i = 0; i < length; i++) {
            hql.append("?").append(",");
        }
        hql.deleteCharAt(hql.length() - 1).append(")");
        return (List<T>) baseDao.findByHql(hql.toString(), values);
    }

    /**
     * Returns the distinct values of field for rows whose property is in values, optionally
     * narrowed by raw HQL in other.
     */
    private Object[] queryDistinct(Class<?> clazz, String property, Object[] values, String field, String other) {
        final int maxInSize = 1000; // in语句最大限制
        if (values.length <= 0) {
            return new Object[0];
        }
        // Batches of 1000 (the last cut short by Math.min) recurse into this method, and their
        // results are merged in a HashSet so values repeated across batches appear once; the order
        // of the result is not kept.
        if (values.length > maxInSize) { // 分批查询
            Set<Object> distinct = new HashSet<>();
            for (int start = 0; start < values.length; start += maxInSize) {
                distinct.addAll(Arrays.asList(queryDistinct(clazz, property,
                        Arrays.copyOfRange(values, start, Math.min(start + maxInSize, values.length)), field, other)));
            }
            return distinct.toArray();
        }
        StringBuilder hql = new StringBuilder("select distinct ").append(field).append(" from ")
                .append(clazz.getSimpleName()).append(" where ").append(property).append(" in (");
        int length = values.length;
        for (int i = 0; i < length; i++) {
            hql.append("?").append(",");
        }
        hql.deleteCharAt(hql.length() - 1).append(")");

        // The extra condition is joined with "and" after the IN clause, so it narrows the match
        // rather than widening it.
        if (!StringUtil.isEmpty(other)) {
            hql.append(" and ").append(other);
        }
        return baseDao.findByHql(hql.toString(), values).toArray();
    }

    private Object[] queryDistinct(Class<?> clazz, String property, Object[] values, String field) {
        return queryDistinct(clazz, property, values, field, "");
    }


    /**
     * Returns true only if table creation and the import of the script copy both succeed.
     */
    public boolean exportSchema(ConnectionProperty connectionProperty) {
        boolean isExportSuccess = true;
        Configuration configuration = new Configuration();
        configuration.setProperty("hibernate.dialect", connectionProperty.getDialect());
        configuration.setProperty("hibernate.connection.driver_class", connectionProperty.getDriver());
        configuration.setProperty("hibernate.connection.url", connectionProperty.getUrl());
        configuration.setProperty("hibernate.connection.username", connectionProperty.getUser());
        configuration.setProperty("hibernate.connection.password", connectionProperty.getPass());

        // 手动设置必须参数
        configuration.setProperty("hibernate.hbm2ddl.import_files", "NONE");
        configuration.setProperty("hibernate.connection.pool_size", "1");

        // Every class annotated with javax.persistence.Entity under the bap.ct package is mapped,
        // so the target gets the same tables as these configuration entities.
        for (Class<?> c : ScanEntityUtil.findEntityClasses(new String[]{"bap.ct"}, Entity.class)) { // 加载实体
            configuration.addAnnotatedClass(c);
        }

        SchemaExport export = new SchemaExport(configuration);
        export.setHaltOnError(true);
        // Arguments mean: no console script, run against the database, not drop-only, create-only;
        // existing tables are therefore not dropped on this first attempt.
        export.execute(false, true, false, true); //执行(不输出到控制台，建表到数据库)

        if (export.getExceptions().size() > 0) { // 建表出错，再尝试一次
            // The retry uses create, which drops and then creates the tables and also prints the
            // script; errors from this pass mark the export as failed.
            export.create(true, true);
            if (export.getExceptions().size() > 0) {
                isExportSuccess = false;
            }
        }

        if (isExportSuccess) { // 导出数据
            // A timestamp suffix gives each import its own snapshot of the script, so a later
            // regeneration does not change the file being imported.
            String copyFileName = scriptName + "_" + System.currentTimeMillis();
            try {
                FileUtil.copyFile(scriptPath + scriptName, scriptPath + copyFileName);
            } catch (Exception e) {
                e.printStackTrace();
                // Tables already created stay in place; only the data import is skipped.
                return false; // 脚本没有备份成功，不导入
            }
            // The import task receives only the copy's file name plus the connection settings, and
            // its result becomes this method's return value.
            isExportSuccess = new SqlImporter.ImportTask(copyFileName, connectionProperty).execute();
        }


        return isExportSuccess;
    }

    /**
     * Answers with result 1 and a success message when an open connection is obtained, otherwise
     * result 0 with a failure message.
     */
    public JSONObject testConnection(ConnectionProperty connectionProperty) throws JSONException {
        Connection conn = null;
        JSONObject msg = new JSONObject();
        try {
            // Loads the driver class by name first so DriverManager can find it; a missing driver
            // falls into the catch and is reported with its exception text.
            Class.forName(connectionProperty.getDriver());
            conn = DriverManager.getConnection(connectionProperty.getUrl(), connectionProperty.getUser(),
                    connectionProperty.getPass());
            if (conn.isClosed()) {
                return msg.put("result", 0).put("msg", "连接失败。");
            } else {
                return msg.put("result", 1).put("msg", "连接成功。");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return msg.put("result", 0).put("msg", "连接失败: " + e.toString());
        } finally {
            try {
                // The connection is closed in finally on every path, including the early returns
                // above.
                if (conn != null && !conn.isClosed()) {
                    conn.close();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

    }


}
