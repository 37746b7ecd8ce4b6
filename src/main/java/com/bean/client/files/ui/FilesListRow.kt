/*
 * Models the rows of the files list: an explore header and footer, section labels and deliverable
 * items.
 */
package com.bean.client.files.ui

import com.bean.client.deliverables.FileDeliverableRow

sealed interface FilesListRow {
    data object ExploreHeader : FilesListRow

    data class Section(val label: String) : FilesListRow

    data class Item(val row: FileDeliverableRow) : FilesListRow

    data object ExploreFooter : FilesListRow
}
