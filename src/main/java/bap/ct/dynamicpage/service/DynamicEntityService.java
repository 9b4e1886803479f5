/*
 * Creates, updates, deletes, reads and summarizes entities whose class is named by the entity
 * configuration inside an EntityBusiness. Each operation loads that class by path and converts a
 * string id to Integer when the class has an integer id. Add and update choose the configured
 * visible fields, then fillFields copies the current HTTP request's parameters onto the entity
 * through reflection. It returns attachment fields separately, and UploadUtil stores those once
 * the entity has an id. Delete is either physical or a logical flag update, and statistics come
 * back as a JSON array of key/value pairs.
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
import bap.ct.businessconfig.service.FieldConfigService;
import bap.ct.businessconfig.domain.EntityBusiness;
import bap.ct.businessconfig.domain.EntityConfig;
import bap.ct.businessconfig.domain.FieldConfig;
import bap.ct.businessconfig.domain.enums.ConfigType;
import bap.ct.businessconfig.domain.enums.FormFieldType;
import bap.ct.businessconfig.domain.enums.PageShowType;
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
public class DynamicEntityService extends BaseService {

    @Autowired
    private FieldConfigService fieldConfigService;

    public List<Map<String, Object>> findMapsByHql(String hql, Object... params) {
        return baseDao.findByHql2Map(hql, params);
    }

    /**
     * Query results here and in findByHql are read with CacheContract.CACHEABLE, while
     * findMapsByHql and countByHql pass no cache flag.
     */
    public List<?> pageByHql(String hql, int page, int size, Object... params) {
        return baseDao.pageByHql(CacheContract.CACHEABLE, hql, page, size, params);
    }

    public List<?> findByHql(String hql, Object... params) {
        return baseDao.findByHql(CacheContract.CACHEABLE, hql, params);
    }

    public int countByHql(String hql, Object... params) {
        return baseDao.getCountByHql(hql, params);
    }

    /**
     * The id arrives as text and becomes an Integer only for integer-id classes, so "42" becomes
     * 42; a non-numeric id then throws NumberFormatException. The loaded entity must implement
     * JSONString.
     */
    @Transactional(readOnly = true)
    public String getEntityJson(EntityBusiness eb, String id) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchFieldException, ParseException, InvocationTargetException {
        EntityConfig entityConfig = eb.getEntityConfig();
        String fullName = entityConfig.getEntityInfo().getPath();
        Class<?> clazz = ScanEntityUtil.loadClass(fullName);

        boolean isIntegerId = ScanEntityUtil.hasIntegerId(clazz);

        return ((JSONString) baseDao.get(clazz, isIntegerId ? Integer.valueOf(id) : id)).toJSONString();
    }

    @SuppressWarnings("unchecked")
    @Transactional
    public String addEntity(EntityBusiness eb) throws ClassNotFoundException, InstantiationException, IllegalAccessException, NoSuchFieldException, ParseException, InvocationTargetException, SecurityException, NoSuchMethodException {
        EntityConfig entityConfig = eb.getEntityConfig();
        List<FieldConfig> fieldConfigs = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isAddShow, true);

        Class<?> clazz = ScanEntityUtil.loadClass(entityConfig.getEntityInfo().getPath());
        // newInstance needs an accessible no-argument constructor on the configured class.
        Object entity = clazz.newInstance();

        // Mode 0 copies the id field from the request as well, when the add configuration shows
        // it.
        Map<String, String[]> uploadFiles = fillFields(0, fieldConfigs, clazz, entity);

        try {
            // The entity is saved before attachment relations are written, because those relations
            // need its id.
            baseDao.save(entity);

            for (String fieldName : uploadFiles.keySet()) {
                String[] values = uploadFiles.get(fieldName);
                if (values != null && values.length > 0) {
                    UploadUtil.saveAttachRelation(clazz, fieldName, ((Idable) entity).getId(), values);
                }
            }

            // The session dao's transaction is committed only after the save and every attachment
            // relation succeed.
            DynamicPageSessionDao.getInstance().commit();
        } catch (Exception e) {
            // The session dao's transaction is rolled back, and the exception is rethrown as a
            // RuntimeException so that Spring also rolls back the transaction.
            DynamicPageSessionDao.getInstance().rollback();
            throw new RuntimeException(e);
        }
        return ((JSONString) entity).toJSONString();
    }


    @SuppressWarnings("unchecked")
    @Transactional
    public String updateEntity(EntityBusiness eb, String id) throws NoSuchFieldException, ParseException, IllegalAccessException, ClassNotFoundException, InvocationTargetException, SecurityException, NoSuchMethodException {
        EntityConfig entityConfig = eb.getEntityConfig();
        List<FieldConfig> fieldConfigs = fieldConfigService.findShowFields(entityConfig.getId(), ConfigType.aud, PageShowType.isUpdateShow, true);

        Class<?> clazz = ScanEntityUtil.loadClass(entityConfig.getEntityInfo().getPath());
        // The existing row is loaded first, so properties outside the update configuration keep
        // their stored values.
        Object entity = baseDao.get(clazz, ScanEntityUtil.hasIntegerId(clazz) ? Integer.valueOf(id) : id);

        Map<String, String[]> uploadFiles = fillFields(1, fieldConfigs, clazz, entity);

        // Unlike addEntity, attachment rows are updated before the entity itself, and there is no
        // session dao commit or rollback here.
        for (String fieldName : uploadFiles.keySet()) {
            String[] values = uploadFiles.get(fieldName);
            if (values != null && values.length > 0) {
                UploadUtil.updateAttachmentRow(clazz, fieldName, ((Idable) entity).getId(), values);
            }
        }

        baseDao.update(entity);

        return ((JSONString) entity).toJSONString();
    }

    @Transactional
    public boolean deleteEntities(EntityBusiness eb, Serializable[] ids) throws ClassNotFoundException {
        Class<?> clazz = ScanEntityUtil.loadClass(eb.getEntityConfig().getEntityInfo().getPath());
        // original string ids, still needed for the attachment rows after integer conversion
        Serializable[] rawIds = ids;
        // With integer ids each element must be a String holding a number, so {"3","7"} becomes
        // {3,7}. Any other element fails the cast or parseInt.
        if (ScanEntityUtil.hasIntegerId(clazz)) {
            Integer[] intIds = new Integer[ids.length];
            int i = 0;
            for (Serializable id : ids) {
                intIds[i++] = Integer.parseInt((String) id);
            }
            ids = intIds;
        }

        // Delete type 0 removes rows physically. Any other value takes the logical-delete branch.
        if (eb.getDelType() == 0) {
            //涉及到附件的单独处理：只有附件字段有上传配置
            List<FieldConfig> fcs = fieldConfigService.findFieldConfigs(eb.getEntityConfig().getId());
            for (FieldConfig fc : fcs) {
                if (fc.getUploadConfig() != null) {
                    // Attachment rows are matched by the unconverted ids. The field's upload
                    // configuration decides whether the stored files are removed too.
                    UploadUtil.deleteAttachmentRow((String[]) rawIds, clazz, fc.getFieldInfo().getName(), fc.getUploadConfig().getIsDeleteFile());
                }
            }

            // Success means every id removed a row: with 3 ids and 2 deleted rows the result is
            // false.
            if (baseDao.delete(clazz, ids) == ids.length) {
                return true;
            } else {
                return false;
            }
        } else {
            // Logical delete runs one HQL update per id between beginTransaction() and commit(),
            // setting deleted = 1. The entity's simple class name is used as the HQL entity name.
            // It returns true without checking how many rows changed.
            DynamicPageSessionDao sessionDao = DynamicPageSessionDao.getInstance();
            sessionDao.beginTransaction();
            for (Serializable id : ids) {
                baseDao.execNoResultHql("update " + clazz.getSimpleName() + " set " + BusinessConstants.LOGIC_DELETE_FIELD + " = " + BusinessConstants.LOGIC_DELETED + " where id = ?", id);
            }
            sessionDao.commit();
            return true;
        }
    }

    public String getStatistics(EntityBusiness eb, Page page) {
        // When the generated statistics HQL is null, the method returns an empty JSON array
        // without querying.
        String hql = CTProcesser.generateStatisticsHqlStr(eb.getEntityConfig().getEntityInfo().getName(), eb.getVaild_statisticsInfoList());

        if (hql != null) {
            String where = eb.getInitWhere();
            // The logical-delete condition is added to the initial where clause only when deletion
            // is enabled with type 1, so flagged rows are left out of the totals.
            if (eb.getIsDel() && eb.getDelType() == 1)
                where = CTProcesser.generateInitWhere4LogicDel(where);

            // The page's search condition and the initial where clause are merged into one
            // statement with positional parameters, then appended to the statistics HQL.
            final WhereStatementWrapper wrapper = CTProcesser.parseWhere2Wrapper(page.getSearchCondition(), where, new Object[0]);
            String statement = wrapper.getStatement();
            Object[] params = wrapper.getParams();
            List<Map<String, Object>> stats = findMapsByHql(hql + statement, params);
            // Only the first result row is used, and each column becomes one object: a row
            // {total=5} yields [{"key":"total","val":5}].
            if (!CollectionUtils.isEmpty(stats)) {
                return RESTUtil.newArray(stats.get(0).entrySet().stream()
                        .map(t -> RESTUtil.newObject().put("key", t.getKey()).put("val", t.getValue()))
                        .collect(Collectors.toList())).toString();
            } else {
                return RESTUtil.newArray().toString();
            }
        } else {
            return RESTUtil.newArray().toString();
        }
    }

    /* Fills the entity from the request parameters and returns the attachment
     * fields mapped to their submitted values.
     * mode == 0: add, mode == 1: update (the id field is skipped)
     * */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private Map<String, String[]> fillFields(int mode, List<FieldConfig> fieldConfigs, Class<?> clazz, Object entity) throws NoSuchFieldException, ParseException, IllegalAccessException, ClassNotFoundException, InvocationTargetException, SecurityException, NoSuchMethodException {
        HttpServletRequest request = CurrentInfo.getRequest();

        Map<String, String[]> fileValues = new HashMap<>();

        // One formatter serves every Date field in the request, so Date values must match
        // "yyyy-MM-dd HH:mm:ss" or parsing throws ParseException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (FieldConfig fc : fieldConfigs) {
            FieldInfo fi = fc.getFieldInfo();
            String fiName = fi.getName();

            // Attachment values are never set on the entity. An absent parameter still stores a
            // null entry, which both callers skip.
            if (fi.getIsAttach()) {
                fileValues.put(fiName, request.getParameterValues(fiName));
                continue;
            }

            // Audit fields ignore request values. For xiuGR and xiuGShJ a no-argument setter is
            // invoked by reflection, and every other audit field is skipped.
            if (fi.getIsAudit()) {
                if (fiName.equals("xiuGR")) {
                    clazz.getMethod("set" + StringUtils.capitalize("xiuGR")).invoke(entity);
                } else if (fiName.equals("xiuGShJ")) {
                    clazz.getMethod("set" + StringUtils.capitalize("xiuGShJ")).invoke(entity);
                }
                continue;
            }

            String fiTypeStr = fi.getDataType();
            // On update the id is skipped so the loaded entity keeps its own key.
            if (mode == 1 && "id".equals(fiName)) continue;

            fillField(clazz, entity, sdf, fc, fiName, fiTypeStr);
        }

        return fileValues;
    }

    private void fillField(Class<?> clazz, Object entity, SimpleDateFormat sdf, FieldConfig fc, String fiName,
                           String fiTypeStr) throws NoSuchFieldException, ParseException, IllegalAccessException, ClassNotFoundException, InvocationTargetException {
        HttpServletRequest request = CurrentInfo.getRequest();
        // A missing parameter gives null, and that null is still written below, so an absent
        // parameter clears the property.
        String fiValue = request.getParameter(fiName);
        if (fiValue != null) fiValue = fiValue.trim();

        Field field = ScanEntityUtil.findField(clazz, fiName);

        if (fc.getType() == FieldType.Base) {//fill the base field
            // An empty or missing date value sets the field to null instead of failing to parse.
            if (fiTypeStr.equals("Date")) {
                Date dateValue = null;
                if (!StringUtil.isEmpty(fiValue)) {
                    dateValue = sdf.parse(fiValue);
                }
                field.set(entity, dateValue);
            } else {
                // String fields shown as date widgets are reformatted from the field's configured
                // aud date pattern before being stored.
                if (fiTypeStr.equals("String") && !StringUtil.isEmpty(fiValue) && fc.getFormFieldType() == FormFieldType.date)
                    fiValue = CTProcesser.convertToBapDateStr(fiValue.trim(), fc.getAudDatePattern());

                // BeanUtils converts the string to the property's declared type while setting it.
                BeanUtils.setProperty(entity, fiName, fiValue);
            }
        } else if (fc.getType() == FieldType.ManyToMany) {
            Collection collection = null;

            // Many-to-many values arrive as repeated parameters. When none are sent, the
            // collection stays null and that null is set on the entity.
            String[] ids = request.getParameterValues(fiName);
            if (ids != null && ids.length > 0) {
                Class<?> fieldType = field.getType();
                Class<?> elementType = ScanEntityUtil.loadClass(ScanEntityUtil.getGenericTypeName(field.getGenericType()));

                // isAssignableFrom(List.class) holds for fields declared as List, Collection or
                // Iterable, which get an ArrayList. A field declared as Set gets a HashSet.
                if (fieldType.isAssignableFrom(List.class)) {
                    collection = new ArrayList<>();
                } else {
                    collection = new HashSet<>();
                }

                for (String id : ids) {
                    // Each element is a new instance of the generic element type carrying only the
                    // submitted id.
                    collection.add((RcsEntity) ScanEntityUtil.newEntityWithId(elementType, id));
                }
            }
            BeanUtils.setProperty(entity, fiName, collection);
        } else {//fill the associate field
            // A to-one association is read from the "<field>.id" parameter, such as "dept.id" for
            // a field named dept. A blank value sets the association to null.
            String childId = request.getParameter(fiName + ".id");
            if (childId != null) childId = childId.trim();

            Object toOneEntity = null;
            if (!StringUtil.isEmpty(childId)) {
                Class<?> toOneClass = field.getType();
                toOneEntity = ScanEntityUtil.newEntityWithId(toOneClass, childId);
            }
            BeanUtils.setProperty(entity, fiName, toOneEntity);
        }
    }

}
