package com.bm.api;

import com.bm.entity.User;
import com.bm.entity.VersionEntity;
import com.bm.testing.Net;
import com.garteren.http.result.CommonResult;
import com.garteren.tool.Pager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    @BeforeClass
    public static void server() throws Exception {
        Net.start();
    }

    @AfterClass
    public static void stop() {
        Net.stop();
    }

    private static HashMap<String, String> login(String phone, String password) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phoneEmail", phone);
        map.put("password", password);
        map.put("version", "2.1.0");
        return map;
    }

    @Test
    public void loginWithTheSeedPasswordReturnsTheUser() throws Exception {
        Net.Result<CommonResult<User>> r = new Net.Result<CommonResult<User>>() {};
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), login("13800000001", "123456"), r);
        r.await();
        assertNull(r.error);
        assertEquals("1", r.obj.data.userId);
        assertEquals("林夕", r.obj.data.userNickname);
    }

    @Test
    public void wrongPasswordReachesErrorWithTheServersMessage() throws Exception {
        Net.Result<CommonResult<User>> r = new Net.Result<CommonResult<User>>() {};
        UserManager.getInstance().login(RuntimeEnvironment.getApplication(), login("13800000001", "nope"), r);
        r.await();
        assertEquals("密码不正确！", r.error);
        assertNull(r.obj);
    }

    @Test
    public void getVersionReturnsTheSeedVersion() throws Exception {
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "1");
        Net.Result<CommonResult<VersionEntity>> r = new Net.Result<CommonResult<VersionEntity>>() {};
        UserManager.getInstance().getVersion(RuntimeEnvironment.getApplication(), map, r);
        r.await();
        assertEquals("2.1.0", r.obj.data.version);
        assertEquals("0", r.obj.data.isForce);
    }

    @Test
    public void pagerEndsOnAShortPageAndStartsOverFromTheFirst() {
        Pager pager = new Pager(20);
        assertEquals("1", pager.nextPageToStr());
        pager.setCurrentPage(pager.nextPage(), 20);
        assertEquals(2, pager.nextPage());
        assertFalse(pager.isLastPage());
        pager.setCurrentPage(pager.nextPage(), 7);
        assertTrue(pager.isLastPage());
        pager.setFirstPage();
        assertEquals(1, pager.nextPage());
        assertFalse(pager.isLastPage());
    }
}
