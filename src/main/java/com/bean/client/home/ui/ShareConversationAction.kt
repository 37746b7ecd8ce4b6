/*
 * Passed to share for conversations; when a share needs a homepage it opens the homepage setup
 * sheet through the fragment.
 */
package com.bean.client.home.ui

internal class ShareConversationAction(
  private val fragment: HomeListFragment,
) : () -> Unit {
    override fun invoke() = fragment.showHomepageSetupSheet()
}
