/*
 * Categories returned by deliverableType(); Unknown covers items matching no rule.
 */
package com.bean.client.deliverables

enum class DeliverableType {
    Ppt,
    Infographic,
    Pdf,
    Unknown,
}
