package com.bean.client.push

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebChromeClient

/**
 * The file picker a web page asks for through an input element, and the files it returns.
 */
internal object PushWebFileChooser {
    fun intent(params: WebChromeClient.FileChooserParams): Intent = params.createIntent()

    /** Null when nothing was picked. */
    fun urisFrom(data: Intent?): Array<Uri>? =
        WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, data)
}
