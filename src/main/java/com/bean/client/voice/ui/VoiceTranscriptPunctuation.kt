/*
 * Holds two punctuation sets, each mixing full-width and ASCII forms: realtime boundary marks and
 * a wider set ignored on replay.
 */
package com.bean.client.voice.ui

object VoiceTranscriptPunctuation {
    val realtimeBoundaryChars: Set<Char> = setOf('。', '？', '！', '；', '.', '?', '!', ';')

    val replayIgnoredChars: Set<Char> = setOf('，', ',', '。', '．', '!', '！', '?', '？', '、', '；', ';', ':', '：', '-', '—', '…', '·', '`', '~')
}
