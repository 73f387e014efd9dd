package com.lordalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.lordalix.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1, 2 and 4: the app starts, and a user registered in the app logs in and sees the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsInItsApplicationAndWithoutBackendGoesToLogin() {
        Host.backend().stop();
        try {
            assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
            SplashActivity splash = Host.open(SplashActivity.class, null);
            assertEquals("网络状况不佳，请检查网络！", ShadowToast.getTextOfLatestToast());
            assertTrue(splash.isFinishing());
            assertEquals(AuthorLogin.class, Host.next().getClass());
        } finally {
            Host.backend();
        }
    }

    @Test
    public void registeredUserLogsInAndSeesMainMenu() {
        Host.backend();
        AuthorLogin login = Host.open(AuthorLogin.class, null);
        Host.click(login, R.id.regist);
        UserRegistActivity regist = Host.openForResult(login, UserRegistActivity.class);
        Host.type(regist, R.id.nickName_et, "小王");
        Host.type(regist, R.id.account_et, "wang0001");
        Host.type(regist, R.id.pwd_et, "secret01");
        Host.type(regist, R.id.repwd_et, "secret02");
        Host.click(regist, R.id.submit);
        assertEquals("两次密码输入不一致！", ShadowToast.getTextOfLatestToast());
        Host.type(regist, R.id.repwd_et, "secret01");
        Host.click(regist, R.id.submit);
        assertTrue(regist.isFinishing());
        Host.deliverResult(login, regist);
        assertEquals("wang0001", ((android.widget.TextView) login.findViewById(R.id.account)).getText().toString());
        assertEquals("secret01", ((android.widget.TextView) login.findViewById(R.id.pwd)).getText().toString());

        Host.click(login, R.id.login);
        Activity menu = Host.next();
        assertEquals(MenuActivity.class, menu.getClass());
        assertTrue(SharedPreUtils.getBoolean(login, "isLogin"));
        assertEquals("wang0001", com.lordalix.utils.GetUserInfoObject.getObject(login).ULoginID);
        assertNotNull(menu.findViewById(R.id.layout_zxkc));
        assertTrue(login.isFinishing());
    }
}
