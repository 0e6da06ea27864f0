package org.brivobex.service;

import org.brivobex.entity.ApiResult;

/**
 * The methods form a grid: an RSA family and a Saf family, each in plain, Lite, Hash and HashLite
 * forms. The forms differ in whether a hash of the request parameter goes along with the plaintext
 * input, whether that hash is taken over plaintext or ciphertext, and whether the payload is
 * encrypted at all. Every form comes in two overloads, one taking lineJobId and one without it, so
 * a new form needs both.
 */
public interface HideTraceApiService {

    /**
     * 明文输入+RSA加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvoke(String apiUrl, String requestParam, String lineJobId);

    /**
     * 明文输入+RSA加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvoke(String apiUrl, String requestParam);

    /**
     * RSA轻量版 明文输入+请求参数的明文hash+RSA加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeLite(String apiUrl, String requestParam, String lineJobId);

    /**
     * RSA轻量版 明文输入+请求参数的明文hash+RSA加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeLite(String apiUrl, String requestParam);

    /**
     * RSA 明文输入+请求参数的密文hash+RSA加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeHash(String apiUrl, String requestParam, String lineJobId);

    /**
     * RSA 明文输入+请求参数的密文hash+RSA加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeHash(String apiUrl, String requestParam);

    /**
     * RSA轻量版 明文输入+请求参数的明文hash，不加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeHashLite(String apiUrl, String requestParam, String lineJobId);

    /**
     * RSA轻量版 明文输入+请求参数的明文hash，不加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeHashLite(String apiUrl, String requestParam);

    /**
     * SAF 明文输入+SAF加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeSaf(String apiUrl, String requestParam, String lineJobId);

    /**
     * SAF 明文输入+SAF加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeSaf(String apiUrl, String requestParam);

    /**
     * SAF轻量版 明文输入+请求参数的明文hash+SAF加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeSafLite(String apiUrl, String requestParam, String lineJobId);

    /**
     * SAF轻量版 明文输入+请求参数的明文hash+SAF加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeSafLite(String apiUrl, String requestParam);

    /**
     * SAF 明文输入+请求参数的密文hash+SAF加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeSafHash(String apiUrl, String requestParam, String lineJobId);

    /**
     * SAF 明文输入+请求参数的密文hash+SAF加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeSafHash(String apiUrl, String requestParam);

    /**
     * SAF轻量版 明文输入+请求参数的明文hash，不加密
     *
     * @param apiUrl
     * @param requestParam
     * @param lineJobId
     * @return
     */
    ApiResult hideTraceInvokeSafHashLite(String apiUrl, String requestParam, String lineJobId);

    /**
     * SAF轻量版 明文输入+请求参数的明文hash，不加密
     *
     * @param apiUrl
     * @param requestParam
     * @return
     */
    ApiResult hideTraceInvokeSafHashLite(String apiUrl, String requestParam);
}
