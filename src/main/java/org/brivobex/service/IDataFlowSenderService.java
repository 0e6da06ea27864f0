/*
 * Records the steps of one hidden-query session under a sessionId and sends the collected record
 * later. Implementations build state across initHtDataFlow, addStep, initHtIndex and htFinish, and
 * sendDataFlow then delivers it.
 */
package org.brivobex.service;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutionException;

public interface IDataFlowSenderService {

    void sendDataFlow(String sessionId) throws IOException;

    void initHtDataFlow(String sessionId, String apiUrl, Date startTime, String encryptType, String segment) throws ExecutionException;

    void addStep(String path, String sessionId, String requestStr, Date requestTime, String responseStr, Date responseTime) throws ExecutionException, CloneNotSupportedException;

    void initHtIndex(String sessionId, int match) throws ExecutionException;

    void htFinish(String sessionId, Date date, Boolean success) throws ExecutionException;
}
