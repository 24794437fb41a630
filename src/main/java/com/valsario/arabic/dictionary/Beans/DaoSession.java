/*
 * Gives each session its own ScanHistoryBeanDao. The DAO is built from a copy of the master's
 * config for that DAO class, with an identity scope of the requested type. getScanHistoryBeanDao
 * hands out that single instance for the session's whole life.
 */
package com.valsario.arabic.dictionary.Beans;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * The session over the greenDAO store, in the form greenDAO's generator writes: it holds the one
 * DAO of this schema, ScanHistoryBeanDao.
 */
public class DaoSession extends AbstractDaoSession {

    private final ScanHistoryBeanDao scanHistoryBeanDao;

    public DaoSession(Database db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The config is cloned so that initIdentityScope affects only this session and leaves the
        // master's shared config and other sessions' scopes alone. The map must hold an entry for
        // ScanHistoryBeanDao, as DaoMaster's constructor registers.
        DaoConfig scanHistoryBeanDaoConfig = daoConfigMap.get(ScanHistoryBeanDao.class).clone();
        scanHistoryBeanDaoConfig.initIdentityScope(type);
        scanHistoryBeanDao = new ScanHistoryBeanDao(scanHistoryBeanDaoConfig, this);
        // Mapping the entity class to this DAO lets the session's generic entity calls, such as
        // insert or delete by object, reach it.
        registerDao(ScanHistoryBean.class, scanHistoryBeanDao);
    }

    public ScanHistoryBeanDao getScanHistoryBeanDao() {
        return scanHistoryBeanDao;
    }
}
