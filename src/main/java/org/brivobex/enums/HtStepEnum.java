/*
 * Lists the steps of a hidden-query trace, each with a stepName key and a display template.
 * DataFlowSenderServiceImpl builds its template map from these constants, looks steps up by
 * stepName, and fills any "%s" with request, response or hit text, so the stepName values must
 * stay unique.
 */
package org.brivobex.enums;

public enum HtStepEnum {
    BEGIN("begin", "------开始匿踪查询------"),
    RANDOM_SID_BEGIN("random_sid_begin", "------随机盲化+分片------"),
    QUERY_SEGMENT_REQ("query_segment_req", "%s"),
    QUERY_SEGMENT_RES("query_segment_res", "%s"),
    SIGN_BEGIN("sign_begin", "------盲化ID+子集随机签名------"),
    SID_SIGN_REQ("sid_sign_req", "%s"),
    SID_SIGN_RES("sid_sign_res", "%s"),
    HIT_SUCCESS("hit_success", "------匹配命中第[%s]条------"),
    HIT_FAIL("hit_fail", "------未命中------"),
    OT_BEGIN("ot_begin", "------OT请求------"),
    QUERY_RANDOM_LIST_REQ("query_random_list_req", "query_random_list_req，req[%s]"),
    QUERY_RANDOM_LIST_RES("query_random_list_res", "query_random_list_res，res[%s]"),
    QUERY_KM_LIST_REQ("query_km_list_req", "query_km_list_req，res[%s]"),
    OT_RESULT("ot_result", "------OT返回值------"),
    QUERY_KM_LIST_RES("query_km_list_res", "query_km_list_res，res[%s]"),
    /**
     * Combined step that takes the place of query_segment_req and sid_sign_req just before a
     * record is sent; its response twin below does the same for the two response steps.
     */
    QUERY_SEG_SIGN_REQ("query_segment_sign_req", "query_segment_sign_req，req[%s]"),
    QUERY_SEG_SIGN_RES("query_segment_sign_res", "query_segment_sign_res，res[%s]");

    private String stepName;
    private String content;

    HtStepEnum(String stepName, String content){
        this.stepName = stepName;
        this.content = content;
    }

    public String getStepName() {
        return stepName;
    }

    public String getContent() {
        return content;
    }
}
