/*
 * Single-method contract that returns an Intent for a file's detail screen, built from a context
 * and one deliverable row; as a fun interface, it can be implemented by a lambda.
 */
package com.bean.client.recording.navigation

import android.content.Context
import android.content.Intent

import com.bean.client.deliverables.FileDeliverableRow

/** 构建打开文件详情页的 Intent。 */
fun interface FileDetailNavigator {
    fun createIntent(context: Context, row: FileDeliverableRow): Intent
}
