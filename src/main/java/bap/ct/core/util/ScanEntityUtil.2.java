package bap.ct.core.util;

import bap.core.annotation.AttachField;
import bap.core.annotation.Description;
import bap.core.config.util.spring.SpringContextHolder;
import bap.core.dao.BaseDao;
import bap.core.dao.BaseDaoUtil;
import bap.ct.core.util.EntityMetaUtil;
import bap.ct.dynamicpage.dao.DynamicBaseDao;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.ct.scanentity.domain.FieldType;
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

import reload.loader.ReloadClassLoader;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.internal.SessionFactoryImpl;
import org.hibernate.internal.util.ClassLoaderHelper;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.util.Assert;

public class ScanEntityUtil {

	private BaseDao dao;

	// 扫描包路径
	private String[] packageNames;
	// 实体信息
	private Map<String, EntityInfo> entityInfos;
	// 字段信息
	private Map<String, FieldInfo> fieldInfos;
	// 实体类
	private Set<Class<?>> entityClasses;

	private boolean scanEnabled = true;

	public boolean isScanEnabled() {
		return scanEnabled;
	}

	public ScanEntityUtil(String... packageNames) {
		this(BaseDaoUtil.baseDao(), packageNames);
	}

	public ScanEntityUtil(BaseDao dao, String... packageNames) {
		// 在 contextVariables.properties 中对 packageName 进行配置。
		Assert.state(packageNames != null && packageNames.length > 0, "packageName 不能为空！请在 contextVariables.properties 中 进行配置。");
		this.packageNames = packageNames;
		// A single value of "false" turns scanning off; the maps and dao are then never set, so
		// lookups only work while isScanEnabled() is true.
		if (this.packageNames != null && this.packageNames.length == 1 && this.packageNames[0].trim().equalsIgnoreCase("false")) {
			scanEnabled = false;
		} else {
			entityInfos = new HashMap<>();
			fieldInfos = new HashMap<>();
			this.dao = dao;
			findEntityClasses();
		}
	}

	/**
	 * 手动刷新实体、字段信息 并 重新配置 hibernate 的 sessionFactory。
	 * 
	 * @throws NoSuchFieldException
	 * @throws SecurityException
	 * @throws IOException
	 * @throws IllegalAccessException
	 * @throws IllegalArgumentException
	 */
	public void refresh() throws SecurityException, IllegalArgumentException, NoSuchFieldException, IllegalAccessException, IOException {
		if (scanEnabled) {
			entityInfos.clear();
			fieldInfos.clear();
			// The loader override is installed before the rescan and the rebuild, so both run
			// after it is in place.
			ClassLoaderHelper.overridenClassLoader = new ReloadClassLoader();
			findEntityClasses();
			reconfigureHibernate();
		}
	}

	public EntityInfo getEntityInfo(String path) {
		return entityInfos.get(path);
	}

	public FieldInfo getFieldInfo(String path, String fieldName) {
		return fieldInfos.get(path + ":" + fieldName);
	}

	/**
	 * 获取 当前util 重新扫描的包名
	 */
	public String[] getPackageNames() {
		return packageNames;
	}

	@SuppressWarnings({ "unchecked" })
	private void findEntityClasses() {
		entityClasses = EntityMetaUtil.findAnnotatedClasses(packageNames, Entity.class);
		for (Class<?> entityClass : entityClasses) {
			Description description = entityClass.getAnnotation(Description.class);
			EntityInfo ti = new EntityInfo(entityClass.getSimpleName(), entityClass.getName(),
					(description != null ? description.value() : ""),
					EntityMetaUtil.isRcsEntity(entityClass));
			List<Field> fields = EntityMetaUtil.getEntityFields(entityClass);
			for (int i = 0, length = fields.size(); i < length; i++) {
				Field field = fields.get(i);
				Description des = field.getAnnotation(Description.class);
				FieldInfo fi = new FieldInfo(entityClass.getName(), field.getName(),
						(des != null ? des.value() : ""),
						field.getType().getSimpleName(),
						EntityMetaUtil.getFieldLength(field),
						EntityMetaUtil.isFieldEmpty(field));
				fi.setInitOrder(i);
				fi.setDataTypeFull(field.getType().getName());
				// 得到字段类型
				FieldType type = EntityMetaUtil.getFieldType(field);
				if (type != FieldType.Base) {
					fi.setType(type);
					fi.setIsMappedBy(EntityMetaUtil.isMappedBy(field, type));
					if (type == FieldType.OneToMany || type == FieldType.ManyToMany) {
						// For collection relations this holds the element type, which is the key
						// the target entity is looked up by below.
						fi.setDataTypeFull(EntityMetaUtil.getGenericTypeName(field.getGenericType()));
					}
				} else {
					if (field.getAnnotation(AttachField.class) != null && field.getAnnotation(Transient.class) != null) {
						fi.setIsAttach(true);
						// Attach fields take a fixed order of 900 in place of their index in the
						// field list.
						fi.setInitOrder(900);
					}
				}
				fieldInfos.put(ti.getPath() + ":" + field.getName(), fi);
			}
			entityInfos.put(ti.getPath(), ti);
		}

		Session session = null;
		Transaction tx = null;
		try {
			// 打开session并开启事物
			session = dao.getSessionFactory().openSession();
			tx = session.beginTransaction();

			// 查找 EntityInfo 和 FieldInfo 中 所有的 数据库中
			Set<EntityInfo> dbEntityInfos = new HashSet<EntityInfo>(session.createQuery("from EntityInfo").setCacheable(true).list());
			Set<FieldInfo> dbFieldInfos = new HashSet<FieldInfo>(session.createQuery("from FieldInfo").setCacheable(true).list());

			// 把 数据库中没有的实体信息保存的数据库，存在的不处理。
			for (Map.Entry<String, EntityInfo> entry : entityInfos.entrySet()) {
				// Membership depends on EntityInfo equality. Rows that match are left untouched
				// here.
				if (!dbEntityInfos.contains(entry.getValue())) {
					session.persist(entry.getValue());
				}
			}
			// 把 数据库中没有的字段信息保存的数据库，存在的不处理。
			// 为 字段批量赋值 时 使用的参数
			Map<String, String> relaEntityContext = new HashMap<String, String>();
			for (Map.Entry<String, FieldInfo> entry : fieldInfos.entrySet()) {
				FieldInfo fi = entry.getValue();
				// Keys are built as "path:fieldName", so "a.b.User:name" gives "a.b.User". This
				// assumes a path never contains ':'.
				String path = entry.getKey().split(":")[0];
				// Caches path to entity id for both owning and target entities, so each path is
				// queried once per sync.
				String relaEntityPath = relaEntityContext.get(path);
				if (relaEntityPath == null || relaEntityPath.equals("")) {
					// This query comes after the persist loop, so entities added in this
					// transaction are found. If a relation target is outside the scanned packages,
					// no row matches, getId() fails on null, and the whole sync rolls back (see
					// the message printed below).
					relaEntityPath = ((EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, path).uniqueResult()).getId();
					relaEntityContext.put(path, relaEntityPath);
				}
				fi.setEntityID(relaEntityPath);
				if (fi.getType() != FieldType.Base) {
					relaEntityPath = relaEntityContext.get(fi.getDataTypeFull());
					if (relaEntityPath == null || relaEntityPath.equals("")) {
						relaEntityPath = ((EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, fi.getDataTypeFull()).uniqueResult()).getId();
						relaEntityContext.put(fi.getDataTypeFull(), relaEntityPath);
					}
					fi.setRelaEntityID(relaEntityPath);
				}
				if (!dbFieldInfos.contains(fi)) {
					session.persist(entry.getValue());
				}
			}

			// 把扫描到的实体信息和数据库中已经存在的比较，消除数据库中存在，实体类里面没有的；并更新需要更新的。
			for (EntityInfo entityInfo : dbEntityInfos) {
				// 如果扫描到实体信息 里面没有 数据库中存在的 实体信息
				if (!entityInfos.containsValue(entityInfo)) {
					// 并且 数据库中的 实体信息 没有被标记为删除，设置此实体信息为已经删除
					if (!entityInfo.getIsDelete()) {
						String hql = "update EntityInfo set isDelete = true";
						// 由本机登记的实体，同时清空其来源 Mac
						if (NetUtil.getLocalMac().equals(entityInfo.getFromMac())) {
							hql += ",fromMac = null";
						}
						hql += " where id = :id";
						session.createQuery(hql).setParameter("id", entityInfo.getId()).executeUpdate();
					}
				} else {
					// 如果扫描到的实体信息 存在 此实体信息的部分属性需要更新
					EntityInfo enImpl = entityInfos.get(entityInfo.getPath());
					// The database id is copied onto the scanned instance so later merges update
					// the existing row.
					enImpl.setId(entityInfo.getId());

					// An update runs only to revive a deleted entity or when its description or
					// RCS flag changed. Reviving also claims the entity for this machine's Mac.
					if (entityInfo.getIsDelete() || (enImpl.getDescription() != null && !enImpl.getDescription().trim().equals(entityInfo.getDescription())) || enImpl.getIsRcsEntity() != entityInfo.getIsRcsEntity()) {
						String hql = "update EntityInfo set isDelete = false, fromMac = :fromMac";
						hql += ", description = :description";
						hql += ",isRcsEntity = " + enImpl.getIsRcsEntity();
						hql += " where id = :id";
						session.createQuery(hql)
								.setParameter("fromMac", String.valueOf(NetUtil.getLocalMac()))
								.setParameter("description", String.valueOf(enImpl.getDescription()))
								.setParameter("id", entityInfo.getId())
								.executeUpdate();
					}

					// 比较 字段信息 是否相同。对于已经存在的，删除不存在的。
					for (FieldInfo fieldInfo : entityInfo.getFieldInfoSetAll()) {
						FieldInfo fieldInfoIml = fieldInfos.get(entityInfo.getPath() + ":" + fieldInfo.getName());
						if (fieldInfoIml == null) {
							// Database fields missing from the scan are soft-deleted, not removed.
							fieldInfo.setIsDelete(true);
							session.merge(fieldInfo);
						} else {
							// Copying the id makes the merge update the existing row instead of
							// inserting a new one.
							fieldInfoIml.setId(fieldInfo.getId());
							// 如果扫描到的字段信息 存在 此字段信息的部分属性需要更新
							if ((fieldInfoIml.getDescription() != null && !fieldInfoIml.getDescription().trim().equals(fieldInfo.getDescription())) || fieldInfo.getIsDelete()
									|| !fieldInfoIml.getLength().equals(fieldInfo.getLength()) || fieldInfoIml.getIsEmpty() != fieldInfo.getIsEmpty()
									|| !fieldInfoIml.getDataType().equals(fieldInfo.getDataType()) || fieldInfoIml.getType() != fieldInfo.getType()
									|| fieldInfoIml.getIsMappedBy() != fieldInfo.getIsMappedBy() || fieldInfoIml.getType() != fieldInfo.getType()
									|| fieldInfoIml.getInitOrder() != fieldInfo.getInitOrder() || fieldInfoIml.getIsAttach() != fieldInfo.getIsAttach()) {
								session.merge(fieldInfoIml);
							}
						}
					}
				}
			}
			// One transaction covers the whole sync. On any failure everything rolls back and the
			// exception is only printed, so callers never see it.
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			System.out.println("========================请检查实体类是否有不在扫描包范围的实体字段引用==================================");
			e.printStackTrace();
		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
	}

	private void reconfigureHibernate() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, IOException {
		@SuppressWarnings("deprecation")
		LocalSessionFactoryBean localSessionFactory = SpringContextHolder.getBean(LocalSessionFactoryBean.class);

		SessionFactoryImpl oldFactory = (SessionFactoryImpl) localSessionFactory.getObject();
		SessionFactoryImpl currentFactory = (SessionFactoryImpl) SpringContextHolder.getBean(SessionFactory.class);

		// The old factory is closed only if the context no longer exposes it, since the context's
		// bean must stay open.
		if (!oldFactory.equals(currentFactory)) {
			oldFactory.close();
		}
		// 重新设置包与类
		localSessionFactory.setPackagesToScan();
		localSessionFactory.setAnnotatedClasses(entityClasses.toArray(new Class<?>[entityClasses.size()]));
		
		// 重新设置 hibernate 属性
		Properties properties = localSessionFactory.getHibernateProperties();
		// 自动新建表和修改表结构
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		// 关闭二级缓存与查询缓存
		properties.setProperty("hibernate.cache.use_second_level_cache", "false");
		// Caches are off in the rebuilt factory, so stale entries from the old mapping cannot be
		// served.
		properties.setProperty("hibernate.cache.use_query_cache", "false");
		// 重新构建session工厂
		localSessionFactory.afterPropertiesSet();

		// 用新的session工厂创建 dao 并交给动态页面服务
		DynamicBaseDao baseDao = DynamicBaseDao.newInstance();
		// After afterPropertiesSet(), getObject() returns the newly built factory.
		baseDao.setSessionFactory(localSessionFactory.getObject());
		((DynamicPageService) SpringContextHolder.getBean(DynamicPageService.class)).setBaseDao(baseDao);
		// 清除二级缓存
		currentFactory.getCache().evictCollectionRegions();
	}

}
