/*
 * Lists the two destinations, MAIN or LOGIN, used after consent.
 */
package com.bean.client

internal enum class PostConsentDestination {
    MAIN,
    LOGIN,
}
