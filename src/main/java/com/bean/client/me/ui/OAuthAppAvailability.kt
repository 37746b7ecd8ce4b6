/*
 * Records which of three sign-in apps are installed by asking the package manager about fixed
 * package names. from builds the snapshot from a Context, and the third flag is true when either
 * of two alternative packages is present.
 */
package com.bean.client.me.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

private data class OAuthAppAvailability(
    val weChatInstalled: Boolean,
    val dingTalkInstalled: Boolean,
    val feishuInstalled: Boolean,
) {
    companion object {
        private const val WECHAT_PACKAGE = "com.tencent.mm"
        private const val DINGTALK_PACKAGE = "com.alibaba.android.rimet"
        private val FEISHU_PACKAGES = listOf("com.ss.android.lark", "com.larksuite.suite")

        fun from(context: Context): OAuthAppAvailability {
            return OAuthAppAvailability(
                weChatInstalled = isPackageInstalled(context, WECHAT_PACKAGE),
                dingTalkInstalled = isPackageInstalled(context, DINGTALK_PACKAGE),
                feishuInstalled = FEISHU_PACKAGES.any { isPackageInstalled(context, it) },
            )
        }

        private fun isPackageInstalled(context: Context, packageName: String): Boolean {
            // Any exception from getPackageInfo, such as for a package that is not found, counts
            // as not installed.
            return runCatching {
                val packageManager = context.packageManager
                // API 33 and later use the PackageInfoFlags overload; older releases use the
                // deprecated int form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    @Suppress("DEPRECATION")
                    packageManager.getPackageInfo(packageName, 0)
                }
            }.isSuccess
        }
    }
}
