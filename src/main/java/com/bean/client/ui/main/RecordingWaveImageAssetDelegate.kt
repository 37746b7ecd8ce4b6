/*
 * Supplies bitmaps to Lottie for images embedded as Base64 in each asset's fileName, then patches
 * three of them by asset id before returning them. The asset "bar_top" gets 2 extra rows below it,
 * and "bar_middle" gets 2 extra rows above and 2 below, each copied from the nearest edge row. The
 * asset "base_clean" is cleaned first and then has its outer ring replaced from a bitmap decoded
 * once from resources. Center points are given in 360-unit design coordinates and scaled to each
 * bitmap's size, while radii are in raw pixels.
 */
package com.bean.client.ui.main

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import com.airbnb.lottie.ImageAssetDelegate
import com.airbnb.lottie.LottieImageAsset
import com.bean.client.R
import java.util.Base64
import kotlin.math.hypot

/** 修复 Lottie 内嵌静态波形的顶部半圆裁切、中层缝隙与底图背景，并替换底图外环。 */
class RecordingWaveImageAssetDelegate(resources: Resources) : ImageAssetDelegate {
    /**
     * Decoded once at construction and may be null; a null or differently sized bitmap makes
     * replaceOuterRing return its input unchanged.
     */
    private val iosReadyAsset: Bitmap? =
        BitmapFactory.decodeResource(resources, R.drawable.nav_voice_initial)

    override fun fetchBitmap(asset: LottieImageAsset): Bitmap? {
        val embedded = asset.fileName
        // Everything after the first "base64," is decoded, so a fileName without that prefix
        // yields null.
        val prefixIndex = embedded.indexOf(EMBEDDED_PREFIX)
        if (prefixIndex < 0) return null
        // Malformed Base64 throws IllegalArgumentException, which is turned into a null result.
        val bytes = try {
            Base64.getDecoder().decode(asset.fileName.substring(prefixIndex + EMBEDDED_PREFIX.length))
        } catch (_: IllegalArgumentException) {
            return null
        }
        // decodeByteArray gives null for bytes it cannot read as an image, and that null is
        // returned.
        val original = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        // The order for "base_clean" matters: the ring replacement reads the cleaned copy, not the
        // raw decode.
        return when (asset.id) {
            "bar_top" -> extendTopCapInnerEdge(original)
            "bar_middle" -> expandMiddleForCapOverlap(original)
            "base_clean" -> replaceOuterRing(cleanBaseImage(original), iosReadyAsset)
            else -> original
        }
    }

    private fun extendTopCapInnerEdge(source: Bitmap): Bitmap {
        val target = Bitmap.createBitmap(source.width, source.height + TOP_CAP_OVERLAP_PX, Bitmap.Config.ARGB_8888)
        for (y in 0 until target.height) {
            // Rows past the source bottom repeat the last row, so a 10-row source becomes 12 rows
            // with rows 10 and 11 both copying row 9.
            val sourceY = minOf(y, source.height - 1)
            for (x in 0 until target.width) {
                target.setPixel(x, y, source.getPixel(x, sourceY))
            }
        }
        return target
    }

    private fun expandMiddleForCapOverlap(source: Bitmap): Bitmap {
        val target = Bitmap.createBitmap(source.width, source.height + MIDDLE_OVERLAP_PX, Bitmap.Config.ARGB_8888)
        for (y in 0 until target.height) {
            // 上下各扩展一半的重叠像素，复制边缘行填充。
            val sourceY = when {
                // With an overlap of 4 and a 10-row source, the target has 14 rows: rows 0–1 copy
                // row 0, rows 2–11 copy rows 0–9, and rows 12–13 copy row 9.
                y < MIDDLE_OVERLAP_PX / 2 -> 0
                y >= MIDDLE_OVERLAP_PX / 2 + source.height -> source.height - 1
                else -> y - MIDDLE_OVERLAP_PX / 2
            }
            for (x in 0 until target.width) {
                target.setPixel(x, y, source.getPixel(x, sourceY))
            }
        }
        return target
    }

    /** 静态波形半径内偏离红色背景的不透明像素，按同半径背景色中位数重新着色。 */
    private fun cleanBaseImage(source: Bitmap): Bitmap {
        // Reads always come from source and writes go to this mutable copy, so pixels recolored in
        // the second pass never feed back into the sampling.
        val target = source.copy(Bitmap.Config.ARGB_8888, true)
        val width = source.width
        val height = source.height
        // The center is scaled from design units, so a 720-pixel-wide bitmap gets centerX = 720 *
        // 180 / 360 = 360.
        val centerX = width * ASSET_CENTER_X / 360f
        val centerY = height * ASSET_CENTER_Y / 360f
        // The radius is capped at 66 and at half the smaller side minus one, and every per-radius
        // array is indexed 0..radius.
        val radius = minOf(STATIC_WAVE_RADIUS, minOf(width, height) / 2 - 1)
        val backgroundByRadius = Array(radius + 1) { mutableListOf<Int>() }
        val backgroundGreenByRadius = Array(radius + 1) { mutableListOf<Int>() }
        val backgroundBlueByRadius = Array(radius + 1) { mutableListOf<Int>() }
        val fallbackRed = mutableListOf<Int>()
        val fallbackGreen = mutableListOf<Int>()
        val fallbackBlue = mutableListOf<Int>()

        for (y in 0 until height) {
            for (x in 0 until width) {
                val distance = roundedRadius(x, y, centerX, centerY)
                if (distance > radius) continue
                val pixel = source.getPixel(x, y)
                // Only strong red pixels count as background samples: alpha at least 200, red at
                // least 240, and green and blue at most 19.
                if (Color.alpha(pixel) >= 200 &&
                    Color.red(pixel) >= 240 &&
                    Color.green(pixel) <= BACKGROUND_GREEN_MAX &&
                    Color.blue(pixel) <= BACKGROUND_GREEN_MAX
                ) {
                    backgroundByRadius[distance].add(Color.red(pixel))
                    backgroundGreenByRadius[distance].add(Color.green(pixel))
                    backgroundBlueByRadius[distance].add(Color.blue(pixel))
                    fallbackRed.add(Color.red(pixel))
                    fallbackGreen.add(Color.green(pixel))
                    fallbackBlue.add(Color.blue(pixel))
                }
            }
        }

        // If no background pixel is found anywhere in the circle, the defaults (255, 18, 18) are
        // used.
        val fallback = intArrayOf(
            medianOrFallback(fallbackRed, 255),
            medianOrFallback(fallbackGreen, 18),
            medianOrFallback(fallbackBlue, 18),
        )
        // Each integer distance gets its own median color, and distances without samples fall back
        // to the whole-circle median.
        val backgroundByDistance = Array(radius + 1) { distance ->
            intArrayOf(
                medianOrFallback(backgroundByRadius[distance], fallback[0]),
                medianOrFallback(backgroundGreenByRadius[distance], fallback[1]),
                medianOrFallback(backgroundBlueByRadius[distance], fallback[2]),
            )
        }

        for (y in 0 until height) {
            for (x in 0 until width) {
                val distance = roundedRadius(x, y, centerX, centerY)
                if (distance > radius) continue
                val pixel = source.getPixel(x, y)
                // Any pixel with alpha of at least 200 whose green or blue exceeds 19 is repainted
                // with its distance's background color, keeping its own alpha. For example, (255,
                // 120, 120) at distance 30 becomes the distance-30 median.
                val dirtyAa = Color.alpha(pixel) >= 200 &&
                    (Color.green(pixel) > BACKGROUND_GREEN_MAX || Color.blue(pixel) > BACKGROUND_GREEN_MAX)
                if (!dirtyAa) continue
                val background = backgroundByDistance[distance]
                target.setPixel(x, y, Color.argb(Color.alpha(pixel), background[0], background[1], background[2]))
            }
        }
        return target
    }

    /**
     * 用 iOS 资源的外环（不含红核像素）替换底图外环；参考图缺失或尺寸不符时原样返回。
     */
    private fun replaceOuterRing(source: Bitmap, reference: Bitmap?): Bitmap {
        if (reference == null || reference.width != source.width || reference.height != source.height) return source
        val target = source.copy(Bitmap.Config.ARGB_8888, true)
        val width = source.width
        val height = source.height
        val cx = width * ASSET_CENTER_X / 360f
        val cy = height * ASSET_CENTER_Y / 360f

        // 先清空原外环带中的非红核像素。
        for (y in 0 until height) {
            for (x in 0 until width) {
                // This uses an unrounded float distance, and the band from 90 to 150 is inclusive
                // and not scaled with bitmap size.
                val distance = hypot(x - cx, y - cy)
                if (distance in OUTER_RING_START_RADIUS..OUTER_RING_END_RADIUS) {
                    val pixel = source.getPixel(x, y)
                    // Red-core pixels survive inside the band and everything else is cleared, so
                    // old ring pixels disappear even where the reference is transparent.
                    if (!isRedCorePixel(pixel)) target.setPixel(x, y, Color.TRANSPARENT)
                }
            }
        }

        for (y in 0 until height) {
            for (x in 0 until width) {
                val distance = hypot(x - cx, y - cy)
                if (distance !in OUTER_RING_START_RADIUS..OUTER_RING_END_RADIUS) continue
                val refPixel = reference.getPixel(x, y)
                // Transparent and red-core reference pixels are skipped, so the source's red core
                // shows through the new ring.
                if (Color.alpha(refPixel) <= 0 || isRedCorePixel(refPixel)) continue
                target.setPixel(x, y, refPixel)
            }
        }
        return target
    }

    private fun isRedCorePixel(color: Int): Boolean {
        // A pixel counts as red core when alpha is at least 120, red at least 160, and red exceeds
        // both green and blue by at least 35. For example, (200, 170, 100) fails because 200 − 170
        // = 30.
        if (Color.alpha(color) < 120) return false
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return r >= 160 && r - maxOf(g, b) >= 35
    }

    private fun roundedRadius(x: Int, y: Int, centerX: Float, centerY: Float): Int =
        hypot((x - centerX).toDouble(), (y - centerY).toDouble()).toFloat().toInt()

    private fun medianOrFallback(values: MutableList<Int>, fallback: Int): Int {
        if (values.isEmpty()) return fallback
        // Sorts the caller's list in place and takes the upper middle for even sizes, so [1, 3, 5,
        // 7] gives 5.
        values.sort()
        return values[values.size / 2]
    }

    private companion object {
        const val ASSET_CENTER_X = 180f
        const val ASSET_CENTER_Y = 168f
        const val STATIC_WAVE_RADIUS = 66
        const val TOP_CAP_OVERLAP_PX = 2
        const val MIDDLE_OVERLAP_PX = 4
        const val BACKGROUND_GREEN_MAX = 19
        const val OUTER_RING_START_RADIUS = 90f
        const val OUTER_RING_END_RADIUS = 150f
        const val EMBEDDED_PREFIX = "base64,"
    }
}
