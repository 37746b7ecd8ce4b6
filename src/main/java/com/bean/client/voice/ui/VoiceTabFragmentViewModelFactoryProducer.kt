/*
 * Returns the host activity's default ViewModelProvider.Factory, so view models are built with the
 * activity's factory.
 */
package com.bean.client.voice.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

class VoiceTabFragmentViewModelFactoryProducer(
    private val fragment: Fragment,
) : Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
