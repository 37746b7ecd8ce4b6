/*
 * Hilt qualifier for telling apart bindings; BINARY retention keeps it out of runtime reflection.
 */
package com.bean.client.di

import javax.inject.Qualifier

@Qualifier
@Retention(AnnotationRetention.BINARY)
annotation class BeanNetworkClient
