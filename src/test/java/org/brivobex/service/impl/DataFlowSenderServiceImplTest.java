/*
 * Runs the data-flow sender against a local mock HTTP receiver. For each session id,
 * initHtDataFlow, addStep, initHtIndex and htFinish build up one record, and sendDataFlow posts it
 * once as JSON to the configured URL. The tests check fields taken from the API URL, how step
 * names are mapped and how paired segment and sign steps are merged. They also check connection
 * reuse, and that empty ids, unknown step names or the global disable flag produce no request.
 */
package org.brivobex.service.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.brivobex.common.config.FMpcRequestConfig;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DataFlowSenderServiceImplTest {
    private MockWebServer receiver;
    private DataFlowSenderServiceImpl service;

    @BeforeEach
    void start() throws Exception {
        receiver = new MockWebServer();
        // Five queued replies cover the most requests any single test sends.
        for (int i = 0; i < 5; i++) {
            receiver.enqueue(new MockResponse().setBody("ok"));
        }
        receiver.start();
        service = new DataFlowSenderServiceImpl(receiver.url("/dataflow").toString());
    }

    @AfterEach
    void stop() throws Exception {
        receiver.shutdown();
    }

    private JSONObject received() throws InterruptedException {
        // A null result means nothing arrived within five seconds, and the assertion below then
        // fails.
        RecordedRequest request = receiver.takeRequest(5, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("/dataflow", request.getPath());
        return JSONObject.parseObject(request.getBody().readUtf8());
    }

    private void assertNothingSent() throws InterruptedException {
        // Waiting 700 ms and seeing nothing counts as no send, so a request arriving later would
        // go unnoticed.
        assertNull(receiver.takeRequest(700, TimeUnit.MILLISECONDS));
    }

    private static List<String> stepNames(JSONObject record) {
        return record.getJSONArray("steps").stream().map(s -> ((JSONObject) s).getString("stepName")).collect(Collectors.toList());
    }

    @Test
    void sendsOneMergedRecord() throws Exception {
        String sid = "session-1";
        // aid comes from the query parameter, and apiUrl is the path without its query string.
        service.initHtDataFlow(sid, "/api/query?aid=42", new Date(1000), "saf", "seg-1");
        service.addStep("querySegment", sid, "segReq", new Date(1100), "segRes", new Date(1200));
        service.addStep("sign", sid, "signReq", new Date(1300), "signRes", new Date(1400));
        service.addStep("hit", sid, "2", new Date(1500), null, null);
        service.addStep("queryRandomList", sid, "rlReq", new Date(1600), "rlRes", new Date(1700));
        service.addStep("queryKMList", sid, "kmReq", new Date(1800), "kmRes", new Date(1900));
        service.initHtIndex(sid, 2);
        service.htFinish(sid, new Date(2000), true);
        service.sendDataFlow(sid);

        JSONObject record = received();
        assertEquals(sid, record.getString("sessionId"));
        assertEquals("42", record.getString("aid"));
        assertEquals("/api/query", record.getString("apiUrl"));
        assertEquals("saf", record.getString("encryptType"));
        assertEquals("seg-1", record.getString("segment"));
        assertEquals(2, record.getIntValue("hitIndex"));
        assertTrue(record.getBoolean("isSuccess"));
        assertEquals(1000, record.getLongValue("startTime"));
        assertEquals(2000, record.getLongValue("endTime"));
        // The querySegment and sign steps are merged into one request entry and one response
        // entry. The segment request time (1100) stamps the merged request and the sign response
        // time (1400) stamps the merged response.
        assertEquals(List.of("begin", "random_sid_begin", "query_segment_sign_req", "sign_begin", "query_segment_sign_res",
                "hit_success", "ot_begin", "query_random_list_req", "query_random_list_res", "query_km_list_req", "ot_result",
                "query_km_list_res"), stepNames(record));
        JSONArray steps = record.getJSONArray("steps");
        // Content is the step name, a full-width comma, then req[…] or res[…] wrapping the merged
        // values as JSON.
        assertEquals("query_segment_sign_req，req[{\"segReq\":\"segReq\",\"signReq\":\"signReq\"}]", steps.getJSONObject(2).getString("content"));
        assertEquals(1100, steps.getJSONObject(2).getLongValue("time"));
        assertEquals("query_segment_sign_res，res[{\"segRes\":\"segRes\",\"signRes\":\"signRes\"}]", steps.getJSONObject(4).getString("content"));
        assertEquals(1400, steps.getJSONObject(4).getLongValue("time"));
        assertEquals("------匹配命中第[2]条------", steps.getJSONObject(5).getString("content"));
        assertEquals("query_km_list_res，res[kmRes]", steps.getJSONObject(11).getString("content"));

        // A second send for the same session posts nothing, so each record is sent only once.
        service.sendDataFlow(sid);
        assertNothingSent();
    }

    @Test
    void reusesTheConnectionOnceAReplyIsRead() throws Exception {
        for (String sid : List.of("first", "second")) {
            service.addStep("miss", sid, null, new Date(), null, null);
            service.sendDataFlow(sid);
            RecordedRequest request = receiver.takeRequest(5, TimeUnit.SECONDS);
            // A sequence number of 1 for the second session means its request went over the same
            // connection as the first.
            assertEquals(sid.equals("first") ? 0 : 1, request.getSequenceNumber());
            Thread.sleep(500);
        }
    }

    @Test
    void mergesWhatIsPresent() throws Exception {
        // An appId parameter fills aid just as aid does.
        service.initHtDataFlow("sign-only", "/api/query?appId=7", new Date(1000), "rsa", "seg-2");
        service.addStep("signSaf", "sign-only", "signReq", new Date(1300), "signRes", new Date(1400));
        service.sendDataFlow("sign-only");
        JSONObject record = received();
        assertEquals("7", record.getString("aid"));
        // With only the sign step present, the merged request still appears, with an empty segReq
        // and the sign request time of 1300.
        assertEquals(List.of("sign_begin", "query_segment_sign_res", "query_segment_sign_req"), stepNames(record));
        JSONObject request = record.getJSONArray("steps").getJSONObject(2);
        assertEquals("query_segment_sign_req，req[{\"segReq\":\"\",\"signReq\":\"signReq\"}]", request.getString("content"));
        assertEquals(1300, request.getLongValue("time"));

        service.addStep("querySegment", "segment-only", "segReq", new Date(1100), "segRes", new Date(1200));
        service.addStep("miss", "segment-only", null, new Date(1250), null, null);
        service.sendDataFlow("segment-only");
        record = received();
        // With only the segment step present, the merged response takes the segment response time
        // of 1200.
        assertEquals(List.of("begin", "random_sid_begin", "query_segment_sign_req", "hit_fail", "query_segment_sign_res"), stepNames(record));
        assertEquals(1200, record.getJSONArray("steps").getJSONObject(4).getLongValue("time"));

        service.addStep("miss", "no-pair", null, new Date(1250), null, null);
        service.sendDataFlow("no-pair");
        // A session without initHtDataFlow still sends its single hit_fail step.
        assertEquals(List.of("hit_fail"), stepNames(received()));
    }

    @Test
    void recordsAndSendsNothingWhereItShouldNot() throws Exception {
        // An empty session id and an unrecognised step name both record nothing.
        service.addStep("querySegment", "", "segReq", new Date(), "segRes", new Date());
        service.sendDataFlow("");
        service.addStep("unknownPath", "unknown", "req", new Date(), "res", new Date());
        service.sendDataFlow("unknown");
        assertNothingSent();

        // The static flag is shared by all tests, so it is saved and restored in finally even when
        // an assertion fails.
        Boolean enabled = FMpcRequestConfig.dataFlowEnable;
        FMpcRequestConfig.dataFlowEnable = false;
        try {
            DataFlowSenderServiceImpl disabled = new DataFlowSenderServiceImpl(receiver.url("/dataflow").toString());
            disabled.initHtDataFlow("off", "/api/query?aid=1", new Date(), "saf", "seg");
            disabled.addStep("miss", "off", null, new Date(), null, null);
            disabled.sendDataFlow("off");
            assertNothingSent();
        } finally {
            FMpcRequestConfig.dataFlowEnable = enabled;
        }
    }
}
