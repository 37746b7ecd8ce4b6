/*
 * Maps each entry to whether a logged-out tap should ask for login: account-bound entries such as
 * avatar, favorites and voiceprint prompt.
 */
package com.bean.client.me.ui

/**
 * 我的页登出状态命中登录门禁的入口。
 *
 * 通过枚举穷举，新增菜单或功能入口时必须显式补齐登录态策略。
 */
internal object MeLoginTriggerPolicy {
    fun shouldPromptLoginWhenLoggedOut(entry: MeEntry): Boolean =
        when (entry) {
            MeEntry.NotificationCenter,
            MeEntry.Avatar,
            MeEntry.Nickname,
            MeEntry.IndustryRole,
            MeEntry.LoginButton,
            MeEntry.AccountSecurity,
            MeEntry.Homepage,
            MeEntry.Favorites,
            MeEntry.PersonalLexicon,
            MeEntry.Voiceprint,
            MeEntry.RecycleBin,
            -> true

            // These four stay usable without logging in.
            MeEntry.Agreement,
            MeEntry.Privacy,
            MeEntry.Feedback,
            MeEntry.Cache,
            -> false
        }
}
