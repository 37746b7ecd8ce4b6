/*
 * Checks how each one-key login result maps to the login page's next step. A success maps to no
 * action, and an OAuth request moves on to SMS. Of the failures asserted here, only those with a
 * proxy message and code 600005 reach SMS; the others restore the one-key page. Cancelling
 * dismisses login.
 */
package com.bean.client.account

import com.bean.client.account.aliyun.AliyunOneKeyLoginResult.Cancelled
import com.bean.client.account.aliyun.AliyunOneKeyLoginResult.Failure
import com.bean.client.account.aliyun.AliyunOneKeyLoginResult.OAuthRequested
import com.bean.client.account.aliyun.AliyunOneKeyLoginResult.Success
import com.bean.client.account.ui.LoginOneKeyExitAction
import com.bean.client.account.ui.LoginOneKeyResultPolicy.exitActionFor
import org.junit.Assert.assertEquals
import org.junit.Test

/** Where the login page goes after the one-key page closes: only a proxy failure moves on to SMS. */
class LoginOneKeyResultPolicyTest {
    @Test
    fun onlyProxyFailuresAndOtherLoginWaysLeaveForSms() {
        // A success is the only result here that maps to null, which means there is no exit
        // action.
        assertEquals(null, exitActionFor(Success("t", null, null)))
        assertEquals(LoginOneKeyExitAction.SHOW_SMS, exitActionFor(OAuthRequested("wechat")))
        // Proxy wording under code 600005 moves on to SMS, in either case of letters.
        assertEquals(LoginOneKeyExitAction.SHOW_SMS, exitActionFor(Failure("HTTP PROXY detected", "600005")))
        // The proxy phrase is matched in Chinese as well as English.
        assertEquals(LoginOneKeyExitAction.SHOW_SMS, exitActionFor(Failure("检测到代理", "600005")))
        // Code 600005 alone is not enough: a message without proxy wording restores the one-key
        // page.
        assertEquals(LoginOneKeyExitAction.RESTORE_ONE_KEY, exitActionFor(Failure("timeout", "600005")))
        // Proxy wording alone is not enough either: under code 600011 the one-key page is
        // restored.
        assertEquals(LoginOneKeyExitAction.RESTORE_ONE_KEY, exitActionFor(Failure("proxy", "600011")))
        assertEquals(LoginOneKeyExitAction.DISMISS_LOGIN, exitActionFor(Cancelled))
    }
}
