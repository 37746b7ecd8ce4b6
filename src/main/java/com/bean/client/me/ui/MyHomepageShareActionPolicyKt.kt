/*
 * Normalizes a password mode by trimming and uppercasing it, with null or blank giving "NONE".
 */
@file:JvmName("MyHomepageShareActionPolicyKt")

package com.bean.client.me.ui

fun String?.normalizedPasswordModeForActions(): String =
    this?.trim()?.uppercase()?.takeIf { it.isNotEmpty() } ?: "NONE"
