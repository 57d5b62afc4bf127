/*
 * A failed KESB call is reported as an IOException whose code is kept as a string, so HTTP
 * statuses and MSG_CODE values share one type.
 */
package cn.zalvenix.pms.kesb;

import java.io.IOException;

/**
 * A failed KESB call: the HTTP status, or the answer's MSG_CODE, as the code, and its text as the
 * message.
 */
public class KesbException extends IOException {
    private final String code;

    public KesbException(int code, String message) {
        this(String.valueOf(code), message);
    }

    public KesbException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
