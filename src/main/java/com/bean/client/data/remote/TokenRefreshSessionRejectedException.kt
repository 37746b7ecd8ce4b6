/*
 * An IOException with a fixed user-facing message for a rejected refresh session.
 */
package com.bean.client.data.remote

import java.io.IOException

class TokenRefreshSessionRejectedException :
    IOException("登录状态已失效，请重新登录")
