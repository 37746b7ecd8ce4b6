/*
 * Trims a nullable string and turns null or blank results into null.
 */
@file:JvmName("RecordingTemplateBindingKt")

package com.bean.client.records.domain

internal fun String?.cleanOrNull(): String? = this
    ?.trim()
    ?.takeIf { it.isNotEmpty() }
