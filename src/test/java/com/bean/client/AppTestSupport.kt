package com.bean.client

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import backend.BackendServer
import com.bean.client.config.ProductCommonRuntimeConfig
import com.bean.client.data.remote.AuthSessionRevocationNotifier
import com.bean.client.data.remote.HomeLifecycleStageTracker
import com.bean.client.data.session.SessionRepository
import com.bean.client.startup.BeanAppInitializer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import com.bean.client.ui.main.MainShellFragment
import com.bumptech.glide.Glide
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

/**
 * What the job tests share: the backend replacement on 127.0.0.1 with the app pointed at it (the
 * setting [ProductCommonRuntimeConfig.install] reads when the application starts), and waiting
 * for work that the app does on its own threads.
 */
object AppTestSupport {
    val backend: BackendServer by lazy { BackendServer.start() }

    private val launched = mutableListOf<ActivityController<out Activity>>()

    /**
     * Builds and starts an activity as the host does, to be closed when the next test launches
     * (Robolectric leaves a test's activities alive, and they would go on collecting the app's
     * process-wide state in the next test).
     */
    fun <T : Activity> start(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).also { launched += it }.setup()

    /**
     * Starts the app as the launcher does, signed out, against the backend. A process asks a
     * signed-in user once whether to receive SMS notifications; unless [smsNotificationAsked] is
     * false, it starts as one that has asked already (the question would come over other tests' screens).
     */
    fun launchMain(consented: Boolean = false, smsNotificationAsked: Boolean = true): MainActivity {
        closeApp()
        // The setting points at this sandbox's backend (a test class with its own Robolectric
        // configuration has its own), and is read again as the app does at every start: the
        // application of this JVM's first test was created before the backend started.
        System.setProperty(ProductCommonRuntimeConfig.PROPERTY_BASE_URL, backend.baseUrl)
        System.setProperty(ProductCommonRuntimeConfig.PROPERTY_REALTIME_GATEWAY_BASE_URL, backend.grpcUrl)
        ProductCommonRuntimeConfig.install()
        val app = RuntimeEnvironment.getApplication()
        // Each test is a new process of the app, signed out; this JVM keeps what the app holds
        // once per process (its session store, its one-time start-up), so that is reset here.
        // Cleared off the main thread, which the store's lock may be waiting on, while it runs.
        val cleared = AtomicBoolean(false)
        thread { runBlocking { SessionRepository(app).clearSession("test_start") }; cleared.set(true) }
        waitUntil(clock = false) { cleared.get() }
        (BeanAppInitializer::class.java.getDeclaredField("initialized").apply { isAccessible = true }
            .get(BeanAppInitializer) as AtomicBoolean).set(false)
        // The image loader's caches, bitmap pool and disk cache (under the first test's folders)
        // are held once per process too.
        Glide.tearDown()
        MainActivity::class.java.getDeclaredField("smsNotificationPromptChecked").apply { isAccessible = true }.setBoolean(null, smsNotificationAsked)
        AuthSessionRevocationNotifier.resetForNewSession()
        HomeLifecycleStageTracker.update(null, null)
        if (consented) {
            // As a process that starts with the agreement already accepted.
            AppConsentStore(app).acceptCurrentAgreement()
            (app as BeanApplication).initializeAfterPrivacyConsent()
        }
        return start(MainActivity::class.java).get()
    }

    /**
     * Ends the screens a test opened, as the end of the app's process does. Robolectric leaves them
     * attached, and the app's threads still running would lay them out in the next test's set-up.
     */
    fun closeApp() {
        launched.forEach { old -> runCatching { old.pause() }; runCatching { old.stop() }; runCatching { old.destroy() } }
        launched.clear()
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
     * or to onboarding for a new account), or the app closes to go back to the screen that asked
     * for the login.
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
        waitUntil { destination() != R.id.loginFragment || isFinishing }
    }

    /**
     * Runs the main looper until [condition] holds, giving the app's IO threads time between.
     * With [clock] the app's clock goes on with real time (its delays, timeouts and animations);
     * the tasks due at one moment are capped, as the app keeps endless animations on screen.
     */
    fun waitUntil(timeoutMs: Long = 15_000, clock: Boolean = true, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        var last = System.nanoTime()
        while (true) {
            var tasks = 0
            while (tasks++ < 1_000 && !looper.isIdle) looper.runOneTask()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            // The main thread answers at once, as a phone's does.
            Thread.sleep(0, 200_000)
            val now = System.nanoTime()
            if (clock) ShadowSystemClock.advanceBy(Duration.ofNanos(now - last))
            last = now
        }
    }

    /**
     * Taps the shown view whose text is [text], in [root] (a screen or a dialog's window): the view
     * itself, or its nearest parent that listens for clicks (a row or button holding the label).
     */
    fun clickText(root: View, text: String) {
        fun find(v: View): View? = when {
            !v.isShown -> null
            v is TextView && v.text?.toString() == text -> v
            v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
            else -> null
        }
        var v: View = checkNotNull(find(root)) { "no view shows '$text': ${visibleTexts(root)}" }
        while (!v.hasOnClickListeners() && v.parent is View) v = v.parent as View
        v.performClick()
    }

    /**
     * What the start command shows: [activity]'s screen drawn to target/screen.png (with
     * Robolectric's native graphics) and its visible texts printed.
     */
    fun showScreen(activity: Activity) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target").mkdirs()
        FileOutputStream(File("target/screen.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: target/screen.png\n" + visibleTexts(root).joinToString("\n"))
    }

    /** The texts of the shown views under [root], in layout order. */
    fun visibleTexts(root: View): List<String> {
        if (!root.isShown) return emptyList()
        if (root is TextView) return listOfNotNull(root.text?.toString()?.takeIf { it.isNotBlank() })
        if (root !is ViewGroup) return emptyList()
        return (0 until root.childCount).flatMap { visibleTexts(root.getChildAt(it)) }
    }

    /** The first EditText under [v], depth first. */
    fun findEditText(v: View): EditText? = when (v) {
        is EditText -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findEditText(v.getChildAt(it)) }
        else -> null
    }

    /** [this] and every view under it that is a [type], depth first. */
    fun <T : View> View.views(type: Class<T>): List<T> =
        listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
            ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views(type) } } ?: emptyList())

    /** Installs the package [pkg] on the device (meta-data as the WeChat SDK reads it), signed with [signature] if given. */
    fun installApp(pkg: String, signature: Signature? = null) {
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply {
            packageName = pkg
            applicationInfo = ApplicationInfo().apply { packageName = pkg; metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000) } }
            signature?.let { signatures = arrayOf(it) }
        })
    }

    /** The WeChat app's signing certificate, as the WeChat SDK checks it. */
    fun weChatSignature(): Signature {
        val sdk = AppTestSupport::class.java.classLoader!!.getResourceAsStream("com/tencent/mm/opensdk/openapi/WXApiImplComm.class")!!.readBytes()
        return Signature(Regex("308202eb[0-9a-f]+").find(String(sdk, Charsets.ISO_8859_1))!!.value)
    }

    /** The next activity the app asked the host to start that [match]es. */
    fun startedActivity(match: (Intent) -> Boolean): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        waitUntil {
            while (found == null) found = (app.nextStartedActivity ?: break).takeIf(match)
            found != null
        }
        return found!!
    }
}
