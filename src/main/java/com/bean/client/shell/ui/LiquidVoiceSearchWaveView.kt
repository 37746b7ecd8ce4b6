package com.bean.client.shell.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.bean.client.history.ui.HistoryVoiceSearchWaveformView

/**
 * The waveform of the press-and-hold voice search overlay; it draws with the history waveform view
 * it holds.
 */
class LiquidVoiceSearchWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {
    private val waveform = HistoryVoiceSearchWaveformView(context).also {
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun start() = waveform.start()

    fun stop() = waveform.stop()

    fun setCancelling(cancelling: Boolean) {
        waveform.isCancelling = cancelling
    }
}
