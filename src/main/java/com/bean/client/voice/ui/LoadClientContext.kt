/*
 * Returns clientContextProvider.newContext() on every call, with nothing cached here.
 */
package com.bean.client.voice.ui

import com.bean.client.data.remote.ClientContext

fun VoiceViewModel.loadClientContext(): ClientContext = clientContextProvider.newContext()
