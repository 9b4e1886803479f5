/*
 * Scans the configured packages for JPA entity classes, builds an EntityInfo for each class and a
 * FieldInfo for each field, and reconciles them with the stored EntityInfo and FieldInfo rows in
 * one Hibernate transaction. The results live in two maps, one keyed by entity path and one by
 * "path:fieldName", which scanEntities fills and getEntityInfo and getFieldInfo read. The
 * constructor runs the first scan unless the only package given is "false", which disables the
 * scanner. rescan clears both maps, installs a new ReloadClassLoader, scans again and then
 * rebuilds the Hibernate SessionFactory from the scanned classes for the dynamic page service.
 */
package bap.ct.scanentity.scanner;

import bap.core.annotation.AttachField;
import bap.core.annotation.Description;
import bap.core.config.util.spring.SpringContextHolder;
import bap.core.dao.BaseDao;
import bap.core.dao.BaseDaoUtil;
import bap.core.logger.LoggerBox;
import bap.ct.core.util.ScanEntityUtil;
import bap.ct.dynamicpage.DynamicPageSessionDao;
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

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.util.ClassLoaderHelper;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.util.Assert;

import reload.loader.ReloadClassLoader;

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
        // Delegates to the two-argument constructor with the DAO supplied by BaseDaoUtil.
        this(BaseDaoUtil.baseDao(), packages);
    }

    /**
     * 构造器
     * @param baseDao 访问数据库
     * @param packages 扫描范围
     */
    public EntityScanner(BaseDao baseDao, String... packages) {
        // Throws IllegalStateException for a null or empty array, so the "false" check below
        // always has an element to read.
        Assert.state(packages != null && packages.length > 0, "packageName 不能为空！请在 contextVariables.properties 中 进行配置。");
        this.packageNames = packages;
        // A single entry "false", in any case and with surrounding whitespace, disables the
        // scanner; the maps and baseDao are then left unset and rescan does nothing.
        if (this.packageNames != null && this.packageNames.length == 1 && "false".equalsIgnoreCase(this.packageNames[0].trim())) {
            enabled = false;
            return;
        }
        this.entityInfos = new HashMap<>();
        this.fieldInfos = new HashMap<>();
        // baseDao must be assigned before scanning, because the reconciliation step opens its
        // session from it.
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
            // The new loader is installed before both the scan and the SessionFactory rebuild that
            // follow.
            ClassLoaderHelper.overridenClassLoader = new ReloadClassLoader();
        this.scanEntities();
        // Must run after scanEntities, since it registers the entityClasses set that the scan has
        // just refreshed.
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
        // Uses the same key format that scanEntities builds: entity path, a colon, then the field
        // name.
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
        this.entityClasses = ScanEntityUtil.findEntityClasses(packageNames, Entity.class);

        EntityInfo entityInfo; FieldInfo fieldInfo;
        List<Field> fields;
        for (Class<?> entityClass : entityClasses) {
            Description description = entityClass.getAnnotation(Description.class);
            entityInfo = new EntityInfo(
                    entityClass.getSimpleName(),
                    entityClass.getName(),
                    description != null ? description.value() : "",
                    ScanEntityUtil.isRcsEntity(entityClass));

            // 获取所有成员字段
            fields = ScanEntityUtil.getAllFields(entityClass);
            // The index i becomes the field's initOrder, so field order follows the list returned
            // by ScanEntityUtil.getAllFields.
            for (int i = 0, size = fields.size(); i < size; i++) {
                Field f = fields.get(i);
                Description des = f.getAnnotation(Description.class);
                fieldInfo = new FieldInfo(
                        entityClass.getName(),
                        f.getName(),
                        des != null ? des.value() : "",
                        f.getType().getSimpleName(),
                        ScanEntityUtil.isNullable(f),
                        ScanEntityUtil.getColumnLengthDesc(f));
                fieldInfo.setInitOrder(i);
                fieldInfo.setDataTypeFull(f.getType().getName());
                FieldType type = ScanEntityUtil.getFieldType(f);
                // Relation fields record their relation type and owning-side flag; ordinary fields
                // keep the Base type.
                if (type != FieldType.Base) {
                    fieldInfo.setType(type);
                    fieldInfo.setIsMappedBy(ScanEntityUtil.isOwningSide(f, type));
                    if (type == FieldType.OneToMany || type == FieldType.ManyToMany) {
                        // For collection relations the full type is replaced with the element type
                        // from the generic signature, so it names the related entity rather than
                        // the collection class.
                        fieldInfo.setDataTypeFull(ScanEntityUtil.getGenericTypeName(f.getGenericType()));
                    }
                } else {
                    // 判断是否是扩展字段
                    if (f.getAnnotation(AttachField.class) != null && f.getAnnotation(Transient.class) != null) {
                        fieldInfo.setIsAttach(true);
                        fieldInfo.setInitOrder(900);
                    }
                }
                // This key is later split on ":" to recover the owning entity's path.
                this.fieldInfos.put(entityInfo.getPath() + ":" + f.getName(), fieldInfo);
            }
            this.entityInfos.put(entityInfo.getPath(), entityInfo);
        }

        Session session = null;
        Transaction transaction = null;

        try {
            session = baseDao.getSessionFactory().openSession();
            transaction = session.beginTransaction();

            //  给实体赋值ID以及给字段赋值实体信息
            Set<EntityInfo> storedEntityInfos = new HashSet<>(session.createQuery("from EntityInfo").setCacheable(true).list());
            // The contains checks below rely on the equals and hashCode of EntityInfo and
            // FieldInfo.
            Set<FieldInfo> storedFieldInfos = new HashSet<>(session.createQuery("from FieldInfo").setCacheable(true).list());
            EntityInfo ei;
            // New entities are persisted before the field loop, so the by-path queries there can
            // find them in the same session.
            for (Map.Entry<String, EntityInfo> eiEntry : entityInfos.entrySet()) {
                ei = eiEntry.getValue();
                if (!storedEntityInfos.contains(ei)) {
                    session.persist(eiEntry.getValue());
                }
            }

            // Caches entity ids by path so each path is queried at most once; for example, ten
            // fields of one entity need only one query.
            Map<String, String> entityIdByPath = new HashMap<>();
            String entityId;
            for (Map.Entry<String, FieldInfo> fiEntry : fieldInfos.entrySet()) {
                fieldInfo = fiEntry.getValue();

                String path = fiEntry.getKey().split(":")[0];
                entityId = entityIdByPath.get(path);
                if (StringUtil.isEmpty(entityId)) {
                    // If no row matches the path, ei is null and getId throws, which rolls back
                    // the whole transaction and reaches the log call below; a relation to a class
                    // outside the scanned packages leads here.
                    ei = (EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, path).uniqueResult();
                    entityId = ei.getId();
                    entityIdByPath.put(path, entityId);
                }
                fieldInfo.setEntityID(entityId);

                // Relation fields also get the id of their target entity, looked up by the class
                // name held in dataTypeFull.
                if (fieldInfo.getType() != FieldType.Base) {
                    entityId = entityIdByPath.get(fieldInfo.getDataTypeFull());
                    if (StringUtil.isEmpty(entityId)) {
                        ei = (EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, fieldInfo.getDataTypeFull()).uniqueResult();
                        entityId = ei.getId();
                        entityIdByPath.put(fieldInfo.getDataTypeFull(), entityId);
                    }
                    fieldInfo.setRelaEntityID(entityId);
                }

                // Only fields with no equal stored row are inserted; changes to stored rows are
                // handled in the reconciliation loop below.
                if (!storedFieldInfos.contains(fieldInfo)) {
                    session.persist(fiEntry.getValue());
                }
            }

            FieldInfo scannedFieldInfo; Query query;
            // Each stored entity is either soft-deleted, because the scan no longer finds it, or
            // synced with its scanned counterpart.
            for (EntityInfo storedEntityInfo : storedEntityInfos) {
                // containsValue compares with equals and walks every map value.
                if (!entityInfos.containsValue(storedEntityInfo)) {
                    // Deletion is a flag update, not a row removal; fromMac is cleared only when
                    // it matches this machine's MAC address.
                    if (!storedEntityInfo.getIsDelete()) {
                        String hql = "update EntityInfo set isDelete = true";
                        if (NetUtil.getLocalMac().equals(storedEntityInfo.getFromMac())) {
                            hql += ",fromMac = null";
                        }
                        hql += " where id = :id";
                        query = session.createQuery(hql);
                        query.setParameter("id", storedEntityInfo.getId());
                        query.executeUpdate();
                    }
                } else {
                    entityId = storedEntityInfo.getId();
                    ei = entityInfos.get(storedEntityInfo.getPath());
                    // The scanned entity takes the stored id so later lookups and updates refer to
                    // the existing row.
                    ei.setId(entityId);

                    // An update is written when the row was soft-deleted, the trimmed scanned
                    // description differs, or the RCS flag differs; a null scanned description
                    // never triggers an update on its own.
                    if (storedEntityInfo.getIsDelete() || (ei.getDescription() != null && !ei.getDescription().trim().equals(storedEntityInfo.getDescription())) || ei.getIsRcsEntity() != storedEntityInfo.getIsRcsEntity()) {
                        // The RCS boolean is concatenated into the HQL as a literal, while the
                        // other values are bound; the update also records this machine's MAC as
                        // fromMac.
                        query = session.createQuery(
                                "update EntityInfo set isDelete = false, fromMac = :fromMac, description = :description,isRcsEntity = " + ei.getIsRcsEntity() + " where id = :id"
                        );
                        query.setParameter("fromMac", NetUtil.getLocalMac());
                        query.setParameter("description", ei.getDescription());
                        query.setParameter("id", entityId);
                        query.executeUpdate();
                    }

                    // A stored field absent from the scan is flagged deleted and merged, keeping
                    // its row.
                    for (FieldInfo fi : storedEntityInfo.getFieldInfoSetAll()) {
                        scannedFieldInfo = fieldInfos.get(storedEntityInfo.getPath() + ":" + fi.getName());
                        if (scannedFieldInfo == null) {
                            fi.setIsDelete(true);
                            session.merge(fi);
                        } else {
                            // scannedFieldInfo takes the stored id so the merge updates the existing row.
                            // Unchanged fields are not written.
                            scannedFieldInfo.setId(fi.getId());
                            // The comparison includes initOrder and the attach flag, so reordering
                            // fields or marking one as an extension also writes the row; length
                            // and data type of the scanned field are dereferenced here.
                            if ((scannedFieldInfo.getDescription() != null && !scannedFieldInfo.getDescription().trim().equals(fi.getDescription())) || fi.getIsDelete()
                                    || !scannedFieldInfo.getLength().equals(fi.getLength()) || scannedFieldInfo.getIsEmpty() != fi.getIsEmpty() || !scannedFieldInfo.getDataType().equals(fi.getDataType())
                                    || scannedFieldInfo.getType() != fi.getType() || scannedFieldInfo.getIsMappedBy() != fi.getIsMappedBy()
                                    || scannedFieldInfo.getInitOrder() != fi.getInitOrder() || scannedFieldInfo.getIsAttach() != fi.getIsAttach()
                            ) {
                                session.merge(scannedFieldInfo);
                            }
                        }
                    }
                }
            }

            transaction.commit();

        } catch (Exception ex) {
            // Every insert and update from this scan is undone, and the exception is only logged,
            // so the constructor and rescan carry on with the in-memory maps already filled.
            if (transaction != null) { transaction.rollback(); }
            LoggerBox.EXCEPTION_LOGGER.record("请检查实体类是否有不在扫描包范围的实体字段引用", ex);
        } finally {
            // The session is opened here for this scan alone and is always closed, whether the
            // commit succeeds or fails.
            if (session != null && session.isOpen()) {
                session.close();
            }
        }
    }

    /**
     * 配置SessionFactory
     */
    private void configureSessionFactory() throws NoSuchFieldException, IllegalAccessException, IOException {
        LocalSessionFactoryBean sessionFactoryBean = SpringContextHolder.getBean(LocalSessionFactoryBean.class);
        // getObject returns the factory currently built by the bean, which may differ from the one
        // registered in the Spring context.
        SessionFactoryImpl sessionFactory = (SessionFactoryImpl) sessionFactoryBean.getObject();
        SessionFactoryImpl contextSessionFactory = (SessionFactoryImpl) SpringContextHolder.getBean(SessionFactory.class);
        // Closes the bean's previous factory only when it is not the context's factory; the
        // context factory stays open because its cache is evicted at the end.
        if (!sessionFactory.equals(contextSessionFactory)) {
            sessionFactory.close();
        }

        // Clearing the package list leaves the scanned classes as the only mapped entities.
        sessionFactoryBean.setPackagesToScan(new String[0]);
        sessionFactoryBean.setAnnotatedClasses(this.entityClasses.toArray(new Class[this.entityClasses.size()]));

        Properties properties = sessionFactoryBean.getHibernateProperties();
        // Schema update lets new tables and columns follow the reloaded classes, and both caches
        // are disabled for the rebuilt factory.
        properties.setProperty("hibernate.hbm2ddl.auto", "update");
        properties.setProperty("hibernate.cache.use_second_level_cache", "false");
        properties.setProperty("hibernate.cache.use_query_cache", "false");

        // Builds a new SessionFactory from the settings above; the getObject call below returns
        // that new instance.
        sessionFactoryBean.afterPropertiesSet();

        // 创建使用新SessionFactory的数据访问对象
        DynamicPageSessionDao dynamicPageDao = DynamicPageSessionDao.getInstance();
        // The rebuilt factory goes to the DynamicPageSessionDao singleton, which is then handed to
        // DynamicPageService, so only dynamic page access moves to the new mappings.
        dynamicPageDao.setSessionFactory(sessionFactoryBean.getObject());

        // 更新动态页面服务使用的数据访问对象
        SpringContextHolder.getBean(DynamicPageService.class).setBaseDao(dynamicPageDao);
        // 清除原SessionFactory的集合缓存
        contextSessionFactory.getCache().evictCollectionRegions();
    }

}
