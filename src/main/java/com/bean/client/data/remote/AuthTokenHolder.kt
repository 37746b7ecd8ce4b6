package com.bean.client.data.remote

import java.util.concurrent.atomic.AtomicReference

/**
 * Thread-safe holder for the current auth token.
 */
object AuthTokenHolder {
    private val tokenRef = AtomicReference<String?>(null)

    fun get(): String? = tokenRef.get()

    /**
     * Passing null clears the held token.
     */
    fun set(token: String?) = tokenRef.set(token)
}
