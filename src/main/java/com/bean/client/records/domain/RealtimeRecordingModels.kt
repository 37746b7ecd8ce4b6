/*
 * Keeps the old type names compiling as aliases of their renamed types.
 */
package com.bean.client.records.domain

/**
 * The warning level lets callers still build, and ReplaceWith gives the IDE the new name to swap
 * in.
 */
@Deprecated(message = "Renamed to RealtimeSession.", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("RealtimeSession", "com.bean.client.records.domain.RealtimeSession"))
typealias RealtimeRecordingSession = RealtimeSession

@Deprecated(message = "Renamed to FinishRecordingResult.", level = DeprecationLevel.WARNING, replaceWith = ReplaceWith("FinishRecordingResult", "com.bean.client.records.domain.FinishRecordingResult"))
typealias RealtimeFinishResult = FinishRecordingResult
