/* Stand-in for the host platform library (bap.core): base class of services. */
package bap.core.service;

import bap.core.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseService {

    @Autowired
    protected BaseDao baseDao;

    public void setBaseDao(BaseDao baseDao) {
        this.baseDao = baseDao;
    }
}
