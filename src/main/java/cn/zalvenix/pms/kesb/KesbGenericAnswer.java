/*
 * Models the reply envelope: an ANSWERS list whose first entry holds a header map with MSG_CODE
 * and MSG_TEXT, plus a data list of T. Jackson fills it from the reply. The no-arg constructor
 * also pre-builds one entry marked as a success, so code can build an answer with setResult and
 * addData. Every accessor reads only the first entry.
 */
package cn.zalvenix.pms.kesb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KesbGenericAnswer<T> {
    private static final String MSG_CODE = "MSG_CODE";
    private static final String MSG_TEXT = "MSG_TEXT";

    @JsonProperty("ANSWERS")
    List<Answer<T>> ANSWERS = new ArrayList<>();

    public static class Answer<U> {
        @JsonProperty("ANS_MSG_HDR")
        Map<String, String> ANS_MSG_HDR;
        @JsonProperty("ANS_COMM_DATA")
        List<U> ANS_COMM_DATA;
    }

    /**
     * Creating the single entry up front lets setResult and addData index entry 0 safely. A fresh
     * answer reports isSuccess true.
     */
    public KesbGenericAnswer() {
        Answer<T> answer = new Answer<T>();
        answer.ANS_MSG_HDR = new HashMap<>();
        answer.ANS_COMM_DATA = new ArrayList<>();
        ANSWERS.add(answer);

        setResult("0", null);
    }

    /**
     * A null msg leaves any existing MSG_TEXT in place instead of clearing it.
     */
    @JsonIgnore
    public void setResult(String code, String msg) {
        ANSWERS.get(0).ANS_MSG_HDR.put(MSG_CODE, code);
        if (msg != null) {
            ANSWERS.get(0).ANS_MSG_HDR.put(MSG_TEXT, msg);
        }
    }

    public void addData(T data) {
        ANSWERS.get(0).ANS_COMM_DATA.add(data);
    }

    public void addData(List<T> dataList) {
        ANSWERS.get(0).ANS_COMM_DATA.addAll(dataList);
    }

    /**
     * Returns null instead of throwing when ANSWERS or its data list is empty or null.
     */
    @JsonIgnore
    public T getData() {
        try {
            return ANSWERS.get(0).ANS_COMM_DATA.get(0);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    @JsonIgnore
    public List<T> getDataList() {
        try {
            return ANSWERS.get(0).ANS_COMM_DATA;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Unlike getData, this catches nothing, so an empty ANSWERS list throws
     * IndexOutOfBoundsException. The same applies to isSuccess and the error getters, which call
     * this.
     */
    @JsonIgnore
    public Map<String, String> getHeader() {
        return ANSWERS.get(0).ANS_MSG_HDR;
    }

    @JsonIgnore
    public boolean isSuccess() {
        // The comparison is exact, so a code of "00" or a missing code counts as failure.
        return getHeader() != null && "0".equals(getHeader().get(MSG_CODE));
    }

    @JsonIgnore
    public String getError() {
        // Code "E1" with no text gives "(E1)Unknown".
        return "(" + getErrorCode() + ")" + getErrorMessage();
    }

    @JsonIgnore
    public String getErrorCode() {
        // A missing header or a null or empty code becomes "Unknown".
        return getHeader() == null || Strings.isNullOrEmpty(getHeader().get(MSG_CODE)) ? "Unknown" : getHeader().get(MSG_CODE);
    }

    @JsonIgnore
    public String getErrorMessage() {
        return getHeader() == null || Strings.isNullOrEmpty(getHeader().get(MSG_TEXT)) ? "Unknown" : getHeader().get(MSG_TEXT);
    }
}
