/*
 * Carries the two visibility flags the homepage entry renders from.
 */
package com.bean.client.me.ui

data class MeHomepageEntryPresentation(
    val createActionVisible: Boolean,
    val notCreatedDescriptionVisible: Boolean,
)
