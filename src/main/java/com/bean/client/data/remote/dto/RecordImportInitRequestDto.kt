/*
 * Request to start an import: only the file name and size are required, and every other field
 * defaults to null.
 */
package com.bean.client.data.remote.dto

data class RecordImportInitRequestDto(
    val recordBizType: String? = null,
    val customerId: Long? = null,
    val fileName: String,
    val originalFileName: String? = null,
    val contentType: String? = null,
    val fileSizeBytes: Long,
    val sessionTypeId: Long? = null,
)
