/*
 * Provides the app-wide singletons that need hand construction: a SessionRepository built on the
 * application context, and a NotificationUnreadBadgeStore built from the NotificationApiService
 * bound in NetworkModule plus that same SessionRepository. Both are @Singleton in
 * SingletonComponent, so every injection point shares one instance of each.
 */
package com.bean.client.di

import android.content.Context

import com.bean.client.data.notification.NotificationUnreadBadgeStore
import com.bean.client.data.remote.NotificationApiService
import com.bean.client.data.session.SessionRepository

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object AppProvidesModule {

  @Provides
  @Singleton
  fun provideSessionRepository(@ApplicationContext context: Context): SessionRepository {
    return SessionRepository(context)
  }

  @Provides
  @Singleton
  fun provideNotificationUnreadBadgeStore(
    notificationApi: NotificationApiService,
    sessionRepository: SessionRepository
  ): NotificationUnreadBadgeStore {
    return NotificationUnreadBadgeStore(notificationApi, sessionRepository)
  }
}
