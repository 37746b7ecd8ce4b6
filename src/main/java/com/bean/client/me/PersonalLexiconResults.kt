/*
 * Holds two string constants: a request key and the key for a total count.
 */
package com.bean.client.me

internal object PersonalLexiconResults {
    const val REQUEST_KEY = "com.bean.client.me.PERSONAL_LEXICON_RESULT"

    const val KEY_TOTAL_COUNT = "totalCount"
}
