package com.bean.client.files.ui

import android.view.View

/**
 * Resolves the search backdrop root for a button, relative to the files list.
 *
 * 根据文件列表解析按钮对应的搜索背景根视图。
 */
internal class SearchBackdropRootFinder(
    private val fragment: FilesListFragment
) : (View) -> View? {
    /**
     * Looks up the files list on each call rather than capturing it at construction.
     */
    override fun invoke(searchHost: View) =
        searchBackdropRoot(searchHost, fragment.binding.filesList)
}
