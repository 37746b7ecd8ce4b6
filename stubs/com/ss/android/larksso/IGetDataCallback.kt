// Stand-in for the Feishu/Lark SSO SDK's IGetDataCallback (com.ss.android.larksso), not served by any registry here.
package com.ss.android.larksso

interface IGetDataCallback {
    fun onSuccess(callBackData: CallBackData)

    fun onError(callBackData: CallBackData)
}
