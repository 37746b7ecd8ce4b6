/*
 * Hosts FilesListFragment inside a full-screen FrameLayout created in code, with light
 * edge-to-edge system bars. The container's id is saved in the instance state and reused when the
 * activity is recreated, so the restored fragment finds the same container. A new fragment is
 * added only on a fresh start.
 */
package com.bean.client.files.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.bean.client.shell.ui.BeanEdgeToEdge
import dagger.hilt.android.AndroidEntryPoint

/**
 * Standalone host for [FilesListFragment].
 */
@AndroidEntryPoint
class FilesListActivity : Hilt_FilesListActivity() {
    private var containerId = View.NO_ID

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER_ID, containerId)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, lightStatusBars = true, lightNavigationBars = true)
        val container = FrameLayout(this).apply {
            // A saved id of 0 counts as absent, and a new id is generated instead.
            id = savedInstanceState?.getInt(KEY_CONTAINER_ID, 0)?.takeIf { it != 0 }
                ?: View.generateViewId()
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
            )
        }
        containerId = container.id
        setContentView(container)
        // On recreation the fragment manager restores the existing fragment, so replacing it here
        // would throw away that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(container.id, FilesListFragment())
                .commit()
        }
    }

    private companion object {
        const val KEY_CONTAINER_ID = "files_list_container_id"
    }
}
