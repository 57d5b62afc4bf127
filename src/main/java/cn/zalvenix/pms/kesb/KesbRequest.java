/*
 * Fixes the payload type to KesbParam. The get and put methods delegate to that payload, returning
 * null or doing nothing when the no-arg constructor left it absent.
 */
package cn.zalvenix.pms.kesb;

import java.util.Map;

/**
 * KesbRequest，KESB请求参数。构造时会在参数中加入key "g_funcid"，
 * 其值为serviceId，因此getParam得到的内容也包含这个key。
 */
public class KesbRequest extends KesbGenericRequest<KesbParam> {

    public KesbRequest() {
        super();
    }

    public KesbRequest(String serviceId) {
        this(serviceId, new KesbParam());
    }

    /**
     * reqMap is copied first, so the caller's map doesn't gain the g_funcid key.
     */
    public KesbRequest(String serviceId, Map<String, String> reqMap) {
        this(serviceId, new KesbParam(reqMap));
    }

    public KesbRequest(String serviceId, KesbParam param) {
        // The caller's KesbParam is changed in place, so after this call it contains g_funcid.
        super(serviceId, param.kput("g_funcid", serviceId));
    }

    public Object get(String key) {
        KesbParam p = getParam();
        if (p == null) {
            return null;
        }
        return p.get(key);
    }

    public void put(String key, String value) {
        KesbParam p = getParam();
        if (p != null) {
            p.put(key, value);
        }
    }

}
