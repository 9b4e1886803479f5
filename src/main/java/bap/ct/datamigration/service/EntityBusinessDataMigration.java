/*
 * Gathers every configuration row tied to a set of entity-business ids and renders them through
 * the FreeMarker template sqlstatement/insert.ftl into ct_import.sql, which sits in the classpath
 * root directory. It then creates the Hibernate schema on a separate target database and runs that
 * script there. generateImportScript follows id chains: business ids lead to entity configs, then
 * entities, fields, field configs, uploads and validation rules. Every IN lookup goes through
 * queryInBatches or selectDistinct, which split the id array into chunks of at most 1000.
 * scriptPath is shared state: importSchema copies the file that generateImportScript wrote there,
 * so the script must be generated first. testConnection only checks that a JDBC connection can be
 * opened.
 */
package bap.ct.datamigration.service;

import bap.core.config.util.persistence.DataBaseInfo;
import bap.core.logger.LoggerBox;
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
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EntityBusinessDataMigration extends BaseService {

	@Autowired
	private DataBaseInfo dataBaseInfo;

	/**
	 * Named by a plain string, so log output appears under "EntityBusinessDataMigration" and not
	 * under the fully qualified class name.
	 */
	private final Logger LOGGER = LoggerFactory.getLogger("EntityBusinessDataMigration");

	private final String IMPORT_SQL_FILE = "ct_import.sql";

	/**
	 * Classpath root directory. Both writing and copying the script build the file path by
	 * appending IMPORT_SQL_FILE to this value.
	 */
	private final String scriptPath;

	public EntityBusinessDataMigration() {
        String path;
        // For a directory resource, the class loader returns a URL ending in a slash, so plain
        // concatenation with the file name works.
        URL url = EntityBusinessDataMigration.class.getResource("/");
        URI rootPath;
        try {
            rootPath = url.toURI();
        } catch (URISyntaxException e) {
            LoggerBox.EXCEPTION_LOGGER.record("实体业务数据导入导出发生异常", e);
            rootPath = null;
        }

        if (rootPath != null) {
            // URI.getPath decodes percent escapes such as %20. The raw URL path is used only when
            // the URI conversion failed.
            path = rootPath.getPath();
        } else {
            path = url.getPath();
        }

		scriptPath = path;
	}

	/**
	 * 生成insert语句
	 * @return boolean
	 */
	public boolean generateImportScript(Object[] ids) {

        // A null or empty array returns false before any query runs, so no script file is written.
        if ((ids != null ? ids.length:0) <= 0) {
            return false;
        }

	    //全局配置
		List<GlobalConfig> globalConfigList =
				baseDao.loadAll(GlobalConfig.class);

		//实体业务主表
		List<EntityBusiness> entityBusinessList =
				queryInBatches(EntityBusiness.class, "id", ids);

		//路径配置
		List<PathInfo> pathInfoList =
				queryInBatches(
                        PathInfo.class, "entityBusinessID", ids);

		//按钮配置
		List<BtnInfo> btnInfoList =
				queryInBatches(
                        BtnInfo.class, "entityBusinessID", ids);

		//统计配置
		List<StatisticsInfo> statisticsInfoList =
				queryInBatches(
                        StatisticsInfo.class, "entityBusinessID", ids);

		//css js配置
		List<CssJsInfo> cssJsInfoList =
								queryInBatches(
                                        CssJsInfo.class, "entityBusinessID", ids);

	    // A set merges entities that compare equal and are reached by more than one of the three
	    // routes below.
	    Set<EntityInfo> entityInfoSet = new HashSet<>();
	    //实体信息
        //1.从实体配置中获得实体信息
        Object[] entityIds = selectDistinct(EntityConfig.class,
                "entityBusinessID", ids, "entityID");
        //查询出实体信息
        entityInfoSet.addAll(queryInBatches(EntityInfo.class,
                "id", entityIds));

        //2.从字段信息中获得实体信息
        Object[] relaEntityIds = selectDistinct(FieldInfo.class, "entityID",
                entityIds, "relaEntityID", "type > 0 and relaEntityID != null");
        // Entities referenced by relation fields (type > 0) of the step-1 entities. These are
        // needed even if no business config names them directly.
        entityInfoSet.addAll(queryInBatches(EntityInfo.class, "id", relaEntityIds));

        //3.从columnType为4的字段配置中获得实体信息
        Object[] fieldInfoEntityIds = selectDistinct(FieldConfig.class,
                "entityConfig.entityBusinessID",
                ids, "fieldInfo.entityID", "columnType = " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        // The HQL compares columnType with the enum's ordinal, so this filter depends on the
        // declaration order of ColumnType.
        entityInfoSet.addAll(queryInBatches(EntityInfo.class, "id", fieldInfoEntityIds));
        //4.实体信息表完毕

        //字段信息表
        Set<FieldInfo> fieldInfos = new HashSet<>();
        //针对1获得的实体信息查询字段信息
        fieldInfos.addAll(queryInBatches(FieldInfo.class, "entityID", entityIds));

        // Fields selected by custom-entity field configs can belong to entities outside step 1, so
        // their FieldInfo rows are added by id.
        Object[] fieldIds = selectDistinct(FieldConfig.class, "entityConfig.entityBusinessID",
                ids, "fieldID", "columnType = " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        fieldInfos.addAll(queryInBatches(FieldInfo.class, "id", fieldIds));
        //字段信息表完毕

        Set<EntityConfig> entityConfigSet = new HashSet<>();
        //实体配置信息
        Object[] entityConfigIdsByEntityBusinessId = selectDistinct(EntityConfig.class,
                "entityBusinessID", ids, "id");
        // The business's own entity configs. The next step adds configs that their relation fields
        // point to.
        entityConfigSet.addAll(queryInBatches(EntityConfig.class,
                "id", entityConfigIdsByEntityBusinessId));

        Object[] relaEntityConfigIds = selectDistinct(FieldConfig.class, "entityConfigID",
                entityConfigIdsByEntityBusinessId, "relaEntityConfigID", "type > 0 and relaEntityConfigID != null");
        entityConfigSet.addAll(queryInBatches(EntityConfig.class, "id", relaEntityConfigIds));
        //实体配置信息完毕

        //字段配置信息
        Object[] fieldConfigIdsByEntityConfigIds = selectDistinct(FieldConfig.class,
                "entityConfigID", entityConfigIdsByEntityBusinessId, "id");

        // Field configs are loaded in two passes: non-custom ones first, then custom-entity ones.
        // fieldConfigList therefore always lists the custom rows after all the others.
        Object[] nonCustomFieldConfigIds = selectDistinct(FieldConfig.class,
                "entityConfigID", entityConfigIdsByEntityBusinessId, "id", "columnType != " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        List<FieldConfig> fieldConfigList = new ArrayList<>(queryInBatches(FieldConfig.class,
                                                "id", nonCustomFieldConfigIds));
        Object[] customFieldConfigIds = selectDistinct(FieldConfig.class, "entityConfigID", entityConfigIdsByEntityBusinessId,
                "id", "columnType = " + ColumnType.CUSTOM_ENTITY_FIELD.ordinal());
        fieldConfigList.addAll(queryInBatches(FieldConfig.class, "id", customFieldConfigIds));
        //字段配置信息表完毕

        //根据字段配置id获得上传配置信息
        List<UploadConfig> uploadConfigList = queryInBatches(UploadConfig.class, "fieldConfigID",
                fieldConfigIdsByEntityConfigIds);
        //根据字段配置id获得校验规则信息
        List<ValidationRule> validationRuleList = queryInBatches(ValidationRule.class, "fieldConfigID",
                fieldConfigIdsByEntityConfigIds);

        // These keys are the variable names the insert.ftl template reads. Renaming a key here
        // breaks the template.
        Map<String, Object> dataMap = new HashMap<>();
        dataMap.put("globalConfigList", globalConfigList);
        dataMap.put("entityBusinessList", entityBusinessList);
        dataMap.put("pathInfoList", pathInfoList);
        dataMap.put("btnInfoList", btnInfoList);
        dataMap.put("statisticsInfoList", statisticsInfoList);
        dataMap.put("cssJsInfoList", cssJsInfoList);
        dataMap.put("entityInfoSet", entityInfoSet);
        dataMap.put("fieldInfos", fieldInfos);
        dataMap.put("entityConfigSet", entityConfigSet);
        dataMap.put("fieldConfigList", fieldConfigList);
        dataMap.put("uploadConfigList", uploadConfigList);
        dataMap.put("validationRuleList", validationRuleList);

		LOGGER.info("生成脚本路径：{}", scriptPath);
		return CtFreeMarkerUtil.INSTANCE.process("sqlstatement/insert.ftl", dataMap, scriptPath + IMPORT_SQL_FILE);
	}

	/**
	 * 分批次查询
	 * in中最大数量为1000
	 * @return List<T>
	 */
    private <T> List<T> queryInBatches(Class<T> cls, String field, Object[] objs) {
        // With 2500 ids, total is 3, giving the slices 0–1000, 1000–2000 and then 2000–2500, where
        // the last end is 2000 + 2500 − 2000.
        int idsLength = objs.length;
        // The empty list returned here is immutable. Callers only read it or copy it into their
        // own collections.
        if (idsLength <= 0) {
            return Collections.emptyList();
        }

        List<T> resultList;
        if (idsLength > 1000) {
            //总次数
            int total = (idsLength + 1000) / 1000;
            int i = total;

            resultList = new ArrayList<>();

            int start = 0, end;
            for (; start < idsLength ; start = end) {
                // i counts down from total, so this branch fires on the final slice and sizes it
                // to the remaining ids.
                if (i-- == 1) {
                    end = start + idsLength - 1000 * (total - 1);
                } else {
                    end = start + 1000;
                }

                resultList.addAll(queryIn(cls, field, Arrays.copyOfRange(objs, start, end)));
            }
        } else {
            resultList = queryIn(cls, field, objs);
        }

        return resultList;
    }

    private <T> List<T> queryIn(Class<T> cls, String field, Object[] objs) {
        // The HQL names the entity by its simple class name, so each queried class must be mapped
        // under that name.
        StringBuilder builder = new StringBuilder("from ").append(cls.getSimpleName())
                .append(" where ").append(field).append(" in (");
        int idsLength = objs.length;
        for (int i = 0; i < idsLength; i++) {
            // Adds one positional placeholder per id, bound in order from objs by findByHql.
            builder.append("?").append(",");
        }
        // Removes the trailing comma. This expects at least one id, which queryInBatches ensures
        // before calling.
        builder.deleteCharAt(builder.length() - 1).append(")");

        return (List<T>) baseDao.findByHql(builder.toString(), objs);
    }
    /**
     * Same as the five-argument form with no extra filter.
     */
    private Object[] selectDistinct(Class<?> cls, String field, Object[] objs, String selectField) {
        return selectDistinct(cls, field, objs, selectField, "");
    }

    private Object[] selectDistinct(Class<?> cls, String field, Object[] objs, String selectField, String andCondition) {
        if (objs.length <= 0) {
            return new Object[0];
        }
        //in中最大数量为1000，超过时分批次查询
        if (objs.length > 1000) {
            // Values found in several chunks are merged in the set, so each one is returned once
            // across all chunks.
            Set<Object> result = new HashSet<>();
            for (int start = 0; start < objs.length; start += 1000) {
                result.addAll(Arrays.asList(selectDistinct(cls, field,
                        Arrays.copyOfRange(objs, start, Math.min(start + 1000, objs.length)), selectField, andCondition)));
            }
            return result.toArray();
        }
        StringBuilder builder = new StringBuilder("select distinct ")
                .append(selectField).append(" from ")
                .append(cls.getSimpleName())
                .append(" where ").append(field).append(" in (");
        int idsLength = objs.length;
        for (int i = 0; i < idsLength; i++) {
            builder.append("?").append(",");
        }
        builder.deleteCharAt(builder.length() - 1).append(")");
        // andCondition is appended as raw HQL after the IN list and is joined with "and".
        if (!StringUtil.isEmpty(andCondition)) {
            builder.append(" and ").append(andCondition);
        }

        // Returns the selected column values, for example entity or config ids. Callers feed these
        // into the next lookup.
        return baseDao.findByHql(builder.toString(), objs).toArray();
    }

	/**
	 * 导入schema
	 *
	 * @return boolean
	 */
	public boolean importSchema(ConnectionProperty connectionProperty) {

		// A standalone configuration built only from the form's connection settings, separate from
		// the application's own database.
		Configuration configuration = new Configuration();
		configuration.setProperty("hibernate.dialect", connectionProperty.getDialect());
		configuration.setProperty("hibernate.connection.driver_class", connectionProperty.getDriver());
		configuration.setProperty("hibernate.connection.url", connectionProperty.getUrl());
		configuration.setProperty("hibernate.connection.username", connectionProperty.getUser());
		configuration.setProperty("hibernate.connection.password", connectionProperty.getPass());
        configuration.setProperty("hibernate.hbm2ddl.import_files", "NONE");
        //只建立一个连接
        configuration.setProperty("hibernate.connection.pool_size", "1");

        // Maps every @Entity class found under the bap.ct package, so the target schema matches
        // this module's domain model.
        for (Class<?> cls : ScanEntityUtil.findEntityClasses(new String[]{"bap.ct"}, Entity.class)) {
            configuration.addAnnotatedClass(cls);
        }

		SchemaExport exporter = new SchemaExport(configuration);
		exporter.setHaltOnError(true);
        // Arguments are script=false, export=true, justDrop=false, justCreate=true. This first
        // pass only creates tables without dropping any.
        exporter.execute(false, true, false, true);

        boolean result = exporter.getExceptions().isEmpty();
        // If the create-only pass recorded exceptions, for example because tables already exist,
        // create(true, true) drops and recreates the schema. It also prints the DDL. The result is
        // whether that second pass recorded none.
        if (!result) {
            exporter.create(true, true);
            result = exporter.getExceptions().isEmpty();
        }

        //导入schema成功后
        if (result) {
            //备份之前生成的脚本文件
            long timeMillis = System.currentTimeMillis();
            // The copy is named ct_import.sql followed by an underscore and the current
            // millisecond count. The import runs on this copy, and the generated ct_import.sql
            // stays untouched.
            String importFile = IMPORT_SQL_FILE + "_" + timeMillis;

            try {
                FileUtil.copyFile(scriptPath + IMPORT_SQL_FILE, scriptPath + importFile);
            } catch (Exception e) {
                LoggerBox.EXCEPTION_LOGGER.record("把数据导入到指定的数据库中发生异常", e);
                // The schema has already been created at this point. Only the data import is
                // skipped.
                return false;
            }
            // The method's result becomes the outcome of running the copied script against the
            // same connection settings.
            result = new SqlImporter.ImportTask(importFile, connectionProperty).execute();
        }

        return result;
    }

	/**
	 * Returns JSON with result 1 and a success message when an open connection is obtained.
	 * Otherwise it returns result 0 with a failure message, which includes the exception text when
	 * one was thrown.
	 */
	public JSONObject testConnection(ConnectionProperty connectionProperty) {
		Connection connection = null;
		JSONObject resultObj = new JSONObject();
		try {
			// Loads the driver class by name so DriverManager can find drivers that do not
			// register themselves.
			Class.forName(connectionProperty.getDriver());
			connection = DriverManager.getConnection(connectionProperty.getUrl(),
													 connectionProperty.getUser(),
													 connectionProperty.getPass());

            if (connection.isClosed()) {
                return resultObj.put("result", 0).put("msg", "连接失败。");
            } else {
                return resultObj.put("result", 1).put("msg", "连接成功。");
            }
		} catch (Exception e) {
            LoggerBox.EXCEPTION_LOGGER.record("测试导入数据库是否连接正常发生异常", e);
			return resultObj.put("result", 0).put("msg", "连接失败: " + e.toString());
		} finally {
            // Runs on every path, including the early returns, so the test connection is closed. A
            // failure while closing is only logged.
            try {
                if (connection != null && !connection.isClosed()) {
                    connection.close();
                }
            } catch (SQLException e) {
                LoggerBox.EXCEPTION_LOGGER.record("测试导入数据库是否连接正常发生异常", e);
            }
        }
	}
}
