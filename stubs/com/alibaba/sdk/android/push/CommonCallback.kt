// Stand-in for the Aliyun push SDK's CommonCallback (com.alibaba.sdk.android.push), not served by any registry here.
package com.alibaba.sdk.android.push

interface CommonCallback {
    fun onSuccess(response: String?)

    fun onFailed(errorCode: String?, errorMessage: String?)
}
