/*
 * Pairs a menu action type with whether its row can be chosen; enabled defaults to true.
 */
package com.bean.client.home.ui

data class HomeDeliverableMenuAction(
    val type: HomeDeliverableMenuActionType,
    val enabled: Boolean = true,
)
