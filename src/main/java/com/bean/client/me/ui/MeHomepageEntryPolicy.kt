/*
 * Shows both the create action and the not-created description only while no homepage has been
 * created; otherwise it hides both.
 */
package com.bean.client.me.ui

object MeHomepageEntryPolicy {

  fun resolve(
      homepageCreated: Boolean,
  ): MeHomepageEntryPresentation =
      if (homepageCreated) {
        MeHomepageEntryPresentation(
            createActionVisible = false,
            notCreatedDescriptionVisible = false,
        )
      } else {
        MeHomepageEntryPresentation(
            createActionVisible = true,
            notCreatedDescriptionVisible = true,
        )
      }
}
