/*
 * Retrofit converter factory that reads a response body into a String when the declared type is
 * exactly String, and otherwise returns null so Retrofit tries other factories.
 */
package com.bean.client.network

import java.lang.reflect.Type

import kotlin.io.use

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

internal object PlainTextConverterFactory : Converter.Factory() {
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        return if (type == String::class.java) {
            // use closes the body after reading it, even if string() throws.
            Converter<ResponseBody, String> { body -> body.use { it.string() } }
        } else {
            null
        }
    }
}
