// Stand-in for the DingTalk share SDK's DDWebpageMessage (com.android.dingtalk.share.ddsharemodule.message), not served by any registry here.
package com.android.dingtalk.share.ddsharemodule.message

class DDWebpageMessage : DDMediaMessage.IMediaObject {
    @JvmField
    var mUrl: String? = null
}
