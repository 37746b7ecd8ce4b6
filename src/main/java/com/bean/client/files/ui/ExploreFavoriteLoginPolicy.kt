/*
 * Maps a favorite click to an action: a stored login session mutates the favorite, otherwise login
 * opens.
 */
package com.bean.client.files.ui

object ExploreFavoriteLoginPolicy {
    fun resolve(hasStoredLoginSession: Boolean): ExploreFavoriteClickAction {
        return if (hasStoredLoginSession) {
            ExploreFavoriteClickAction.MUTATE_FAVORITE
        } else {
            ExploreFavoriteClickAction.OPEN_LOGIN
        }
    }
}
