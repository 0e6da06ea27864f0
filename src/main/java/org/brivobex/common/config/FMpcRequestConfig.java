package org.brivobex.common.config;

/**
 * Settings read by DataFlowSenderServiceImpl when it is created; set them before creating it.
 */
public class FMpcRequestConfig {

    public static String dataFlowUrl;

    public static Boolean dataFlowEnable = true;

    public static int dataFlowThreadNum = 2;
}
