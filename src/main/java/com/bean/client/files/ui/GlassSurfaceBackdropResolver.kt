package com.bean.client.files.ui

import android.view.View

/** Resolves the search backdrop root for a glass button against the files list. */
internal class GlassSurfaceBackdropResolver(
    private val fragment: FilesExploreFragment,
) : (View) -> View? {
    /**
     * Only the button varies between calls; the files list is always passed as the second
     * argument.
     */
    override fun invoke(button: View): View? {
        return searchBackdropRoot(button, fragment.binding.filesList)
    }
}
