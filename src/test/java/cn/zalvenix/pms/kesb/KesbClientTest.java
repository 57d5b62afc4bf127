/*
 * Tests KesbClient against a MockWebServer. Each test queues one canned answer per call, makes the
 * call, then reads the recorded request to check the JSON envelope the client posted. The answers
 * are KesbAnswer objects serialized with Jackson. Responses and recorded requests are both taken
 * in queue order, so each posted() check matches the call made just before it.
 */
package cn.zalvenix.pms.kesb;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

import static org.junit.Assert.*;

public class KesbClientTest {
    /**
     * As a JUnit rule, the server starts before each test and shuts down after it, so queued
     * responses never carry over between tests.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();

    private final ObjectMapper json = new ObjectMapper();

    private KesbClient client;

    /**
     * Target for typed calls; public fields let Jackson bind plate and fee directly, and a fee
     * that is never set is posted as 0.
     */
    public static class Fee {
        public String plate;
        public int fee;
    }

    @Before
    public void setUp() {
        client = new KesbClient(server.url("/kesb").toString());
    }

    /**
     * Keys and values alternate and insertion order is kept, so tests can check column order; an
     * odd argument count throws ArrayIndexOutOfBoundsException on i + 1.
     */
    private static Map<String, Object> row(Object... keysAndValues) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private void answer(KesbAnswer answer) throws IOException {
        server.enqueue(new MockResponse().setBody(json.writeValueAsString(answer)));
    }

    /**
     * With no arguments this queues an answer whose data list is empty, which request turns into
     * null.
     */
    private void answerRows(Map<String, Object>... rows) throws IOException {
        KesbAnswer answer = new KesbAnswer();
        answer.addData(Arrays.asList(rows));
        answer(answer);
    }

    /** The REQUESTS entry that the client posted. */
    private JsonNode posted() throws Exception {
        RecordedRequest req = server.takeRequest();
        assertEquals("POST", req.getMethod());
        assertEquals("/kesb", req.getPath());
        // Only the prefix is checked because a charset parameter may follow the media type.
        assertTrue(req.getHeader("Content-Type").startsWith("application/json"));
        JsonNode requests = json.readTree(req.getBody().readUtf8()).get("REQUESTS");
        assertEquals(1, requests.size());
        return requests.get(0);
    }

    @Test
    public void requestPostsEnvelopeAndReturnsFirstRowAsStrings() throws Exception {
        answerRows(row("plate", "A12345", "fee", 12), row("plate", "B2", "fee", 3));
        Map<String, String> reqMap = Collections.singletonMap("plate", "A12345");

        Map<String, String> first = client.request(KesbConst.API_CALC_FEE, reqMap);

        // The key order and the integer 12 coming back as "12" show that the first row is returned
        // as strings, in the server's column order.
        assertEquals(Arrays.asList("plate", "fee"), Arrays.asList(first.keySet().toArray()));
        assertEquals("A12345", first.get("plate"));
        assertEquals("12", first.get("fee"));
        JsonNode sent = posted();
        assertEquals("87202006", sent.at("/REQ_MSG_HDR/SERVICE_ID").asText());
        // The service id is sent twice: once in the header and once as g_funcid inside the data.
        assertEquals("87202006", sent.at("/REQ_COMM_DATA/g_funcid").asText());
        assertEquals("A12345", sent.at("/REQ_COMM_DATA/plate").asText());

        answerRows();
        assertNull(client.request("87202011", new KesbParam("plate", "A12345")));
        assertEquals("87202011", posted().at("/REQ_MSG_HDR/SERVICE_ID").asText());
    }

    @Test
    public void requestListReturnsEveryRow() throws Exception {
        answerRows(row("plate", "A1"), row("plate", "B2"), row("plate", "C3"));

        List<Map<String, String>> rows = client.requestList("87202011", new KesbParam("lot", 7));

        assertEquals(3, rows.size());
        assertEquals("C3", rows.get(2).get("plate"));
        assertEquals(7, posted().at("/REQ_COMM_DATA/lot").asInt());
    }

    @Test
    public void typedRequestsParseIntoCallersClass() throws Exception {
        answerRows(row("plate", "A1", "fee", 12));
        Fee fee = client.request("87202006", new KesbParam("plate", "A1"), Fee.class);
        assertEquals("A1", fee.plate);
        assertEquals(12, fee.fee);
        assertEquals("87202006", posted().at("/REQ_COMM_DATA/g_funcid").asText());

        answerRows(row("plate", "A1", "fee", 12), row("plate", "B2", "fee", 5));
        Fee query = new Fee();
        query.plate = "B2";
        List<Fee> fees = client.requestList("87202006", query, Fee.class);
        assertEquals(5, fees.get(1).fee);
        JsonNode data = posted().get("REQ_COMM_DATA");
        assertEquals("B2", data.get("plate").asText());
        assertEquals(0, data.get("fee").asInt());
        // Posting a Fee object sends every field, so data holds exactly plate and fee, with no
        // g_funcid, unlike the KesbParam call above.
        assertEquals(2, data.size());
    }

    @Test
    public void unknownFieldFailsUntilIgnored() throws Exception {
        answerRows(row("plate", "A1", "fee", 12, "extra", "x"));
        KesbException e = assertThrows(KesbException.class,
                () -> client.request("87202006", new KesbParam(), Fee.class));
        // The unknown "extra" column makes mapping fail, and this surfaces as a KesbException with
        // code "0" rather than as a Jackson exception.
        assertEquals("0", e.getCode());

        answerRows(row("plate", "A1", "fee", 12, "extra", "x"));
        // configureIgnore returns the client itself, so it can be chained, and from then on
        // unknown columns are dropped.
        Fee fee = client.configureIgnore(true).request("87202006", new KesbParam(), Fee.class);
        assertEquals(12, fee.fee);
    }

    @Test
    public void failuresThrowWithCodeAndText() throws Exception {
        KesbAnswer refused = new KesbAnswer();
        refused.setResult("-1", "no such plate");
        answer(refused);
        KesbException e = assertThrows(KesbException.class, () -> client.request("87202011", new KesbParam()));
        assertEquals("-1", e.getCode());
        assertEquals("no such plate", e.getMessage());

        KesbAnswer silent = new KesbAnswer();
        silent.setResult("9", null);
        answer(silent);
        e = assertThrows(KesbException.class, () -> client.requestList("87202011", new KesbParam()));
        assertEquals("9", e.getCode());
        // A failure answer without text gets the message "Unknown".
        assertEquals("Unknown", e.getMessage());

        server.enqueue(new MockResponse().setResponseCode(500));
        e = assertThrows(KesbException.class, () -> client.request("87202011", new KesbParam()));
        assertEquals("500", e.getCode());

        server.enqueue(new MockResponse().setBody("<html>busy</html>"));
        IOException io = assertThrows(IOException.class, () -> client.request("87202011", new KesbParam()));
        // A 200 answer whose body is not JSON fails as a plain IOException, so a caller that
        // catches only KesbException will miss it.
        assertFalse(io instanceof KesbException);
    }
}
