package com.bralalor.diag.constant;

/**
 * Diag 接口相关的配置数据
 */
public class DiagApiUrl {
    /**
     * 诊断接口地址域名
     */
    public static final String URL_DIAG_API = "diag-api.example";

}
