/*
 * Builds a row highlight by keeping the accent's RGB bits and replacing its alpha byte with a
 * fixed one.
 */
package com.bean.client.recording.ui

object SpeakerSelectionStyle {
    private const val RGB_MASK = 0x00FFFFFF
    private const val SELECTED_ROW_ALPHA = 0x1A000000

    fun selectedRowColor(accentColor: Int): Int {
        return (accentColor and RGB_MASK) or SELECTED_ROW_ALPHA
    }
}
