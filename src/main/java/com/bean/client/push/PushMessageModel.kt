/*
 * Turns a push notification's title, raw content text and optional string map into one flat model,
 * trying several spellings for each field. `from` builds an ordered list of candidate JSON
 * objects: the extra map, the parsed content, their nested body/ext/extraMap/extParameters
 * objects, and finally the first nested payload. Each field then takes the first non-empty trimmed
 * value in that order. Missing fields become empty strings, or null for targetAvailable.
 */
package com.bean.client.push

import java.util.Locale
import org.json.JSONObject

data class PushMessageModel(
    val notificationId: String = "",
    val type: String = "",
    val messageType: String = "",
    val status: String = "",
    val pushType: String = "",
    val recordId: String = "",
    val deliverableId: String = "",
    val h5DslResultId: String = "",
    val summaryUrl: String = "",
    val targetType: String = "",
    val targetId: String = "",
    val targetAvailable: Boolean? = null,
    val unavailableToast: String = "",
    val targetToast: String = "",
    val title: String = "",
    val body: String = "",
) {
    /**
     * Matches the type case-insensitively, or the title exactly; `from` has already trimmed the
     * title.
     */
    val isAudioPreprocessed: Boolean
        get() = type.uppercase(Locale.US) == "AUDIO_PREPROCESSED" ||
            title == "音频预处理完成"

    companion object {
        fun from(title: String?, content: String?, extraMap: Map<String, String>? = null): PushMessageModel {
            val raw = content.orEmpty()
            val topLevel = parseJsonObject(raw)
            val extraObject = extraMap?.toJsonObject()
            // Order sets priority: extra map entries beat content, and outer objects beat nested
            // ones. Map values are always strings, so their nested objects are reached only by
            // parsing JSON text in nestedJson.
            val baseObjects = buildList {
                extraObject?.let(::add)
                topLevel?.let(::add)
                extraObject?.nestedJson("body")?.let(::add)
                extraObject?.nestedJson("ext")?.let(::add)
                extraObject?.nestedJson("extraMap")?.let(::add)
                extraObject?.nestedJson("extParameters")?.let(::add)
                topLevel?.nestedJson("body")?.let(::add)
                topLevel?.nestedJson("ext")?.let(::add)
                topLevel?.nestedJson("extraMap")?.let(::add)
                topLevel?.nestedJson("extParameters")?.let(::add)
            }
            // Only the first "payload" object found is appended as a last-resort source.
            val objects = buildList {
                addAll(baseObjects)
                baseObjects
                    .firstNotNullOfOrNull { it.nestedJson("payload") }
                    ?.let(::add)
            }

            val messageType = objects.firstValueOf("messageType", "message_type")
            // With no "type" key anywhere, a message_type of "X" makes both type and messageType
            // "X".
            val type = objects.firstValueOf("type").ifEmpty { messageType }
            // Keys are tried per object before moving to the next object, so an "id" in the extra
            // map beats a "deliverableId" in the content. Body skips any "body" value that parses
            // as a JSON object. Failing that, it uses the raw content unless it looks like JSON:
            // content "hello" gives body "hello", while "{...}" with no plain body gives "".
            return PushMessageModel(
                notificationId = objects.firstValueOf("notificationId", "notification_id"),
                type = type,
                messageType = messageType,
                status = objects.firstValueOf("status"),
                pushType = objects.firstValueOf("pushType", "push_type"),
                recordId = objects.firstValueOf("recordId", "record_id"),
                deliverableId = objects.firstValueOf(
                    "deliverableId",
                    "deliverable_id",
                    "artifactId",
                    "artifact_id",
                    "id",
                ),
                h5DslResultId = objects.firstValueOf("h5DslResultId", "h5_dsl_result_id"),
                summaryUrl = objects.firstValueOf("summaryUrl", "summaryURL", "summary_url"),
                targetType = objects.firstValueOf("targetType", "target_type"),
                targetId = objects.firstValueOf("targetId", "target_id"),
                targetAvailable = objects.firstBooleanOf("targetAvailable", "target_available"),
                unavailableToast = objects.firstValueOf("unavailableToast", "unavailable_toast"),
                targetToast = objects.firstValueOf("targetToast", "target_toast"),
                title = title.orEmpty().trim(),
                body = objects.firstNotNullOfOrNull { obj ->
                    obj.firstValueOf("body")?.takeIf { parseJsonObject(it) == null }
                }.orEmpty()
                    .ifEmpty { raw.trim().takeUnless { it.startsWith("{") || it.startsWith("[") }.orEmpty() },
            )
        }

        /**
         * Blank text, arrays, other non-object text and malformed JSON all yield null instead of
         * throwing.
         */
        private fun parseJsonObject(raw: String): JSONObject? {
            val trimmed = raw.trim()
            if (trimmed.isBlank() || !trimmed.startsWith("{")) return null
            return runCatching { JSONObject(trimmed) }.getOrNull()
        }

        /**
         * Lets the map be searched like any other candidate object.
         */
        private fun Map<String, String>.toJsonObject(): JSONObject {
            return JSONObject().apply {
                this@toJsonObject.forEach { (key, value) -> put(key, value) }
            }
        }

        /**
         * Accepts either a real nested object or a string holding JSON object text.
         */
        private fun JSONObject.nestedJson(key: String): JSONObject? {
            return optJSONObject(key)
                ?: optTrimmedString(key)?.let { parseJsonObject(it) }
        }

        private fun List<JSONObject>.firstValueOf(vararg keys: String): String {
            return firstNotNullOfOrNull { obj -> obj.firstValueOf(*keys)?.takeIf { it.isNotEmpty() } }
                ?: ""
        }

        /**
         * A value that cannot be read as a boolean, such as "maybe", falls through to the next
         * key, then the next object. The inner `return` ends the function at the first value that
         * can be read.
         */
        private fun List<JSONObject>.firstBooleanOf(vararg keys: String): Boolean? {
            firstNotNullOfOrNull { obj ->
                keys.firstNotNullOfOrNull { key ->
                    if (!obj.has(key) || obj.isNull(key)) return@firstNotNullOfOrNull null
                    // Numbers are truncated by toInt, so 0.5 reads as false and 2 as true.
                    when (val value = obj.opt(key)) {
                        is Boolean -> value
                        is Number -> value.toInt() != 0
                        else -> when (value?.toString()?.trim()?.lowercase(Locale.US)) {
                            "true", "1", "yes" -> true
                            "false", "0", "no" -> false
                            else -> null
                        }
                    }
                }?.let { return it }
            }
            return null
        }

        /**
         * Keys are tried in the order given, so earlier spellings win within one object.
         */
        private fun JSONObject.firstValueOf(vararg keys: String): String? {
            return keys.firstNotNullOfOrNull { key -> optTrimmedString(key)?.takeIf { it.isNotEmpty() } }
        }

        private fun JSONObject.optTrimmedString(key: String): String? {
            // org.json's isNull is also true for an absent key, so missing and JSON null both give
            // null.
            if (isNull(key)) return null
            // optString renders non-string values as text, so the number 42 yields "42".
            return optString(key).trim().takeIf { it.isNotEmpty() }
        }
    }
}
