// Stand-in for the Aliyun push SDK's CPushMessage (com.alibaba.sdk.android.push.notification), not served by any registry here.
package com.alibaba.sdk.android.push.notification

class CPushMessage(val title: String?, val content: String?)
