package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RsLoadingTypeTest {

    /** RsVrSdk.openVr 从 url 的 loadingType 参数读取加载类型 */
    @Test
    public void convertsTheLoadingTypeOfAUrl() {
        assertEquals(RsLoadingType.LOADING_NULL, RsLoadingType.convert("0"));
        assertEquals(RsLoadingType.LOADING_COMMON, RsLoadingType.convert("1"));
        assertNull(RsLoadingType.convert("2"));
        assertNull(RsLoadingType.convert("x"));
        assertNull(RsLoadingType.convert(""));
    }
}
