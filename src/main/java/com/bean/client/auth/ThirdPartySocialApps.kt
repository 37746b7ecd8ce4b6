/*
 * Detects installed WeChat, Feishu and DingTalk apps through package-manager lookups and returns
 * them as an availability snapshot. installedPlatforms filters a fixed WeChat, Feishu, DingTalk
 * order against that snapshot.
 */
package com.bean.client.auth

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

/**
 * 微信、飞书、钉钉及飞书 Lark 包名的设备检测。
 */
object ThirdPartySocialApps {
    private const val WECHAT_PACKAGE: String = "com.tencent.mm"
    /**
     * Feishu counts as installed if either package is found.
     */
    private val FEISHU_PACKAGES: List<String> = listOf(
        "com.ss.android.lark",
        "com.larksuite.suite",
    )
    private const val DINGTALK_PACKAGE: String = "com.alibaba.android.rimet"

    fun availability(context: Context): ThirdPartySocialAvailability {
        return ThirdPartySocialAvailability(
            weChatInstalled = isPackageInstalled(context, WECHAT_PACKAGE),
            feishuInstalled = FEISHU_PACKAGES.any { isPackageInstalled(context, it) },
            dingTalkInstalled = isPackageInstalled(context, DINGTALK_PACKAGE),
        )
    }

    val platformOrder: List<ThirdPartySocialPlatform> = listOf(
        ThirdPartySocialPlatform.WECHAT,
        ThirdPartySocialPlatform.FEISHU,
        ThirdPartySocialPlatform.DINGTALK,
    )

    /** 已安装的平台，顺序与 [platformOrder] 一致。 */
    fun installedPlatforms(availability: ThirdPartySocialAvailability): List<ThirdPartySocialPlatform> {
        // Filtering keeps platformOrder's sequence, so DingTalk and WeChat installed yields WECHAT
        // then DINGTALK.
        return platformOrder.filter { availability.isInstalled(it) }
    }

    private fun isPackageInstalled(context: Context, packageName: String): Boolean {
        // Any exception from the lookup, including a missing package, makes the result false.
        return runCatching {
            val packageManager = context.packageManager
            // API 33 and above take the PackageInfoFlags overload; older releases use the
            // int-flags form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getPackageInfo(packageName, 0)
            }
        }.isSuccess
    }
}
