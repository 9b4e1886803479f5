/* Stand-in for the host platform library (bap.core): static access to the "baseDao" bean. */
package bap.core.dao;

import bap.core.config.util.spring.SpringContextHolder;

public final class BaseDaoUtil {

    private BaseDaoUtil() {
    }

    public static BaseDao baseDao() {
        return SpringContextHolder.getApplicationContext().getBean("baseDao", BaseDao.class);
    }
}
