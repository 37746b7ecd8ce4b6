/*
 * Names the two content modes of the files UI: deliverables and explore.
 */
package com.bean.client.files.ui

enum class FilesContentMode {
    DELIVERABLES,
    EXPLORE,
}
