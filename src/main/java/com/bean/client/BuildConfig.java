package com.bean.client;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.byering.wucaishi";

  public static final String BUILD_TYPE = "release";

  public static final String FLAVOR = "oppo";

  public static final int VERSION_CODE = 153;

  public static final String VERSION_NAME = "1.0.0";

  public static final String EMAS_APM_CHANNEL = "oppo";

  public static final Boolean EMAS_APM_ENABLED = true;

  public static final Boolean EMAS_APM_DEBUG_LOG_ENABLED = false;

  public static final Boolean EMAS_APM_PERFORMANCE_ENABLED = true;

  public static final String XIAOMI_PUSH_APP_ID = "YOUR_XIAOMI_PUSH_APP_ID";

  public static final String XIAOMI_PUSH_APP_KEY = "YOUR_XIAOMI_PUSH_APP_KEY";

  public static final String HUAWEI_PUSH_APP_ID = "YOUR_HUAWEI_PUSH_APP_ID";

  public static final String OPPO_PUSH_APP_KEY = "YOUR_OPPO_PUSH_APP_KEY";

  public static final String OPPO_PUSH_APP_SECRET = "YOUR_OPPO_PUSH_APP_SECRET";

  public static final String VIVO_PUSH_APP_ID = "";

  public static final String VIVO_PUSH_API_KEY = "";

  public static final String HONOR_PUSH_APP_ID = "";

  public static final String MEIZU_PUSH_APP_ID = "";

  public static final String MEIZU_PUSH_APP_KEY = "";

  public static final String FCM_PUSH_PROJECT_ID = "";

  public static final String FCM_PUSH_APPLICATION_ID = "";

  public static final String FCM_PUSH_API_KEY = "";

  public static final String FCM_PUSH_SENDER_ID = "";

  public static final Boolean APP_STORE = true;

  public static final Boolean BUGLY_ENABLED = BuildConfig.APP_STORE;

  public static final String BUGLY_APP_ID = "YOUR_BUGLY_APP_ID";

  public static final String BUGLY_APP_CHANNEL = "oppo";

  public static final Boolean COMMON_ANALYTICS_ENABLED = BuildConfig.BUGLY_ENABLED;

  public static final String WECHAT_APP_ID = "";

  public static final String CHANNEL = "oppo";

  public static final String FEISHU_CALLBACK_SCHEME = "beanfeishu";

  public static final String FEISHU_AUTH_SCOPE = "contact:user.id:readonly";

  public static final String DINGTALK_AUTH_SCOPE = "openid";

  public static final Boolean FEISHU_CHALLENGE_MODE = BuildConfig.EMAS_APM_DEBUG_LOG_ENABLED;

  public static final String FEISHU_LANGUAGE = "zh";

  public static final String COMMON_THIRD_PARTY_SECURE_CONFIG_KEY_ID = "app-third-party-rsa-202606";

  public static final String COMMON_THIRD_PARTY_SECURE_CONFIG_PRIVATE_KEY_PEM = "YOUR_PRIVATE_KEY_PEM";

  public static final String COMMON_VOLC_APP_KEY = "";

  public static final String COMMON_VOLC_ACCESS_TOKEN = "";

  public static final String COMMON_VOLC_RESOURCE_ID = "";

  public static final String TRACIE_BASE_URL = "";
}
