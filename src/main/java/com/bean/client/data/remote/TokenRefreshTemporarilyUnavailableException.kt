/*
 * An IOException with a fixed user-facing message for a failed refresh that can be retried.
 */
package com.bean.client.data.remote

import java.io.IOException

class TokenRefreshTemporarilyUnavailableException :
    IOException("登录状态刷新失败，请检查网络后重试")
