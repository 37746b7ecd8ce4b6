/*
 * Matches eleven-digit strings that start with 1 and then a digit 3–9.
 */
package com.bean.client.me.ui

internal val PHONE_CN = Regex("^1[3-9]\\d{9}$")
