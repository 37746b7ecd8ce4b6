/*
 * Icon kinds for record menu rows, each drawn by MyHomepageRecordMenuIconView from its own
 * drawable resource.
 */
package com.bean.client.me.ui

enum class MyHomepageRecordMenuIcon {
    Copy,
    Edit,
    Password,
    Close,
    Reopen,
}
