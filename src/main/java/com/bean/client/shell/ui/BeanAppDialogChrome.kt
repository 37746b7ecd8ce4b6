/*
 * Extension functions restyle a dialog or menu view in place. They replace any frosted background
 * with an opaque rounded drawable, set a rounded outline and shadow, and for dialogs push content
 * down below a brand header. The first time a view is styled, its padding and elevation are cached
 * in weak-keyed maps guarded by synchronized blocks, so styling the same view again starts from
 * those values instead of compounding. Dialogs can also get a layout listener that grows the view
 * and its window until the lowest visible child plus a bottom gap fits, then removes itself.
 */
package com.bean.client.shell.ui

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Outline
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import com.bean.client.shell.R
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Padding as first seen per view, in left, top, right, bottom order; weak keys let a discarded
 * dialog view be collected.
 */
private val originalDialogPaddings = WeakHashMap<View, IntArray>()
/**
 * Holds each view's height-guard listener, and its presence stops a second listener being
 * installed on the same view.
 */
private val dialogHeightGuardListeners = WeakHashMap<View, ViewTreeObserver.OnGlobalLayoutListener>()
/**
 * Elevation as first seen per view, so halving it on each styling call never compounds.
 */
private val originalDialogElevations = WeakHashMap<View, Float>()

internal fun View.applyBeanAppOpaqueDialogChrome(
    cornerRadiusPx: Float,
    reserveBrandHeaderSpace: Boolean = true,
    useBrandHeaderNotch: Boolean = true,
    showBrandHeader: Boolean = true,
    installHeightGuard: Boolean = true,
    useOutlineShadow: Boolean = true,
) {
    clearFrostedGlassBackground()
    foreground = null

    val brand = loadBeanAppDialogBrand(context)
    background = BeanAppBrandedDialogDrawable(
        context = context,
        cornerRadiusPx = cornerRadiusPx,
        brand = brand,
        useBrandHeaderNotch = useBrandHeaderNotch,
        showBrandHeader = showBrandHeader,
    )

    // Reusing the cached values adds the header space once, not once per call: with a first-seen
    // top of 16px and a 30dp header at density 2, the top padding is 76px every time.
    val paddings = synchronized(originalDialogPaddings) {
        originalDialogPaddings.getOrPut(this) {
            intArrayOf(paddingLeft, paddingTop, paddingRight, paddingBottom)
        }
    }
    val headerSpace = if (reserveBrandHeaderSpace) context.dp(BeanAppDialogChromeStyle.BRAND_HEADER_HEIGHT_DP) else 0
    setPadding(
        paddings[0],
        paddings[1] + headerSpace,
        paddings[2],
        paddings[3],
    )

    // Children are not clipped to the rounded outline; the outline still gives the shadow its
    // shape.
    clipToOutline = false
    outlineProvider = roundedDialogOutlineProvider(cornerRadiusPx)
    if (useOutlineShadow) {
        // Elevation becomes half the first-seen value, e.g. 8px becomes 4px on every call; a view
        // first seen with no elevation is left unchanged.
        val baseElevation = synchronized(originalDialogElevations) {
            originalDialogElevations.getOrPut(this) { elevation }
        }
        if (baseElevation > 0f) {
            elevation = baseElevation * 0.5f
        }
        applyBeanAppHalfOpacityOutlineShadow()
    } else {
        // Without the outline shadow, elevation, lift and both shadow colours are zeroed so no
        // shadow is drawn.
        elevation = 0f
        translationZ = 0f
        outlineAmbientShadowColor = 0
        outlineSpotShadowColor = 0
    }
    if (installHeightGuard) {
        installBeanAppDialogHeightGuard(this)
    }

    invalidateOutline()
    invalidate()
}

internal fun Context.beanAppDialogBrandHeaderView(): View =
    BeanAppDialogBrandHeaderView(this, loadBeanAppDialogBrand(this))

internal fun View.applyBeanAppOpaqueMenuChrome(cornerRadiusPx: Float) {
    clearFrostedGlassBackground()
    foreground = null

    background = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        this.cornerRadius = cornerRadiusPx
        setColor(BeanAppDialogChromeStyle.SURFACE_COLOR)
    }

    clipToOutline = false
    outlineProvider = roundedDialogOutlineProvider(cornerRadiusPx)
    val menuElevationPx = context.dp(BeanAppDialogChromeStyle.OPAQUE_MENU_ELEVATION_DP)
    // Raises elevation to at least OPAQUE_MENU_ELEVATION_DP but never lowers a higher existing
    // value.
    if (elevation < menuElevationPx) {
        elevation = menuElevationPx.toFloat()
    }
    applyBeanAppOpaqueMenuShadow()
    invalidateOutline()
    invalidate()
}

internal fun View.applyBeanAppOpaqueMenuShadow() {
    outlineAmbientShadowColor = BeanAppDialogChromeStyle.OPAQUE_MENU_SHADOW_COLOR
    outlineSpotShadowColor = BeanAppDialogChromeStyle.OPAQUE_MENU_SHADOW_COLOR
}

internal fun View.applyBeanAppHalfOpacityOutlineShadow() {
    outlineAmbientShadowColor = BeanAppDialogChromeStyle.HALF_OPACITY_SHADOW_COLOR
    outlineSpotShadowColor = BeanAppDialogChromeStyle.HALF_OPACITY_SHADOW_COLOR
}

internal fun View.renderBeanAppDialogEnabledState(enabled: Boolean) {
    isEnabled = enabled
    isClickable = enabled
    isFocusable = enabled
    alpha = if (enabled) 1f else BeanAppDialogChromeStyle.DISABLED_ALPHA
}

internal fun ImageView.applyBeanAppDialogCloseIconStyle() {
    setImageResource(R.drawable.ic_shell_dialog_close)
    // A state list uses its first matching entry, so the not-enabled entry must come before the
    // enabled one; the two states get different tints.
    imageTintList = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled),
        ),
        intArrayOf(0x1A000000, 0x33000000),
    )
    scaleType = ImageView.ScaleType.CENTER
    val targetDp = BeanAppDialogChromeStyle.CLOSE_TOUCH_TARGET_DP
    // Padding centres the icon in the touch target: (44 - 22) / 2 gives 11dp on each side.
    val iconPadding = context.dp((targetDp - 22) / 2)
    setPadding(iconPadding, iconPadding, iconPadding, iconPadding)
    minimumWidth = context.dp(targetDp)
    minimumHeight = context.dp(targetDp)
    background = null
}

private fun installBeanAppDialogHeightGuard(target: View) {
    // Only view groups have children to measure against; other views get no guard.
    val content = target as? ViewGroup ?: return

    // The listener reaches the view only through a weak reference, because a WeakHashMap value
    // that strongly referenced its key would keep the entry, and the dialog view, alive.
    val contentRef = WeakReference(content)
    val listener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val content = contentRef.get() ?: return
            if (!content.isAttachedToWindow) {
                return
            }
            val currentLayoutParams = content.layoutParams
            // A view whose height is MATCH_PARENT or 0 is never grown; the guard unregisters
            // itself instead.
            if (currentLayoutParams?.height == ViewGroup.LayoutParams.MATCH_PARENT ||
                currentLayoutParams?.height == 0
            ) {
                if (content.viewTreeObserver.isAlive) {
                    content.viewTreeObserver.removeOnGlobalLayoutListener(this)
                }
                synchronized(dialogHeightGuardListeners) {
                    dialogHeightGuardListeners.remove(content)
                }
                return
            }

            // Lowest bottom edge among visible children that do not fill the parent; with no such
            // child the listener stays registered and checks again on the next layout.
            val desiredContentBottom = (0 until content.childCount)
                .asSequence()
                .map { content.getChildAt(it) }
                .filter { child ->
                    child.visibility != View.GONE &&
                        child.layoutParams?.height != ViewGroup.LayoutParams.MATCH_PARENT
                }
                .maxOfOrNull { child -> child.bottom }
                ?: return

            // A view not yet laid out is skipped until a later pass.
            if (content.height <= 0) {
                return
            }

            val bottomInsetPx = content.context.dp(BeanAppDialogChromeStyle.CONTENT_BOTTOM_GAP_DP)
            // E.g. children ending at 300px and 420px with a 20dp gap at density 2 need 460px; a
            // 400px view grows to 460px, and the listener stays to re-check after the relayout.
            val requiredHeight = desiredContentBottom + bottomInsetPx
            if (requiredHeight > content.height) {
                val updatedParams = content.layoutParams
                updatedParams.height = requiredHeight
                content.layoutParams = updatedParams
                updateBeanAppDialogWindowHeight(content, requiredHeight)
                return
            }

            // Once the content fits, the guard unregisters itself and forgets the view.
            if (content.viewTreeObserver.isAlive) {
                content.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
            synchronized(dialogHeightGuardListeners) {
                dialogHeightGuardListeners.remove(content)
            }
        }
    }

    // The map is checked before the listener is added, so repeated styling registers at most one
    // guard per live view.
    synchronized(dialogHeightGuardListeners) {
        if (dialogHeightGuardListeners.containsKey(target)) {
            return
        }
        dialogHeightGuardListeners[target] = listener
    }
    content.viewTreeObserver.addOnGlobalLayoutListener(listener)
}

private fun updateBeanAppDialogWindowHeight(
    view: View,
    requiredHeight: Int,
) {
    // Only grows the window: it stops when the view is itself the root, the root has not been laid
    // out, or the root is already tall enough.
    val decorView = view.rootView
    if (decorView === view || decorView.height <= 0 || decorView.height >= requiredHeight) {
        return
    }

    val params = decorView.layoutParams as? WindowManager.LayoutParams ?: return
    val windowManager = decorView.context.getSystemService(WindowManager::class.java) ?: return
    // WRAP_CONTENT and MATCH_PARENT are negative, so a window using either is also given the fixed
    // required height.
    if (params.height < requiredHeight) {
        params.height = requiredHeight
        decorView.layoutParams = params
        decorView.requestLayout()
        // A failing window update is swallowed, leaving the layout already requested on the decor
        // view.
        runCatching {
            windowManager.updateViewLayout(decorView, params)
        }
    }
}

private fun loadBeanAppDialogBrand(context: Context): BeanAppDialogBrand {
    val packageManager = context.packageManager
    val applicationInfo = context.applicationInfo
    // Falls back to the package name when the label cannot be loaded or is blank.
    val label = runCatching { applicationInfo.loadLabel(packageManager) }
        .getOrNull()
        ?.toString()
        ?.trim()
        ?.takeIf { it.isNotEmpty() }
        ?: context.packageName
    // Prefer a dedicated brand drawable, then fall back to the app icon.
    val raw = runCatching {
        val drawableId = context.resources.getIdentifier(
            "bean_dialog_brand_horn",
            "drawable",
            context.packageName,
        )
        if (drawableId != 0) context.resources.getDrawable(drawableId, context.theme) else null
    }.getOrNull()
        ?: runCatching { applicationInfo.loadIcon(packageManager) }.getOrNull()
        ?: runCatching { packageManager.getApplicationIcon(context.packageName) }.getOrNull()
    // A mutated copy from the constant state keeps later changes to this drawable from reaching
    // other users of the same cached resource.
    val icon = raw?.let { drawable ->
        drawable.constantState?.newDrawable(context.resources)?.mutate() ?: drawable.mutate()
    }
    return BeanAppDialogBrand(label = label, icon = icon)
}

private fun roundedDialogOutlineProvider(cornerRadiusPx: Float): ViewOutlineProvider =
    object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            outline.setRoundRect(0, 0, view.width, view.height, cornerRadiusPx)
            // Full outline alpha makes the shadow cast as for an opaque surface.
            outline.alpha = 1f
        }
    }
