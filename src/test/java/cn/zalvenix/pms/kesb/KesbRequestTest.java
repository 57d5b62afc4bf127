/*
 * Checks where KesbRequest writes g_funcid, and how a request with no parameters behaves.
 */
package cn.zalvenix.pms.kesb;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.*;

public class KesbRequestTest {
    @Test
    public void funcIdGoesToCopyOfMapButToCallersParam() {
        Map<String, String> map = new HashMap<>();
        map.put("plate", "A1");
        KesbRequest fromMap = new KesbRequest("87202006", map);
        // The given Map is copied, so g_funcid goes only into the request and the caller's map
        // stays unchanged.
        assertFalse(map.containsKey("g_funcid"));
        assertEquals("87202006", fromMap.get("g_funcid"));
        fromMap.put("lot", "7");
        assertEquals("7", fromMap.get("lot"));
        assertEquals("A1", fromMap.get("plate"));

        KesbParam param = new KesbParam("plate", "A1");
        new KesbRequest("87202011", param);
        // A KesbParam is kept as given, so g_funcid is written into the caller's object.
        assertEquals("87202011", param.get("g_funcid"));
    }

    @Test
    public void requestWithoutParamIgnoresPut() {
        KesbRequest empty = new KesbRequest();
        empty.put("plate", "A1");
        // With no param, put is dropped silently instead of creating one.
        assertNull(empty.getParam());
        assertNull(empty.get("plate"));
        assertNull(empty.getServiceId());
    }
}
