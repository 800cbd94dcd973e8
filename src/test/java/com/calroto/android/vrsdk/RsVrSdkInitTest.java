package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.init.InitSdk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class RsVrSdkInitTest {

    private final VrTestSupport.Host host = new VrTestSupport.Host() {
        @Override
        public String accessToken() {
            return "tok-1";
        }
    };

    @Before
    public void clearSdkState() {
        VrBase.setAppId("");
        VrBase.setAppSecret("");
        VrBase.setDebug(false);
        RsVrSdk.setDebug(true);
    }

    /** 主进程：init 的消息到达 VrServer，VrServer 的请求由宿主的 RsVrCallBack 同步作答 */
    @Test
    public void initReachesTheServerAndTheServerReachesTheHost() {
        RsVrSdk.init(VrTestSupport.app(), host);

        assertSame(VrTestSupport.app(), InitSdk.getApplicationContext());
        assertTrue(VrBase.isDebug());
        assertEquals("app-id", VrBase.getAppId());
        assertEquals("app-secret", VrBase.getAppSecret());
        assertEquals("app-id", VrBase.getStaticData().getAppId());
        assertEquals(VrTestSupport.SCHEME, VrBase.getStaticData().getScheme());
        assertEquals("tok-1", VrBase.getUserInfo().getToken());
    }

    /** vr 进程（manifest 中 VrWebviewActivity 的进程）：init 走 VrBaseInProcess */
    @Test
    public void initInTheVrProcessInitsVrBaseInProcess() {
        ShadowApplication.setProcessName(VrTestSupport.app().getPackageName() + ":vr");

        RsVrSdk.init(VrTestSupport.app(), host);

        assertTrue(VrBaseInProcess.isInit());
        assertSame(VrTestSupport.app(), VrBaseInProcess.getApplicationContext());
        assertTrue(VrBase.isDebug());
        assertEquals("app-id", VrBase.getAppId());
        assertEquals("app-secret", VrBase.getAppSecret());
    }
}
