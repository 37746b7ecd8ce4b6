/*
 * Supplies ViewModel creation extras, preferring the caller's producer over the activity's
 * defaults.
 */
package com.bean.client

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

internal class ActivityViewModelCreationExtrasProvider(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // With no producer, the activity's default extras are read again on every call.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
