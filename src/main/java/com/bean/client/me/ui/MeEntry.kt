/*
 * Enumerates fifteen entry kinds, from notification center through cache, in declaration order.
 */
package com.bean.client.me.ui

enum class MeEntry {
  NotificationCenter,
  Avatar,
  Nickname,
  IndustryRole,
  LoginButton,
  AccountSecurity,
  Homepage,
  Favorites,
  PersonalLexicon,
  Voiceprint,
  RecycleBin,
  Agreement,
  Privacy,
  Feedback,
  Cache,
}
