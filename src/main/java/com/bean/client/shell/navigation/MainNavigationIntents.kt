/*
 * Holds the string keys for the intent extras read when the main shell is opened. They cover the
 * tab to show, whether to open login or voice, and a group of recording template fields. Each
 * value is the constant's own name with a com.bean.client. prefix, so sender and reader must use
 * the same constant.
 */
package com.bean.client.shell.navigation

/** Intent extra keys consumed when opening the main shell. */
object MainNavigationIntents {
    const val EXTRA_OPEN_MAIN_TAB_INDEX = "com.bean.client.EXTRA_OPEN_MAIN_TAB_INDEX"
    const val EXTRA_OPEN_HOME_TAB = "com.bean.client.EXTRA_OPEN_HOME_TAB"
    const val EXTRA_OPEN_VOICE_TAB = "com.bean.client.EXTRA_OPEN_VOICE_TAB"
    const val EXTRA_OPEN_LOGIN = "com.bean.client.EXTRA_OPEN_LOGIN"
    /**
     * Its key string wraps onto the next line but is still the constant's name with the shared
     * prefix.
     */
    const val EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE =
        "com.bean.client.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE"
    const val EXTRA_OPEN_VOICE_CUSTOMER_ID = "com.bean.client.EXTRA_OPEN_VOICE_CUSTOMER_ID"
    const val EXTRA_OPEN_VOICE_RETURN_CUSTOMER_RESULT_ID =
        "com.bean.client.EXTRA_OPEN_VOICE_RETURN_CUSTOMER_RESULT_ID"

    /**
     * The recording template keys share the EXTRA_RECORDING_TEMPLATE_ prefix in both constant name
     * and string value.
     */
    const val EXTRA_RECORDING_TEMPLATE_ID =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_ID"
    const val EXTRA_RECORDING_TEMPLATE_CODE =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_CODE"
    const val EXTRA_RECORDING_TEMPLATE_NAME =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_NAME"
    const val EXTRA_RECORDING_TEMPLATE_DELIVERABLE_ID =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_DELIVERABLE_ID"
    const val EXTRA_RECORDING_TEMPLATE_CARD_TYPE =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_CARD_TYPE"
    const val EXTRA_RECORDING_TEMPLATE_SCENE_ID =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_SCENE_ID"
    const val EXTRA_RECORDING_TEMPLATE_SCENE_NAME =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_SCENE_NAME"
    const val EXTRA_RECORDING_TEMPLATE_SOURCE =
        "com.bean.client.EXTRA_RECORDING_TEMPLATE_SOURCE"
}
