/*
 * Holds the process-wide application context and a network service provider that is built lazily.
 * init sets each of them only if it is still null, so later calls keep the first values. Every
 * service lookup goes through provider(), which builds the provider on first use from the stored
 * context. Any lookup before init throws IllegalStateException.
 */
package com.bean.client

import android.content.Context
import com.bean.client.data.remote.BeanApi
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.NetworkServiceProvider
import com.bean.client.di.createNetworkServiceProvider

object AppGraph : NetworkServiceLocator {
    @Volatile
    private var networkServiceProvider: NetworkServiceProvider? = null

    private var appContextRef: Context? = null

    val appContext: Context
        get() = appContextRef
            ?: throw UninitializedPropertyAccessException("lateinit property appContext has not been initialized")

    @Deprecated("Use AppGraph.service(TypedApiService::class.java) or inject a typed service instead.")
    val api: BeanApi
        get() = provider().service(BeanApi::class.java)

    fun init(context: Context) {
        synchronized(this) {
            val applicationContext = context.applicationContext
            if (appContextRef == null) {
                appContextRef = applicationContext
            }
            if (networkServiceProvider == null) {
                networkServiceProvider = createNetworkServiceProvider(applicationContext)
            }
        }
    }

    override fun <T> service(serviceClass: Class<T>): T = provider().service(serviceClass)

    private fun provider(): NetworkServiceProvider {
        // This fast path takes no lock. Because the field is @Volatile, a provider published by
        // another thread is visible here.
        networkServiceProvider?.let { return it }

        synchronized(this) {
            // The check is repeated under the lock because another thread may have built the
            // provider between the first check and this one.
            networkServiceProvider?.let { return it }
            val ctx = appContextRef
                ?: error("AppGraph.init(context) must be called before api access.")
            val provider = createNetworkServiceProvider(ctx)
            networkServiceProvider = provider
            return provider
        }
    }
}
