@file:JvmName("AuthSdkWebEdgeToEdgeControllerKt")

package com.bean.client

import kotlin.ranges.coerceAtLeast

/** 把三方 WebView 页面的系统栏尺寸统一计算。 */
internal fun resolveAuthSdkWebInsetLayout(
    baseTitleHeightPx: Int,
    baseTitlePaddingLeftPx: Int,
    baseTitlePaddingTopPx: Int,
    baseTitlePaddingRightPx: Int,
    baseContentPaddingBottomPx: Int,
    statusBarLeftPx: Int,
    statusBarTopPx: Int,
    statusBarRightPx: Int,
    bottomSafeAreaPx: Int,
): AuthSdkWebInsetLayout = AuthSdkWebInsetLayout(
    titleHeightPx = baseTitleHeightPx + statusBarTopPx.coerceAtLeast(0),
    titlePaddingLeftPx = baseTitlePaddingLeftPx + statusBarLeftPx.coerceAtLeast(0),
    titlePaddingTopPx = baseTitlePaddingTopPx + statusBarTopPx.coerceAtLeast(0),
    titlePaddingRightPx = baseTitlePaddingRightPx + statusBarRightPx.coerceAtLeast(0),
    contentPaddingBottomPx = baseContentPaddingBottomPx + bottomSafeAreaPx.coerceAtLeast(0),
)
