/*
 * Picks a menu edge look: a subtle edge, or one for white surfaces.
 */
package com.bean.client.shell.ui

enum class FrostedGlassMenuEdgeStyle {
    Subtle,
    OnWhiteSurface
}
