/*
 * Single-method abstraction that returns the current AppEnvironment on demand.
 */
package com.bean.client.data.remote

interface NetworkEnvironmentProvider {
    fun currentEnvironment(): AppEnvironment
}
