/*
 * Declares a single operation that uploads a HideTraceRecordInfo to a chain.
 */
package org.brivobex.service;

import org.brivobex.entity.HideTraceRecordInfo;

public interface IHideTraceRecordService {
    /**
     * 上链
     */
    void uploadRecord(HideTraceRecordInfo hideTraceRecordInfo);
}
