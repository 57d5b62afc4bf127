/*
 * A plain stand-in for the KESB bus, for trying the library here; it is no KESB server. Each POST
 * is read as a KesbGenericRequest and answered with a KesbAnswer whose data rows echo the request's
 * REQ_COMM_DATA (an object gives one row, an array one row per object). A request with no
 * SERVICE_ID gets a non-zero MSG_CODE.
 *
 * Usage: java -cp <classes and dependencies> stubs/KesbStubServer.java <port>
 */

import cn.zalvenix.pms.kesb.KesbAnswer;
import cn.zalvenix.pms.kesb.KesbConst;
import cn.zalvenix.pms.kesb.KesbGenericRequest;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Strings;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

public class KesbStubServer {
    public static void main(String[] args) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            KesbGenericRequest<Object> request = mapper.readValue(exchange.getRequestBody(),
                    new TypeReference<KesbGenericRequest<Object>>() { });
            KesbAnswer answer = new KesbAnswer();
            Object data = request.getParam();
            if (Strings.isNullOrEmpty(request.getServiceId())) {
                answer.setResult("-1", "SERVICE_ID is missing or empty");
            } else if (data instanceof List) {
                answer.addData(mapper.convertValue(data, new TypeReference<List<Map<String, Object>>>() { }));
            } else if (data != null) {
                answer.addData(mapper.convertValue(data, new TypeReference<Map<String, Object>>() { }));
            }
            byte[] body = mapper.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", KesbConst.JSON.toString());
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("KESB stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
