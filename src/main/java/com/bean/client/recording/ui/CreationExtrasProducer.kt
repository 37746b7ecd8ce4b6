/*
 * Supplies creation extras for a view model: a given producer is used when present, otherwise the
 * activity's default extras.
 */
package com.bean.client.recording.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

private class CreationExtrasProducer(
    private val extrasProducer: (() -> CreationExtras)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {
    override fun invoke(): CreationExtras {
        // Only a null producer reaches the fallback, since invoke returns a non-null value.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}
