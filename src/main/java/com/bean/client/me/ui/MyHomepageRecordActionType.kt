/*
 * Lists the actions a record menu can offer; MyHomepageRecordActionSpec maps each one to a menu
 * icon.
 */
package com.bean.client.me.ui

enum class MyHomepageRecordActionType {
    CopyLink,
    CopyLinkAndPassword,
    ModifyPassword,
    SetPassword,
    CloseLink,
    ReopenLink,
}
