/*
 * Builds the ad server endpoint URLs once, when the class loads. The static block must stay above
 * the URL constants because static initializers run in textual order; if it came after them,
 * baseUrl would still be null and every URL would begin with "null".
 */
package com.db.android.api.url;

public final class ServerUrls {
    // ad接口host
    private static String host;
    // http前缀
    private static String httpPrefix;
    // https前缀
    private static String httpsPrefix;
    // base url
    private static String baseUrl;
    // 路径分隔符
    private static final String pathSeparator = "/";

    static {
        // host地址
        host = getHost();
        // 协议
        httpPrefix = "http://";
        httpsPrefix = "https://";
        // A db.api.baseUrl system property replaces the https default and is joined to each path
        // as is, so it needs its own trailing slash.
        baseUrl = System.getProperty("db.api.baseUrl", httpsPrefix + host + pathSeparator);
    }

    // 设备注册
    public static final String deviceRegisterUrl = baseUrl + "dbGold/deviceRegister.do";
    // 拉取数据
    public static final String materialsUrl = baseUrl + "dbGold/getMaterials.do";
    // 数据回传
    public static final String transmitResultUrl = baseUrl + "dbGold/transmitResult.do";
    // 情况switch状态
    public static final String appSwitchUrl = baseUrl + "dbGold/getAppSwitch.do";
    // 活动
    public static final String postActivityInfoUrl = baseUrl + "dbGold/postActivityInfo.do";

    private static final String getHost() {
        return "e.adserver.example";
    }
}
