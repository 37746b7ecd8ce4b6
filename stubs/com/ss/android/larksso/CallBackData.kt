// Stand-in for the Feishu/Lark SSO SDK's CallBackData (com.ss.android.larksso), not served by any registry here.
// On success code is the one-time authorization code; on error it is the error code.
package com.ss.android.larksso

class CallBackData(@JvmField var code: String?)
