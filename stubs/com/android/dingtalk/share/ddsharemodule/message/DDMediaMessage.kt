// Stand-in for the DingTalk share SDK's DDMediaMessage (com.android.dingtalk.share.ddsharemodule.message), not served by any registry here.
package com.android.dingtalk.share.ddsharemodule.message

class DDMediaMessage(@JvmField val mMediaObject: IMediaObject) {
    @JvmField
    var mTitle: String? = null

    @JvmField
    var mContent: String? = null

    @JvmField
    var mThumbData: ByteArray? = null

    interface IMediaObject
}
