/*
 * Hilt module in the singleton component that binds FilesDeliverablesRepository to
 * FilesDeliverablesRepositoryImpl, so anything injecting the interface receives that
 * implementation.
 */
package com.bean.client.files.di

import com.bean.client.files.data.FilesDeliverablesRepositoryImpl
import com.bean.client.files.domain.FilesDeliverablesRepository

import dagger.Binds
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
abstract class FilesDataModule {
    @Binds
    abstract fun bindFilesDeliverablesRepository(
        impl: FilesDeliverablesRepositoryImpl
    ): FilesDeliverablesRepository
}
