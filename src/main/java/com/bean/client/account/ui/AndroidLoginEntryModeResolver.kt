/*
 * Chooses the preferred login entry from the device's SIM state. resolve reads a LoginSimSnapshot,
 * passes it to LoginEntryModePolicy, logs the result and returns it. The snapshot comes from the
 * active subscription list when that list is non-empty, and otherwise from the default
 * TelephonyManager alone. Each telephony read is wrapped so that permission denials and runtime
 * errors are logged and become unknown or false values instead of exceptions.
 */
package com.bean.client.account.ui

import android.annotation.SuppressLint
import android.content.Context
import android.telephony.SubscriptionManager
import android.telephony.TelephonyManager
import android.util.Log

class AndroidLoginEntryModeResolver(
    private val context: Context,
) {
    fun resolve(): PreferredLoginEntry {
        val snapshot = readSimSnapshot()
        val entry = LoginEntryModePolicy.resolve(snapshot)
        Log.i(
            TAG,
            "event=preferred_login_entry mode=${entry.mode} simSelection=${entry.simSelection} " +
                "insertedSimCount=${snapshot.insertedSimCount} " +
                "primary=${snapshot.primarySubscriptionAvailable} " +
                "mobileDataEnabled=${snapshot.mobileDataEnabled}",
        )
        return entry
    }

    @SuppressLint("MissingPermission")
    private fun readSimSnapshot(): LoginSimSnapshot {
        // Without a TelephonyManager, the snapshot built with LoginSimSnapshot's own default
        // values is used.
        val telephonyManager = context.getSystemService(TelephonyManager::class.java) ?: return LoginSimSnapshot()
        // This fallback runs when no active subscription can be listed: it counts one SIM if the
        // default manager reports any state other than absent or unknown, and zero otherwise.
        return readActiveSubscriptionSnapshot(telephonyManager)
            ?: LoginSimSnapshot(
                insertedSimCount = if (safeSimState(telephonyManager).isInsertedSimState()) 1 else 0,
                primarySubscriptionAvailable = isPrimarySubscriptionInserted(telephonyManager),
                mobileDataEnabled = safeIsDataEnabled(telephonyManager),
            )
    }

    @SuppressLint("MissingPermission")
    private fun readActiveSubscriptionSnapshot(telephonyManager: TelephonyManager): LoginSimSnapshot? {
        val subscriptionManager = context.getSystemService(SubscriptionManager::class.java) ?: return null
        // A denied or failing read is treated like an empty list, so it returns null and
        // readSimSnapshot switches to its single-manager fallback.
        val activeSubscriptions = try {
            subscriptionManager.activeSubscriptionInfoList.orEmpty()
        } catch (error: SecurityException) {
            Log.w(TAG, "event=read_active_subscriptions_denied", error)
            emptyList()
        } catch (error: RuntimeException) {
            Log.w(TAG, "event=read_active_subscriptions_failed", error)
            emptyList()
        }
        if (activeSubscriptions.isEmpty()) {
            return null
        }

        val defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId()
        // The default data id counts only if it is neither INVALID_SUBSCRIPTION_ID nor
        // Int.MAX_VALUE and also matches an active subscription; for example, active ids 1 and 2
        // with a default of 3 give false.
        val hasDefaultDataSubscription =
            defaultDataSubscriptionId != SubscriptionManager.INVALID_SUBSCRIPTION_ID &&
                defaultDataSubscriptionId != Int.MAX_VALUE &&
                activeSubscriptions.any { it.subscriptionId == defaultDataSubscriptionId }
        val subscriptionTelephonyManager = defaultDataSubscriptionId
            .takeIf { hasDefaultDataSubscription }
            ?.let(telephonyManager::createForSubscriptionId)

        // The SIM count is the number of active subscriptions. Primary is true only when a
        // matching default data subscription reports an inserted state. Mobile data is read from
        // that subscription's manager, or from the default manager when there is none.
        return LoginSimSnapshot(
            insertedSimCount = activeSubscriptions.size,
            primarySubscriptionAvailable =
                subscriptionTelephonyManager?.let { safeSimState(it).isInsertedSimState() } == true,
            mobileDataEnabled = safeIsDataEnabled(subscriptionTelephonyManager ?: telephonyManager),
        )
    }

    @SuppressLint("MissingPermission")
    private fun isPrimarySubscriptionInserted(telephonyManager: TelephonyManager): Boolean {
        val defaultDataSubscriptionId = SubscriptionManager.getDefaultDataSubscriptionId()
        // The same two invalid markers are rejected here, but the id is not checked against an
        // active list, because this path runs only when no list could be read.
        if (defaultDataSubscriptionId == SubscriptionManager.INVALID_SUBSCRIPTION_ID ||
            defaultDataSubscriptionId == Int.MAX_VALUE
        ) {
            return false
        }
        val subscriptionTelephonyManager = telephonyManager.createForSubscriptionId(defaultDataSubscriptionId)
        return safeSimState(subscriptionTelephonyManager).isInsertedSimState()
    }

    private fun safeSimState(telephonyManager: TelephonyManager): Int {
        // Failures map to SIM_STATE_UNKNOWN, which isInsertedSimState treats as not inserted.
        return try {
            telephonyManager.simState
        } catch (error: SecurityException) {
            Log.w(TAG, "event=read_sim_state_denied", error)
            TelephonyManager.SIM_STATE_UNKNOWN
        } catch (error: RuntimeException) {
            Log.w(TAG, "event=read_sim_state_failed", error)
            TelephonyManager.SIM_STATE_UNKNOWN
        }
    }

    private fun safeIsDataEnabled(telephonyManager: TelephonyManager): Boolean {
        // Failures read as mobile data disabled.
        return try {
            telephonyManager.isDataEnabled
        } catch (error: SecurityException) {
            Log.w(TAG, "event=read_mobile_data_enabled_denied", error)
            false
        } catch (error: RuntimeException) {
            Log.w(TAG, "event=read_mobile_data_enabled_failed", error)
            false
        }
    }

    /**
     * Any state other than absent or unknown counts as inserted, including states such as PIN
     * required or not ready.
     */
    private fun Int.isInsertedSimState(): Boolean {
        return this != TelephonyManager.SIM_STATE_ABSENT &&
            this != TelephonyManager.SIM_STATE_UNKNOWN
    }

    private companion object {
        const val TAG = "LoginEntryResolver"
    }
}
