package com.bean.client.monkey

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

/**
 * The Tracie QR scanner the monkey control panel opens. It hands the scan to an installed QR
 * scanner app (the common SCAN intent) and answers the panel with the scanned join URL in
 * EXTRA_QR_VALUE, or with EXTRA_QR_ERROR_MESSAGE when no scan could be made.
 */
class TracieQrScannerActivity : AppCompatActivity() {
    private val scanLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val value = result.data?.getStringExtra(SCAN_RESULT)?.trim().orEmpty()
        if (result.resultCode == RESULT_OK && value.isNotEmpty()) {
            setResult(RESULT_OK, Intent().putExtra(EXTRA_QR_VALUE, value))
        } else {
            setResult(RESULT_CANCELED)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) return
        try {
            scanLauncher.launch(Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"))
        } catch (error: ActivityNotFoundException) {
            setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_QR_ERROR_MESSAGE, "未找到可用的扫码应用"))
            finish()
        }
    }

    companion object {
        private const val EXTRA_QR_VALUE = "com.bean.client.monkey.extra.TRACIE_QR_VALUE"
        private const val EXTRA_QR_ERROR_MESSAGE = "com.bean.client.monkey.extra.TRACIE_QR_ERROR_MESSAGE"
        private const val SCAN_ACTION = "com.google.zxing.client.android.SCAN"
        private const val SCAN_RESULT = "SCAN_RESULT"

        fun createIntent(context: Context): Intent = Intent(context, TracieQrScannerActivity::class.java)
    }
}
