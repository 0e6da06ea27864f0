/*
 * Declares a single call mapping a MultiHideTraceParam to a MultiApiResult.
 */
package org.brivobex.service;

import org.brivobex.entity.MultiApiResult;
import org.brivobex.entity.MultiHideTraceParam;

public interface IMpcTraceMultiApiService {

    MultiApiResult multiHideTraceMpcInvokeHashLite(MultiHideTraceParam param);

}
