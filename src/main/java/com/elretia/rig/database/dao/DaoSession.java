/*
 * Builds one DAO instance per entity for a single session from the master's DaoConfig map. Each
 * DAO gets its own cloned config with the requested identity scope. Each DAO is registered under
 * its entity class, so session-level calls given an entity reach the right DAO. The getters hand
 * out these same instances for the life of the session.
 */
package com.elretia.rig.database.dao;

import com.elretia.rig.bean.database.KeyValuePair;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.database.MiniAppBehaviorLog;
import com.elretia.rig.bean.database.MiniAppInfo;
import com.elretia.rig.bean.database.MiniAppLoginInfo;
import com.elretia.rig.bean.database.MiniAppRegisterTask;
import com.elretia.rig.bean.database.PushMsg;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Created once in the constructor and shared by every caller of getKeyValuePairDao on this
     * session.
     */
    private final KeyValuePairDao keyValuePairDao;
    private final LoginInfoDao loginInfoDao;
    private final MiniAppBehaviorLogDao miniAppBehaviorLogDao;
    private final MiniAppInfoDao miniAppInfoDao;
    private final MiniAppLoginInfoDao miniAppLoginInfoDao;
    private final MiniAppRegisterTaskDao miniAppRegisterTaskDao;
    private final PushMsgDao pushMsgDao;

    /**
     * daoConfigMap must contain all seven DAO classes, as DaoMaster registers them. If one is
     * missing, get returns null and the clone throws NullPointerException.
     */
    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope set below on this session's copy, so sessions made from the same
        // master do not share entity caches.
        DaoConfig keyValuePairDaoConfig = daoConfigMap.get(KeyValuePairDao.class).clone();
        // Must run before the DAO is built, because the DAO takes its identity scope from the
        // config when it is constructed.
        keyValuePairDaoConfig.initIdentityScope(type);
        keyValuePairDao = new KeyValuePairDao(keyValuePairDaoConfig, this);
        // Maps the entity class to this DAO, so session methods given a KeyValuePair route to it.
        registerDao(KeyValuePair.class, keyValuePairDao);

        DaoConfig loginInfoDaoConfig = daoConfigMap.get(LoginInfoDao.class).clone();
        loginInfoDaoConfig.initIdentityScope(type);
        loginInfoDao = new LoginInfoDao(loginInfoDaoConfig, this);
        registerDao(LoginInfo.class, loginInfoDao);

        // Same four steps for each entity: clone the config, set the scope, construct the DAO,
        // register it.
        DaoConfig miniAppBehaviorLogDaoConfig = daoConfigMap.get(MiniAppBehaviorLogDao.class).clone();
        miniAppBehaviorLogDaoConfig.initIdentityScope(type);
        miniAppBehaviorLogDao = new MiniAppBehaviorLogDao(miniAppBehaviorLogDaoConfig, this);
        registerDao(MiniAppBehaviorLog.class, miniAppBehaviorLogDao);

        DaoConfig miniAppInfoDaoConfig = daoConfigMap.get(MiniAppInfoDao.class).clone();
        miniAppInfoDaoConfig.initIdentityScope(type);
        miniAppInfoDao = new MiniAppInfoDao(miniAppInfoDaoConfig, this);
        registerDao(MiniAppInfo.class, miniAppInfoDao);

        DaoConfig miniAppLoginInfoDaoConfig = daoConfigMap.get(MiniAppLoginInfoDao.class).clone();
        miniAppLoginInfoDaoConfig.initIdentityScope(type);
        miniAppLoginInfoDao = new MiniAppLoginInfoDao(miniAppLoginInfoDaoConfig, this);
        registerDao(MiniAppLoginInfo.class, miniAppLoginInfoDao);

        DaoConfig miniAppRegisterTaskDaoConfig = daoConfigMap.get(MiniAppRegisterTaskDao.class).clone();
        miniAppRegisterTaskDaoConfig.initIdentityScope(type);
        miniAppRegisterTaskDao = new MiniAppRegisterTaskDao(miniAppRegisterTaskDaoConfig, this);
        registerDao(MiniAppRegisterTask.class, miniAppRegisterTaskDao);

        // A new entity would need these four steps plus a field and a getter like the others.
        DaoConfig pushMsgDaoConfig = daoConfigMap.get(PushMsgDao.class).clone();
        pushMsgDaoConfig.initIdentityScope(type);
        pushMsgDao = new PushMsgDao(pushMsgDaoConfig, this);
        registerDao(PushMsg.class, pushMsgDao);
    }

    /**
     * Returns the session's single instance rather than a new DAO on each call.
     */
    public KeyValuePairDao getKeyValuePairDao() {
        return keyValuePairDao;
    }

    public LoginInfoDao getLoginInfoDao() {
        return loginInfoDao;
    }

    public MiniAppBehaviorLogDao getMiniAppBehaviorLogDao() {
        return miniAppBehaviorLogDao;
    }

    public MiniAppInfoDao getMiniAppInfoDao() {
        return miniAppInfoDao;
    }

    public MiniAppLoginInfoDao getMiniAppLoginInfoDao() {
        return miniAppLoginInfoDao;
    }

    public MiniAppRegisterTaskDao getMiniAppRegisterTaskDao() {
        return miniAppRegisterTaskDao;
    }

    public PushMsgDao getPushMsgDao() {
        return pushMsgDao;
    }
}
