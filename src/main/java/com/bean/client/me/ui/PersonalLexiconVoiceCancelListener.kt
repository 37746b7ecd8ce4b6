/*
 * A Boolean callback that forwards each cancelling flag to the fragment's
 * setVoiceSearchCancelling.
 */
package com.bean.client.me.ui

private class PersonalLexiconVoiceCancelListener(
    private val fragment: PersonalLexiconFragment,
) : (Boolean) -> Unit {
    override fun invoke(cancelling: Boolean) {
        fragment.setVoiceSearchCancelling(cancelling)
    }

}
