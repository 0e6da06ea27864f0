/*
 * Declares hash-lite hidden-query calls in pairs, with and without a ChainCallBackService. One
 * pair serves a single API given by HideTraceApiInfo, a sign URL, request text, job id and useSaf
 * flag. The other pair is driven by a MultiHideTraceParam.
 */
package org.brivobex.service;

import org.brivobex.entity.ApiMultiCostResult;
import org.brivobex.entity.HideTraceApiInfo;
import org.brivobex.entity.MultiApiResult;
import org.brivobex.entity.MultiHideTraceParam;

public interface IHideTraceMultiApiService {

    ApiMultiCostResult hideTraceInvokeHashLite(HideTraceApiInfo hideTraceApiInfo, String signUrl, String requestParam, String jobId, Boolean useSaf, ChainCallBackService chainCallBackService);

    ApiMultiCostResult hideTraceInvokeHashLite(HideTraceApiInfo hideTraceApiInfo, String signUrl, String requestParam, String jobId, Boolean useSaf);

    MultiApiResult multiHideTraceInvokeHashLite(MultiHideTraceParam param, ChainCallBackService chainCallBackService);

    MultiApiResult multiHideTraceInvokeHashLite(MultiHideTraceParam param);

}
