package com.bean.client.account

import android.app.Application
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import com.bean.client.account.ui.AndroidLoginEntryModeResolver
import com.bean.client.account.ui.LoginEntryMode
import com.bean.client.account.ui.LoginSimSelection
import com.bean.client.account.ui.PreferredLoginEntry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSubscriptionManager
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder

/** The login entry follows the SIM the device uses for mobile data, and SMS when data is off or no SIM is in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AndroidLoginEntryModeResolverTest {
    private val app = RuntimeEnvironment.getApplication()
    private val base = shadowOf(app.getSystemService(TelephonyManager::class.java))
    private val subscriptions = shadowOf(app.getSystemService(SubscriptionManager::class.java))
    private fun resolve() = AndroidLoginEntryModeResolver(app).resolve()

    @Test
    fun entryFollowsTheDefaultDataSimAndFallsBackToSms() {
        val dataSim = Shadow.newInstanceOf(TelephonyManager::class.java)
        shadowOf(dataSim).setSimState(TelephonyManager.SIM_STATE_READY)
        base.setTelephonyManagerForSubscriptionId(2, dataSim)
        base.setDataEnabled(true)
        subscriptions.setActiveSubscriptionInfos(
            SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo(),
            SubscriptionInfoBuilder.newBuilder().setId(2).buildSubscriptionInfo(),
        )
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2)
        // Mobile data is read on the data SIM, not the device-wide manager.
        assertEquals(PreferredLoginEntry(LoginEntryMode.SMS_CODE, LoginSimSelection.NONE), resolve())
        shadowOf(dataSim).setDataEnabled(true)
        assertEquals(PreferredLoginEntry(LoginEntryMode.ONE_KEY, LoginSimSelection.PRIMARY_SUBSCRIPTION), resolve())
        // A default data id that is no active SIM leaves one-key login on the device's default SIM.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(5)
        assertEquals(PreferredLoginEntry(LoginEntryMode.ONE_KEY, LoginSimSelection.DEFAULT_DEVICE_SIM), resolve())
        // No readable subscriptions and no SIM in the slot: SMS code.
        subscriptions.setActiveSubscriptionInfos()
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(SubscriptionManager.INVALID_SUBSCRIPTION_ID)
        base.setSimState(TelephonyManager.SIM_STATE_ABSENT)
        assertEquals(PreferredLoginEntry(LoginEntryMode.SMS_CODE, LoginSimSelection.NONE), resolve())
    }
}
