/*
 * Decides whether a failed business response should raise an error dialog. It combines two
 * caller-supplied flags with a set of message checks, and separately parses the suppression
 * header's value. A true flag or any matching message phrase means no dialog.
 */
package com.bean.client.data.remote

object BusinessErrorDialogPolicy {
    /**
     * Each message check treats null as no match, so a null message leaves the decision to the two
     * flags; for example, false, false and null gives true.
     */
    fun shouldEmitBusinessErrorDialog(
        loginRequiredCode: Boolean,
        suppressBusinessErrorDialog: Boolean,
        message: String? = null,
    ): Boolean =
        !loginRequiredCode &&
            !suppressBusinessErrorDialog &&
            !isRecordNotFoundMessage(message) &&
            !isRecordingStateMismatchMessage(message) &&
            !isTranscriptGenerateUnavailableMessage(message) &&
            !isRecordingContentTooShortMessage(message) &&
            !isAudioFilesMissingUnderAudioDirMessage(message)

    /**
     * Case-insensitive exact match without trimming. "TRUE" gives true, while null, " true" and
     * "1" give false.
     */
    fun isSuppressedHeaderValue(value: String?): Boolean =
        value.equals("true", ignoreCase = true)

    /**
     * Trims the message, then does a case-insensitive substring match; "  Record Not Found: x "
     * matches, and null yields false through the == true comparison.
     */
    private fun isRecordNotFoundMessage(message: String?): Boolean =
        message
            ?.trim()
            ?.contains("record not found", ignoreCase = true) == true

    private fun isRecordingStateMismatchMessage(message: String?): Boolean =
        message
            ?.trim()
            ?.contains("record status is not recording", ignoreCase = true) == true

    private fun isTranscriptGenerateUnavailableMessage(message: String?): Boolean {
        // Needs both phrases somewhere in the trimmed text; the match is case-sensitive and the
        // two may appear in any order.
        val text = message?.trim().orEmpty()
        return text.contains("转录未成功") && text.contains("无法生成")
    }

    private fun isRecordingContentTooShortMessage(message: String?): Boolean {
        val text = message?.trim().orEmpty()
        // Returns false early unless the text contains the shared prefix that each of the four
        // phrases below begins with.
        if (!text.contains("录音")) {
            return false
        }
        return text.contains("录音内容过短") ||
            text.contains("录音内容太短") ||
            text.contains("录音时长过短") ||
            text.contains("录音时长太短")
    }

    private fun isAudioFilesMissingUnderAudioDirMessage(message: String?): Boolean =
        message
            ?.trim()
            ?.contains("audio files not found under audioDir", ignoreCase = true) == true
}
