/* Stand-in for the host platform library (bap.core): query cache options for BaseDao. */
package bap.core.dao.cache;

public enum CacheContract {
    /** The query is marked cacheable. */
    CACHEABLE
}
