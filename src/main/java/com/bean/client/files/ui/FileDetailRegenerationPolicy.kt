/*
 * Picks a retry or submit action from two status strings, and picks the prompt text for
 * regeneration. Both functions are stateless.
 */
package com.bean.client.files.ui

object FileDetailRegenerationPolicy {
    enum class Action {
        RetryFailedDeliverable,
        SubmitGeneration,
    }

    /**
     * A failure in either status selects retry; null or unrecognized values in both select a new
     * submission.
     */
    fun action(status: String?, taskStatus: String?): Action =
        if (isFailedStatus(status) || isFailedStatus(taskStatus)) {
            Action.RetryFailedDeliverable
        } else {
            Action.SubmitGeneration
        }

    /**
     * If [existingPrompt] is absent/blank after normalization, returns the normalized [defaultCopy].
     */
    fun resolvePrompt(existingPrompt: String?, defaultCopy: String?): String =
        existingPrompt?.trim()?.takeIf { it.isNotEmpty() } ?: defaultCopy?.trim().orEmpty()

    /**
     * Matches the three English words after trimming and lowercasing, but matches the last literal
     * after trimming only.
     */
    private fun isFailedStatus(raw: String?): Boolean = when (raw?.trim()?.lowercase()) {
        "failed", "failure", "error" -> true
        else -> raw?.trim() == "生成失败"
    }
}
