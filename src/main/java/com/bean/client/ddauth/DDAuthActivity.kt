/*
 * Receives a DingTalk login callback intent, turns its authCode, state and error extras into a
 * DingTalkAuthResponse, publishes it on DingTalkAuthEventBus, and finishes at once, so the
 * activity shows no UI. A fresh launch and a relaunch through onNewIntent take the same path.
 */
package com.bean.client.ddauth

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.bean.client.auth.DingTalkAuthEventBus
import com.bean.client.auth.DingTalkAuthResponse

class DDAuthActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleAuthCallback(intent)
        finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handleAuthCallback(intent)
        finish()
    }

    private fun handleAuthCallback(intent: Intent?) {
        val authCode = intent?.getStringExtra("authCode")
        val state = intent?.getStringExtra("state")
        val error = intent?.getStringExtra("error")
        Log.i(
            TAG,
            "event=dingtalk_open_auth_callback authCodePresent=${!authCode.isNullOrBlank()} statePresent=${!state.isNullOrBlank()} error=${error.orEmpty().ifBlank { "-" }}",
        )
        DingTalkAuthEventBus.publish(
            DingTalkAuthResponse(
                code = authCode,
                state = state,
                transaction = null,
                errCode = error?.toIntOrNull() ?: if (authCode.isNullOrBlank()) ERR_UNKNOWN else ERR_OK,
                errStr = error,
            ),
        )
    }

    private companion object {
        const val TAG = "DingTalkAuthCallback"
        const val ERR_OK = 0
        const val ERR_UNKNOWN = Int.MIN_VALUE
    }
}
