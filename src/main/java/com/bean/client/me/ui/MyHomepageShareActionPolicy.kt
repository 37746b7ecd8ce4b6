/*
 * Maps a share link's state to the row actions offered for it, each a display label plus an action
 * type. An inactive link gets only a reopen action. An active one gets a copy action, a password
 * action and a close action, with the copy and password variants chosen by the normalized password
 * mode.
 */
package com.bean.client.me.ui

object MyHomepageShareActionPolicy {
    fun actions(active: Boolean, passwordMode: String?): List<MyHomepageRecordActionSpec> {
        if (!active) {
            return listOf(
                MyHomepageRecordActionSpec("重新开启", MyHomepageRecordActionType.ReopenLink),
            )
        }

        // For example, " one_time " becomes "ONE_TIME", while null or blank becomes "NONE" and
        // falls to the else branch with a plain copy-link action.
        val normalizedPasswordMode = passwordMode.normalizedPasswordModeForActions()
        return when (normalizedPasswordMode) {
            "PERSISTENT" -> listOf(
                MyHomepageRecordActionSpec("复制链接和密码", MyHomepageRecordActionType.CopyLinkAndPassword),
                MyHomepageRecordActionSpec("修改密码", MyHomepageRecordActionType.ModifyPassword),
                MyHomepageRecordActionSpec("关闭链接", MyHomepageRecordActionType.CloseLink),
            )
            "ONE_TIME" -> listOf(
                MyHomepageRecordActionSpec("复制链接和密码", MyHomepageRecordActionType.CopyLinkAndPassword),
                MyHomepageRecordActionSpec("设置密码", MyHomepageRecordActionType.SetPassword),
                MyHomepageRecordActionSpec("关闭链接", MyHomepageRecordActionType.CloseLink),
            )
            else -> listOf(
                MyHomepageRecordActionSpec("复制链接", MyHomepageRecordActionType.CopyLink),
                MyHomepageRecordActionSpec("设置密码", MyHomepageRecordActionType.SetPassword),
                MyHomepageRecordActionSpec("关闭链接", MyHomepageRecordActionType.CloseLink),
            )
        }
    }
}
