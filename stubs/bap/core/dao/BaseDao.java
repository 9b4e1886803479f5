/* Stand-in for the host platform library (bap.core): generic Hibernate DAO working on the current session. */
package bap.core.dao;

import bap.core.dao.cache.CacheContract;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.transform.AliasToEntityMapResultTransformer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Each public method runs in a transaction (its own one, or the caller's when there is one) on
 * {@code sessionFactory.getCurrentSession()}. HQL takes positional {@code ?} parameters, bound in
 * order from index 0.
 */
@Transactional
public class BaseDao {

    private SessionFactory sessionFactory;

    public BaseDao() {
    }

    @Transactional(propagation = Propagation.SUPPORTS)
    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    @Autowired
    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    /** The session bound to the current transaction. */
    public Session getSession() {
        return getSessionFactory().getCurrentSession();
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public <T> T get(Class<T> clazz, Serializable id) {
        if (id == null) {
            return null;
        }
        return (T) getSession().get(clazz, id);
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public <T> T load(Class<T> clazz, Serializable id) {
        if (id == null) {
            return null;
        }
        return (T) getSession().load(clazz, id);
    }

    public void save(Object entity) {
        getSession().save(entity);
    }

    public void saveOrUpdate(Object entity) {
        getSession().saveOrUpdate(entity);
    }

    public void update(Object entity) {
        getSession().merge(entity);
    }

    /**
     * Deletes the rows of the given ids; ids with no row are skipped.
     *
     * @return the number of rows deleted
     */
    @SuppressWarnings("rawtypes")
    public int delete(Class clazz, Serializable... ids) {
        int count = 0;
        if (ids == null) {
            return count;
        }
        Session session = getSession();
        for (Serializable id : ids) {
            Object entity = id == null ? null : session.get(clazz, id);
            if (entity != null) {
                session.delete(entity);
                count++;
            }
        }
        return count;
    }

    public int execNoResultHql(String hql, Object... values) {
        return createQuery(hql, values).executeUpdate();
    }

    @SuppressWarnings("rawtypes")
    @Transactional(readOnly = true)
    public List findByHql(String hql, Object... values) {
        return createQuery(hql, values).list();
    }

    @SuppressWarnings("rawtypes")
    @Transactional(readOnly = true)
    public List findByHql(CacheContract cache, String hql, Object... values) {
        return createQuery(cache, hql, values).list();
    }

    /** Pages count from 1. */
    @SuppressWarnings("rawtypes")
    @Transactional(readOnly = true)
    public List pageByHql(String hql, int pageNo, int pageSize, Object... values) {
        return pageByHql(null, hql, pageNo, pageSize, values);
    }

    /** Pages count from 1. */
    @SuppressWarnings("rawtypes")
    @Transactional(readOnly = true)
    public List pageByHql(CacheContract cache, String hql, int pageNo, int pageSize, Object... values) {
        Query query = createQuery(cache, hql, values);
        query.setFirstResult(Math.max(pageNo - 1, 0) * pageSize).setMaxResults(pageSize);
        return query.list();
    }

    /** Rows as maps keyed by the select aliases. */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public List<Map<String, Object>> findByHql2Map(String hql, Object... values) {
        Query query = createQuery(hql, values);
        query.setResultTransformer(AliasToEntityMapResultTransformer.INSTANCE);
        return query.list();
    }

    /** Runs a query yielding one number, such as {@code select count(*) ...}. */
    @Transactional(readOnly = true)
    public int getCountByHql(String hql, Object... values) {
        Object result = createQuery(hql, values).uniqueResult();
        return result == null ? 0 : ((Number) result).intValue();
    }

    @Transactional(readOnly = true)
    public <T> T getUniqueByPk(Class<T> clazz, String propertyName, Object value) {
        return getUniqueByPks(null, clazz, new String[] {propertyName}, new Object[] {value});
    }

    @Transactional(readOnly = true)
    public <T> T getUniqueByPks(Class<T> clazz, String[] names, Object[] values) {
        return getUniqueByPks(null, clazz, names, values);
    }

    /** The first row whose properties equal the given values, or null. */
    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public <T> T getUniqueByPks(CacheContract cache, Class<T> clazz, String[] names, Object[] values) {
        if (names.length != values.length) {
            throw new IllegalArgumentException("names and values differ in length");
        }
        StringBuilder hql = new StringBuilder("from ").append(clazz.getName());
        int count = 0;
        Object[] params = new Object[values.length];
        for (int i = 0; i < names.length; i++) {
            hql.append(i == 0 ? " where " : " and ").append(names[i]);
            if (values[i] == null) {
                hql.append(" is null");
            } else {
                hql.append(" = ?");
                params[count++] = values[i];
            }
        }
        Object[] bound = new Object[count];
        System.arraycopy(params, 0, bound, 0, count);
        List<?> list = createQuery(cache, hql.toString(), bound).setMaxResults(1).list();
        return list.isEmpty() ? null : (T) list.get(0);
    }

    @SuppressWarnings("unchecked")
    @Transactional(readOnly = true)
    public <T> List<T> loadAll(Class<T> clazz) {
        return getSession().createQuery("from " + clazz.getName()).list();
    }

    private Query createQuery(String hql, Object... values) {
        return createQuery(null, hql, values);
    }

    private Query createQuery(CacheContract cache, String hql, Object... values) {
        Query query = getSession().createQuery(hql);
        if (cache == CacheContract.CACHEABLE) {
            query.setCacheable(true);
        }
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                query.setParameter(i, values[i]);
            }
        }
        return query;
    }
}
