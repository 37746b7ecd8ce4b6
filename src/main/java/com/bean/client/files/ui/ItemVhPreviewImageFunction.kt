/*
 * Ignores its View argument and always returns the holder binding's preview image.
 */
package com.bean.client.files.ui

import android.view.View

internal class ItemVhPreviewImageFunction(
    private val holder: FilesAdapter.ItemVH,
) : (View) -> View {
    override fun invoke(it: View): View = holder.binding.previewImage
}
