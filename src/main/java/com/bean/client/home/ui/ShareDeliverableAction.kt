/*
 * The same callback for deliverable shares: it opens the homepage setup sheet through the
 * fragment.
 */
package com.bean.client.home.ui

internal class ShareDeliverableAction(
  private val fragment: HomeListFragment,
) : () -> Unit {
    override fun invoke() = fragment.showHomepageSetupSheet()
}
