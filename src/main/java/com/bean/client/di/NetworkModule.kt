/*
 * Wires the networking graph for Hilt. An environment provider and one shared OkHttpClient feed a
 * single NetworkServiceProvider, which is also bound as NetworkServiceLocator, and each API
 * interface is then fetched from that locator. The provider and client come from the same factory
 * functions that createNetworkServiceProvider uses, so both paths get the same timeouts and
 * interceptors. The API bindings have no scope, so every injection point triggers a new locator
 * lookup. The provider, client, locator and third-party config repository exist once per
 * application component.
 */
package com.bean.client.di

import android.content.Context

import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.remote.AuthApiService
import com.bean.client.data.remote.BeanApi
import com.bean.client.data.remote.DeliverablesApiService
import com.bean.client.data.remote.HomeApiService
import com.bean.client.data.remote.MetaApiService
import com.bean.client.data.remote.NetworkEnvironmentProvider
import com.bean.client.data.remote.NetworkServiceLocator
import com.bean.client.data.remote.NetworkServiceProvider
import com.bean.client.data.remote.NotificationApiService
import com.bean.client.data.remote.PersonalLexiconApiService
import com.bean.client.data.remote.RecordingDetailApiService
import com.bean.client.data.remote.RecordsApiService
import com.bean.client.data.remote.RecycleBinApiService
import com.bean.client.data.remote.ShareApiService
import com.bean.client.data.remote.SmsNotificationApiService
import com.bean.client.data.remote.ThirdPartySecureConfigRepository
import com.bean.client.data.remote.UserApiService

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

import okhttp3.OkHttpClient

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {
  /**
   * Singleton, so every consumer shares one provider; it still reads the current environment on
   * each call.
   */
  @Provides
  @Singleton
  fun provideNetworkEnvironmentProvider(
    @ApplicationContext context: Context
  ): NetworkEnvironmentProvider {
    return createNetworkEnvironmentProvider(context)
  }

  /**
   * The one OkHttpClient in the graph, so all API services share its connection pool, timeouts and
   * interceptor chain.
   */
  @Provides
  @Singleton
  fun provideBeanOkHttpClient(
    @ApplicationContext context: Context
  ): OkHttpClient {
    return createBeanOkHttpClient(context)
  }

  /**
   * Built from the two singleton bindings above rather than through createNetworkServiceProvider,
   * which would create a second client.
   */
  @Provides
  @Singleton
  fun provideNetworkServiceProvider(
    environmentProvider: NetworkEnvironmentProvider,
    okHttpClient: OkHttpClient
  ): NetworkServiceProvider {
    return NetworkServiceProvider(
      environmentProvider = environmentProvider,
      okHttpClient = okHttpClient
    )
  }

  /**
   * Returns the same object as the NetworkServiceProvider binding, so code that asks for either
   * type shares one instance.
   */
  @Provides
  @Singleton
  fun provideNetworkServiceLocator(
    networkServiceProvider: NetworkServiceProvider
  ): NetworkServiceLocator {
    return networkServiceProvider
  }

  /**
   * Unscoped, like every API service binding below: each injection calls service() again, and any
   * reuse depends on the locator itself.
   */
  @Provides
  fun provideBeanApi(
    networkServiceLocator: NetworkServiceLocator
  ): BeanApi {
    return networkServiceLocator.service(BeanApi::class.java)
  }

  @Provides
  fun provideAuthApiService(
    networkServiceLocator: NetworkServiceLocator
  ): AuthApiService {
    return networkServiceLocator.service(AuthApiService::class.java)
  }

  @Provides
  fun provideMetaApiService(
    networkServiceLocator: NetworkServiceLocator
  ): MetaApiService {
    return networkServiceLocator.service(MetaApiService::class.java)
  }

  @Provides
  fun provideHomeApiService(
    networkServiceLocator: NetworkServiceLocator
  ): HomeApiService {
    return networkServiceLocator.service(HomeApiService::class.java)
  }

  /**
   * Singleton, so the secure config is held in one place; it depends on MetaApiService and
   * therefore on the whole locator chain above.
   */
  @Provides
  @Singleton
  fun provideThirdPartySecureConfigRepository(
    metaApiService: MetaApiService
  ): ThirdPartySecureConfigRepository {
    return ThirdPartySecureConfigRepository(
      metaApi = metaApiService,
      defaultWeChatAppId = "",
      decoder = ProductCommonRuntimeConfig.newThirdPartySecureConfigDecoder()
    )
  }

  @Provides
  fun provideUserApiService(
    networkServiceLocator: NetworkServiceLocator
  ): UserApiService {
    return networkServiceLocator.service(UserApiService::class.java)
  }

  @Provides
  fun provideNotificationApiService(
    networkServiceLocator: NetworkServiceLocator
  ): NotificationApiService {
    return networkServiceLocator.service(NotificationApiService::class.java)
  }

  @Provides
  fun providePersonalLexiconApiService(
    networkServiceLocator: NetworkServiceLocator
  ): PersonalLexiconApiService {
    return networkServiceLocator.service(PersonalLexiconApiService::class.java)
  }

  @Provides
  fun provideRecordsApiService(
    networkServiceLocator: NetworkServiceLocator
  ): RecordsApiService {
    return networkServiceLocator.service(RecordsApiService::class.java)
  }

  @Provides
  fun provideDeliverablesApiService(
    networkServiceLocator: NetworkServiceLocator
  ): DeliverablesApiService {
    return networkServiceLocator.service(DeliverablesApiService::class.java)
  }

  @Provides
  fun provideRecycleBinApiService(
    networkServiceLocator: NetworkServiceLocator
  ): RecycleBinApiService {
    return networkServiceLocator.service(RecycleBinApiService::class.java)
  }

  @Provides
  fun provideRecordingDetailApiService(
    networkServiceLocator: NetworkServiceLocator
  ): RecordingDetailApiService {
    return networkServiceLocator.service(RecordingDetailApiService::class.java)
  }

  @Provides
  fun provideShareApiService(
    networkServiceLocator: NetworkServiceLocator
  ): ShareApiService {
    return networkServiceLocator.service(ShareApiService::class.java)
  }

  /**
   * Follows the same unscoped locator lookup as the other API bindings.
   */
  @Provides
  fun provideSmsNotificationApiService(
    networkServiceLocator: NetworkServiceLocator
  ): SmsNotificationApiService {
    return networkServiceLocator.service(SmsNotificationApiService::class.java)
  }
}
