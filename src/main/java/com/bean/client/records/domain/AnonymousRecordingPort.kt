package com.bean.client.records.domain

import kotlin.Result
import kotlin.Unit

/** 匿名录音绑定端口。 */
interface AnonymousRecordingPort {
    /** 正式绑定匿名录音 */
    suspend fun bindAnonymousRecord(recordId: String): Result<Unit>
}
