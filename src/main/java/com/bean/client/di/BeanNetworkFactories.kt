/*
 * Builds the networking pieces by hand: an environment provider, a configured OkHttpClient, and a
 * NetworkServiceProvider that combines them. NetworkModule reuses the first two factories for its
 * bindings.
 */
package com.bean.client.di

import android.content.Context

import com.bean.client.data.remote.AppEnvironment
import com.bean.client.data.remote.AuthInterceptor
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.data.remote.NetworkEnvironmentProvider
import com.bean.client.data.remote.NetworkServiceProvider
import com.bean.client.diagnostics.NetworkRequestDiagnosticInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

fun createNetworkEnvironmentProvider(context: Context): NetworkEnvironmentProvider {
  return object : NetworkEnvironmentProvider {
    /**
     * Reads the environment again on each call instead of caching it, so later requests see a
     * value newly stored in EnvironmentRepository.
     */
    override fun currentEnvironment(): AppEnvironment = EnvironmentRepository.getEnvironment(context.applicationContext)
  }
}

fun createBeanOkHttpClient(context: Context): OkHttpClient {
  val appContext = context.applicationContext
  val logging = HttpLoggingInterceptor().apply {
    // BODY logs headers and full request and response bodies.
    level = HttpLoggingInterceptor.Level.BODY
    // Keep credentials out of the request log
    redactHeader("Authorization")
  }
  // Application interceptors run in the order added, so the logger sees each request after
  // AuthInterceptor has run. All three timeouts are 50 seconds.
  return OkHttpClient.Builder()
    .connectTimeout(50, TimeUnit.SECONDS)
    .readTimeout(50, TimeUnit.SECONDS)
    .writeTimeout(50, TimeUnit.SECONDS)
    .addInterceptor(AuthInterceptor(appContext))
    .addInterceptor(NetworkRequestDiagnosticInterceptor())
    .addInterceptor(logging)
    .build()
}

/**
 * Each call makes a new client and provider.
 */
fun createNetworkServiceProvider(context: Context): NetworkServiceProvider {
  return NetworkServiceProvider(
    environmentProvider = createNetworkEnvironmentProvider(context),
    okHttpClient = createBeanOkHttpClient(context)
  )
}
