package com.bean.client

/** 三方 WebView 页面需要由宿主写入的系统栏尺寸。 */
internal data class AuthSdkWebInsetLayout(
    val titleHeightPx: Int,
    val titlePaddingLeftPx: Int,
    val titlePaddingTopPx: Int,
    val titlePaddingRightPx: Int,
    val contentPaddingBottomPx: Int,
)
