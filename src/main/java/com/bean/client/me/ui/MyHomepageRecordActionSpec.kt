/*
 * Pairs a menu label with an action type and derives the row icon from that type, so callers pass
 * no icon themselves.
 */
package com.bean.client.me.ui

data class MyHomepageRecordActionSpec(
    val label: String,
    val type: MyHomepageRecordActionType,
) {
    /**
     * The icon is recomputed on each access, and both copy actions share the Copy icon. Because
     * the when is exhaustive, any new action type must get a mapping here before the code
     * compiles.
     */
    val icon: MyHomepageRecordMenuIcon
        get() = when (type) {
            MyHomepageRecordActionType.CopyLink,
            MyHomepageRecordActionType.CopyLinkAndPassword -> MyHomepageRecordMenuIcon.Copy
            MyHomepageRecordActionType.ModifyPassword -> MyHomepageRecordMenuIcon.Edit
            MyHomepageRecordActionType.SetPassword -> MyHomepageRecordMenuIcon.Password
            MyHomepageRecordActionType.CloseLink -> MyHomepageRecordMenuIcon.Close
            MyHomepageRecordActionType.ReopenLink -> MyHomepageRecordMenuIcon.Reopen
        }
}
