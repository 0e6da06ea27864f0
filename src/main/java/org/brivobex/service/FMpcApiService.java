/*
 * Declares one generic call that takes an FMpcRequestParam and returns an ApiCommunicateResult.
 */
package org.brivobex.service;

import org.brivobex.entity.ApiCommunicateResult;
import org.brivobex.entity.FMpcRequestParam;

public interface FMpcApiService {

    /**
     * 通用方法
     *
     * @param fMpcRequestParam
     * @return
     */
    ApiCommunicateResult fMpcGenericInvoke(FMpcRequestParam fMpcRequestParam);
}
