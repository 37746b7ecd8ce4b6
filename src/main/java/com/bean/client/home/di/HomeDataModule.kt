/*
 * Hilt module in the singleton component that maps HomeRecordsRepository injections to
 * HomeRecordsRepositoryImpl.
 */
package com.bean.client.home.di

import com.bean.client.home.data.HomeRecordsRepositoryImpl
import com.bean.client.home.domain.HomeRecordsRepository
import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class HomeDataModule {

    @Binds
    abstract fun bindHomeRecordsRepository(
        impl: HomeRecordsRepositoryImpl
    ): HomeRecordsRepository
}
