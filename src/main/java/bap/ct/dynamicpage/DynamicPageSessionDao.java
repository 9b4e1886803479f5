/*
 * Gives Hibernate reads and writes through one shared instance that keeps a Session and a
 * Transaction per thread in ThreadLocals. Every query goes through buildQuery, which takes the
 * calling thread's Session from getSession, opening one on first use, and binds the values by
 * position. The cache-taking overloads ignore the cache and delegate to the plain versions. update
 * and delete open and commit their own transaction. save leaves its transaction in
 * transactionHolder for a later commit() or rollback(). setSessionFactory must run before any
 * Session is needed, and closeSession releases the thread's Session.
 */
package bap.ct.dynamicpage;

import bap.core.dao.BaseDao;
import bap.core.dao.cache.CacheContract;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.hibernate.transform.ResultTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 动态页 会话dao
 */
public class DynamicPageSessionDao extends BaseDao {


	private static Logger LOG = LoggerFactory.getLogger("动态页Session监控");
	private static DynamicPageSessionDao instance=null;
	private SessionFactory sessionFactory;
	/**
	 * Holds one open Session per thread; it is set by getSession and cleared only by closeSession.
	 */
	private ThreadLocal<Session> sessionHolder=new ThreadLocal<Session>();
	/**
	 * Holds the transaction that commit() and rollback() act on for the current thread;
	 * beginTransaction and save fill it.
	 */
	private ThreadLocal<Transaction> transactionHolder = new ThreadLocal<Transaction>();

	private DynamicPageSessionDao() {
	}
	/**
	 * Creates the shared instance on first call and returns that same object afterwards.
	 */
	public static DynamicPageSessionDao getInstance() {
		if(instance==null){
			instance=new DynamicPageSessionDao();
		}
		return instance;
	}

	public List<Map<String, Object>> pageByHql2Map(String hql, final int pageNo, final int pageSize,
	                                               Object... values) {
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		Assert.state(pageNo >= 0, "pageNo不能为小于零");
		Assert.state(pageSize >= 0, "pageSize不能为小于零");
		// Only select statements pass, because the results are turned into maps keyed by the
		// select aliases.
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");

		Query q = buildQuery(AliasToEntityMapResultTransformer.INSTANCE, hql, values);
		// Pages count from 1: pageNo 3 with pageSize 10 starts at row 20; pageNo 0 is the first page.
		q.setFirstResult(Math.max(pageNo - 1, 0) * pageSize).setMaxResults(pageSize);
		return q.list();
	}

	@Override
	public List<Map<String, Object>> findByHql2Map(String hql, Object... values) {
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		Assert.state(hql.trim().toLowerCase().startsWith("select"), "Hql语句格式不正确。必须以select开头");
		return buildQuery(AliasToEntityMapResultTransformer.INSTANCE, hql, values).list();
	}

	@Override
	public List<?> pageByHql(String hql, int pageNo, int pageSize,
	                         Object... values) {
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");
		Assert.state(pageNo >= 0, "pageNo不能为小于零");
		Assert.state(pageSize >= 0, "pageSize不能为小于零");

		Query q = buildQuery(null, hql, values);
		q.setFirstResult(Math.max(pageNo - 1, 0) * pageSize).setMaxResults(pageSize);
		return q.list();
	}

	@Override
	public List<?> pageByHql(final CacheContract cache, final String hql, final int pageNo, final int pageSize,
	                         final Object... values) {
		// The cache argument is not used; paging goes through the plain overload.
		return pageByHql(hql, pageNo, pageSize, values);
	}

	@Override
	public List<?> findByHql(final String hql,
	                         final Object... paramlist) {
		return buildQuery(null, hql, paramlist).list();
	}

	@Override
	public List<?> findByHql(final CacheContract cache, final String hql,
	                         final Object... paramlist) {
		return findByHql(hql, paramlist);
	}

	@Override
	public int getCountByHql(String hql, final Object... values) {
		Assert.notNull(hql, "hql语句对象不能为空！");
		Assert.hasText(hql, "hql语句内容不能为空！");

		Query q = buildQuery(null, hql, values);
		// The single result is turned into text and parsed, so a Long count such as 42 becomes the
		// int 42.
		return Integer.valueOf(q.uniqueResult().toString());
	}


	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> clazz, Serializable id) {
		if (id == null)
			return null;
		return (T) getSession().get(clazz, id);
	}

	@SuppressWarnings("unchecked")
	public <T> T load(Class<T> clazz, Serializable id) {
		if (id == null)
			return null;
		return (T) getSession().load(clazz, id);
	}

	/**
	 * The transaction is begun but not committed here; storing it in transactionHolder lets a
	 * later commit() or rollback() complete the persist.
	 */
	public void save(final Object entity) {
		Assert.notNull(entity, "entity不能为空");

		Session ses = getSession();
		Transaction tx = null;
		try {
			tx = ses.beginTransaction();
			logTransaction(tx);
			ses.persist(entity);
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
				logTransaction(tx);
			}
			throw new RuntimeException(e);
		} finally {
			transactionHolder.set(tx);
		}
	}

	@Override
	public void update(final Object value) {
		Assert.notNull(value, "对象不能为空！");
		Session ses = getSession();
		Transaction tx = null;
		try {
			tx = ses.beginTransaction();
			logTransaction(tx);
			// merge copies the given object's state onto the Session's managed copy rather than
			// attaching the object itself.
			ses.merge(value);
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			throw new RuntimeException(e);
		} finally {
			logTransaction(tx);
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	public int delete(final Class clazz, final Serializable... ids) {
		Assert.notNull(ids, "参数不能为空！");
		Assert.noNullElements(ids, "参数元素不能为空！");

		int count = 0;
		Session ses = getSession();
		Transaction tx = null;

		try {
			tx = ses.beginTransaction();
			logTransaction(tx);
			// Each id is loaded and deleted in the same transaction. A failure on any id rolls all
			// of them back, so a returned count always equals ids.length; with no ids, an empty
			// transaction is committed and 0 is returned.
			for (Serializable id : ids) {
				try {
					ses.delete(load(clazz, id));
					count++;
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			tx.commit();
		} catch (Exception e) {
			if (tx != null) {
				tx.rollback();
			}
			throw new RuntimeException(e);
		} finally {
			logTransaction(tx);
		}
		return count;
	}


	@Override
	public int execNoResultHql(final String hql, final Object... values) {
		try {
			// Runs without starting a transaction of its own; on failure, rollback() undoes the
			// thread's held transaction if one is still open.
			return buildQuery(null, hql, values).executeUpdate();
		}
		catch (Exception e) {
			rollback();
			throw new RuntimeException(e);
		}
	}


	public Session getSession() {
		Session session = sessionHolder.get();
		if (session == null) {
			session = sessionFactory.openSession();
			LOG.info("打开 {}", session.hashCode());
			sessionHolder.set(session);
		}
		return session;
	}

	public void closeSession() {
		Session session = sessionHolder.get();
		if (session != null) {
			LOG.info("关闭 {}", session.hashCode());
			session.close();
			sessionHolder.set(null);

		}
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public void setSessionFactory(SessionFactory sessionFactory) {
		this.sessionFactory = sessionFactory;
		// Clearing the holders affects only the calling thread's values, not those of other
		// threads.
		this.sessionHolder.set(null);
		this.transactionHolder.set(null);
	}

	/**
	 * 启动事务
	 */
	public void beginTransaction() {
		// With no SessionFactory set, nothing is started and the holder keeps its previous value.
		if (this.sessionFactory != null) {
			Session session = getSession();
			Transaction tx = session.beginTransaction();
			logTransaction(tx);
			if (tx != null) {
				this.transactionHolder.set(tx);
			}
		}
	}

	/**
	 * 提交事务
	 */
	public void commit() {
		completeTransaction(0);
	}


	/**
	 * 回滚事务
	 */
	public void rollback() {
		completeTransaction(1);
	}

	/**
	 * Action 0 commits and any other value rolls back. A transaction that is absent or already
	 * committed or rolled back is left alone, so repeated calls do nothing.
	 */
	private void completeTransaction(int action) {
		Transaction tx = transactionHolder.get();
		if ((tx != null) && (!tx.wasRolledBack()) && (!tx.wasCommitted())) {
			if (action == 0)
				tx.commit();
			else {
				tx.rollback();
			}
			logTransaction(tx);
		}
	}

	/**
	 * Logs the transaction by its hash code, labelled as committed, rolled back, or otherwise
	 * started.
	 */
	private void logTransaction(Transaction tx) {
		int code = tx.hashCode();
		if (tx.wasCommitted()) {
			LOG.info("提交 事务-{}", code);
		} else if (tx.wasRolledBack()) {
			LOG.info("回滚 事务-{}", code);
		} else {
			LOG.info("开始 事务-{}", code);
		}
	}

	private Query buildQuery(ResultTransformer transformer, String hql, Object... params) {
		Session ses = getSession();
		Query q = ses.createQuery(hql);
		if (transformer != null)
			q.setResultTransformer(transformer);

		if (params != null) {
			// Values bind to positional parameters from index 0, so for where a=? and b=? with
			// values (1, "y"), 1 goes to index 0 and "y" to index 1; a null array binds nothing.
			for (int i = 0; i < params.length; i++) {
				q.setParameter(i, params[i]);
			}
		}
		return q;
	}


}
