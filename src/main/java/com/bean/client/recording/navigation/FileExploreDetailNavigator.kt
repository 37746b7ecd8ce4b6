/*
 * Single-method contract that returns an Intent for a file's browse-detail screen from a context
 * and one deliverable row; a lambda can implement it.
 */
package com.bean.client.recording.navigation

import android.content.Context
import android.content.Intent

import com.bean.client.deliverables.FileDeliverableRow

/** 构建打开文件浏览详情页的 Intent。 */
fun interface FileExploreDetailNavigator {
    fun createIntent(context: Context, row: FileDeliverableRow): Intent
}
