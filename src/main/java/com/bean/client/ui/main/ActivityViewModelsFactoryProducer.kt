/*
 * Supplies the host activity's default ViewModel factory, so ViewModels resolved through it are
 * built the way the activity builds them.
 */
package com.bean.client.ui.main

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class ActivityViewModelsFactoryProducer(
    private val fragment: Fragment
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return fragment.requireActivity().defaultViewModelProviderFactory
    }
}
