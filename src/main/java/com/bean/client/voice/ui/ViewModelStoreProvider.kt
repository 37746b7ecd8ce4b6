/*
 * Returns the activity's ViewModelStore, read on each call rather than captured when constructed.
 */
package com.bean.client.voice.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
