/*
 * Models a homepage setup outcome: success with a name and optional domain, or failure with an
 * error kind and message.
 */
package com.bean.client.me.ui

sealed class HomepageSetupResult {
  data class Success(
      val homepageName: String,
      val homepageDomain: String?,
  ) : HomepageSetupResult()

  data class Failure(
      val error: HomepageSetupError,
      val message: String,
  ) : HomepageSetupResult()
}
