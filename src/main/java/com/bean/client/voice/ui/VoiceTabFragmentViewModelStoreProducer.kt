/*
 * Returns the host activity's ViewModelStore, so view models are scoped to the activity, not the
 * fragment.
 */
package com.bean.client.voice.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

class VoiceTabFragmentViewModelStoreProducer(
    private val fragment: Fragment,
) : Function0<ViewModelStore> {
    override fun invoke(): ViewModelStore {
        return fragment.requireActivity().viewModelStore
    }
}
