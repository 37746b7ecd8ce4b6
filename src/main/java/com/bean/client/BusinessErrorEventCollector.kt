/*
 * Collects business error events from a flow and shows each one as a dialog on the given
 * MainActivity.
 */
package com.bean.client

import com.bean.client.data.remote.BusinessErrorEvent
import kotlinx.coroutines.flow.FlowCollector

internal class BusinessErrorEventCollector(
    private val activity: MainActivity,
) : FlowCollector<BusinessErrorEvent> {
    override suspend fun emit(value: BusinessErrorEvent) {
        activity.showBusinessErrorDialog(value)
    }
}
