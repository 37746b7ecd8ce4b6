/*
 * Gives Android views a blurred-backdrop ("frosted glass") background by building a
 * FrostedGlassConfig and installing a FrostedGlassBackgroundDrawable on the view. Most preset
 * functions only pick colors, sizes and flags and then call applyFrostedGlassBackground, sometimes
 * through another preset. Liquid-button styles are looked up from a profile table. Dialog,
 * bottom-sheet and surface variants instead hand off to the opaque chrome helpers. The one piece
 * of state they share is the view's background. Every path that replaces or clears that background
 * first disposes a FrostedGlassBackgroundDrawable already there. The file also has a PopupWindow
 * wrapper that adds a shadow inset and an in-place two-pass box blur for bitmaps.
 */
package com.bean.client.shell.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

/**
 * The integer constants given to color parameters are packed ARGB ints, the same form as Android
 * color values. Names ending in DP are multiplied by display density where they are used.
 * FROSTED_GLASS_MENU_BLUR_RADIUS and the FROSTED_GLASS_POPOVER_ values are passed on as pixels
 * without scaling.
 */
private const val FROSTED_GLASS_BUTTON_BLUR_DP = 10f
private const val FROSTED_GLASS_BUTTON_OVERLAY = 1728053247
private const val FROSTED_GLASS_CONTROL_BLUR_DP = 10f
private const val FROSTED_GLASS_CONTROL_OVERLAY = 452984831
private const val FROSTED_GLASS_CONTROL_SNAPSHOT_SCALE = 0.25f
private const val FROSTED_GLASS_CONTROL_STROKE = 872415231
private const val FROSTED_GLASS_CONTROL_STROKE_DP = 0.5f
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_ALPHA_SCALE = 0.6f
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_BLUR_DP = 5f
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_EDGE_WIDTH_DP = 0.95f
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_MAGNIFICATION = 1.3f
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_OVERLAY = 620756991
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_REFRESH_INTERVAL_MS = 48L
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_SNAPSHOT_SCALE = 0.5f
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_STROKE = -855638017
private const val FROSTED_GLASS_HIGH_TRANSPARENCY_STROKE_WIDTH_DP = 0.6f
private const val FROSTED_GLASS_LIQUID_BUTTON_ALPHA_SCALE = 0.36f
private const val FROSTED_GLASS_LIQUID_BUTTON_BLUR_DP = 12f
private const val FROSTED_GLASS_LIQUID_BUTTON_EDGE_WIDTH_DP = 0.6f
private const val FROSTED_GLASS_LIQUID_BUTTON_MAGNIFICATION = 1.35f
private const val FROSTED_GLASS_LIQUID_BUTTON_OVERLAY = 1392508927
private const val FROSTED_GLASS_LIQUID_BUTTON_REFRESH_INTERVAL_MS = 48L
private const val FROSTED_GLASS_LIQUID_BUTTON_SNAPSHOT_SCALE = 0.32f
private const val FROSTED_GLASS_LIQUID_BUTTON_STROKE = 620756991
private const val FROSTED_GLASS_LIQUID_BUTTON_STROKE_WIDTH_DP = 0.5f
private const val FROSTED_GLASS_MENU_BLUR_RADIUS = 12f
private const val FROSTED_GLASS_MENU_ON_WHITE_STROKE = 637534208
private const val FROSTED_GLASS_MENU_ON_WHITE_STROKE_WIDTH_DP = 0.75f
private const val FROSTED_GLASS_MENU_OVERLAY = -855638017
private const val FROSTED_GLASS_MENU_SNAPSHOT_SCALE = 0.25f
private const val FROSTED_GLASS_MENU_STROKE = 1728053247
private const val FROSTED_GLASS_MENU_STROKE_WIDTH_DP = 0.5f
private const val FROSTED_GLASS_OVERLAY = -1929379841
private const val FROSTED_GLASS_POPOVER_BLUR_RADIUS = 130f
private const val FROSTED_GLASS_POPOVER_OVERLAY = -436207616
private const val FROSTED_GLASS_POPOVER_SNAPSHOT_SCALE = 0.2f
private const val FROSTED_GLASS_POPOVER_STROKE = 16777215
private const val FROSTED_GLASS_POPOVER_STROKE_WIDTH = 0f
private const val FROSTED_GLASS_SEARCH_PANEL_CORNER_RADIUS_DP = 28f
private const val FROSTED_GLASS_SEARCH_PANEL_STROKE_DP = 0.5f
private const val FROSTED_GLASS_STROKE = -1275068417
private const val FROSTED_GLASS_TOP_ICON_ALPHA_SCALE = 0.6f
private const val FROSTED_GLASS_TOP_ICON_BLUR_DP = 4f
private const val FROSTED_GLASS_TOP_ICON_CORNER_RADIUS_DP = 20f
private const val FROSTED_GLASS_TOP_ICON_EDGE_WIDTH_DP = 0.8f
private const val FROSTED_GLASS_TOP_ICON_ELEVATION_DP = 4f
private const val FROSTED_GLASS_TOP_ICON_MAGNIFICATION = 1f
private const val FROSTED_GLASS_TOP_ICON_OVAL_HIGHLIGHT = -1
private const val FROSTED_GLASS_TOP_ICON_OVAL_SHADE = 1375731712
private const val FROSTED_GLASS_TOP_ICON_OVERLAY = 1728053247
private const val FROSTED_GLASS_TOP_ICON_REFRESH_INTERVAL_MS = 48L
private const val FROSTED_GLASS_TOP_ICON_SNAPSHOT_SCALE = 0.5f
private const val FROSTED_GLASS_TOP_ICON_STROKE = 16777215
private const val FROSTED_GLASS_TOP_ICON_STROKE_WIDTH_DP = 0f
private const val LIQUID_GLASS_BOTTOM_SHADE = 301989888
private const val LIQUID_GLASS_DIAGONAL_HIGHLIGHT = 872415231
private const val LIQUID_GLASS_EDGE_BRIGHT = -637534209
private const val LIQUID_GLASS_EDGE_SHADOW = 436207616
private const val LIQUID_GLASS_EDGE_SOFT = 1308622847
private const val LIQUID_GLASS_HIGH_TRANSPARENCY_OVAL_HIGHLIGHT = -1
private const val LIQUID_GLASS_HIGH_TRANSPARENCY_OVAL_SHADE = 1720694499
private const val LIQUID_GLASS_MID_HIGHLIGHT = 620756991
private const val LIQUID_GLASS_OVAL_HIGHLIGHT = -419430401
private const val LIQUID_GLASS_OVAL_SHADE = 1375731712
private const val LIQUID_GLASS_SHEEN = 956301311
private const val LIQUID_GLASS_TOP_HIGHLIGHT = 1946157055
/**
 * This is the default refresh gap for dynamic backdrops. Any value passed in is still raised to at
 * least 16 ms when the config is built.
 */
private const val MIN_REFRESH_INTERVAL_MS = 180L

/**
 * backdropRootProvider picks the view whose content is captured and blurred. By default it is the
 * hosting Activity's decor view, found through findActivity, or the view's rootView when no
 * Activity is in the context chain.
 */
fun View.applyFrostedGlassBackground(
    cornerRadiusPx: Float,
    shape: FrostedGlassShape = FrostedGlassShape.RoundedRect,
    blurRadiusPx: Float = 26f,
    overlayColor: Int = FROSTED_GLASS_OVERLAY,
    strokeColor: Int = FROSTED_GLASS_STROKE,
    strokeWidthPx: Float = 0f,
    snapshotScale: Float = 0.25f,
    liquidGlass: Boolean = false,
    liquidEdgeWidthPx: Float = 0f,
    liquidAlphaScale: Float = 1f,
    backdropMagnification: Float = 1f,
    liquidOvalHighlightColor: Int = LIQUID_GLASS_OVAL_HIGHLIGHT,
    liquidOvalShadeColor: Int = LIQUID_GLASS_OVAL_SHADE,
    dynamicBackdrop: Boolean = false,
    minRefreshIntervalMs: Long = MIN_REFRESH_INTERVAL_MS,
    backdropRootProvider: (View) -> View = { view -> findActivity(view.context)?.window?.decorView ?: view.rootView },
    opaqueWhenBackdropUnavailable: Boolean = false,
    opaqueBackdropCapture: Boolean = false,
) {
    // The old drawable is disposed before a new one replaces it, so repeated calls do not leave an
    // earlier drawable still set up. Any other kind of background is simply overwritten.
    val existing = background as? FrostedGlassBackgroundDrawable
    existing?.dispose()
    // Inputs are clamped here rather than in the drawable. For example, a snapshotScale of 0.6
    // becomes 0.5 and 0.05 becomes 0.12. A magnification of 2 becomes 1.8, an alpha scale of 1.4
    // becomes 1, and a refresh interval of 10 ms becomes 16 ms.
    background = FrostedGlassBackgroundDrawable(
        owner = this,
        config = FrostedGlassConfig(
            cornerRadiusPx = cornerRadiusPx,
            shape = shape,
            blurRadiusPx = blurRadiusPx,
            overlayColor = overlayColor,
            strokeColor = strokeColor,
            strokeWidthPx = strokeWidthPx,
            snapshotScale = snapshotScale.coerceIn(0.12f, 0.5f),
            liquidGlass = liquidGlass,
            liquidEdgeWidthPx = liquidEdgeWidthPx,
            liquidAlphaScale = liquidAlphaScale.coerceIn(0f, 1f),
            backdropMagnification = backdropMagnification.coerceIn(1f, 1.8f),
            liquidOvalHighlightColor = liquidOvalHighlightColor,
            liquidOvalShadeColor = liquidOvalShadeColor,
            dynamicBackdrop = dynamicBackdrop,
            minRefreshIntervalMs = minRefreshIntervalMs.coerceAtLeast(16L),
            backdropRootProvider = backdropRootProvider,
            opaqueWhenBackdropUnavailable = opaqueWhenBackdropUnavailable,
            opaqueBackdropCapture = opaqueBackdropCapture,
        ),
    )
    // Child drawing is clipped to the outline the view reports. clearIconOnlyBackground sets this
    // back to false.
    clipToOutline = true
    // This asks for a redraw so the new background appears without waiting for another change.
    invalidate()
}

/**
 * The popover blur radius of 130 and the zero stroke width are passed as raw pixels. They are not
 * multiplied by density, so their on-screen size changes with screen density.
 */
fun View.applyFrostedGlassPopoverBackground(cornerRadiusPx: Float) {
    applyFrostedGlassBackground(
        cornerRadiusPx = cornerRadiusPx,
        shape = FrostedGlassShape.RoundedRect,
        blurRadiusPx = FROSTED_GLASS_POPOVER_BLUR_RADIUS,
        overlayColor = FROSTED_GLASS_POPOVER_OVERLAY,
        strokeColor = FROSTED_GLASS_POPOVER_STROKE,
        strokeWidthPx = FROSTED_GLASS_POPOVER_STROKE_WIDTH,
        snapshotScale = FROSTED_GLASS_POPOVER_SNAPSHOT_SCALE,
    )
}

fun View.applyFrostedGlassControlBackground(
    cornerRadiusPx: Float,
    shape: FrostedGlassShape = FrostedGlassShape.RoundedRect,
    dynamicBackdrop: Boolean = false,
    minRefreshIntervalMs: Long = MIN_REFRESH_INTERVAL_MS,
) {
    // Blur radius and stroke width are given in dp and converted here. At density 2.5, the 10 dp
    // blur becomes 25 px and the 0.5 dp stroke becomes 1.25 px.
    applyFrostedGlassBackground(
        cornerRadiusPx = cornerRadiusPx,
        shape = shape,
        blurRadiusPx = FROSTED_GLASS_CONTROL_BLUR_DP * resources.displayMetrics.density,
        overlayColor = FROSTED_GLASS_CONTROL_OVERLAY,
        strokeColor = FROSTED_GLASS_CONTROL_STROKE,
        strokeWidthPx = FROSTED_GLASS_CONTROL_STROKE_DP * resources.displayMetrics.density,
        snapshotScale = FROSTED_GLASS_CONTROL_SNAPSHOT_SCALE,
        dynamicBackdrop = dynamicBackdrop,
        minRefreshIntervalMs = minRefreshIntervalMs,
    )
}

fun View.applyFrostedGlassButtonBackground(
    cornerRadiusPx: Float,
    shape: FrostedGlassShape = FrostedGlassShape.RoundedRect,
) {
    // This is the same recipe as the control background, with the same blur, stroke and snapshot
    // scale, but it uses the button overlay color and always has a static backdrop.
    applyFrostedGlassBackground(
        cornerRadiusPx = cornerRadiusPx,
        shape = shape,
        blurRadiusPx = FROSTED_GLASS_BUTTON_BLUR_DP * resources.displayMetrics.density,
        overlayColor = FROSTED_GLASS_BUTTON_OVERLAY,
        strokeColor = FROSTED_GLASS_CONTROL_STROKE,
        strokeWidthPx = FROSTED_GLASS_CONTROL_STROKE_DP * resources.displayMetrics.density,
        snapshotScale = FROSTED_GLASS_CONTROL_SNAPSHOT_SCALE,
    )
}

fun View.applyFrostedGlassTopIconBackground(
    cornerRadiusPx: Float = FROSTED_GLASS_TOP_ICON_CORNER_RADIUS_DP * resources.displayMetrics.density,
    shape: FrostedGlassShape = FrostedGlassShape.Oval,
    dynamicBackdrop: Boolean = true,
) {
    // Whatever arguments are passed, the only action here is to strip the view back to a plain,
    // unelevated, unclipped state.
    clearIconOnlyBackground()
}

fun View.applyFrostedGlassLiquidButtonBackground(
    cornerRadiusPx: Float,
    shape: FrostedGlassShape = FrostedGlassShape.RoundedRect,
    style: FrostedGlassLiquidButtonStyle = FrostedGlassLiquidButtonStyle.Standard,
    dynamicBackdrop: Boolean = true,
    backdropRootProvider: (View) -> View = { view -> findActivity(view.context)?.window?.decorView ?: view.rootView },
    drawLiquidDecorations: Boolean = true,
    opaqueWhenBackdropUnavailable: Boolean = false,
    opaqueBackdropCapture: Boolean = false,
) {
    // Density is read once so that every dp value in the chosen profile is scaled by the same
    // factor.
    val density = resources.displayMetrics.density
    val profile = liquidButtonProfile(style)
    // drawLiquidDecorations is passed on as the liquidGlass flag. The profile's refresh interval
    // becomes minRefreshIntervalMs, and since both profiles use 48 ms, it stays above the 16 ms
    // floor.
    applyFrostedGlassBackground(
        cornerRadiusPx = cornerRadiusPx,
        shape = shape,
        blurRadiusPx = profile.blurRadiusDp * density,
        overlayColor = profile.overlayColor,
        strokeColor = profile.strokeColor,
        strokeWidthPx = profile.strokeWidthDp * density,
        snapshotScale = profile.snapshotScale,
        liquidGlass = drawLiquidDecorations,
        liquidEdgeWidthPx = profile.edgeWidthDp * density,
        liquidAlphaScale = profile.alphaScale,
        backdropMagnification = profile.magnification,
        liquidOvalHighlightColor = profile.ovalHighlightColor,
        liquidOvalShadeColor = profile.ovalShadeColor,
        dynamicBackdrop = dynamicBackdrop,
        minRefreshIntervalMs = profile.refreshIntervalMs,
        backdropRootProvider = backdropRootProvider,
        opaqueWhenBackdropUnavailable = opaqueWhenBackdropUnavailable,
        opaqueBackdropCapture = opaqueBackdropCapture,
    )
}

fun View.applyFrostedGlassGlobalOverlayButtonBackground(
    cornerRadiusPx: Float,
    dynamicBackdrop: Boolean = true,
    backdropRootProvider: (View) -> View = { view ->
        findActivity(view.context)?.window?.decorView ?: view.rootView
    },
) {
    // This always uses the HighTransparency profile on an oval, without liquid decorations. Both
    // opaque flags are set to true, so that behavior comes from the drawable rather than from the
    // caller.
    applyFrostedGlassLiquidButtonBackground(
        cornerRadiusPx = cornerRadiusPx,
        shape = FrostedGlassShape.Oval,
        style = FrostedGlassLiquidButtonStyle.HighTransparency,
        dynamicBackdrop = dynamicBackdrop,
        backdropRootProvider = backdropRootProvider,
        drawLiquidDecorations = false,
        opaqueWhenBackdropUnavailable = true,
        opaqueBackdropCapture = true,
    )
}

fun View.applyFrostedGlassGlobalSearchButtonBackground(
    cornerRadiusPx: Float,
    dynamicBackdrop: Boolean = true,
    backdropRootProvider: (View) -> View = { view ->
        findActivity(view.context)?.window?.decorView ?: view.rootView
    },
) {
    // This forwards its arguments unchanged, so a search button looks exactly like a global
    // overlay button.
    applyFrostedGlassGlobalOverlayButtonBackground(
        cornerRadiusPx = cornerRadiusPx,
        dynamicBackdrop = dynamicBackdrop,
        backdropRootProvider = backdropRootProvider,
    )
}

/**
 * The panel itself gets the frosted background, and the embedded input is made flat so that only
 * the panel's drawable shows behind it.
 */
fun View.applyFrostedGlassSearchPanelBackground(input: View) {
    val density = resources.displayMetrics.density
    // The input's own background and elevation are removed so that no second fill or shadow is
    // drawn over the glass.
    input.background = null
    input.elevation = 0f
    // Blur, overlay and stroke color keep the general defaults: a 26 px blur,
    // FROSTED_GLASS_OVERLAY and FROSTED_GLASS_STROKE. At density 3, the corners become 84 px and
    // the stroke becomes 1.5 px.
    applyFrostedGlassBackground(
        cornerRadiusPx = FROSTED_GLASS_SEARCH_PANEL_CORNER_RADIUS_DP * density,
        shape = FrostedGlassShape.RoundedRect,
        strokeWidthPx = FROSTED_GLASS_SEARCH_PANEL_STROKE_DP * density,
    )
}

/**
 * This resets every layer that could draw behind or over an icon: background, foreground,
 * state-list animator, elevation and translationZ. Outline clipping is also turned off, leaving
 * only the icon's own content visible.
 */
private fun View.clearIconOnlyBackground() {
    val existing = background as? FrostedGlassBackgroundDrawable
    existing?.dispose()
    background = null
    foreground = null
    stateListAnimator = null
    elevation = 0f
    translationZ = 0f
    clipToOutline = false
    invalidate()
}

fun View.applyFrostedGlassDialogBackground(
    cornerRadiusPx: Float,
    reserveBrandHeaderSpace: Boolean = true,
    useBrandHeaderNotch: Boolean = true,
    showBrandHeader: Boolean = true,
    installHeightGuard: Boolean = true,
    useOutlineShadow: Boolean = true,
) {
    // This delegates completely to applyBeanAppOpaqueDialogChrome with the same arguments. The
    // bottom-sheet variant makes the identical call, so the two currently look the same.
    applyBeanAppOpaqueDialogChrome(
        cornerRadiusPx = cornerRadiusPx,
        reserveBrandHeaderSpace = reserveBrandHeaderSpace,
        useBrandHeaderNotch = useBrandHeaderNotch,
        showBrandHeader = showBrandHeader,
        installHeightGuard = installHeightGuard,
        useOutlineShadow = useOutlineShadow,
    )
}

fun View.applyFrostedGlassBottomSheetBackground(
    cornerRadiusPx: Float,
    reserveBrandHeaderSpace: Boolean = true,
    useBrandHeaderNotch: Boolean = true,
    showBrandHeader: Boolean = true,
    installHeightGuard: Boolean = true,
    useOutlineShadow: Boolean = true,
) {
    applyBeanAppOpaqueDialogChrome(
        cornerRadiusPx = cornerRadiusPx,
        reserveBrandHeaderSpace = reserveBrandHeaderSpace,
        useBrandHeaderNotch = useBrandHeaderNotch,
        showBrandHeader = showBrandHeader,
        installHeightGuard = installHeightGuard,
        useOutlineShadow = useOutlineShadow,
    )
}

fun View.applyFrostedGlassMenuBackground(
    cornerRadiusPx: Float,
    edgeStyle: FrostedGlassMenuEdgeStyle = FrostedGlassMenuEdgeStyle.Subtle,
) {
    val density = resources.displayMetrics.density
    // The edge style sets both the stroke color and its width. OnWhiteSurface uses a wider stroke,
    // 0.75 dp against 0.5 dp, which at density 2 means 1.5 px against 1 px.
    val strokeColor = when (edgeStyle) {
        FrostedGlassMenuEdgeStyle.Subtle -> FROSTED_GLASS_MENU_STROKE
        FrostedGlassMenuEdgeStyle.OnWhiteSurface -> FROSTED_GLASS_MENU_ON_WHITE_STROKE
    }
    val strokeWidthDp = when (edgeStyle) {
        FrostedGlassMenuEdgeStyle.Subtle -> FROSTED_GLASS_MENU_STROKE_WIDTH_DP
        FrostedGlassMenuEdgeStyle.OnWhiteSurface -> FROSTED_GLASS_MENU_ON_WHITE_STROKE_WIDTH_DP
    }
    // The menu blur radius of 12 is passed as pixels without density scaling, unlike the stroke
    // width computed just above.
    applyFrostedGlassBackground(
        cornerRadiusPx = cornerRadiusPx,
        shape = FrostedGlassShape.RoundedRect,
        blurRadiusPx = FROSTED_GLASS_MENU_BLUR_RADIUS,
        overlayColor = FROSTED_GLASS_MENU_OVERLAY,
        strokeColor = strokeColor,
        strokeWidthPx = strokeWidthDp * density,
        snapshotScale = FROSTED_GLASS_MENU_SNAPSHOT_SCALE,
    )
}

fun View.applyBeanAppOpaqueSurfaceBackground(cornerRadiusPx: Float) {
    // This applies no frosted drawable at all and delegates entirely to the opaque menu chrome
    // helper.
    applyBeanAppOpaqueMenuChrome(cornerRadiusPx)
}

/**
 * The popup's content is wrapped in a padded FrameLayout whose drawable paints a shadow around the
 * surface. The window is then enlarged so the padding does not eat into the surface's own size.
 * Call this after width and height are set, since those values are read once at the start.
 */
fun PopupWindow.applyBeanAppOpaqueSurfaceWindowBackground(surface: View) {
    // dp() truncates, so 14 dp at density 2.625 gives 36 px, not 36.75. The same inset is used for
    // the margins and for the size growth, which keeps the two in step.
    val insetPx = dp(surface.context, 14)
    val originalWidth = width
    val originalHeight = height
    // Clipping is turned off so the child is not clipped at the root's bounds. The root draws in a
    // software layer and carries the shadow drawable, which gets the same inset as the margins.
    val root = FrameLayout(surface.context).apply {
        clipChildren = false
        clipToPadding = false
        setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        background = BeanAppOpaqueMenuShadowDrawable(
            cornerRadiusPx = dp(surface.context, 32).toFloat(),
            insetPx = insetPx,
            shadowBlurPx = dp(surface.context, 4),
        )
    }
    val childWidth = FrameLayout.LayoutParams.MATCH_PARENT
    // A fixed popup height lets the surface fill the space left inside the margins. A height of
    // zero or less, which includes the layout constants for match and wrap, lets the surface size
    // itself to its content.
    val childHeight = if (originalHeight > 0) {
        FrameLayout.LayoutParams.MATCH_PARENT
    } else {
        FrameLayout.LayoutParams.WRAP_CONTENT
    }
    root.addView(
        surface,
        FrameLayout.LayoutParams(childWidth, childHeight).apply {
            setMargins(insetPx, insetPx, insetPx, insetPx)
        },
    )
    contentView = root
    // Only positive fixed sizes are grown, by two insets. For example, a width of 300 px with a 28
    // px inset becomes 356 px. Zero or negative sizes are left as the window's sizing mode.
    if (originalWidth > 0) this.width = originalWidth + insetPx * 2
    if (originalHeight > 0) this.height = originalHeight + insetPx * 2
    // A transparent window background means the window paints nothing behind the inset area.
    // Combined with zero elevation, the only shadow comes from the root's drawable.
    setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    elevation = 0f
}

/**
 * Unlike clearIconOnlyBackground, this leaves the foreground, elevation and outline clipping
 * unchanged.
 */
fun View.clearFrostedGlassBackground() {
    val existing = background as? FrostedGlassBackgroundDrawable
    existing?.dispose()
    background = null
    invalidate()
}

/**
 * This does nothing if the current background is not a FrostedGlassBackgroundDrawable, for example
 * after clearFrostedGlassBackground.
 */
fun View.refreshFrostedGlassBackground() {
    (background as? FrostedGlassBackgroundDrawable)?.requestBackdropRefresh()
}

/**
 * Each style maps to a fixed set of dp sizes, colors and factors, which the caller converts and
 * clamps. Standard's snapshot scale of 0.32 and magnification of 1.35 already fall inside the
 * clamp ranges, so they are used as given.
 */
private fun liquidButtonProfile(style: FrostedGlassLiquidButtonStyle): FrostedGlassLiquidButtonProfile =
    when (style) {
        FrostedGlassLiquidButtonStyle.Standard -> FrostedGlassLiquidButtonProfile(
            overlayColor = FROSTED_GLASS_LIQUID_BUTTON_OVERLAY,
            strokeColor = FROSTED_GLASS_LIQUID_BUTTON_STROKE,
            strokeWidthDp = FROSTED_GLASS_LIQUID_BUTTON_STROKE_WIDTH_DP,
            blurRadiusDp = FROSTED_GLASS_LIQUID_BUTTON_BLUR_DP,
            snapshotScale = FROSTED_GLASS_LIQUID_BUTTON_SNAPSHOT_SCALE,
            edgeWidthDp = FROSTED_GLASS_LIQUID_BUTTON_EDGE_WIDTH_DP,
            alphaScale = FROSTED_GLASS_LIQUID_BUTTON_ALPHA_SCALE,
            magnification = FROSTED_GLASS_LIQUID_BUTTON_MAGNIFICATION,
            refreshIntervalMs = FROSTED_GLASS_LIQUID_BUTTON_REFRESH_INTERVAL_MS,
            ovalHighlightColor = LIQUID_GLASS_OVAL_HIGHLIGHT,
            ovalShadeColor = LIQUID_GLASS_OVAL_SHADE,
        )

        // This has a higher snapshot scale (0.5, the top of the allowed range) than Standard
        // (0.32), and a smaller blur radius of 5 dp against 12 dp.
        FrostedGlassLiquidButtonStyle.HighTransparency -> FrostedGlassLiquidButtonProfile(
            overlayColor = FROSTED_GLASS_HIGH_TRANSPARENCY_OVERLAY,
            strokeColor = FROSTED_GLASS_HIGH_TRANSPARENCY_STROKE,
            strokeWidthDp = FROSTED_GLASS_HIGH_TRANSPARENCY_STROKE_WIDTH_DP,
            blurRadiusDp = FROSTED_GLASS_HIGH_TRANSPARENCY_BLUR_DP,
            snapshotScale = FROSTED_GLASS_HIGH_TRANSPARENCY_SNAPSHOT_SCALE,
            edgeWidthDp = FROSTED_GLASS_HIGH_TRANSPARENCY_EDGE_WIDTH_DP,
            alphaScale = FROSTED_GLASS_HIGH_TRANSPARENCY_ALPHA_SCALE,
            magnification = FROSTED_GLASS_HIGH_TRANSPARENCY_MAGNIFICATION,
            refreshIntervalMs = FROSTED_GLASS_HIGH_TRANSPARENCY_REFRESH_INTERVAL_MS,
            ovalHighlightColor = LIQUID_GLASS_HIGH_TRANSPARENCY_OVAL_HIGHLIGHT,
            ovalShadeColor = LIQUID_GLASS_HIGH_TRANSPARENCY_OVAL_SHADE,
        )
    }

/**
 * This unwraps ContextWrapper layers until it reaches an Activity. It returns null once it hits a
 * context that is not a wrapper, such as an application context with no Activity underneath.
 */
private fun findActivity(context: Context): Activity? {
    var current = context
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

// Two-pass box blur (horizontal then vertical) applied in place.
internal fun blurBitmap(bitmap: Bitmap, radius: Int) {
    // Radius zero or less, or a bitmap only one pixel wide or high, returns without changing
    // anything. The bitmap must be mutable, because setPixels throws on an immutable bitmap.
    if (radius <= 0 || bitmap.width <= 1 || bitmap.height <= 1) return
    val width = bitmap.width
    val height = bitmap.height
    // Two full-size buffers are used because each pass must read untouched input while it writes.
    // The horizontal pass writes into temp, and the vertical pass reads temp and writes back into
    // pixels, which is then stored in the bitmap.
    val pixels = IntArray(width * height)
    val temp = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    boxBlurHorizontal(pixels, temp, width, height, radius)
    boxBlurVertical(temp, pixels, width, height, radius)
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
}

// Sliding-window average per row; edge pixels are clamped.
private fun boxBlurHorizontal(pixels: IntArray, out: IntArray, width: Int, height: Int, radius: Int) {
    // The window covers radius pixels on each side plus the center, so radius 2 averages 5 pixels.
    // Results use integer division, so each channel is rounded down.
    val divisor = radius * 2 + 1
    for (y in 0 until height) {
        val row = y * width
        var a = 0
        var r = 0
        var g = 0
        var b = 0
        // Before the first output, the window is primed with indices clamped to the row. For width
        // 4 and radius 1, x = 0 sums pixels 0, 0 and 1, so the edge pixel counts twice.
        for (x in -radius..radius) {
            val color = pixels[row + x.coerceIn(0, width - 1)]
            // ushr moves alpha down without sign extension. An opaque color is a negative Int, and
            // shr would carry its sign bit into the sum.
            a += color ushr 24
            r += color shr 16 and 0xff
            g += color shr 8 and 0xff
            b += color and 0xff
        }
        for (x in 0 until width) {
            out[row + x] = (a / divisor shl 24) or
                (r / divisor shl 16) or
                (g / divisor shl 8) or
                (b / divisor)
            // Sliding right takes out the leftmost pixel and adds the next one beyond the window,
            // both clamped. This costs constant work per pixel whatever the radius. It reads from
            // pixels, never from out, which is why the two arrays must be different.
            val removed = pixels[row + (x - radius).coerceIn(0, width - 1)]
            val added = pixels[row + (x + radius + 1).coerceIn(0, width - 1)]
            a += (added ushr 24) - (removed ushr 24)
            r += (added shr 16 and 0xff) - (removed shr 16 and 0xff)
            g += (added shr 8 and 0xff) - (removed shr 8 and 0xff)
            b += (added and 0xff) - (removed and 0xff)
        }
    }
}

// Sliding-window average per column; edge pixels are clamped.
private fun boxBlurVertical(pixels: IntArray, out: IntArray, width: Int, height: Int, radius: Int) {
    // The divisor is the same as in the horizontal pass, so a square window results. Radius 3, for
    // example, averages 7 rows of the already row-blurred values.
    val divisor = radius * 2 + 1
    for (x in 0 until width) {
        var a = 0
        var r = 0
        var g = 0
        var b = 0
        for (y in -radius..radius) {
            // Rows are reached by stepping width entries through the flat array. y is clamped to
            // the column, so rows above the top and below the bottom repeat the edge rows.
            val color = pixels[y.coerceIn(0, height - 1) * width + x]
            a += color ushr 24
            r += color shr 16 and 0xff
            g += color shr 8 and 0xff
            b += color and 0xff
        }
        for (y in 0 until height) {
            out[y * width + x] = (a / divisor shl 24) or
                (r / divisor shl 16) or
                (g / divisor shl 8) or
                (b / divisor)
            // The window slides down one row at a time by removing and adding one clamped sample.
            // It reads only the input array, which the caller keeps separate from out.
            val removed = pixels[(y - radius).coerceIn(0, height - 1) * width + x]
            val added = pixels[(y + radius + 1).coerceIn(0, height - 1) * width + x]
            a += (added ushr 24) - (removed ushr 24)
            r += (added shr 16 and 0xff) - (removed shr 16 and 0xff)
            g += (added shr 8 and 0xff) - (removed shr 8 and 0xff)
            b += (added and 0xff) - (removed and 0xff)
        }
    }
}

/**
 * The result is truncated toward zero, so small values can lose a pixel. For example, 1 dp at
 * density 1.5 gives 1 px.
 */
private fun dp(context: Context, value: Int): Int =
    (value * context.resources.displayMetrics.density).toInt()
