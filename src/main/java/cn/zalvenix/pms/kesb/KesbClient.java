/*
 * Sends service requests to one fixed URL as JSON POST bodies and decodes each reply into a
 * KesbGenericAnswer envelope. The public request and requestList overloads wrap their arguments in
 * a request object and choose the payload type: either a string-to-string map or a class the
 * caller passes. They then return the first data item or the whole data list. Every path ends in
 * the JavaType overload of doRequest2, which posts the body, checks the HTTP status and the body,
 * and hands the text to getAnswerFromResponse. That method throws KesbException on a parse failure
 * or a non-"0" header code, so callers only ever receive data from a successful reply. One mapper
 * is shared by all calls, and configureIgnore changes it for every later call.
 */
package cn.zalvenix.pms.kesb;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.MapType;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KesbClient {
    private static final Logger log = LoggerFactory.getLogger(KesbClient.class);

    private final String url;

    private OkHttpClient httpClient;

    /**
     * Shared by every request, and configureIgnore mutates it, so its settings apply to all calls
     * made afterwards.
     */
    private ObjectMapper mapper = new ObjectMapper();

    /**
     * Default client: a 30-second read timeout plus an interceptor on every request.
     */
    public KesbClient(String url) {
        this(url,new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    // 每次请求都加上Connection: close，不复用连接
                    Request request = chain.request().newBuilder().addHeader("Connection", "close").build();
                    return chain.proceed(request);
                })
                .readTimeout(30, TimeUnit.SECONDS)
                .build());
    }

    /**
     * The supplied client is used as is, so it gets neither the default read timeout nor the
     * header interceptor unless the caller configured them.
     */
    public KesbClient(String url, OkHttpClient client) {
        this.url = url;
        log.info("KESB URL: " + url);

        httpClient = client;

    }

    /**
     * Only ever disables failing on unknown properties; passing false leaves the mapper unchanged
     * rather than re-enabling the check. Returns this so it can be chained after the constructor.
     */
    public KesbClient configureIgnore(boolean ignoreUnknown) {
        if (ignoreUnknown) {
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return this;
    }

    /**
     * Decodes data items as string maps and returns the first one, or null when the data list is
     * empty or absent.
     */
    public Map<String, String> request(KesbRequest kReq) throws IOException {
        KesbGenericAnswer<Map<String, String>> rsp = doRequest2(kReq);
        return rsp.getData();
    }

    public Map<String, String> request(String serviceId, Map<String, String> reqMap) throws IOException {
        return request(new KesbRequest(serviceId, reqMap));
    }

    public Map<String, String> request(String serviceId, KesbParam param) throws IOException {
        return request(new KesbRequest(serviceId, param));
    }

    /**
     * Returns the whole ANS_COMM_DATA list, which is empty for a reply with no items and null if
     * the reply omits that field.
     */
    public List<Map<String, String>> requestList(KesbRequest kReq) throws IOException {
        KesbGenericAnswer<Map<String, String>> rsp = doRequest2(kReq);
        return rsp.getDataList();
    }

    public List<Map<String, String>> requestList(String serviceId, Map<String, String> reqMap) throws IOException {
        return requestList(new KesbRequest(serviceId, reqMap));
    }

    public List<Map<String, String>> requestList(String serviceId, KesbParam param) throws IOException {
        return requestList(new KesbRequest(serviceId, param));
    }

    /**
     * rspDataClz is the type of each element of ANS_COMM_DATA, not of the whole reply.
     */
    public <T> T request(KesbGenericRequest kReq, Class<T> rspDataClz) throws IOException {
        KesbGenericAnswer<T> kRsp = doRequest2(kReq, rspDataClz);
        return kRsp.getData();
    }

    public <T> T request(String serviceId, Map<String, String> reqMap, Class<T> rspDataClz) throws IOException {
        return request(new KesbRequest(serviceId, reqMap), rspDataClz);
    }

    public <T> T request(String serviceId, KesbParam reqParam, Class<T> rspDataClz) throws IOException {
        return request(new KesbRequest(serviceId, reqParam), rspDataClz);
    }

    /**
     * reqParam goes into the payload unchanged, so unlike the KesbRequest overloads no g_funcid
     * key is added.
     */
    public <T> T request(String serviceId, Object reqParam, Class<T> rspDataClz) throws IOException {
        return request(new KesbGenericRequest(serviceId, reqParam), rspDataClz);
    }

    public <T> List<T> requestList(KesbGenericRequest kReq, Class<T> rspDataClz) throws IOException {
        KesbGenericAnswer<T> kRsp = doRequest2(kReq, rspDataClz);
        return kRsp.getDataList();
    }

    public <T> List<T> requestList(String serviceId, Map<String, String> reqMap, Class<T> rspDataClz) throws IOException {
        return requestList(new KesbRequest(serviceId, reqMap), rspDataClz);
    }

    public <T> List<T> requestList(String serviceId, KesbParam reqMap, Class<T> rspDataClz) throws IOException {
        return requestList(new KesbRequest(serviceId, reqMap), rspDataClz);
    }

    public <T> List<T> requestList(String serviceId, Object reqParam, Class<T> rspDataClz) throws IOException {
        return requestList(new KesbGenericRequest(serviceId, reqParam), rspDataClz);
    }


    private KesbGenericAnswer<Map<String, String>> doRequest2(KesbGenericRequest kReq)
            throws IOException {
        // LinkedHashMap keeps the fields of each data item in the order the JSON gives them.
        MapType dataType = mapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, String.class);
        // Without this parametric type Jackson has no element type for the data list and would
        // decode each item as an untyped map.
        JavaType type = mapper.getTypeFactory().constructParametricType(KesbGenericAnswer.class, dataType);

        return doRequest2(kReq, type);
    }

    private <T> KesbGenericAnswer<T> doRequest2(KesbGenericRequest kReq, Class<T> clz)
            throws IOException {
        JavaType type = mapper.getTypeFactory().constructParametricType(KesbGenericAnswer.class, clz);

        return doRequest2(kReq, type);
    }

    private <T> KesbGenericAnswer<T> doRequest2(KesbGenericRequest kReq, JavaType type)
            throws IOException {
        // The request's accessors are all @JsonIgnore, so only its REQUESTS list reaches the body.
        String content = mapper.writeValueAsString(kReq);
        RequestBody body = RequestBody.create(KesbConst.JSON, content);
        Request req = new Request.Builder().url(url).post(body).build();
        log.info("=> KESB: " + content);
        // Try-with-resources closes the response and releases its connection even when one of the
        // checks below throws.
        try (Response rsp = httpClient.newCall(req).execute()) {
            // Any non-2xx status becomes a KesbException carrying the HTTP code, and the body is
            // never read.
            if (!rsp.isSuccessful()) {
                throw new KesbException(rsp.code(), "KESB HTTP ERROR: " + rsp.message());
            }
            ResponseBody rspBody = rsp.body();
            if (rspBody == null) {
                throw new KesbException(rsp.code(), "KESB EMPTY RESPONSE");
            }
            // The whole body is read into memory here, inside the try, because the body can't be
            // read once the response is closed.
            String json = rspBody.string();
            return getAnswerFromResponse(json, type);
        }
    }

    private <T> KesbGenericAnswer<T> getAnswerFromResponse(String json, JavaType type) throws IOException {
        // 僅DEBUG情況下打印完整響應內容
        if (log.isDebugEnabled()) {
            log.debug("<= KESB: " + json);
        }
        KesbGenericAnswer<T> kRsp;
        try {
            // 这里试着按查询返回格式解析
            kRsp = mapper.readValue(json, type);
        } catch (IOException ignore) {
            log.error("<= KESB: " + json);
            // 这里再试着只按返回头格式解析
            MapType dataType = mapper.getTypeFactory().constructMapType(LinkedHashMap.class, String.class, String.class);
            JavaType headerType = mapper.getTypeFactory().constructParametricType(KesbGenericAnswerHeader.class, dataType);
            KesbGenericAnswerHeader kRspH = mapper.readValue(json, headerType);
            throw new KesbException(kRspH.getErrorCode(), kRspH.getErrorMessage());
        }
        // Success means MSG_CODE is exactly "0".
        if (kRsp.isSuccess()) {
            // A successful reply is logged only up to 1024 characters at info level, so a
            // 5000-character reply logs its first 1024; the full text appears only at debug level.
            log.info("<= KESB: " + json.substring(0, Math.min(1024, json.length())));
            return kRsp;
        } else {
            log.error("<= KESB: " + json);
            throw new KesbException(kRsp.getErrorCode(), kRsp.getErrorMessage());
        }
    }
}
