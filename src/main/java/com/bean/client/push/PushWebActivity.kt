/*
 * Shows a single web page in a WebView, started through the companion intent builder whose extras
 * drive everything onCreate does. onCreate checks the URL and builds an authenticated URL through
 * PushWebUrlBuilder. It then sets token and device cookies for that URL's origin, configures the
 * WebView and loads the page, adding a bearer header when a token exists. Back presses from the
 * toolbar button and from the system both go through handleBack, which can first ask the page to
 * handle them. File uploads keep one pending WebView callback; the result launcher, a failed
 * launch, a newer request or onDestroy answers it and then clears it.
 */
package com.bean.client.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.bean.client.R
import com.bean.client.data.remote.AuthTokenHolder
import com.bean.client.data.remote.ClientContextProvider
import com.bean.client.data.remote.EnvironmentRepository
import com.bean.client.databinding.ActivityPushWebBinding
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.BeanToast
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground

class PushWebActivity : AppCompatActivity() {
    private lateinit var binding: ActivityPushWebBinding

    /**
     * Holds the WebView's file chooser callback between onShowFileChooser and the activity result.
     * Only one is outstanding at a time, and a leftover one is answered with null before it is
     * replaced or when the activity is destroyed.
     */
    private var pendingFileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Keeps main-frame load failures to at most one toast for the activity's lifetime, even when
     * several main-frame errors arrive.
     */
    private var mainFrameErrorShown = false
    /**
     * Read once from the intent in onCreate; it switches the background colors, hides the title
     * and routes back presses through the page's script hook.
     */
    private var useFeedbackNativeBackHandler = false

    /**
     * Registered as a field initializer so it exists before the activity starts, as the result API
     * requires; each result is handed to completeFileChooser.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        completeFileChooser(result.resultCode, result.data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window, true, true)
        binding = ActivityPushWebBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Must be read before the background and title setup below, which both depend on it.
        useFeedbackNativeBackHandler = intent.getBooleanExtra(
            EXTRA_FEEDBACK_NATIVE_BACK_HANDLER,
            false,
        )
        if (useFeedbackNativeBackHandler) {
            val feedbackBackground = ContextCompat.getColor(
                this,
                R.color.push_web_feedback_background,
            )
            binding.pushWebRoot.setBackgroundColor(feedbackBackground)
            binding.pushWebContent.setBackgroundColor(feedbackBackground)
        }
        applyInsets()

        val resources = resources
        val density = resources.displayMetrics.density
        // Passes 20 dp converted to pixels, e.g. 40 px at density 2.0.
        binding.pushWebBack.applyFrostedGlassTopIconBackground(density * 20f)
        binding.pushWebTitle.isVisible = !useFeedbackNativeBackHandler
        binding.pushWebBack.setOnClickListener { handleBack() }
        binding.pushWebTitle.text = intent.getStringExtra(EXTRA_TITLE).orEmpty()
        // Always enabled and tied to this activity's lifecycle, so system back never falls through
        // to the default finish and always reaches handleBack.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    handleBack()
                }
            },
        )

        val rawUrl = intent.getStringExtra(EXTRA_URL)?.trim().orEmpty()
        // When the URL check fails, the activity shows a toast and finishes before any cookie or
        // WebView setup happens.
        if (!PushWebUrlBuilder.isSafeHttpUrl(rawUrl)) {
            BeanToast.makeText(this, R.string.push_web_load_failed, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // A missing token becomes an empty string, which later skips both the token cookie and the
        // Authorization header.
        val token = AuthTokenHolder.get()?.trim().orEmpty()
        val clientContext = ClientContextProvider(applicationContext).newContext()
        val shouldInjectClientContext = intent.getBooleanExtra(EXTRA_INJECT_CLIENT_CONTEXT, false)
        val environmentWireName =
            PushWebEnvironment.wireValue(EnvironmentRepository.getEnvironment(applicationContext))
        // The client context and environment name are passed only when the caller opted in; the
        // device id is passed either way.
        val authenticatedUrl = PushWebUrlBuilder.authenticatedUrl(
            rawUrl,
            token,
            clientContext.deviceId,
            if (shouldInjectClientContext) clientContext else null,
            if (shouldInjectClientContext) environmentWireName else null,
            intent.getStringExtra(EXTRA_SOURCE_PAGE),
            intent.getStringExtra(EXTRA_SOURCE_SCENE),
        )
        // Cookies are set before loadUrl so that the first request to the origin can already carry
        // them.
        installCookies(authenticatedUrl, token, clientContext.deviceId)
        configureWebView()

        // Extra headers apply only to this initial load; navigations started inside the page do
        // not get the Authorization header.
        val headers = mutableMapOf<String, String>()
        if (token.isNotEmpty()) {
            headers["Authorization"] = "Bearer $token"
        }
        binding.pushWebContent.loadUrl(authenticatedUrl, headers)
    }

    private fun applyInsets() {
        // Keep the layout's own padding and add the system bar insets on top of it.
        val paddingLeft = binding.pushWebRoot.paddingLeft
        val paddingTop = binding.pushWebRoot.paddingTop
        val paddingRight = binding.pushWebRoot.paddingRight
        val paddingBottom = binding.pushWebRoot.paddingBottom
        // The starting padding is captured once, outside the listener, so repeated inset
        // dispatches do not stack insets on already padded values.
        ViewCompat.setOnApplyWindowInsetsListener(binding.pushWebRoot) { view: View, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(
                paddingLeft + insets.left,
                paddingTop + insets.top,
                paddingRight + insets.right,
                paddingBottom + insets.bottom,
            )
            // Returning the insets unconsumed lets child views still receive them.
            windowInsets
        }
        // Requests a dispatch so the padding is applied even if insets were delivered before the
        // listener was set.
        ViewCompat.requestApplyInsets(binding.pushWebRoot)
    }

    private fun configureWebView() {
        binding.pushWebContent.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            cacheMode = WebSettings.LOAD_DEFAULT
            // An https page cannot load http subresources.
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }

        binding.pushWebContent.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar shows while progress is below 100 and hides at 100; for example, 45
                // shows it at 45.
                binding.pushWebProgress.isVisible = newProgress in 0..99
                binding.pushWebProgress.progress = newProgress
            }

            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: WebChromeClient.FileChooserParams,
            ): Boolean {
                // A new request first answers any earlier callback with null, since the WebView
                // expects every callback to receive a value.
                pendingFileChooserCallback?.onReceiveValue(null)
                // Returning false with no callback tells the WebView that no chooser was shown.
                val callback = filePathCallback ?: return false
                pendingFileChooserCallback = callback
                // launch can throw, for example when no activity handles the intent; the callback
                // is then answered with null and cleared, and false is returned.
                val launched = runCatching {
                    fileChooserLauncher.launch(PushWebFileChooser.intent(fileChooserParams))
                }.isSuccess
                if (!launched) {
                    pendingFileChooserCallback?.onReceiveValue(null)
                    pendingFileChooserCallback = null
                    return false
                }
                return true
            }
        }

        binding.pushWebContent.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                binding.pushWebProgress.isVisible = true
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                binding.pushWebProgress.isVisible = false
                super.onPageFinished(view, url)
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?,
            ): Boolean {
                val uri = request?.url ?: return false
                // Returning false lets the WebView load http and https links itself.
                if (uri.scheme == "http" || uri.scheme == "https") {
                    return false
                }
                // Non-web schemes are handed to other apps; the WebView never loads them.
                runCatching {
                    // A missing handler app is swallowed by runCatching, and true is still
                    // returned, so the current page stays where it is.
                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                }
                return true
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?,
            ) {
                // Subresource errors are ignored; only main-frame failures can show the toast.
                if (request?.isForMainFrame == true && !mainFrameErrorShown) {
                    mainFrameErrorShown = true
                    BeanToast.makeText(
                        this@PushWebActivity,
                        R.string.push_web_load_failed,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
                super.onReceivedError(view, request, error)
            }
        }
    }

    private fun installCookies(url: String, token: String, deviceId: String) {
        val parsed = Uri.parse(url)
        // Uses only the scheme and authority, so the port is kept and the path is dropped, scoping
        // cookies to the host that serves the page.
        val origin = "${parsed.scheme}://${parsed.authority}"
        val cookies = CookieManager.getInstance()
        cookies.setAcceptCookie(true)
        if (token.isNotEmpty()) {
            // Secure limits the cookie to https requests.
            cookies.setCookie(origin, "token=$token; Path=/; Secure; SameSite=Lax")
        }
        if (deviceId.isNotEmpty()) {
            cookies.setCookie(origin, "device_id=$deviceId; Path=/; Secure; SameSite=Lax")
        }
        // Writes the cookie store to persistent storage.
        cookies.flush()
    }

    private fun handleBack() {
        // The script returns 'handled' only when the page hook exists and returns true. A missing
        // hook, a thrown error or any other return value leads to fallbackBack. The result arrives
        // as a JSON string in quotes, hence trim('"').
        if (useFeedbackNativeBackHandler) {
            // Let the page handle back first; fall back when it reports nothing was handled.
            binding.pushWebContent.evaluateJavascript(
                """
                (function(){
                  var h = window.BeanFeedbackH5 && window.BeanFeedbackH5.handleNativeBack;
                  if (typeof h !== 'function') return 'missing';
                  try { return h() === true ? 'handled' : 'unhandled'; }
                  catch (e) { return 'unhandled'; }
                })();
                """.trimIndent(),
            ) { result ->
                val handled = result.trim('"') == "handled"
                // The callback runs asynchronously, so the fallback happens after the script
                // returns, not within handleBack itself.
                if (!handled) fallbackBack()
            }
            return
        }
        fallbackBack()
    }

    private fun fallbackBack() {
        // Steps back through the WebView history before leaving the activity.
        if (binding.pushWebContent.canGoBack()) {
            binding.pushWebContent.goBack()
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // An open chooser is answered with null so the WebView is not left waiting.
        pendingFileChooserCallback?.onReceiveValue(null)
        pendingFileChooserCallback = null
        // binding is lateinit and is set only in onCreate, so the WebView teardown is guarded.
        if (::binding.isInitialized) {
            binding.pushWebContent.stopLoading()
            // Clients are detached before destroy so late WebView callbacks no longer reach this
            // activity.
            binding.pushWebContent.webChromeClient = null
            binding.pushWebContent.webViewClient = WebViewClient()
            binding.pushWebContent.removeAllViews()
            binding.pushWebContent.destroy()
        }
        super.onDestroy()
    }

    private fun completeFileChooser(resultCode: Int, data: Intent?) {
        // A result that arrives when no callback is pending is ignored.
        val callback = pendingFileChooserCallback ?: return
        pendingFileChooserCallback = null
        // Any result code other than RESULT_OK, such as a cancel, answers the page with null.
        callback.onReceiveValue(
            if (resultCode == Activity.RESULT_OK) PushWebFileChooser.urisFrom(data) else null,
        )
    }

    companion object {
        private const val EXTRA_URL = "push_web_url"
        private const val EXTRA_TITLE = "push_web_title"
        private const val EXTRA_INJECT_CLIENT_CONTEXT = "push_web_inject_client_context"
        private const val EXTRA_SOURCE_PAGE = "push_web_source_page"
        private const val EXTRA_SOURCE_SCENE = "push_web_source_scene"
        private const val EXTRA_FEEDBACK_NATIVE_BACK_HANDLER =
            "push_web_feedback_native_back_handler"

        /**
         * Builds the launch intent for this activity. Null source values are stored as null
         * extras, which onCreate reads back as null.
         */
        fun intent(
            context: Context,
            url: String,
            title: String,
            injectClientContext: Boolean = false,
            sourcePage: String? = null,
            sourceScene: String? = null,
            useFeedbackNativeBackHandler: Boolean = false,
        ): Intent = Intent(context, PushWebActivity::class.java)
            .putExtra(EXTRA_URL, url)
            .putExtra(EXTRA_TITLE, title)
            .putExtra(EXTRA_INJECT_CLIENT_CONTEXT, injectClientContext)
            .putExtra(EXTRA_SOURCE_PAGE, sourcePage)
            .putExtra(EXTRA_SOURCE_SCENE, sourceScene)
            .putExtra(
                EXTRA_FEEDBACK_NATIVE_BACK_HANDLER,
                useFeedbackNativeBackHandler,
            )
    }
}
