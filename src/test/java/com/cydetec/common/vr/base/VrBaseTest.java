/*
 * Checks two small behaviours under Robolectric. Before any init, a URI with the rsvr scheme is
 * not a host prefix for VrBase, VrBaseInProcess or InitSdk. ReentrantLockList.getList returns a
 * snapshot that later adds do not change.
 */
package com.cydetec.common.vr.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.net.Uri;

import com.cydetec.common.vr.init.InitSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Iterator;

@RunWith(RobolectricTestRunner.class)
public class VrBaseTest {

    /** init 之前还没有静态数据：带 scheme 的 uri 不是宿主前缀 */
    @Test
    public void schemedUriBeforeInitHasNoUaPrefix() {
        Uri uri = Uri.parse("rsvr://common/closeLoading");
        assertFalse(VrBase.hasUaPrefix(uri));
        assertFalse(VrBaseInProcess.hasUaPrefix(uri));
        assertFalse(InitSdk.hasUaPrefix(uri));
    }

    /** getList 给出副本：遍历时另一处 add 不影响遍历 */
    @Test
    public void getListIsNotChangedByLaterAdds() {
        ReentrantLockList<String> list = new ReentrantLockList<>(new String[]{"a"});
        Iterator<?> it = list.getList().iterator();
        list.add("b");
        // The iterator was taken before add("b"), so it yields only "a", while getSize counts both
        // elements and gives 2.
        assertEquals("a", it.next());
        assertFalse(it.hasNext());
        assertEquals(2, list.getSize());
    }
}
