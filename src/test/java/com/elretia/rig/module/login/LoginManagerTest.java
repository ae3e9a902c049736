/*
 * Tests LoginManager's session handling against the AppServer stub. An expired stored session must
 * make autoLogin fail and clear the stored secrets. A token the server revokes must end the
 * session and open the login screen on a cleared task. A token close to its end must be refreshed
 * before the request goes out, and the new token must be stored.
 */
package com.elretia.rig.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.elretia.rig.TestSupport;
import com.elretia.rig.base.BaseApplication;
import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.database.DbManager;
import com.elretia.rig.util.NetworkUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anExpiredSessionIsClearedAndReported() throws Exception {
        TestSupport.login("zhangsan");
        LoginInfo stored = DbManager.getInstance().getDaoSession().getLoginInfoDao().loadAll().get(0);
        // Setting the expiry one second in the past and saving it makes the stored session expired
        // before autoLogin reads it.
        stored.setExpiresTime(System.currentTimeMillis() - 1000);
        DbManager.getInstance().getDaoSession().getLoginInfoDao().update(stored);
        TestSupport.reset();
        try {
            LoginManager.getInstance().autoLogin();
            // autoLogin is expected to throw with the server-style expiry message; fail() catches
            // a silent return.
            fail();
        } catch (Exception e) {
            assertEquals("密码已过期，请重新登录", e.getMessage());
        }
        // detachAll drops greenDAO's cached entities, so loadAll reads the cleared values from the
        // table rather than returning the objects already held in the session.
        DbManager.getInstance().getDaoSession().getLoginInfoDao().detachAll();
        LoginInfo cleared = DbManager.getInstance().getDaoSession().getLoginInfoDao().loadAll().get(0);
        assertEquals("", cleared.getPassword());
        assertEquals("", cleared.getAccessToken());
    }

    @Test
    public void aRejectedTokenEndsTheSessionAndOpensLogin() {
        TestSupport.login("zhangsan");
        String token = LoginManager.getInstance().getCurrentUserToken();
        // Once the stub revokes the token, a request made with it must return the re-login
        // message, clear the stored access token, and start LoginActivity.
        server.revoke(token);
        assertEquals("登录已失效，请重新登录", NetworkUtil.getInstance().getSlideImageList(token).getErrorMsg());
        TestSupport.waitFor(() -> true);
        Intent next = shadowOf(BaseApplication.getInstance()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen must replace the whole task, not sit on top of it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals("", DbManager.getInstance().getDaoSession().getLoginInfoDao().loadAll().get(0).getAccessToken());
    }

    @Test
    public void aTokenNearItsEndIsRefreshedBeforeTheRequest() throws Exception {
        TestSupport.login("zhangsan");
        LoginInfo info = LoginManager.getInstance().autoLogin();
        String oldToken = info.getAccessToken();
        // The expiry is moved to 86,400,000 ms (one day) from now, which the test expects to be
        // close enough to trigger a refresh. The L suffix keeps the product in long. Only the
        // returned object is changed; no update call is made here.
        info.setExpiresTime(System.currentTimeMillis() + 86400 * 1000L);
        assertTrue(NetworkUtil.getInstance().getSlideImageList(oldToken).isSuccess());
        String newToken = LoginManager.getInstance().getCurrentUserToken();
        assertNotEquals(oldToken, newToken);
        // The refreshed token must also be written back to the stored login row.
        assertEquals(newToken, DbManager.getInstance().getDaoSession().getLoginInfoDao().loadAll().get(0).getAccessToken());
    }
}
