/*
 * Wraps a bearer token in a single-field value type with structural equality.
 */
package com.bean.client.data.remote

data class AuthTokenOverride(
    val bearerToken: String,
) {
}
