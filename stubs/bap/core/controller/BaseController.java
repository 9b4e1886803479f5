/* Stand-in for the host platform library (bap.core): base class of controllers. */
package bap.core.controller;

import bap.core.dao.BaseDao;

import org.springframework.beans.factory.annotation.Autowired;

public class BaseController {

    @Autowired
    protected BaseDao baseDao;
}
