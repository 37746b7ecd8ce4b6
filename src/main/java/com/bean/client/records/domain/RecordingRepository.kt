/*
 * Combines the catalog, classic, realtime, anonymous and active recording ports into one
 * interface.
 */
package com.bean.client.records.domain

interface RecordingRepository :
    RecordingCatalogPort,
    ClassicRecordingPort,
    RealtimeRecordingPort,
    AnonymousRecordingPort,
    ActiveRecordingPort
