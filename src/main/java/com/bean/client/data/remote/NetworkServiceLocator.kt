/*
 * Generic lookup that returns an instance of the requested service, typed by its Class argument.
 */
package com.bean.client.data.remote

interface NetworkServiceLocator {
    fun <T> service(serviceClass: Class<T>): T
}
