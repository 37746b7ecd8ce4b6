/*
 * Decides whether a favorite request was accepted, from the body or the envelope.
 */
package com.bean.client.data.remote.dto

import com.google.gson.JsonElement

data class FavoriteAcceptedResponse(
  val code: String?,
  val msg: String?,
  val message: String?,
  val success: Boolean?,
  val entity: JsonElement?,
  val data: JsonElement?,
) {
  /** 仅根据统一信封与正文判断是否已受理。 */
  fun accepted(): Boolean {
    // A body under entity wins over data.
    val el = entity ?: data
    if (el == null || el.isJsonNull) {
      return success == true || code?.trim() == "10000"
    }
    // A bare boolean body decides alone: false here returns false even with code 10000.
    if (el.isJsonPrimitive && el.asJsonPrimitive.isBoolean) {
      return el.asBoolean
    }
    if (!el.isJsonObject) {
      return success == true || code?.trim() == "10000"
    }
    val f = el.asJsonObject["favorite"]
    // Any boolean favorite counts, even false.
    if (f != null && f.isJsonPrimitive && f.asJsonPrimitive.isBoolean) return true
    return success == true || code?.trim() == "10000"
  }
}
