package com.alipay.mobile.artvc.utilities;

/**
 * <p>
 * Domain URL配置的工具类
 *
 */
public class URLUtility {

  /**
   * ENV_TYPE
   */
  public enum ENV_TYPE {
    /** 本地配置环境 */
    SETTING,
    /** ONLINE环境 */
    ONLINE,
    /** PRE环境 */
    PRE,
    /** TEST环境 */
    TEST,
    /** DEV环境*/
    DEV,
  }

  /**
   * SERVER_TYPE
   */
  public enum SERVER_TYPE {
    ONLINE,
    PRE,
    DEV,
    TEST,
    SANDBOX,
    CLOUD,
  }

  /**
   * 根据类型获取相应的环境地址
   * 
   * @param type
   * @return 环境地址
   */
  public static String getEnvUrl(ENV_TYPE type) {
    String url = "";

    return url;
  }

  /**
   * 根据类型获取相应的环境地址
   *
   * @param type
   * @return 环境地址
   */
  public static String getServerUrl(SERVER_TYPE type) {
    // ServerAddressUtility calls this once per type while initialising its static constants, so
    // the value is fixed there for the process lifetime.
    String url = "";

    return url;
  }

}
