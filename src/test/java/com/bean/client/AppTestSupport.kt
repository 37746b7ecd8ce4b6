package com.bean.client

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.bean.client.config.ProductCommonRuntimeConfig
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * What the job tests share: the backend replacement on 127.0.0.1 with the app pointed at it (the
 * setting [ProductCommonRuntimeConfig.install] reads when the application starts), and waiting
 * for work that the app does on its own threads.
 */
object AppTestSupport {
    val backend: BackendServer by lazy {
        BackendServer.start().also {
            System.setProperty(ProductCommonRuntimeConfig.PROPERTY_BASE_URL, it.baseUrl)
            System.setProperty(ProductCommonRuntimeConfig.PROPERTY_REALTIME_GATEWAY_BASE_URL, it.grpcUrl)
        }
    }

    /**
     * Starts the app as the launcher does, against the backend. Frames come only as the clock
     * goes on (the app keeps endless animations on screen, which an always-due frame would
     * never let the looper finish).
     */
    fun launchMain(): MainActivity {
        backend
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /**
     * Runs the main looper until [condition] holds, letting the app's clock go on with real time
     * (its delays and timeouts) and giving the app's IO threads time between.
     */
    fun waitUntil(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            Thread.sleep(20)
        }
    }

    /** The texts of the shown views under [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        if (root is TextView) return listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        if (root !is ViewGroup) return emptyList()
        return (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
    }
}
