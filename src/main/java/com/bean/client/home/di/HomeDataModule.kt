package com.bean.client.home.di

import com.bean.client.home.data.HomeRecordsRepositoryImpl
import com.bean.client.home.domain.HomeRecordsRepository
import dagger.Binds
import dagger.Module

@Module
abstract class HomeDataModule {

    @Binds
    abstract fun bindHomeRecordsRepository(
        impl: HomeRecordsRepositoryImpl
    ): HomeRecordsRepository
}
