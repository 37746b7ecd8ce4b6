/*
 * Two outcomes of a favorite click: open login, or change the favorite.
 */
package com.bean.client.files.ui

enum class ExploreFavoriteClickAction {
    OPEN_LOGIN,
    MUTATE_FAVORITE,
}
