/*
 * Names the export variants that exportUrl and exportFileName resolve to URLs and file names.
 */
package com.bean.client.deliverables

enum class DeliverableExportFormat {
    Primary,
    Html,
    Pdf,
}
