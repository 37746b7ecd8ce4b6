/*
 * Maps each lexicon filter to a source type; ALL carries null.
 */
package com.bean.client.me.ui

enum class PersonalLexiconFilter(val sourceType: String?) {
    ALL(null),
    MANUAL("MANUAL"),
    AI_ANALYSIS("AI_ANALYSIS"),
    CORRECTION("CORRECTION")
}
