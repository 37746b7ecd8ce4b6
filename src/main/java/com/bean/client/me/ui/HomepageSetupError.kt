/*
 * Lists the error kinds a homepage setup failure can carry.
 */
package com.bean.client.me.ui

enum class HomepageSetupError {
  Occupied,
  Length,
  Format,
  Unknown,
}
