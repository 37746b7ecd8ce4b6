/*
 * Saves a recording's fallback transcript and timed segments as a JSON file under the app cache
 * directory, and loads them back from the path that was returned. write first deletes files older
 * than a day, then stores recordId, transcript and a segments array of startSec/text pairs, and
 * returns the absolute path or null. read rebuilds a LocalTranscriptFallback from that path. Both
 * calls log the outcome and return null or a default LocalTranscriptFallback instead of throwing.
 */
package com.bean.client.recording.navigation

import android.content.Context
import com.bean.client.diagnostics.RecordingDiagnosticLogger
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

private const val TAG = "RecordingLocalFallback"

/**
 * 录音详情兜底正文落盘（cacheDir）；写入前清理一天前的旧文件。
 */
object RecordingLocalTranscriptFallbackStore {

    private const val DIR = "recording_detail_fallback"

    fun write(
        context: Context,
        recordId: String,
        transcript: String,
        segmentStartsSec: IntArray,
        segmentTexts: List<String>,
    ): String? {
        // The write is skipped only when both are empty, so a blank transcript that has segments
        // is still saved.
        if (transcript.isBlank() && segmentTexts.isEmpty()) return null
        return try {
            val dir = File(context.cacheDir, DIR).apply { mkdirs() }
            purgeOld(dir)
            // Any character other than a letter, digit, underscore or hyphen becomes an
            // underscore, so "a/b c" gives "a_b_c". The millisecond suffix keeps repeat writes for
            // one record in separate files.
            val safeId = recordId.replace(Regex("[^a-zA-Z0-9_-]"), "_")
            val file = File(dir, "${safeId}_${System.currentTimeMillis()}.json")
            val arr = JSONArray()
            // The segment count follows segmentTexts, and an index with no matching start is
            // written as 0.
            segmentTexts.forEachIndexed { i, t ->
                arr.put(
                    JSONObject()
                        .put("startSec", segmentStartsSec.getOrNull(i) ?: 0)
                        .put("text", t),
                )
            }
            val root = JSONObject()
                .put("recordId", recordId)
                .put("transcript", transcript)
                .put("segments", arr)
            file.writeText(root.toString(), Charsets.UTF_8)
            RecordingDiagnosticLogger.i(
                TAG,
                "event=write_success recordId=${recordId.takeLast(8)} bytes=${file.length()} segments=${segmentTexts.size}",
            )
            file.absolutePath
        } catch (t: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=write_failed recordId=${recordId.takeLast(8)} message=${t.message.orEmpty()}",
                t,
            )
            null
        }
    }

    fun read(path: String?): LocalTranscriptFallback {
        val trimmed = path?.trim().orEmpty()
        // A null or whitespace-only path returns the default fallback without touching disk.
        if (trimmed.isEmpty()) return LocalTranscriptFallback()
        return try {
            val file = File(trimmed)
            if (!file.isFile) return LocalTranscriptFallback()
            val root = JSONObject(file.readText(Charsets.UTF_8))
            val segArr = root.optJSONArray("segments")
            val starts = IntArray(segArr?.length() ?: 0)
            val texts = ArrayList<String>(segArr?.length() ?: 0)
            if (segArr != null) {
                for (i in 0 until segArr.length()) {
                    // Entries that are not objects are skipped, which leaves their start at 0 but
                    // adds no text, so texts can be shorter than starts.
                    val o = segArr.optJSONObject(i) ?: continue
                    starts[i] = o.optInt("startSec", 0)
                    texts.add(o.optString("text"))
                }
            }
            RecordingDiagnosticLogger.i(
                TAG,
                "event=read_success file=${file.name} bytes=${file.length()} segments=${texts.size}",
            )
            LocalTranscriptFallback(
                transcript = root.optString("transcript"),
                segmentStartsSec = starts,
                segmentTexts = texts,
            )
        } catch (t: Throwable) {
            RecordingDiagnosticLogger.e(
                TAG,
                "event=read_failed path=$trimmed message=${t.message.orEmpty()}",
                t,
            )
            LocalTranscriptFallback()
        }
    }

    private fun purgeOld(dir: File) {
        // The cutoff is 86,400,000 ms before now, and errors from delete are ignored.
        val cutoff = System.currentTimeMillis() -
            24 * 60 * 60 * 1000L
        dir.listFiles()?.forEach { f ->
            if (f.isFile && f.lastModified() < cutoff) {
                runCatching { f.delete() }
            }
        }
    }
}
