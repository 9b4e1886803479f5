/*
 * Loads, creates, updates, deletes and summarizes records of entity classes that are resolved at
 * runtime from an EntityBusiness configuration. Save and update resolve the class by its path and
 * pick the field configs shown on the add or update form. They pass these to buildFieldValues,
 * which copies request parameters onto the entity through setFieldValue and returns attachment
 * file ids keyed by field name; UploadUtil then links those ids to the record's id. Request values
 * come from CurrentInfo.getRequest(), so these methods must run inside a servlet request. Records
 * are returned as JSON through their JSONString implementation, so every loaded entity class has
 * to implement that interface or the cast fails.
 */
package bap.ct.dynamicpage.service;

import bap.core.config.util.web.CurrentInfo;
import bap.core.constants.BusinessConstants;
import bap.core.ct.CTProcesser;
import bap.core.ct.WhereStatementWrapper;
import bap.core.dao.cache.CacheContract;
import bap.core.domain.Idable;
import bap.core.domain.RcsEntity;
import bap.core.formbean.Page;
import bap.core.service.BaseService;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.FormFieldType;
import bap.ct.businessconfig.domain.enums.PageShowType;
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.dynamicpage.DynamicPageSessionDao;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;
import bap.plugins.upload.utils.UploadUtil;
import bap.util.StringUtil;
import bap.util.rest.RESTUtil;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringUtils;
import org.json.JSONString;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class DynamicPageService extends BaseService {

    /**
     * Supplies the field configs that decide which entity fields the add and update forms fill,
     * and which fields carry attachments on delete.
     */
    @Autowired
    private FieldConfigService fieldConfigService;

    public List<Map<String, Object>> findMapsByHql(String hql, Object... values) {
        return baseDao.findByHql2Map(hql, values);
    }

    /**
     * Passes CacheContract.CACHEABLE, so results may come from the DAO's cache; begin and length
     * go unchanged to the DAO.
     */
    public List<?> pageByHql(String hql, int begin, int length, Object... values) {
        return baseDao.pageByHql(CacheContract.CACHEABLE, hql, begin, length, values);
    }

    public List<?> findByHql(String hql, Object... values) {
        return baseDao.findByHql(CacheContract.CACHEABLE, hql, values);
    }

    /**
     * Unlike the find methods, no cache flag is passed to the count query.
     */
    public int countByHql(String hql, Object... values) {
        return super.baseDao.getCountByHql(hql, values);
    }

    @Transactional(readOnly = true)
    public String getRecordJson(EntityBusiness entityBusiness, String key) throws ClassNotFoundException,
            InstantiationException, IllegalAccessException, NoSuchFieldException, ParseException,
            InvocationTargetException {
        EntityConfig entityConfig = entityBusiness.getEntityConfig();
        Class<?> cls = ScanEntityUtil.loadClass(entityConfig.getEntityInfo().getPath());
        // The string key is turned into an Integer when the entity has an integer id, so "42"
        // looks up 42; a non-numeric key then throws NumberFormatException.
        Object object = baseDao.get(cls, ScanEntityUtil.hasIntegerId(cls) ? Integer.valueOf(key) : key);
        return ((JSONString) object).toJSONString();
    }

    @Transactional
    public String save(EntityBusiness entityBusiness) throws ClassNotFoundException, InstantiationException,
            IllegalAccessException, NoSuchFieldException, ParseException, InvocationTargetException, NoSuchMethodException {
        EntityConfig entityConfig = entityBusiness.getEntityConfig();
        List<FieldConfig> fieldConfigs = fieldConfigService.findShowFields(entityConfig.getId(),
                ConfigType.aud, PageShowType.isAddShow, true);
        Class<?> cls = ScanEntityUtil.loadClass(entityConfig.getEntityInfo().getPath());
        // newInstance needs an accessible no-argument constructor on the entity class.
        Object object = cls.newInstance();
        Map<String, String[]> uploadFiles = buildFieldValues(SAVE_TYPE, fieldConfigs, cls, object);
        try {
            // Saving must come before the attachment loop, because the relation rows need the id
            // the entity gets here.
            baseDao.save(object);
            // 保存文件关系行
            for (Map.Entry<String, String[]> entry : uploadFiles.entrySet()) {
                String[] fileIds = entry.getValue();
                // A null array means the request had no parameter for that attachment field, so no
                // relation row is written.
                if(fileIds != null && fileIds.length > 0) {
                    UploadUtil.saveAttachRelation(cls, entry.getKey(), ((Idable) object).getId(), fileIds);
                }
            }
            // Committing inside the try makes database errors surface here, so they are rolled back
            // and rethrown unchecked rather than escaping after the method returns.
            DynamicPageSessionDao.getInstance().commit();
        } catch (Exception ex) {
            DynamicPageSessionDao.getInstance().rollback();
            throw new RuntimeException(ex);
        }
        return ((JSONString) object).toJSONString();
    }

    @Transactional
    public String update(EntityBusiness entityBusiness, String id) throws NoSuchFieldException, ParseException,
            IllegalAccessException, ClassNotFoundException, InvocationTargetException, NoSuchMethodException {
        EntityConfig entityConfig = entityBusiness.getEntityConfig();
        // Only fields shown on the update form are written; a shown field whose parameter is
        // absent is set to null, while fields not on the form keep their loaded values.
        List<FieldConfig> fieldConfigs = fieldConfigService.findShowFields(entityConfig.getId(),
                ConfigType.aud, PageShowType.isUpdateShow, true);
        Class<?> cls = ScanEntityUtil.loadClass(entityConfig.getEntityInfo().getPath());
        // Loads the existing record first, so buildFieldValues changes only the configured fields
        // of the stored state.
        Object object = baseDao.get(cls, ScanEntityUtil.hasIntegerId(cls) ? Integer.valueOf(id) : id);
        Map<String, String[]> uploadFiles = buildFieldValues(UPDATE_TYPE, fieldConfigs, cls, object);
        // 更新文件关系行
        for (Map.Entry<String, String[]> entry : uploadFiles.entrySet()) {
            String[] fileIds = entry.getValue();
            if(fileIds != null && fileIds.length > 0)
                UploadUtil.updateAttachmentRow(cls, entry.getKey(), ((Idable) object).getId(), fileIds);
        }

        // Attachment rows are updated before the entity itself, using the id the loaded record
        // already has.
        baseDao.update(object);
        return ((JSONString) object).toJSONString();
    }

    /**
     * 主键按实体主键的类型给出
     */
    public Serializable[] typedIds(Class<?> cls, Serializable[] ids) {
        // Returns the same array unchanged when the id is not an Integer. Otherwise each element
        // must be a String, since it is cast: {"3","7"} becomes Integer[]{3,7}.
        Serializable[] keys = ids;
        if(ScanEntityUtil.hasIntegerId(cls)){
            Integer[] integers = new Integer[ids.length];
            int i=0;
            for (Serializable id : ids) {
                integers[i] = Integer.parseInt((String)id);
                i++;
            }
            keys = integers;
        }
        return keys;
    }

    @Transactional
    public boolean delete(EntityBusiness entityBusiness, Serializable[] ids) throws ClassNotFoundException {
        Class<?> cls = ScanEntityUtil.loadClass(entityBusiness.getEntityConfig().getEntityInfo().getPath());
        Serializable[] keys = typedIds(cls, ids);
        // delType 0 means rows are removed physically; any other value marks them as deleted
        // through a flag column.
        if(entityBusiness.getDelType()==0){
            // 删除附件字段的附件行，附件行以字符串id记录
            String[] stringIds = Arrays.stream(ids).map(String::valueOf).toArray(String[]::new);
            List<FieldConfig> fieldConfigs = fieldConfigService.findFieldConfigs(entityBusiness.getEntityConfig().getId());
            for (FieldConfig fieldConfig:fieldConfigs){
                // Only fields with an upload config own attachment rows; isDeleteFile decides
                // whether stored files go as well.
                if (fieldConfig.getUploadConfig() != null) {
                    UploadUtil.deleteAttachmentRow(stringIds, cls, fieldConfig.getFieldInfo().getName(),
                            fieldConfig.getUploadConfig().getIsDeleteFile());
                }
            }
            // True only when the number the DAO reports equals the number of keys, so a batch with
            // one missing id yields false.
            return baseDao.delete(cls, keys) == keys.length;
        }else{
            // 逻辑删除
            DynamicPageSessionDao sessionDao = DynamicPageSessionDao.getInstance();
            // Each key gets its own HQL update that sets the logical-delete field; the entity name
            // is the class's simple name and the key column is assumed to be "id".
            sessionDao.beginTransaction();
            for (Serializable key:keys){
                baseDao.execNoResultHql("update " + cls.getSimpleName() + " set " + BusinessConstants.LOGIC_DELETE_FIELD + " = " + BusinessConstants.LOGIC_DELETED + " where id = ?", key);
            }
            sessionDao.commit();
            // Returns true however many rows the updates touched.
            return true;
        }
    }

    public String statistics(EntityBusiness entityBusiness, Page page) {
        EntityConfig entityConfig = entityBusiness.getEntityConfig();

        // A null statement means no valid statistics are configured, and the method falls through
        // to an empty JSON array.
        String statisticsStatement = CTProcesser.generateStatisticsHqlStr(entityConfig.getEntityInfo().getName(),
                entityBusiness.getVaild_statisticsInfoList());
        if (statisticsStatement != null) {
            String initWhere = entityBusiness.getInitWhere();
            // When records are deleted logically, the logical-delete condition is added to the
            // initial where clause so flagged rows are not counted.
            if(entityBusiness.getIsDel() && entityBusiness.getDelType() == 1){
                initWhere = CTProcesser.generateInitWhere4LogicDel(initWhere);
            }
            WhereStatementWrapper whereStatement = CTProcesser.parseWhere2Wrapper(page.getSearchCondition(),
                  initWhere);
            String statement = whereStatement.getStatement();
            Object[] params = whereStatement.getParams();
            // The user's search condition and the initial where clause are joined into one where
            // statement whose parameters bind positionally.
            List<Map<String, Object>> list = findMapsByHql(statisticsStatement + statement, params);
            if (!CollectionUtils.isEmpty(list)) {
                // Only the first result row is used; each of its columns becomes an object, so
                // {total=5} turns into [{"key":"total","val":5}].
                Map<String, Object> map = list.get(0);
                return RESTUtil.newArray(map.entrySet().stream()
                        .map(entry -> RESTUtil.newObject().put("key", entry.getKey()).put("val", entry.getValue()))
                        .collect(Collectors.toList())).toString();
            }
        }
        return RESTUtil.newArray().toString();
    }

    /**
     * These values tell buildFieldValues whether an id parameter may be written onto the entity.
     */
    private static final int SAVE_TYPE = 0;
    private static final int UPDATE_TYPE = 1;

    /**
     * 按字段配置从请求中给实体赋值，返回附件字段对应的文件id
     */
    private Map<String, String[]> buildFieldValues(int type, List<FieldConfig> fieldConfigs, Class<?> cls, Object object)
            throws NoSuchFieldException, ParseException, IllegalAccessException, ClassNotFoundException,
            InvocationTargetException, NoSuchMethodException {
        String fieldName;
        HttpServletRequest request = CurrentInfo.getRequest();
        Map<String, String[]> result = new HashMap<>();
        // A new formatter is made for each call, so it is never shared between requests; every
        // Date field must arrive as "yyyy-MM-dd HH:mm:ss".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (FieldConfig fieldConfig : fieldConfigs) {
            FieldInfo fieldInfo = fieldConfig.getFieldInfo();
            fieldName = fieldInfo.getName();
            if (fieldInfo.getIsAttach()) {
                // Attachment ids are not set on the entity; they are collected for the caller,
                // which writes relation rows once the entity has an id.
                String[] fileIds = request.getParameterValues(fieldName);
                result.put(fieldName, fileIds);
            } else if (fieldInfo.getIsAudit()) {
                // Of the audit fields, only xiuGR and xiuGShJ are touched, by calling their
                // no-argument setters, so the entity chooses their values; other audit fields are
                // left as they are.
                if(fieldName.equals("xiuGR"))
                    cls.getMethod("set"+ StringUtils.capitalize("xiuGR")).invoke(object);
                else if(fieldName.equals("xiuGShJ"))
                    cls.getMethod("set"+StringUtils.capitalize("xiuGShJ")).invoke(object);
                continue;
            } else {
                String dataType = fieldInfo.getDataType();
                // On update the id is never taken from the request, so the loaded record's key
                // cannot be changed; a new record without an id in the request keeps it unset for
                // the id generator (an Integer id would otherwise be converted to 0).
                if ("id".equals(fieldName) && (type == UPDATE_TYPE || StringUtil.isEmpty(request.getParameter(fieldName)))) {
                    continue;
                }
                setFieldValue(cls, object, sdf, fieldConfig, fieldName, dataType);
            }
        }
        return result;
    }

    private void setFieldValue(Class<?> cls, Object object, SimpleDateFormat sdf, FieldConfig fieldConfig,
                               String fieldName, String dataType) throws NoSuchFieldException, ParseException,
            IllegalAccessException, ClassNotFoundException, InvocationTargetException {
        String fieldValue;
        HttpServletRequest request = CurrentInfo.getRequest();
        fieldValue = request.getParameter(fieldName);
        // Values are trimmed, so " abc " is stored as "abc"; a missing parameter stays null and
        // clears the field.
        if (fieldValue != null) {
            fieldValue = fieldValue.trim();
        }

        Field field = ScanEntityUtil.findField(cls, fieldName);
        field.setAccessible(true);
        // Base fields hold plain values; ManyToMany fields hold collections of related entities,
        // and any other type is taken as a single reference.
        if (fieldConfig.getType() == FieldType.Base) {
            if ("Date".equals(dataType)) {
                Date date = null;
                // An empty value stores null, and a value in another format throws ParseException.
                if (!StringUtil.isEmpty(fieldValue)) {
                    date = sdf.parse(fieldValue);
                }
                field.set(object, date);
            } else {
                if ("String".equals(dataType) && !StringUtil.isEmpty(fieldValue)) {
                    // A String field filled by a date form control is reformatted from the
                    // configured form pattern into the BAP date string.
                    if (fieldConfig.getFormFieldType() == FormFieldType.date) {
                        // 日期字符串转为BAP日期格式
                        fieldValue = CTProcesser.convertToBapDateStr(fieldValue.trim(), fieldConfig.getAudDatePattern());
                    }
                }
                // BeanUtils converts the string to the property's type, for example "12" for an
                // Integer field.
                BeanUtils.setProperty(object, fieldName, fieldValue);
            }
        } else if (fieldConfig.getType() == FieldType.ManyToMany) {
            Collection<RcsEntity> relatedEntities = null;
            String[] multiValues = request.getParameterValues(fieldName);
            if (multiValues != null && multiValues.length > 0) {
                Class<?> fieldCls = field.getType();
                Class<?> genericCls = ScanEntityUtil.loadClass(ScanEntityUtil.getGenericTypeName(field.getGenericType()));
                // The collection is an ArrayList when the field is declared as List, Collection or
                // a supertype of List, and a HashSet otherwise, for example for a Set field.
                if (fieldCls.isAssignableFrom(List.class)) {
                    relatedEntities = new ArrayList<>();
                } else {
                    relatedEntities = new HashSet<>();
                }
                for (String val : multiValues) {
                    // Each value becomes a new entity of the collection's element type carrying
                    // only the id, so related records are linked by id and not loaded.
                    relatedEntities.add((RcsEntity) ScanEntityUtil.newEntityWithId(genericCls, val));
                }
            }
            // With no values the property is set to null, which clears the whole association.
            BeanUtils.setProperty(object, fieldName, relatedEntities);
        } else {
            // A single reference is read from "<field>.id", so "dept.id"="5" sets a dept holding
            // only id 5, and an empty value sets null.
            fieldValue = request.getParameter(fieldName + ".id");
            if (fieldValue != null) {
                fieldValue = fieldValue.trim();
            }
            Object fieldEntity = null;
            if (!StringUtil.isEmpty(fieldValue)) {
                fieldEntity = ScanEntityUtil.newEntityWithId(field.getType(), fieldValue);
            }
            BeanUtils.setProperty(object, fieldName, fieldEntity);
        }
    }


}
