/*
 * Finds classes that sit in "domain" folders under given packages, from plain classpath folders or
 * from unpacked jars, and loads them through the context class loader, optionally keeping only
 * those with a given annotation. Static reflection helpers read JPA annotations to describe each
 * field: nullability, length text, relation kind, owning side and element type. An instance scans
 * the @Entity classes, builds EntityInfo and FieldInfo records keyed by "path" and
 * "path:fieldName", and syncs them with the stored rows in one transaction. refresh() clears those
 * maps, installs a fresh class loader, rescans, and rebuilds the Hibernate session factory from
 * the newly found classes.
 */
package bap.ct.core.util;

import bap.core.domain.IdEntity;
import bap.core.domain.RcsEntity;
import bap.core.logger.LoggerBox;
import bap.ct.scanentity.domain.FieldType;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;

import loader.custom.CustomClassLoader;

import org.hibernate.internal.util.ClassLoaderHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import bap.core.annotation.AttachField;
import bap.core.annotation.Description;
import bap.core.config.util.spring.SpringContextHolder;
import bap.core.dao.BaseDao;
import bap.core.dao.BaseDaoUtil;
import bap.ct.dynamicpage.service.DynamicPageService;
import bap.ct.scanentity.domain.EntityInfo;
import bap.ct.scanentity.domain.FieldInfo;
import bap.util.net.NetUtil;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import javax.persistence.Entity;
import javax.persistence.Transient;
import reload.loader.ReloadClassLoader;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.springframework.orm.hibernate4.LocalSessionFactoryBean;
import org.springframework.util.Assert;
import bap.ct.dynamicpage.DynamicPageSessionDao;

/**
 * 扫描实体类
 * <p>
 * 该类中的方法在发布jar（未解开）之后，依然可以获取到加了注解的Class对象数组
 */
@SuppressWarnings("rawtypes")
public class ScanEntityUtil {

	/**
	 * Used only to log each scanned URL and each class file found in folders.
	 */
	private static Logger LOG = LoggerFactory.getLogger("bap.ct.utils.ScanEntityUtil");

	/**
	 * 处理程序扫描所有的域
	 * 
	 * @param packageNames
	 *            包名
	 * @return
	 */
	public static Set<Class<?>> findEntityClasses(String[] packageNames) {
		// Recursive and with no annotation filter, so every loadable class under a "domain" folder
		// of these packages is returned.
		return findEntityClasses(packageNames, true, null);
	}

	/**
	 * 处理程序扫描所有的的域
	 * 
	 * @param packageNames
	 *            包名
	 * @param annotation
	 *            所要扫描的指定注解
	 * @return
	 */
	public static Set<Class<?>> findEntityClasses(String[] packageNames, Class<? extends Annotation> annotation) {
		// Recursive scan keeping only classes that carry the given annotation.
		return findEntityClasses(packageNames, true, annotation);
	}

	/**
	 * 处理程序扫描所有的的域
	 * 
	 * @param packageNames
	 *            包名
	 * @param recursive
	 *            是否递归下级包
	 * @return 指定包下的实体和指定注解的类
	 */
	public static Set<Class<?>> findEntityClasses(String[] packageNames, boolean recursive) {
		// No annotation filter, so every loadable class that is found is returned.
		return findEntityClasses(packageNames, recursive, null);
	}

	/**
	 * 处理程序扫描所有的的域
	 * 
	 * @param packageNames
	 *            包名
	 * @param recursive
	 *            是否递归下级包
	 * @param annotation
	 *            指定注解
	 * @return 指定包下的实体和指定注解的类
	 */
	public static Set<Class<?>> findEntityClasses(String[] packageNames, boolean recursive, Class<? extends Annotation> annotation) {
		// A LinkedHashSet keeps discovery order and drops a class reached twice, for instance when
		// one package name is a prefix of another given package.
		Set<Class<?>> classes = new LinkedHashSet<Class<?>>();
		for (String packageName : packageNames) {
			String dirName = packageName.replace('.', '/');
			try {
				// getResources yields one URL per classpath root holding this folder, so "bap.ct"
				// as "bap/ct" may be found both in a folder and in a jar.
				Enumeration<URL> dirs = Thread.currentThread().getContextClassLoader().getResources(dirName);
				while (dirs.hasMoreElements()) {
					URL url = dirs.nextElement();
					String protocol = url.getProtocol();
					// URLs with any other protocol are skipped.
					if ("file".equals(protocol)) {
						LOG.info("file类型的扫描: " + url);
						// url.getFile() is percent-encoded, so "%20" is decoded to a space before
						// the path is used as a File.
						String filePath = URLDecoder.decode(url.getFile(), "UTF-8");
						scanDirectory(packageName, filePath, recursive, classes, annotation);
					} else if ("jar".equals(protocol)) {
						LOG.info("jar类型的扫描: " + url);
						scanJar(url, dirName, packageName, recursive, classes, annotation);
					}
				}
			} catch (IOException e) {
				// An I/O failure on one package is printed and the loop goes on with the next
				// package.
				e.printStackTrace();
			}
		}
		return classes;
	}

	/**
	 * 扫描目录
	 * 
	 * @param packageName
	 *            包名
	 * @param dirPath
	 *            绝对路径
	 * @param recursive
	 *            是否递归下级包
	 * @param classes
	 *            目标集合
	 * @param annotation
	 *            目标注解
	 */
	private static void scanDirectory(String packageName, String dirPath, final boolean recursive, Set<Class<?>> classes, Class<? extends Annotation> annotation) {
		// A missing path or a plain file yields nothing.
		File dir = new File(dirPath);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles(new FileFilter() {
			public boolean accept(File file) {
				// Subfolders pass only when recursive; class files pass only when their path has a
				// "domain" folder segment, so ".../scanentity/domain/EntityInfo.class" is taken
				// and ".../util/Foo.class" is not. Nested class files such as "A$B.class" also
				// pass and load by that binary name.
				return (recursive && file.isDirectory()) || (file.getName().endsWith(".class") && file.getPath().contains(File.separator + "domain" + File.separator));
			}
		});
		for (File file : files) {
			if (file.isDirectory()) {
				// The package name grows with each folder so it always matches the folder being
				// read.
				scanDirectory(packageName + "." + file.getName(), file.getAbsolutePath(), recursive, classes, annotation);
			} else {
				LOG.info(packageName + "." + file.getName());
				addClassIfMatch(packageName, classes, file.getName(), annotation);
			}
		}
	}

	/**
	 * 查找jar包中的类
	 * 
	 * @param url
	 *            URL对象
	 * @param path
	 *            起始包路径
	 * @param packageName
	 *            起始包名
	 * @param recursive
	 *            是否递归下级包
	 * @param classes
	 *            目标集合
	 * @param annotation
	 *            目标注解
	 */
	private static void scanJar(URL url, String path, String packageName, boolean recursive, Set<Class<?>> classes, Class<? extends Annotation> annotation) {
		try {
			// The whole jar is listed; the prefix test below narrows it to the package folder.
			JarFile jarFile = ((JarURLConnection) url.openConnection()).getJarFile();
			Enumeration<JarEntry> entries = jarFile.entries();
			while (entries.hasMoreElements()) {
				JarEntry entry = entries.nextElement();
				String name = entry.getName();
				// Leading slashes are stripped so the prefix test works on names like
				// "/bap/ct/...".
				if (name.charAt(0) == '/') {
					name = name.substring(1);
				}
				// The package's own folder, so a sibling such as "a/bc" is not taken for "a/b".
				if (name.startsWith(path + "/")) {
					// The package is rebuilt from each entry's own folder, e.g.
					// "bap/ct/x/domain/User.class" gives "bap.ct.x.domain", replacing the
					// packageName argument.
					int idx = name.lastIndexOf('/');
					if (idx != -1) {
						packageName = name.substring(0, idx).replace('/', '.');
					}
					// Without recursive, only entries directly in the package's folder are kept, as
					// in folder scanning.
					if (recursive || idx == path.length()) {
						// Directory entries and non-class files are dropped, and the "/domain/"
						// segment rule matches the folder scan.
						if (name.endsWith(".class") && !entry.isDirectory() && name.contains("/" + "domain/")) {
							// Only the file name is passed on; addClassIfMatch joins it to the
							// package derived above.
							addClassIfMatch(packageName, classes, name.substring(name.lastIndexOf("/") + 1), annotation);
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断此包下的类是否被注解 被注解的类才加入到此包下的注解对象数组
	 * 
	 * @param packageName
	 *            包名
	 * @param classes
	 *            Class数组对象
	 * @param fileName
	 *            class文件名
	 * @param annotation
	 *            指定注解
	 */
	private static void addClassIfMatch(String packageName, Set<Class<?>> classes, String fileName, Class<? extends Annotation> annotation) {
		// Cuts the six-character ".class" suffix, so "User.class" becomes "User".
		String className = fileName.substring(0, fileName.length() - 6);
		try {
			Class<?> clazz = loadClass(packageName + '.' + className);
			if (annotation != null) {
				// With an annotation given, only classes carrying it are added.
				if (clazz.isAnnotationPresent(annotation))
					classes.add(clazz);
			} else if (clazz != null)
				classes.add(clazz);
		} catch (Exception e) {
			// A failure on one class is printed and the scan goes on with the rest.
			e.printStackTrace();
		}
	}

	/**
	 * 通过自定义类加载器获取类对象
	 * 
	 * @param name
	 *            全局类名（包名.类名）
	 * @return 类对象
	 */
	public static Class<?> loadClass(String name) {
		Class<?> clazz = null;
		try {
			// Hibernate's ClassLoaderHelper returns its overridden loader when one is set, else
			// the thread's context loader; refresh() installs a new one there.
			ClassLoader cl = ClassLoaderHelper.getContextClassLoader();
			if (cl instanceof CustomClassLoader) {
				// For CustomClassLoader, findClass is called directly, so whatever delegation
				// loadClass would do is not used.
				clazz = ((CustomClassLoader) cl).findClass(name);
			} else {
				clazz = cl.loadClass(name);
			}
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("通过自定义类加载器获取类对象，发生错误。", e);
		}
		// Returns null when loading fails; the error is only logged.
		return clazz;
	}

	/**
	 * 通过上下文类加载器获取类对象
	 * 
	 * @param name
	 *            全局类名（包名.类名）
	 * @return 类对象
	 */
	public static Class<?> loadContextClass(String name) {
		Class<?> clazz = null;
		try {
			ClassLoader cl = ClassLoaderHelper.getContextClassLoader();
			// Unlike loadClass, always goes through loadClass of the loader, even for a
			// CustomClassLoader.
			clazz = cl.loadClass(name);
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("通过自定义类加载器获取类对象，发生错误。", e);
		}
		return clazz;
	}

	/**
	 * 根据class对象创建对应的object
	 * 
	 * @param clazz
	 *            class对象
	 * @return 返回object对象
	 */
	public static Object createInstance(Class<?> clazz) {
		Object obj = null;
		try {
			// Needs an accessible no-argument constructor; on any failure the error is logged and
			// null is returned.
			obj = clazz.newInstance();
		} catch (Exception e) {
			LoggerBox.EXCEPTION_LOGGER.record("创建Class对应的对象时，发生错误。", e);
		}
		return obj;
	}

	/**
	 * 获取实体的所有属性
	 * 
	 * @param clazz
	 *            class对象
	 * @return 返回属性对象集合
	 */
	public static List<Field> getAllFields(Class<?> clazz) {
		List<Field> fieldList = new ArrayList<>();
		// Only superclasses marked MappedSuperclass add fields, nearest ancestor first; the
		// class's own declared fields, private ones included, come last. Static fields such as
		// serialVersionUID are no entity properties and are left out, as are Transient fields
		// other than attachment fields.
		Class<?> superClass = clazz.getSuperclass();
		while (superClass != null) {
			if (superClass.isAnnotationPresent(MappedSuperclass.class))
				fieldList.addAll(Arrays.asList(superClass.getDeclaredFields()));
			superClass = superClass.getSuperclass();
		}
		fieldList.addAll(Arrays.asList(clazz.getDeclaredFields()));
		fieldList.removeIf(field -> Modifier.isStatic(field.getModifiers())
				|| field.isAnnotationPresent(Transient.class) && !field.isAnnotationPresent(AttachField.class));
		return fieldList;
	}

	/**
	 * 根据字段名，找到对应字段对象
	 * 
	 * @param clazz
	 *            class对象
	 * @param fieldName
	 *            字段名
	 * @return Field对象
	 */
	public static Field findField(Class<?> clazz, String fieldName) {
		Field field = null;
		boolean flag = true;
		Class<?> superClass = null;
		// flag marks the first pass on clazz itself; each NoSuchFieldException moves one step up
		// the superclass chain. When the chain runs out, superClass is null and the loop ends,
		// returning null. Any superclass is searched, not only MappedSuperclass ones.
		while (superClass != null || flag) {
			try {
				if (flag) {
					flag = false;
					field = clazz.getDeclaredField(fieldName);
				} else
					field = superClass.getDeclaredField(fieldName);
				if (field != null)
					break;
			} catch (SecurityException e) {
				LoggerBox.EXCEPTION_LOGGER.record("取得字段名对应字段对象时，发生错误。", e);
			} catch (NoSuchFieldException e) {
				if (superClass == null)
					superClass = clazz.getSuperclass();
				else
					superClass = superClass.getSuperclass();
			}
		}
		return field;
	}

	/**
	 * 根据方法名和方法参数，找到对应方法对象
	 * 
	 * @param clazz
	 *            class对象
	 * @param methodName
	 *            方法名
	 * @param paramClazz
	 *            参数类型
	 * @return Method对象
	 */
	public static Method findMethod(Class<?> clazz, String methodName, Class<?>... paramClazz) {
		Method method = null;
		boolean flag = true;
		Class<?> superClass = null;
		// Same walk as findField, upward from clazz. Parameter types must match exactly, so a
		// setId(Integer) is not found when int.class is asked for.
		while (superClass != null || flag) {
			try {
				if (flag) {
					flag = false;
					method = clazz.getDeclaredMethod(methodName, paramClazz);
				} else
					method = superClass.getDeclaredMethod(methodName, paramClazz);
				if (method != null)
					break;
			} catch (SecurityException e) {
				LoggerBox.EXCEPTION_LOGGER.record("取得方法名对应方法对象时，发生错误。", e);
			} catch (NoSuchMethodException e) {
				if (superClass == null)
					superClass = clazz.getSuperclass();
				else
					superClass = superClass.getSuperclass();
			}
		}
		return method;
	}

	/**
	 * 得到字段的长度
	 * 
	 * @param field
	 *            实体的字段对象
	 * @return 字符串字段返回其长度描述，其他类型返回"视数据库而定"
	 */
	public static String getColumnLengthDesc(Field field) {
		// For String fields @Lob wins over @Column; with no @Column the text "255" is given, which
		// is also JPA's default @Column length. Non-String fields always get the fixed text.
		if (field.getType() == String.class) {
			Column colAnno = field.getAnnotation(Column.class);
			Lob lobAnno = field.getAnnotation(Lob.class);
			if (lobAnno != null)
				return "很长(lob型字段)";
			else if (colAnno != null)
				return colAnno.length() + "";
			else
				return "255";
		} else {
			return "视数据库而定";
		}
	}

	/**
	 * 字段是否可以为空
	 * 
	 * @param field
	 *            实体的字段对象
	 * @return 能为空返回真
	 */
	public static boolean isNullable(Field field) {
		Column colAnno = field.getAnnotation(Column.class);
		JoinColumn jnAnno = field.getAnnotation(JoinColumn.class);
		// An @Id field is never nullable; @JoinColumn is consulted before @Column, so a field with
		// both takes the join column's setting.
		if (field.isAnnotationPresent(Id.class)) {
			return false;
		} else {
			if (jnAnno != null)
				return jnAnno.nullable();
			else if (colAnno != null)
				return colAnno.nullable();
			else
				return true; // 既没有Column又没有JoinColumn注解，返回默认值true
		}
	}

	/**
	 * 字段的类型，根据JPA注解关系来定
	 * 
	 * @param field
	 *            实体的字段对象
	 * @return 字段类型：基础或关系
	 * @see FieldType
	 */
	public static FieldType getFieldType(Field field) {
		// Checked in a fixed order, so a field with several relation annotations takes the first
		// match; no relation annotation means Base.
		if (field.isAnnotationPresent(OneToOne.class)) {
			return FieldType.OneToOne;
		} else if (field.isAnnotationPresent(OneToMany.class)) {
			return FieldType.OneToMany;
		} else if (field.isAnnotationPresent(ManyToOne.class)) {
			return FieldType.ManyToOne;
		} else if (field.isAnnotationPresent(ManyToMany.class)) {
			return FieldType.ManyToMany;
		} else {
			return FieldType.Base;
		}
	}

	/**
	 * 是否是实体关系拥有方
	 * 
	 * @param field
	 *            实体字段对象
	 * @param ft
	 *            关系字段类型
	 * @return 拥有方返回真
	 * @see FieldType
	 */
	public static boolean isOwningSide(Field field, FieldType ft) {
		// ft must match the field's annotation, since the annotation is read without a null check.
		// An empty mappedBy, the JPA default, marks the owning side; ManyToOne always owns and
		// Base never does.
		if (ft == FieldType.OneToOne) {
			OneToOne a = field.getAnnotation(OneToOne.class);
			return a.mappedBy().equals("");
		} else if (ft == FieldType.OneToMany) {
			OneToMany a = field.getAnnotation(OneToMany.class);
			return a.mappedBy().equals("");
		} else if (ft == FieldType.ManyToOne) {
			return true;
		} else if (ft == FieldType.ManyToMany) {
			ManyToMany a = field.getAnnotation(ManyToMany.class);
			return a.mappedBy().equals("");
		} else {
			return false;
		}
	}

	/**
	 * 获取泛型类型的名称
	 * 
	 * @param type
	 *            Type类型
	 * @return 泛型类型名称
	 */
	public static String getGenericTypeName(Type type) {
		// Only the first type argument is used; for List<User> its text is "class bap.x.User", and
		// the part after the space, "bap.x.User", is returned. Non-parameterized types give null.
		if (type instanceof ParameterizedType) {
			ParameterizedType pt = (ParameterizedType) type;
			Type rt = pt.getActualTypeArguments()[0];
			return rt.toString().split(" ")[1];
		} else {
			return null;
		}
	}

	/**
	 * 判断传入的类是否为RcsEntity或其子类
	 * 
	 * @param clazz
	 *            类对象
	 * @return 返回真，若是
	 */
	public static boolean isRcsEntity(final Class<?> clazz) {
		// Returns true when RcsEntity is clazz itself or any supertype of it, false otherwise.
		Class<?> c = clazz;
		boolean r = false;
		while (!r) {
			r = RcsEntity.class.isAssignableFrom(c);
			if (r)
				break;
			c = c.getSuperclass();
			if (c == null)
				break;
		}
		return r;
	}

	/**
	 * 判断某字段的注解是否有实体关系注解
	 * 
	 * @param field
	 *            实体字段
	 * @return 该字段有关系注解返回true
	 */
	public static boolean hasRelationAnnotation(Field field) {
		// Only annotations declared on the field are read; the four relation types are the same
		// ones getFieldType checks.
		Annotation[] annos = field.getDeclaredAnnotations();
		for (Annotation anno : annos) {
			Class<?> t = anno.annotationType();
			if (t == OneToOne.class || t == OneToMany.class || t == ManyToOne.class || t == ManyToMany.class)
				return true;
		}
		return false;
	}

	/**
	 * 判断实体是否使用整型主键，父类为IdEntity的实体返回假
	 * 
	 * @param clazz
	 *            实体类
	 * @return 返回真，若是Integer类型主键
	 */
	public static boolean hasIntegerId(final Class<?> clazz) {
		// Only the direct superclass is compared, so an entity two levels below IdEntity goes on
		// to the "id" field check.
		if (clazz.getSuperclass() == IdEntity.class) {
			return false;
		} else {
			Field f = findField(clazz, "id");
			if (f == null || !f.isAnnotationPresent(Id.class)) {
				// A missing "id" field, or one without @Id, is logged and treated as a non-integer
				// id.
				LoggerBox.EXCEPTION_LOGGER.record("请设置实体的主键字段名字为【id】", new NoSuchFieldException());
				return false;
			}
			Class<?> t = f.getType();
			if (t == Integer.class || t == int.class)
				return true;
			else
				return false;
		}
	}

	/**
	 * 以主键值新建实体
	 * 
	 * @param clazz
	 *            实体的类型
	 * @param id
	 *            实体的主键值
	 * @return 以主键值构造的关联实体
	 */
	@SuppressWarnings("unchecked")
	public static <T> T newEntityWithId(Class<T> clazz, Object id) {
		Object obj = null;
		try {
			obj = clazz.newInstance();
			// Integer-id entities take the id parsed from its text.
			boolean integerId = hasIntegerId(clazz);
			// The setter is looked up with the id's declared type, e.g. id "42" for an Integer-id
			// entity calls setId(Integer 42); otherwise setId(String) receives id as given.
			Method m = findMethod(clazz, "setId", integerId ? Integer.class : String.class);
			m.invoke(obj, integerId ? Integer.valueOf(id.toString()) : id);
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// Null when instantiation fails; on a failing setter call the new instance is returned
		// without its id.
		return (T) obj;
	}

	/**
	 * 检查实体名称，当前为空实现
	 * 
	 * @param packageNames
	 *            实体域包名
	 * @throws SecurityException
	 * @throws NoSuchFieldException
	 */
	public static void checkNames(String[] packageNames) throws SecurityException, NoSuchFieldException {
	}

	/**
	 * Used only to open the session for the metadata sync; it and the info maps stay null when
	 * scanning is disabled.
	 */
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

	/**
	 * Uses the shared BaseDao from BaseDaoUtil.
	 */
	public ScanEntityUtil(String... packageNames) {
		this(BaseDaoUtil.baseDao(), packageNames);
	}

	public ScanEntityUtil(BaseDao dao, String... packageNames) {
		// 在 contextVariables.properties 中对 packageName 进行配置。
		Assert.state(packageNames != null && packageNames.length > 0, "packageName 不能为空！请在 contextVariables.properties 中 进行配置。");
		this.packageNames = packageNames;
		// A single entry reading "false", trimmed and in any case, e.g. " FALSE ", turns scanning
		// off; the maps are never created and refresh() then does nothing.
		if (this.packageNames != null && this.packageNames.length == 1 && this.packageNames[0].trim().equalsIgnoreCase("false")) {
			scanEnabled = false;
		} else {
			entityInfos = new HashMap<>();
			fieldInfos = new HashMap<>();
			this.dao = dao;
			// Scanning, and with it the database sync, runs inside the constructor.
			scanEntities();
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
			// Cleared first so classes removed since the last scan drop out of the maps.
			entityInfos.clear();
			fieldInfos.clear();
			// A new loader is installed before scanning so loadClass picks up the current class
			// files instead of previously loaded ones.
			ClassLoaderHelper.overridenClassLoader = new ReloadClassLoader();
			scanEntities();
			// Must follow scanEntities, because the session factory is rebuilt from the
			// entityClasses it just filled.
			reconfigureHibernate();
		}
	}

	public EntityInfo getEntityInfo(String path) {
		// Keyed by EntityInfo path, as filled in scanEntities.
		return entityInfos.get(path);
	}

	public FieldInfo getFieldInfo(String path, String fieldName) {
		// The key joins path and field name with ":", the same form scanEntities uses when filling
		// the map.
		return fieldInfos.get(path + ":" + fieldName);
	}

	/**
	 * 获取 当前util 重新扫描的包名
	 */
	public String[] getPackageNames() {
		return packageNames;
	}

	@SuppressWarnings({ "unchecked" })
	private void scanEntities() {
		// Only classes annotated @Entity are kept.
		entityClasses = findEntityClasses(packageNames, Entity.class);
		for (Class<?> entityClass : entityClasses) {
			Description description = entityClass.getAnnotation(Description.class);
			EntityInfo entityInfo = new EntityInfo(entityClass.getSimpleName(), entityClass.getName(),
					(description != null ? description.value() : ""),
					isRcsEntity(entityClass));
			List<Field> fields = getAllFields(entityClass);
			// The loop index becomes each field's initOrder, so the order follows getAllFields:
			// MappedSuperclass fields first, nearest ancestor first, then the class's own.
			for (int i = 0, length = fields.size(); i < length; i++) {
				Field field = fields.get(i);
				Description des = field.getAnnotation(Description.class);
				FieldInfo fi = new FieldInfo(entityClass.getName(), field.getName(),
						(des != null ? des.value() : ""),
						field.getType().getSimpleName(),
						isNullable(field),
						getColumnLengthDesc(field));
				fi.setInitOrder(i);
				fi.setDataTypeFull(field.getType().getName());
				// 得到字段类型
				FieldType type = getFieldType(field);
				if (type != FieldType.Base) {
					fi.setType(type);
					fi.setIsMappedBy(isOwningSide(field, type));
					if (type == FieldType.OneToMany || type == FieldType.ManyToMany) {
						// Collection relations store their element type name, e.g. "bap.x.User"
						// for List<User>, so the relation lookup by path below finds the related
						// entity.
						fi.setDataTypeFull(getGenericTypeName(field.getGenericType()));
					}
				} else {
					if (field.getAnnotation(AttachField.class) != null && field.getAnnotation(Transient.class) != null) {
						fi.setIsAttach(true);
						// 900 places attachment fields after regular fields whose index is below
						// 900.
						fi.setInitOrder(900);
					}
				}
				// The same key form is rebuilt later from a stored field's entity path and name to
				// pair it with its scanned record.
				fieldInfos.put(entityInfo.getPath() + ":" + field.getName(), fi);
			}
			entityInfos.put(entityInfo.getPath(), entityInfo);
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
				if (!dbEntityInfos.contains(entry.getValue())) {
					// Only scanned entities without a matching stored row are inserted; existing
					// rows are handled in the loop over dbEntityInfos.
					session.persist(entry.getValue());
				}
			}
			// 把 数据库中没有的字段信息保存的数据库，存在的不处理。
			// 为 字段批量赋值 时 使用的参数
			Map<String, String> entityIdByPath = new HashMap<String, String>();
			for (Map.Entry<String, FieldInfo> entry : fieldInfos.entrySet()) {
				FieldInfo fi = entry.getValue();
				// The key part before ":" is the entity path; entityIdByPath caches its id so each
				// path is queried once.
				String path = entry.getKey().split(":")[0];
				String entityId = entityIdByPath.get(path);
				if (entityId == null || entityId.equals("")) {
					// The lookup needs a stored row for this path; uniqueResult gives null when
					// none matches.
					entityId = ((EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, path).uniqueResult()).getId();
					entityIdByPath.put(path, entityId);
				}
				fi.setEntityID(entityId);
				if (fi.getType() != FieldType.Base) {
					// entityId is reused for the related entity, looked up by the relation's type
					// name. If that type has no EntityInfo row, uniqueResult is null, getId
					// throws, and the whole transaction rolls back with the message printed below.
					entityId = entityIdByPath.get(fi.getDataTypeFull());
					if (entityId == null || entityId.equals("")) {
						entityId = ((EntityInfo) session.createQuery("from EntityInfo where path = ?").setCacheable(true).setParameter(0, fi.getDataTypeFull()).uniqueResult()).getId();
						entityIdByPath.put(fi.getDataTypeFull(), entityId);
					}
					fi.setRelaEntityID(entityId);
				}
				// Ids are set on every scanned field first; only those with no matching stored row
				// are inserted.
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
						// Entities missing from the scan are flagged deleted, not removed, and
						// only when not flagged already.
						String hql = "update EntityInfo set isDelete = true";
						// 由本机登记的实体，同时清空其来源 Mac
						if (NetUtil.getLocalMac().equals(entityInfo.getFromMac())) {
							// fromMac is cleared only when this machine's MAC is the one recorded.
							hql += ",fromMac = null";
						}
						hql += " where id = :id";
						session.createQuery(hql).setParameter("id", entityInfo.getId()).executeUpdate();
					}
				} else {
					// 如果扫描到的实体信息 存在 此实体信息的部分属性需要更新
					EntityInfo scannedEntityInfo = entityInfos.get(entityInfo.getPath());
					// The stored id is copied onto the scanned record so both refer to the same
					// row.
					scannedEntityInfo.setId(entityInfo.getId());

					// Updates when the row was flagged deleted, its description differs from the
					// trimmed scanned one, or the RcsEntity flag changed; the row then takes this
					// machine's MAC as fromMac.
					if (entityInfo.getIsDelete() || (scannedEntityInfo.getDescription() != null && !scannedEntityInfo.getDescription().trim().equals(entityInfo.getDescription())) || scannedEntityInfo.getIsRcsEntity() != entityInfo.getIsRcsEntity()) {
						String hql = "update EntityInfo set isDelete = false, fromMac = :fromMac";
						hql += ", description = :description";
						// The boolean is written into the HQL text as a literal rather than bound
						// as a parameter.
						hql += ",isRcsEntity = " + scannedEntityInfo.getIsRcsEntity();
						hql += " where id = :id";
						session.createQuery(hql)
								.setParameter("fromMac", String.valueOf(NetUtil.getLocalMac()))
								.setParameter("description", String.valueOf(scannedEntityInfo.getDescription()))
								.setParameter("id", entityInfo.getId())
								.executeUpdate();
					}

					// 比较 字段信息 是否相同。对于已经存在的，删除不存在的。
					for (FieldInfo fieldInfo : entityInfo.getFieldInfoSetAll()) {
						// Each stored field of this entity, deleted ones included, is paired with
						// its scanned record by "path:name".
						FieldInfo scannedFieldInfo = fieldInfos.get(entityInfo.getPath() + ":" + fieldInfo.getName());
						if (scannedFieldInfo == null) {
							// A stored field no longer on the class is flagged deleted and merged,
							// not removed.
							fieldInfo.setIsDelete(true);
							session.merge(fieldInfo);
						} else {
							// Copying the stored id makes the merge below update that row rather
							// than insert a new one.
							scannedFieldInfo.setId(fieldInfo.getId());
							// 如果扫描到的字段信息 存在 此字段信息的部分属性需要更新
							if ((scannedFieldInfo.getDescription() != null && !scannedFieldInfo.getDescription().trim().equals(fieldInfo.getDescription())) || fieldInfo.getIsDelete()
									|| !scannedFieldInfo.getLength().equals(fieldInfo.getLength()) || scannedFieldInfo.getIsEmpty() != fieldInfo.getIsEmpty()
									|| !scannedFieldInfo.getDataType().equals(fieldInfo.getDataType()) || scannedFieldInfo.getType() != fieldInfo.getType()
									|| scannedFieldInfo.getIsMappedBy() != fieldInfo.getIsMappedBy()
									|| scannedFieldInfo.getInitOrder() != fieldInfo.getInitOrder() || scannedFieldInfo.getIsAttach() != fieldInfo.getIsAttach()) {
								// Merged only when some compared attribute differs, including
								// order, attachment flag or a previous delete flag.
								session.merge(scannedFieldInfo);
							}
						}
					}
				}
			}
			// A single commit; any exception above rolls back every insert and update of this
			// scan.
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			// Printed on every failure in the sync, whatever its cause, followed by the stack
			// trace.
			System.out.println("========================请检查实体类是否有不在扫描包范围的实体字段引用==================================");
			e.printStackTrace();
		} finally {
			// Closed in every case, including after a rollback.
			if (session != null && session.isOpen()) {
				session.close();
			}
		}
	}

	private void reconfigureHibernate() throws SecurityException, NoSuchFieldException, IllegalArgumentException, IllegalAccessException, IOException {
		@SuppressWarnings("deprecation")
		LocalSessionFactoryBean localSessionFactory = SpringContextHolder.getBean(LocalSessionFactoryBean.class);

		// getObject gives the factory the bean last built; currentFactory is the one registered in
		// the Spring context.
		SessionFactory oldFactory = localSessionFactory.getObject();
		SessionFactory currentFactory = SpringContextHolder.getBean(SessionFactory.class);

		// After an earlier refresh the bean holds a rebuilt factory distinct from the context's
		// one; that rebuilt factory is closed here while the context's factory stays open.
		if (!oldFactory.equals(currentFactory)) {
			oldFactory.close();
		}
		// 重新设置包与类
		localSessionFactory.setPackagesToScan();
		// The package scan is cleared on the previous line and replaced by the classes from the
		// latest scan.
		localSessionFactory.setAnnotatedClasses(entityClasses.toArray(new Class<?>[entityClasses.size()]));
		
		// 重新设置 hibernate 属性
		Properties properties = localSessionFactory.getHibernateProperties();
		// 自动新建表和修改表结构
		properties.setProperty("hibernate.hbm2ddl.auto", "update");
		// 关闭二级缓存与查询缓存
		properties.setProperty("hibernate.cache.use_second_level_cache", "false");
		// The rebuilt factory updates table structure automatically and runs with second-level and
		// query caching off.
		properties.setProperty("hibernate.cache.use_query_cache", "false");
		// 重新构建session工厂
		localSessionFactory.afterPropertiesSet();

		// 用新的session工厂创建 dao 并交给动态页面服务
		DynamicPageSessionDao baseDao = DynamicPageSessionDao.getInstance();
		// getObject is called again after afterPropertiesSet, so the dao receives the newly built
		// factory.
		baseDao.setSessionFactory(localSessionFactory.getObject());
		// DynamicPageService switches to the dao backed by the new factory; other users of the
		// context's SessionFactory keep the old one.
		SpringContextHolder.getBean(DynamicPageService.class).setBaseDao(baseDao);
		// 清除二级缓存
		currentFactory.getCache().evictCollectionRegions();
	}

}
