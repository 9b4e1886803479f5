package bap.ct.scanentity.scanner;

import bap.core.annotation.AttachField;
import bap.core.annotation.Description;
import bap.core.config.util.spring.SpringContextHolder;
import bap.core.dao.BaseDao;
import bap.core.dao.BaseDaoUtil;
import bap.core.logger.LoggerBox;
import bap.ct.core.util.EntityReflectUtil;
import bap.ct.dynamicpage.dao.DynamicPageDao;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;
import bap.util.StringUtil;
import bap.util.net.NetUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Transient;

import loader.support.RescanClassLoader;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.util.ClassLoaderHelper;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.util.Assert;

/**
 * 实体扫描器
 */
public class EntityScanner {

    /**
     * 组件持久化的数据访问对象
     */
    private BaseDao baseDao;

    /**
     * 实体扫描包名
     */
    private String[] packageNames;

    /**
     * 实体信息
     * <pre>
     *     key: 实体的路径
     *    value: 实体信息
     * </pre>
     */
    private Map<String, EntityInfo> entityInfos;

    /**
     * 字段信息
     * <pre>
     *     key: 字段的路径
     *    value: 字段信息
     * </pre>
     */
    private Map<String, FieldInfo> fieldInfos;

    /**
     * 实体类型
     */
    private Set<Class<?>> entityClasses;

    /**
     * 是否启用扫描器
     */
    private boolean enabled = true;

    /**
     * 构造器
     * @param packages 扫描范围
     */
    public EntityScanner(String... packages) {
        this(BaseDaoUtil.baseDao(), packages);
    }

    /**
     * 构造器
     * @param baseDao 访问数据库
     * @param packages 扫描范围
     */
    public EntityScanner(BaseDao baseDao, String... packages) {
        Assert.state(packages != null && packages.length > 0, "packageName 不能为空！请在 contextVariables.properties 中 进行配置。");
        this.packageNames = packages;
        // A single package name of "false" (trimmed, any case) turns the scanner off; the maps,
        // baseDao and entityClasses then stay unset, and rescan does nothing while disabled.
        if (this.packageNames != null && this.packageNames.length == 1 && "false".equalsIgnoreCase(this.packageNames[0].trim())) {
            enabled = false;
            return;
        }
        this.entityInfos = new HashMap<>();
        this.fieldInfos = new HashMap<>();
        this.baseDao = baseDao;

        this.scanEntities();
    }

    /**
     * 是否启用
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * 重新扫描
     * @throws NoSuchFieldException 扫描失败
     * @throws IllegalAccessException 扫描失败
     * @throws IOException 扫描失败
     */
    public void rescan() throws NoSuchFieldException, IllegalAccessException, IOException {
        if (enabled) {
            this.entityInfos.clear();
            this.fieldInfos.clear();
            // The new class loader is installed before the scan and the session factory rebuild.
            // The scan must run first because configureSessionFactory registers the entityClasses
            // it collects.
            ClassLoaderHelper.overridenClassLoader = new RescanClassLoader();
        this.scanEntities();
        this.configureSessionFactory();
        }
    }

    /**
     * 获取实体信息
     * @param path 实体路径
     * @return 实体信息, 为null说明不是实体类。
     */
    public EntityInfo getEntityInfo(String path) {
        return this.entityInfos.get(path);
    }

    /**
     * 获取字段信息
     * @param path 实体路径
     * @param fieldName 字段名称
     * @return 字段信息, 为null说明实体中不存在此字段名的字段。
     */
    public FieldInfo getFieldInfo(String path, String fieldName) {
        return this.fieldInfos.get(path + ":" + fieldName);
    }

    /**
     * 获取要扫描的包名
     * @return 包名
     */
    public String[] getPackageNames() {
        return packageNames;
    }

    /**
     * 扫描实体
     */
    private void scanEntities() {
        // 获取 实体
        this.entityClasses = EntityReflectUtil.scanClasses(packageNames, Entity.class);

        Class<?> entityClass;
        EntityInfo entityInfo; FieldInfo fieldInfo;
        List<Field> fields;
        for (Class<?> aClass : entityClasses) {
            entityClass = aClass;
            Description description = entityClass.getAnnotation(Description.class);
            entityInfo = new EntityInfo(
                    aClass.getSimpleName(),
                    aClass.getName(),
                    description != null ? description.value() : "",
                    EntityReflectUtil.isRcsEntity(aClass));

            // 获取所有成员字段
            fields = EntityReflectUtil.getAllFields(aClass);
            for (int i = 0, size = fields.size(); i < size; i++) {
                Field f = fields.get(i);
                Description des = f.getAnnotation(Description.class);
                fieldInfo = new FieldInfo(
                        aClass.getName(),
                        f.getName(),
                        des != null ? des.value() : "",
                        f.getType().getSimpleName(),
                        EntityReflectUtil.getColumnLength(f),
                        EntityReflectUtil.isColumnNullable(f));
                // initOrder is the field's index in getAllFields. Attach fields get 900, so they
                // sort after ordinary fields as long as an entity has fewer than 900 fields.
                fieldInfo.setInitOrder(i);
                fieldInfo.setDataTypeFull(f.getType().getName());
                FieldType type = EntityReflectUtil.getFieldType(f);
                if (type != FieldType.Base) {
                    fieldInfo.setType(type);
                    fieldInfo.setIsMappedBy(EntityReflectUtil.isMappedBy(f, type));
                    if (type == FieldType.OneToMany || type == FieldType.ManyToMany) {
                        // For collections, dataTypeFull holds the element type's name, so the
                        // relation lookup below finds the element entity's row by that path.
                        fieldInfo.setDataTypeFull(EntityReflectUtil.getGenericTypeName(f.getGenericType()));
                    }
                } else {
                    // 判断是否是扩展字段
                    if (f.getAnnotation(AttachField.class) != null && f.getAnnotation(Transient.class) != null) {
                        fieldInfo.setIsAttach(true);
                        fieldInfo.setInitOrder(900);
                    }
                }
                // The key is "<entity class name>:<field name>", for example "a.b.User:name".
                // getFieldInfo and the split on ":" below rely on this format.
                this.fieldInfos.put(entityInfo.getPath() + ":" + f.getName(), fieldInfo);
            }
            this.entityInfos.put(entityInfo.getPath(), entityInfo);
        }

        org.hibernate.Session session = null;
        Transaction transaction = null;

        try {
            session = baseDao.getSessionFactory().openSession();
            transaction = session.beginTransaction();

            //  给实体赋值ID以及给字段赋值实体信息
            Set<EntityInfo> eis = new HashSet<>(session.createQuery("from EntityInfo").setCacheable(true).list());
            Set<FieldInfo> fis = new HashSet<>(session.createQuery("from FieldInfo").setCacheable(true).list());
            EntityInfo ei;
            // New entities are persisted before the field loop, because that loop looks them up by
            // path in the same session to get their ids.
            for (Map.Entry<String, EntityInfo> eiEntry : entityInfos.entrySet()) {
                ei = eiEntry.getValue();
                if (!eis.contains(ei)) {
                    session.persist(eiEntry.getValue());
                }
            }

            // Caches entity path to id, so each entity row is queried at most once per scan.
            Map<String, String> eMap = new HashMap<>();
            String eid;
            for (Map.Entry<String, FieldInfo> fiEntry : fieldInfos.entrySet()) {
                fieldInfo = fiEntry.getValue();

                String path = fiEntry.getKey().split(":")[0];
                eid = eMap.get(path);
                if (StringUtil.isEmpty(eid)) {
                    // If no row exists for the path, for example a field type outside the scanned
                    // packages, ei is null. The exception then rolls back the whole transaction.
                    ei = (EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, path).uniqueResult();
                    eid = ei.getId();
                    eMap.put(path, eid);
                }
                fieldInfo.setEntityID(eid);

                if (fieldInfo.getType() != FieldType.Base) {
                    eid = eMap.get(fieldInfo.getDataTypeFull());
                    if (StringUtil.isEmpty(eid)) {
                        ei = (EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, fieldInfo.getDataTypeFull()).uniqueResult();
                        eid = ei.getId();
                        eMap.put(fieldInfo.getDataTypeFull(), eid);
                    }
                    fieldInfo.setRelaEntityID(eid);
                }

                if (!fis.contains(fieldInfo)) {
                    session.persist(fiEntry.getValue());
                }
            }

            FieldInfo fi2; Query qry;
            // Stored entities that are missing from this scan are soft-deleted. fromMac is cleared
            // only when this machine's MAC claimed the row.
            for (EntityInfo ei2 : eis) {
                if (!entityInfos.containsValue(ei2)) {
                    if (!ei2.getIsDelete()) {
                        String hql = "update EntityInfo set isDelete = true";
                        if (NetUtil.getLocalMac().equals(ei2.getFromMac())) {
                            hql += ",fromMac = null";
                        }
                        hql += " where id = :id";
                        qry = session.createQuery(hql);
                        qry.setParameter("id", ei2.getId());
                        qry.executeUpdate();
                    }
                } else {
                    eid = ei2.getId();
                    ei = entityInfos.get(ei2.getPath());
                    // The scanned EntityInfo takes the stored id, so later merges target the
                    // existing row.
                    ei.setId(eid);

                    // The row is rewritten only if it was deleted, its trimmed description
                    // changed, or its RCS flag changed. The update also claims the row for this
                    // machine's MAC.
                    if (ei2.getIsDelete() || (ei.getDescription() != null && !ei.getDescription().trim().equals(ei2.getDescription())) || ei.getIsRcsEntity() != ei2.getIsRcsEntity()) {
                        qry = session.createQuery(
                                "update EntityInfo set isDelete = false, fromMac = :fromMac, description = :description,isRcsEntity = " + ei.getIsRcsEntity() + " where id = :id"
                        );
                        qry.setParameter("fromMac", NetUtil.getLocalMac());
                        qry.setParameter("description", ei.getDescription());
                        qry.setParameter("id", eid);
                        qry.executeUpdate();
                    }

                    // Stored fields that no longer exist on the class are flagged deleted, not
                    // removed.
                    for (FieldInfo fi : ei2.getFieldInfoSetAll()) {
                        fi2 = fieldInfos.get(ei2.getPath() + ":" + fi.getName());
                        if (fi2 == null) {
                            fi.setIsDelete(true);
                            session.merge(fi);
                        } else {
                            // fi2 takes the stored id so the merge updates the existing row.
                            // Unchanged fields are not written.
                            fi2.setId(fi.getId());
                            if ((fi2.getDescription() != null && !fi2.getDescription().trim().equals(fi.getDescription())) || fi.getIsDelete()
                                    || !fi2.getLength().equals(fi.getLength()) || fi2.getIsEmpty() != fi.getIsEmpty() || !fi2.getDataType().equals(fi.getDataType())
                                    || fi2.getType() != fi.getType() || fi2.getIsMappedBy() != fi.getIsMappedBy()
                                    || fi2.getInitOrder() != fi.getInitOrder() || fi2.getIsAttach() != fi.getIsAttach()
                            ) {
                                session.merge(fi2);
                            }
                        }
                    }
                }
            }

            transaction.commit();

        } catch (Exception ex) {
            // Any failure rolls back every change from this scan and is logged, not rethrown. The
            // constructor and rescan still return normally, and rescan then rebuilds the session
            // factory.
            if (transaction != null) { transaction.rollback(); }
            LoggerBox.EXCEPTION_LOGGER.record("请检查实体类是否有不在扫描包范围的实体字段引用", ex);
        } finally {
            if (session != null && session.isOpen()) {
                session.close();
            }
        }
    }

    /**
     * 配置SessionFactory
     */
    private void configureSessionFactory() throws NoSuchFieldException, IllegalAccessException, IOException {
        LocalSessionFactoryBean sessionFactoryBean = (LocalSessionFactoryBean) SpringContextHolder.getBean(LocalSessionFactoryBean.class);
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) sessionFactoryBean.getObject();
        SessionFactoryImpl AsessionFactory = (SessionFactoryImpl) SpringContextHolder.getBean(SessionFactory.class);
        // The old factory is closed only when it is not the one registered as the SessionFactory
        // bean, since that one stays in use.
        if (!sessionFactory.equals(AsessionFactory)) {
            sessionFactory.close();
        }

        // Clearing packagesToScan means only the classes from this scan are registered.
        sessionFactoryBean.setPackagesToScan(new String[0]);
        sessionFactoryBean.setAnnotatedClasses(this.entityClasses.toArray(new Class[this.entityClasses.size()]));

        Properties properties = sessionFactoryBean.getHibernateProperties();
        // With "update", Hibernate creates missing tables and columns for the scanned classes.
        // Both caches are off for the rebuilt factory.
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        properties.setProperty("hibernate.cache.use_second_level_cache", "false");
        properties.setProperty("hibernate.cache.use_query_cache", "false");

        // This builds a new SessionFactory, which getObject returns below.
        sessionFactoryBean.afterPropertiesSet();

        // 创建使用新SessionFactory的数据访问对象
        DynamicPageDao dynamicPageDao = DynamicPageDao.newInstance();
        dynamicPageDao.setSessionFactory(sessionFactoryBean.getObject());

        // 更新动态页面服务使用的数据访问对象
        ((DynamicPageService) SpringContextHolder.getBean(DynamicPageService.class)).setBaseDao(dynamicPageDao);
        // 清除原SessionFactory的集合缓存
        AsessionFactory.getCache().evictCollectionRegions();
    }

}
