/*
 * Groups recent conversations with a section title and more-action code.
 */
package com.bean.client.home.domain

data class HomeRecentConversations(
    val title: String,
    val moreAction: String,
    val items: List<HomeConversation>
)
