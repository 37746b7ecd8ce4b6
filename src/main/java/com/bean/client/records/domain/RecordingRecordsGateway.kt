/*
 * Deprecated alias of RecordingRepository that adds no members; using it raises a compile warning.
 */
package com.bean.client.records.domain

@Deprecated(message = "Use the smallest recording port needed by the caller.", level = DeprecationLevel.WARNING)
interface RecordingRecordsGateway : RecordingRepository
