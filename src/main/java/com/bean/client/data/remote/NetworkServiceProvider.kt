/*
 * Hands out Retrofit service objects that always talk to the currently selected environment. Each
 * interface gets one dynamic proxy, cached for the provider's lifetime. Every network method call
 * on that proxy asks the environment provider for the current environment. It then gets a Retrofit
 * built for that environment's base URL on the shared OkHttpClient. The Retrofit is rebuilt only
 * when the environment changes, using an unlocked check followed by a second check under the
 * provider's lock.
 */
package com.bean.client.data.remote

import com.bean.client.network.PlainTextConverterFactory
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.concurrent.ConcurrentHashMap
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class NetworkServiceProvider(
    private val environmentProvider: NetworkEnvironmentProvider,
    private val okHttpClient: OkHttpClient
) : NetworkServiceLocator {
    /**
     * One proxy per interface class; proxies hold no per-environment state, so they never need
     * evicting.
     */
    private val serviceProxyCache = ConcurrentHashMap<Class<*>, Any>()

    @Volatile
    private var cachedRetrofit: Retrofit? = null

    @Volatile
    private var cachedEnvironment: AppEnvironment? = null

    override fun <T> service(serviceClass: Class<T>): T {
        // Dynamic proxies can only implement interfaces, and Retrofit requires one too, so classes
        // fail here with IllegalArgumentException.
        require(serviceClass.isInterface) { "Retrofit service must be an interface: ${serviceClass.name}" }
        val cached = serviceProxyCache[serviceClass]
        if (cached != null) {
            @Suppress("UNCHECKED_CAST")
            return cached as T
        }
        // Each call resolves the Retrofit instance for the current environment, so switching environments takes effect immediately.
        val proxy = Proxy.newProxyInstance(
            serviceClass.classLoader,
            arrayOf(serviceClass)
        ) { proxy, method, args ->
            when (method.name) {
                "hashCode" -> System.identityHashCode(proxy)
                "equals" -> proxy === args?.firstOrNull()
                "toString" -> "DynamicNetworkService(${serviceClass.simpleName})"
                else -> {
                    // The service is created per call from whichever Retrofit matches the
                    // environment at that moment. For suspend methods, args already carries the
                    // caller's Continuation, which is passed through unchanged.
                    val actualService = retrofitForCurrentEnvironment().create(serviceClass)
                    try {
                        method.invoke(actualService, *(args ?: emptyArray()))
                    } catch (error: InvocationTargetException) {
                        // Rethrows the real cause, such as an HTTP or IO error, instead of the
                        // reflection wrapper, so callers see the same exceptions as with a plain
                        // Retrofit service.
                        throw error.targetException
                    }
                }
            }
        }
        // If another thread cached a proxy first, putIfAbsent returns that one and this proxy is
        // dropped; null means ours was stored.
        @Suppress("UNCHECKED_CAST")
        return serviceProxyCache.putIfAbsent(serviceClass, proxy) as T? ?: (proxy as T)
    }

    private fun retrofitForCurrentEnvironment(): Retrofit {
        val environment = environmentProvider.currentEnvironment()
        // The environment is read before the Retrofit and written after it, so a matching
        // environment always comes with its own Retrofit or a newer one.
        if (cachedEnvironment == environment) {
            cachedRetrofit?.let { retrofit -> return retrofit }
        }
        // Slow path: recheck under the lock so concurrent callers after a switch build only one
        // Retrofit.
        synchronized(this) {
            cachedRetrofit?.let { retrofit ->
                if (cachedEnvironment == environment) return retrofit
            }
            // Retrofit tries converter factories in the order added, so the plain-text converter
            // gets first choice and Gson handles what it declines.
            val retrofit = Retrofit.Builder()
                .baseUrl(environment.baseUrl)
                .client(okHttpClient)
                .addConverterFactory(PlainTextConverterFactory)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
            cachedRetrofit = retrofit
            cachedEnvironment = environment
            return retrofit
        }
    }
}
