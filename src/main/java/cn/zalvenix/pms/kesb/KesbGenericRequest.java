/*
 * Models the request envelope: a REQUESTS list whose first entry holds a header map with
 * SERVICE_ID and a payload of T. The service-id constructor builds that single entry. The
 * accessors touch only entry 0 and swallow errors when it is missing.
 */
package cn.zalvenix.pms.kesb;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KesbGenericRequest<T> {
    private static final String SERVICE_ID = "SERVICE_ID";

    public static class Request<U> {
        @JsonProperty("REQ_MSG_HDR")
        Map<String, String> REQ_MSG_HDR;
        @JsonProperty("REQ_COMM_DATA")
        U REQ_COMM_DATA;
    }

    @JsonProperty("REQUESTS")
    private List<Request<T>> REQUESTS = new ArrayList<>();

    /**
     * Leaves REQUESTS empty, so getServiceId and getParam return null and setParam does nothing.
     */
    public KesbGenericRequest() {
        super();
    }

    public KesbGenericRequest(String serviceId) {
        // The payload becomes null, which Jackson's default settings write as a JSON null.
        this(serviceId, null);
    }

    public KesbGenericRequest(String serviceId, T reqMap) {
        Request<T> req = new Request<>();
        req.REQ_MSG_HDR = new HashMap<>();
        req.REQ_MSG_HDR.put(SERVICE_ID, serviceId);
        req.REQ_COMM_DATA = reqMap;
        REQUESTS.add(req);
    }

    @JsonIgnore
    public String getServiceId() {
        try {
            return REQUESTS.get(0).REQ_MSG_HDR.get(SERVICE_ID);
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    @JsonIgnore
    public T getParam() {
        try {
            return REQUESTS.get(0).REQ_COMM_DATA;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Silently does nothing when no entry exists.
     */
    @JsonIgnore
    public void setParam(T param) {
        try {
            REQUESTS.get(0).REQ_COMM_DATA = param;
        } catch (NullPointerException | IndexOutOfBoundsException e) {
        }
    }
}
