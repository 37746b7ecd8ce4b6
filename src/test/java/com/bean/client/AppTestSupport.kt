package com.bean.client

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.session.SessionRepository
import com.bean.client.ui.main.MainShellFragment
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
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
    fun launchMain(consented: Boolean = false): MainActivity {
        backend
        // The application of this JVM's first test was created before the backend started:
        // the setting is read again, as the app does at every start.
        ProductCommonRuntimeConfig.install()
        ShadowChoreographer.setPaused(true)
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16))
        val app = RuntimeEnvironment.getApplication()
        // The app's session store outlives one test in this JVM: each test starts signed out.
        runBlocking { SessionRepository(app).clearSession("test_start") }
        if (consented) AppConsentStore(app).acceptCurrentAgreement()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** The root destination MainActivity shows. */
    fun MainActivity.destination(): Int? =
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .navController.currentDestination?.id

    fun MainActivity.mainShell(): MainShellFragment? =
        supportFragmentManager.findFragmentById(R.id.nav_host_fragment)
            ?.childFragmentManager?.fragments?.firstOrNull { it is MainShellFragment && it.isResumed } as? MainShellFragment

    /**
     * Signs in by SMS code on the login page as a user does (the code is what the backend sent to
     * the phone), from wherever the app is; returns when the login page is gone (to the main shell,
     * or to onboarding for a new account).
     */
    fun MainActivity.loginBySms(phone: String) {
        waitUntil { destination() != null && destination() != R.id.splashFragment }
        navigateGlobalToLogin()
        waitUntil { destination() == R.id.loginFragment && findViewById<View>(R.id.edit_phone)?.isShown == true }
        findViewById<EditText>(R.id.edit_phone).setText(phone)
        findViewById<CompoundButton>(R.id.check_agree).isChecked = true
        backend.smsInbox.remove(phone)
        findViewById<View>(R.id.btn_send_code).performClick()
        waitUntil { backend.smsInbox[phone] != null }
        findViewById<EditText>(R.id.edit_code).setText(backend.smsInbox[phone])
        waitUntil { findViewById<View>(R.id.btn_login).isEnabled }
        findViewById<View>(R.id.btn_login).performClick()
        waitUntil { destination() != R.id.loginFragment }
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
