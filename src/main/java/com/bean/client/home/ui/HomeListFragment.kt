package com.bean.client.home.ui

import android.graphics.Color

internal fun parseHomeCardColor(
    colorText: String?,
    fallback: Int,
): Int {
    // Accepts "#RRGGBB", "0xRRGGBB" or bare hex digits; anything unparseable yields the fallback.
    val normalized =
        colorText
            ?.trim()
            ?.takeIf { it.isNotEmpty() }
            ?.let { raw ->
                when {
                    raw.startsWith("#") -> raw
                    raw.startsWith("0x", ignoreCase = true) -> "#${raw.drop(2)}"
                    // Only 6 or 8 bare hex digits get "#"; "0xFF00AA" already became "#FF00AA"
                    // above.
                    raw.matches(Regex("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) -> "#$raw"
                    else -> raw
                }
            }
            ?: return fallback
    // parseColor throws on input like "#12"; runCatching turns that into fallback.
    return runCatching { Color.parseColor(normalized) }.getOrDefault(fallback)
}
