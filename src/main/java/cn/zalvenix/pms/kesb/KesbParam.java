/*
 * A string-keyed map of arbitrary values used as a request payload; kput is a put that returns the
 * map for chaining.
 */
package cn.zalvenix.pms.kesb;

import java.util.HashMap;
import java.util.Map;

public class KesbParam extends HashMap<String, Object> {
    public KesbParam() {
    }

    public KesbParam(Map<? extends String, ?> m) {
        super(m);
    }

    public KesbParam(String key, Object value) {
        put(key, value);
    }

    public KesbParam kput(String key, Object value) {
        put(key, value);
        return this;
    }
}
