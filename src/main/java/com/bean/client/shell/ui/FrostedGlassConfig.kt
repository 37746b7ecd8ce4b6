package com.bean.client.shell.ui

import android.view.View

/**
 * 毛玻璃壳的绘制配置。
 *
 * @property cornerRadiusPx 圆角半径（px）
 * @property shape 壳的轮廓形状
 * @property blurRadiusPx 模糊半径（px）
 * @property overlayColor 叠加在快照之上的底色（ARGB）
 * @property strokeColor 玻璃轮廓描边色（ARGB）
 * @property strokeWidthPx 描边线宽（px）
 * @property snapshotScale 快照缩放比
 * @property liquidGlass 是否启用液态玻璃效果
 * @property liquidEdgeWidthPx 液态折射边缘带宽度（px）
 * @property liquidAlphaScale 液态效果强度
 * @property backdropMagnification 背景放大倍数
 * @property liquidOvalHighlightColor 椭圆液态高光色（ARGB）
 * @property liquidOvalShadeColor 椭圆液态暗边色（ARGB）
 * @property dynamicBackdrop 是否使用动态背景
 * @property minRefreshIntervalMs 动态背景快照的最小刷新间隔（毫秒）
 * @property backdropRootProvider 由宿主 View 解析背景源 View 的回调
 * @property opaqueWhenBackdropUnavailable 拿不到背景源时是否绘制不透明底板
 * @property opaqueBackdropCapture 捕获背景时是否使用不透明背景
 */
internal data class FrostedGlassConfig(
    val cornerRadiusPx: Float,
    val shape: FrostedGlassShape,
    val blurRadiusPx: Float,
    val overlayColor: Int,
    val strokeColor: Int,
    val strokeWidthPx: Float,
    val snapshotScale: Float,
    val liquidGlass: Boolean,
    val liquidEdgeWidthPx: Float,
    val liquidAlphaScale: Float,
    val backdropMagnification: Float,
    val liquidOvalHighlightColor: Int,
    val liquidOvalShadeColor: Int,
    val dynamicBackdrop: Boolean,
    val minRefreshIntervalMs: Long,
    val backdropRootProvider: (View) -> View?,
    val opaqueWhenBackdropUnavailable: Boolean,
    val opaqueBackdropCapture: Boolean
)
