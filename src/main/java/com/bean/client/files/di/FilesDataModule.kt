package com.bean.client.files.di

import com.bean.client.files.data.FilesDeliverablesRepositoryImpl
import com.bean.client.files.domain.FilesDeliverablesRepository

import dagger.Binds
import dagger.Module

@Module
abstract class FilesDataModule {
    /**
     * Lets Dagger supply FilesDeliverablesRepositoryImpl wherever FilesDeliverablesRepository is
     * injected.
     */
    @Binds
    abstract fun bindFilesDeliverablesRepository(
        impl: FilesDeliverablesRepositoryImpl
    ): FilesDeliverablesRepository
}
