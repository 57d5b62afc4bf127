/*
 * Reads the same header fields as KesbGenericAnswer but models only ANS_MSG_HDR. KesbClient uses
 * it to extract the error code and message from a reply whose data didn't match the expected type.
 * Its constructor and setters mirror the full answer, so a fresh instance also reports success.
 */
package cn.zalvenix.pms.kesb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KesbGenericAnswerHeader<T> {
    private static final String MSG_CODE = "MSG_CODE";
    private static final String MSG_TEXT = "MSG_TEXT";

    @JsonProperty("ANSWERS")
    List<Answer> ANSWERS = new ArrayList<>();

    /**
     * This lets ANS_COMM_DATA and any other entry keys of any shape pass. The outer class has no
     * such setting, so an unknown top-level key still fails unless the mapper is configured to
     * ignore it.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Answer {
        @JsonProperty("ANS_MSG_HDR")
        Map<String, String> ANS_MSG_HDR;
    }

    /**
     * Pre-builds one entry with code "0" so setResult can write to index 0.
     */
    public KesbGenericAnswerHeader() {
        Answer answer = new Answer();
        answer.ANS_MSG_HDR = new HashMap<>();
        ANSWERS.add(answer);

        setResult("0", null);
    }

    @JsonIgnore
    public void setResult(String code, String msg) {
        ANSWERS.get(0).ANS_MSG_HDR.put(MSG_CODE, code);
        if (msg != null) {
            ANSWERS.get(0).ANS_MSG_HDR.put(MSG_TEXT, msg);
        }
    }

    @JsonIgnore
    public Map<String, String> getHeader() {
        // Throws IndexOutOfBoundsException when the parsed ANSWERS list is empty.
        return ANSWERS.get(0).ANS_MSG_HDR;
    }

    @JsonIgnore
    public boolean isSuccess() {
        return getHeader() != null && "0".equals(getHeader().get(MSG_CODE));
    }

    @JsonIgnore
    public String getError() {
        return "(" + getErrorCode() + ")" + getErrorMessage();
    }

    @JsonIgnore
    public String getErrorCode() {
        // Falls back to "Unknown" when the header is missing or the code is null or empty, so the
        // exception built from it always has a code.
        return getHeader() == null || Strings.isNullOrEmpty(getHeader().get(MSG_CODE)) ? "Unknown" : getHeader().get(MSG_CODE);
    }

    @JsonIgnore
    public String getErrorMessage() {
        return getHeader() == null || Strings.isNullOrEmpty(getHeader().get(MSG_TEXT)) ? "Unknown" : getHeader().get(MSG_TEXT);
    }
}
