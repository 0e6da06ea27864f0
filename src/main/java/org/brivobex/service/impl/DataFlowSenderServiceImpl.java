/*
 * Collects a per-session trace of one hidden query and posts it as JSON to a configured endpoint.
 * Callers feed a session through initHtDataFlow, addStep, initHtIndex and htFinish. These fetch or
 * create the session's record in a short-lived cache, change it and write it back. sendDataFlow
 * then takes the record out of the cache on a pool thread, folds the segment and sign
 * request/response steps into combined steps, and sends it with OkHttp. Steps are cloned from
 * templates built once from HtStepEnum, so the enum's step names are the keys for every lookup.
 */
package org.brivobex.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Splitter;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.sun.javafx.binding.StringFormatter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import okhttp3.ConnectionPool;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.brivobex.common.config.FMpcRequestConfig;
import org.brivobex.common.exception.FMpcException;
import org.brivobex.entity.HtClientInvokeInfo;
import org.brivobex.enums.HtStepEnum;
import org.brivobex.service.IDataFlowSenderService;

public class DataFlowSenderServiceImpl implements IDataFlowSenderService {

    private static final Logger log = LoggerFactory.getLogger(DataFlowSenderServiceImpl.class);

    /**
     * Session record keyed by sessionId; an entry is dropped 60 seconds after its last write or
     * when more than 1000 are held, and sendDataFlow then finds nothing to send.
     */
    private Cache<String, HtClientInvokeInfo> htCache;

    private OkHttpClient client;

    /**
     * POST target for sendDataFlow, taken from FMpcRequestConfig or from the one-argument
     * constructor, which overwrites it after the defaults are set.
     */
    private String dataFlowHttpConsumeUrl;

    /**
     * When false, sendDataFlow submits nothing, but the other methods still build cache entries,
     * which then just expire.
     */
    private Boolean dataFlowEnable;

    /**
     * Step name to template step, one entry per HtStepEnum constant; it is not changed after
     * construction.
     */
    private Map<String, HtClientInvokeInfo.HtStep> htStepImmutableMap;

    private ExecutorService sendDataThreadPool;

    /**
     * FMpcRequestConfig's static values are copied at this point, so later changes to them do not
     * reach this instance.
     */
    public DataFlowSenderServiceImpl() {
        initOkHttpClient();
        initLruCache();
        initHtStepImmutableMap();
        initSendDataThreadPool();
        this.dataFlowHttpConsumeUrl = FMpcRequestConfig.dataFlowUrl;
        this.dataFlowEnable = FMpcRequestConfig.dataFlowEnable;
    }

    private void initSendDataThreadPool() {
        ThreadFactory guavaThreadFactory = new ThreadFactoryBuilder()
                .setNameFormat("dataFlowSend-pool-%d").build();

        // The core size is dataFlowThreadNum and the maximum is twice that. The SynchronousQueue
        // holds no tasks, so when every thread is busy the default abort policy makes submit throw
        // RejectedExecutionException into sendDataFlow's caller. A dataFlowThreadNum of 0 gives a
        // maximum of 0, and the constructor then throws IllegalArgumentException.
        sendDataThreadPool = new ThreadPoolExecutor(FMpcRequestConfig.dataFlowThreadNum, FMpcRequestConfig.dataFlowThreadNum * 2,
                60L, TimeUnit.SECONDS,
                new SynchronousQueue<>(),
                guavaThreadFactory);
    }

    public DataFlowSenderServiceImpl(String dataFlowHttpConsumeUrl) {
        // this() must run first; it sets the URL from config, and this line then replaces it.
        this();
        this.dataFlowHttpConsumeUrl = dataFlowHttpConsumeUrl;
    }

    private void initHtStepImmutableMap() {
        ImmutableMap.Builder<String, HtClientInvokeInfo.HtStep> builder = new ImmutableMap.Builder<>();
        Stream.of(HtStepEnum.values()).forEach(h -> {
            HtClientInvokeInfo.HtStep hs = new HtClientInvokeInfo.HtStep();
            hs.setStepName(h.getStepName());
            hs.setContent(h.getContent());
            builder.put(hs.getStepName(), hs);
        });
        // ImmutableMap.Builder.build throws IllegalArgumentException on a repeated key, so a
        // duplicate stepName in HtStepEnum would make construction fail.
        htStepImmutableMap = builder.build();
    }

    private void initLruCache() {
        // Expiry counts from the last write, and each helper below puts the record back after
        // changing it, so every recorded step restarts the 60-second window.
        htCache = CacheBuilder.newBuilder()
                .concurrencyLevel(8)
                .expireAfterWrite(60L, TimeUnit.SECONDS)
                .initialCapacity(100)
                .maximumSize(1000)
                .build();
    }

    private void initOkHttpClient() {
        // Cookies are kept per host only, with no path or expiry filtering, and each
        // saveFromResponse replaces that host's whole list.
        final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();
        client = new OkHttpClient.Builder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(20, 20, TimeUnit.MINUTES))
                .readTimeout(5, TimeUnit.SECONDS)
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        cookieStore.put(httpUrl.host(), list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        List<Cookie> cookies = cookieStore.get(httpUrl.host());
                        // An empty list instead of null when nothing is stored for the host.
                        return cookies != null ? cookies : new ArrayList<>();
                    }
                })
                .build();
    }

    @Override
    public void sendDataFlow(String sessionId) {
        // Only the submission depends on the flag; the record is read when the pool thread runs,
        // so steps added before then are included.
        if (dataFlowEnable) {
            sendDataThreadPool.submit(() -> {
                try {
                    // getIfPresent, unlike getHtClientInvokeInfo, creates no entry, so this is
                    // null for a session that was never started, has expired or been evicted, or
                    // was already sent.
                    HtClientInvokeInfo htClientInvokeInfo = htCache.getIfPresent(sessionId);
                    // 消费后移除缓存
                    htCache.invalidate(sessionId);
                    // The record is already out of the cache here, so a repeat sendDataFlow for
                    // the same id posts nothing and a later addStep starts a new record.
                    if (htClientInvokeInfo != null) {
                        // 处理缓存拼接步骤
                        handleHtClientInvokeInfo(htClientInvokeInfo);
                        // 发送给服务端
                        String content = JSONObject.toJSONString(htClientInvokeInfo);
                        MediaType mediaType = MediaType.parse("application/json");
                        RequestBody body = RequestBody.create(mediaType, content);
                        Request request = new Request
                                .Builder().url(dataFlowHttpConsumeUrl).post(body).addHeader("Content-Type", "application/json")
                                .build();
                        // Blocking call on the pool thread, bounded by the 5-second connect and
                        // read timeouts set in initOkHttpClient.
                        Response response = client.newCall(request).execute();
                        // A non-2xx status is only logged; the record is not put back, so it is
                        // not sent again.
                        if (!response.isSuccessful()) {
                            log.error("数据接受错误");
                        } else {
                            log.debug("数据发送成功,sessionId[{}]", htClientInvokeInfo.getSessionId());
                        }
                        response.close();
                    }
                } catch (Exception e) {
                    // Any failure, such as a timeout or an unreachable URL, ends here and never
                    // reaches the caller of sendDataFlow.
                    log.error("数据发送错误，sessionId，错误消息[{}]", e.getMessage(), e);
                }

            });
        }
    }


    /**
     * Edits the step list in place. Trace for a querySegment then sign session: [begin,
     * random_sid_begin, query_segment_req, query_segment_res, sign_begin, sid_sign_req,
     * sid_sign_res] becomes [begin, random_sid_begin, query_segment_sign_req, sign_begin,
     * query_segment_sign_res].
     */
    private void handleHtClientInvokeInfo(HtClientInvokeInfo htClientInvokeInfo) throws CloneNotSupportedException {
        List<HtClientInvokeInfo.HtStep> htStepList = htClientInvokeInfo.getSteps();
        HtClientInvokeInfo.HtStep querySegReq = getHtStepByStepName(htStepList, HtStepEnum.QUERY_SEGMENT_REQ.getStepName());
        HtClientInvokeInfo.HtStep querySignReq = getHtStepByStepName(htStepList, HtStepEnum.SID_SIGN_REQ.getStepName());
        // Either step alone is enough; the missing side becomes an empty string in the JSON.
        if (querySegReq != null || querySignReq != null) {
            HtClientInvokeInfo.HtStep querySegSignReq = getStepTemplate(HtStepEnum.QUERY_SEG_SIGN_REQ.getStepName());
            JSONObject tmp = new JSONObject();
            tmp.put("segReq", querySegReq == null ? "" : querySegReq.getContent());
            tmp.put("signReq", querySignReq == null ? "" : querySignReq.getContent());
            // The template's single %s receives a JSON object with segReq and signReq, each
            // holding the already formatted content of the original step.
            querySegSignReq.setContent(StringFormatter.format(querySegSignReq.getContent(), tmp.toJSONString()).getValue());
            // The time is the segment request's when present, else the sign request's; the
            // enclosing check makes sure one of them exists.
            querySegSignReq.setTime(querySegReq == null ? querySignReq.getTime() : querySegReq.getTime());
            htStepList.remove(querySegReq);
            htStepList.remove(querySignReq);
            // findIndex gives the slot just after random_sid_begin, or the list size when that
            // step is absent, in which case the merged step goes at the end.
            int index = findIndex(htStepList, HtStepEnum.RANDOM_SID_BEGIN.getStepName());
            htStepList.add(index, querySegSignReq);
        }

        HtClientInvokeInfo.HtStep querySegRes = getHtStepByStepName(htStepList, HtStepEnum.QUERY_SEGMENT_RES.getStepName());
        HtClientInvokeInfo.HtStep querySignRes = getHtStepByStepName(htStepList, HtStepEnum.SID_SIGN_RES.getStepName());
        if (querySegRes != null || querySignRes != null) {
            HtClientInvokeInfo.HtStep querySegSignRes = getStepTemplate(HtStepEnum.QUERY_SEG_SIGN_RES.getStepName());
            JSONObject tmp = new JSONObject();
            tmp.put("segRes", querySegRes == null ? "" : querySegRes.getContent());
            tmp.put("signRes", querySignRes == null ? "" : querySignRes.getContent());
            querySegSignRes.setContent(StringFormatter.format(querySegSignRes.getContent(), tmp.toJSONString()).getValue());
            // Unlike the request merge, the sign response's time wins here.
            querySegSignRes.setTime(querySignRes == null ? querySegRes.getTime() : querySignRes.getTime());
            htStepList.remove(querySegRes);
            htStepList.remove(querySignRes);
            // The index is computed after the removals above, so the step lands right after
            // sign_begin, or at the end if sign_begin is missing.
            int index = findIndex(htStepList, HtStepEnum.SIGN_BEGIN.getStepName());
            htStepList.add(index, querySegSignRes);
        }

    }

    /**
     * Returns one past the first step named stepName, or the list size when none matches; with
     * random_sid_begin at index 1 the result is 2, and for an empty list it is 0.
     */
    private int findIndex(List<HtClientInvokeInfo.HtStep> htStepList, String stepName) {
        int res = 0;
        for (HtClientInvokeInfo.HtStep htStep : htStepList) {
            res++;
            if (Objects.equals(stepName, htStep.getStepName())) {
                break;
            }
        }
        return res;
    }


    private HtClientInvokeInfo.HtStep getHtStepByStepName(List<HtClientInvokeInfo.HtStep> htStepList, String stepName) {
        // Returns any one step with that name, or null; if a name occurs more than once, only the
        // returned step is merged and removed and the others stay in the list.
        return htStepList.stream().filter(h -> h.getStepName().equals(stepName)).findAny().orElse(null);
    }

    @Override
    public void initHtDataFlow(String sessionId, String apiUrl, Date startTime, String encryptType, String segment) throws ExecutionException {
        HtClientInvokeInfo htClientInvokeInfo = getHtClientInvokeInfo(sessionId);
        // Splits on "?aid=" if the URL contains "?aid", else on "?appId="; "/api/q?appId=7&x=1"
        // gives apiUrl "/api/q" and aid "7&x=1", since everything after the separator is kept.
        // With neither separator the list has one element and get(1) throws
        // IndexOutOfBoundsException.
        List<String> urlInfo = apiUrl.contains("?aid") ? Splitter.on("?aid=").splitToList(apiUrl) : Splitter.on("?appId=").splitToList(apiUrl);
        htClientInvokeInfo.setAid(urlInfo.get(1));
        htClientInvokeInfo.setApiUrl(urlInfo.get(0));
        htClientInvokeInfo.setEncryptType(encryptType);
        htClientInvokeInfo.setStartTime(startTime);
        htClientInvokeInfo.setSegment(segment);
        putHtClientInvokeInfo(sessionId, htClientInvokeInfo);
    }

    @Override
    public void addStep(String path, String sessionId, String requestStr, Date requestTime, String responseStr, Date responseTime) throws ExecutionException, CloneNotSupportedException {
        // A null or empty sessionId records nothing.
        if (StringUtils.isEmpty(sessionId)) {
            return;
        }
        // Each case appends its steps in a fixed order, and handleHtClientInvokeInfo later relies
        // on querySegment having added random_sid_begin and on sign having added sign_begin. A
        // null path throws NullPointerException, as any switch on a null String does.
        switch (path) {
            case "querySegment":
                HtClientInvokeInfo.HtStep begin = getStepTemplate(HtStepEnum.BEGIN.getStepName());
                begin.setTime(requestTime);
                addIntoStepList(begin, sessionId);

                HtClientInvokeInfo.HtStep randomSidBegin = getStepTemplate(HtStepEnum.RANDOM_SID_BEGIN.getStepName());
                randomSidBegin.setTime(requestTime);
                addIntoStepList(randomSidBegin, sessionId);

                HtClientInvokeInfo.HtStep querySegmentReq = getStepTemplate(HtStepEnum.QUERY_SEGMENT_REQ.getStepName());
                querySegmentReq.setTime(requestTime);
                // With the bare "%s" template the content becomes requestStr itself; the response
                // step below does the same with responseStr.
                querySegmentReq.setContent(StringFormatter.format(querySegmentReq.getContent(), requestStr).getValue());
                addIntoStepList(querySegmentReq, sessionId);

                HtClientInvokeInfo.HtStep querySegmentRes = getStepTemplate(HtStepEnum.QUERY_SEGMENT_RES.getStepName());
                querySegmentRes.setTime(responseTime);
                querySegmentRes.setContent(StringFormatter.format(querySegmentRes.getContent(), responseStr).getValue());
                addIntoStepList(querySegmentRes, sessionId);
                break;
            case "sign":
            case "signSaf":
                HtClientInvokeInfo.HtStep signBegin = getStepTemplate(HtStepEnum.SIGN_BEGIN.getStepName());
                signBegin.setTime(requestTime);
                addIntoStepList(signBegin, sessionId);

                HtClientInvokeInfo.HtStep sidSignReq = getStepTemplate(HtStepEnum.SID_SIGN_REQ.getStepName());
                sidSignReq.setTime(requestTime);
                sidSignReq.setContent(StringFormatter.format(sidSignReq.getContent(), requestStr).getValue());
                addIntoStepList(sidSignReq, sessionId);

                HtClientInvokeInfo.HtStep sidSignRes = getStepTemplate(HtStepEnum.SID_SIGN_RES.getStepName());
                sidSignRes.setTime(responseTime);
                sidSignRes.setContent(StringFormatter.format(sidSignRes.getContent(), responseStr).getValue());
                addIntoStepList(sidSignRes, sessionId);

                break;
            case "hit":
                HtClientInvokeInfo.HtStep hitSuccess = getStepTemplate(HtStepEnum.HIT_SUCCESS.getStepName());
                // requestStr carries the hit position that fills the template's brackets.
                hitSuccess.setContent(StringFormatter.format(hitSuccess.getContent(), requestStr).getValue());
                hitSuccess.setTime(requestTime);
                addIntoStepList(hitSuccess, sessionId);
                break;
            case "miss":
                HtClientInvokeInfo.HtStep hitFail = getStepTemplate(HtStepEnum.HIT_FAIL.getStepName());
                // Only the time is set; the template's fixed text is kept.
                hitFail.setTime(requestTime);
                addIntoStepList(hitFail, sessionId);
                break;
            case "queryRandomList":
            case "queryRandomListSaf":
                HtClientInvokeInfo.HtStep otBegin = getStepTemplate(HtStepEnum.OT_BEGIN.getStepName());
                otBegin.setTime(requestTime);
                addIntoStepList(otBegin, sessionId);

                HtClientInvokeInfo.HtStep queryRandomListReq = getStepTemplate(HtStepEnum.QUERY_RANDOM_LIST_REQ.getStepName());
                queryRandomListReq.setContent(StringFormatter.format(queryRandomListReq.getContent(), requestStr).getValue());
                queryRandomListReq.setTime(requestTime);
                addIntoStepList(queryRandomListReq, sessionId);

                HtClientInvokeInfo.HtStep queryRandomListRes = getStepTemplate(HtStepEnum.QUERY_RANDOM_LIST_RES.getStepName());
                queryRandomListRes.setContent(StringFormatter.format(queryRandomListRes.getContent(), responseStr).getValue());
                queryRandomListRes.setTime(responseTime);
                addIntoStepList(queryRandomListRes, sessionId);
                break;
            case "queryKMList":
            case "queryKMListSaf":
                HtClientInvokeInfo.HtStep queryKmListReq = getStepTemplate(HtStepEnum.QUERY_KM_LIST_REQ.getStepName());
                queryKmListReq.setContent(StringFormatter.format(queryKmListReq.getContent(), requestStr).getValue());
                queryKmListReq.setTime(requestTime);
                addIntoStepList(queryKmListReq, sessionId);

                // ot_result sits between the KM request and response and takes the response time.
                HtClientInvokeInfo.HtStep otResult = getStepTemplate(HtStepEnum.OT_RESULT.getStepName());
                otResult.setTime(responseTime);
                addIntoStepList(otResult, sessionId);

                HtClientInvokeInfo.HtStep queryKmListRes = getStepTemplate(HtStepEnum.QUERY_KM_LIST_RES.getStepName());
                queryKmListRes.setContent(StringFormatter.format(queryKmListRes.getContent(), responseStr).getValue());
                queryKmListRes.setTime(responseTime);
                addIntoStepList(queryKmListRes, sessionId);
                break;
            // These paths add no steps; listing them keeps them out of the default branch's log.
            case "querySegmentSignRandomRsaLite":
            case "querySegmentSignRandomSafLite":
                break;
            default:
                // Unknown paths add nothing and are only logged at info level.
                log.info("-----未找到相应的日志记录------");
                break;
        }
    }

    @Override
    public void initHtIndex(String sessionId, int match) throws ExecutionException {
        HtClientInvokeInfo htClientInvokeInfo = getHtClientInvokeInfo(sessionId);
        htClientInvokeInfo.setHitIndex(match);
        putHtClientInvokeInfo(sessionId, htClientInvokeInfo);
    }

    @Override
    public void htFinish(String sessionId, Date date, Boolean success) throws ExecutionException {
        HtClientInvokeInfo htClientInvokeInfo = getHtClientInvokeInfo(sessionId);
        htClientInvokeInfo.setEndTime(date);
        htClientInvokeInfo.setIsSuccess(success);
        putHtClientInvokeInfo(sessionId, htClientInvokeInfo);
    }

    /**
     * Fetch or create, append, then put back; the put restarts the record's 60-second expiry.
     */
    private void addIntoStepList(HtClientInvokeInfo.HtStep step, String sessionId) throws ExecutionException {
        HtClientInvokeInfo htClientInvokeInfo = getHtClientInvokeInfo(sessionId);
        htClientInvokeInfo.getSteps().add(step);
        putHtClientInvokeInfo(sessionId, htClientInvokeInfo);
    }

    private void putHtClientInvokeInfo(String sessionId, HtClientInvokeInfo htClientInvokeInfo) {
        log.debug("放入缓存key[{}],obj[{}]", sessionId, htClientInvokeInfo);
        htCache.put(sessionId, htClientInvokeInfo);
    }

    private HtClientInvokeInfo getHtClientInvokeInfo(String sessionId) throws ExecutionException {
        // Cache.get with a loader returns the existing record or inserts a new
        // HtClientInvokeInfo(sessionId); a failing loader surfaces as ExecutionException, which
        // the public methods therefore declare.
        HtClientInvokeInfo res = htCache.get(sessionId, () -> new HtClientInvokeInfo(sessionId));
        log.debug("获取缓存key[{}],obj[{}]", sessionId, res);
        return res;
    }

    /**
     * An unknown step name throws FMpcException. The map's templates are shared by all sessions,
     * so callers get temp.clone() to set content and time on.
     */
    private HtClientInvokeInfo.HtStep getStepTemplate(String stepName) throws CloneNotSupportedException {
        HtClientInvokeInfo.HtStep temp = htStepImmutableMap.get(stepName);
        if (temp == null) {
            throw new FMpcException("步骤获取异常[" + stepName + "],获取null");
        }
        return temp.clone();
    }
}
