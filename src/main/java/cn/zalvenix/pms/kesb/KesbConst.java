/*
 * Holds the JSON media type for request bodies and the service id strings that callers pass as
 * serviceId. The request puts that id in the SERVICE_ID header and, for KesbRequest, also in the
 * g_funcid payload key.
 */
package cn.zalvenix.pms.kesb;

import okhttp3.MediaType;

public class KesbConst {
    /**
     * The UTF-8 JSON content type used for every POST body built by KesbClient.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static final String API_TRADE_PAY = "82202113";

    public static final String API_TRADE_REFUND = "82202113";

    public static final String API_TRADE_QUERY = "82202114";

    public static final String API_ADD_PAYKEE = "82202117";

    public static final String API_AUTH_PAYKEE = "82202123";

    public static final String API_MERCHANT_REQUEST_BIND = "82202114";

    public static final String API_MERCHANT_BIND = "82202114";

    public static final String API_MERCHANT_UNBIND = "82202114";

    // 查询停车服务费
    public static final String API_QUERY_PARKING_CALC_FEE = "87202100";

    // 通知服务费结果
    public static final String API_NOTIFY_ORDER_CODE_PAY_RESULT = "87202102";


    // 创建第三方订单
    public static final String API_CREATE_3PAY_ORDER = "82202111";

    // 通知第三方支付结果
    public static final String API_NOTIFY_3PAY_RESULT = "82202112";

    public static final String API_QEURY_PARKING = "87202011";

    public static final String API_CALC_FEE = "87202006";

}
