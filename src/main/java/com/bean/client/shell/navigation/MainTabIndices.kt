package com.bean.client.shell.navigation

/** Bottom primary nav slots. */
object MainTabIndices {
    /**
     * These are positional slot indices, so reordering tabs means renumbering these values.
     */
    const val HOME = 0
    const val HISTORY = 1
    const val VOICE = 2
    const val FILES = 3
    const val ME = 4
}
