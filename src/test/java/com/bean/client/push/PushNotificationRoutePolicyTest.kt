package com.bean.client.push

import com.bean.client.push.PushNotificationRoute.AccountSecurity
import com.bean.client.push.PushNotificationRoute.DeliverableDetail
import com.bean.client.push.PushNotificationRoute.DeliverableTask
import com.bean.client.push.PushNotificationRoute.RecordingDetail
import com.bean.client.push.PushNotificationRoute.Unavailable
import org.junit.Assert.assertEquals
import org.junit.Test

/** The push route rules in their priority order, each case where an earlier rule must win. */
class PushNotificationRoutePolicyTest {
    private fun route(message: PushMessageModel) = PushNotificationRoutePolicy.resolve(message)

    @Test
    fun rulesApplyInPriorityOrder() {
        assertEquals(PushNotificationRouteDecision(PushNotificationRoute.None, false), route(PushMessageModel(type = "TRANSCRIPT_COMPLETED")))
        // An explicitly unavailable target shows the default toast, before any routing.
        assertEquals(Unavailable("相关内容已删除"), route(PushMessageModel(recordId = "r1", targetAvailable = false)).route)
        // A finished summary opens the summary section whatever the target type says.
        assertEquals(RecordingDetail("r1", PushRecordingDetailSection.SUMMARY),
            route(PushMessageModel(type = "SUMMARY", status = "success", recordId = "r1", targetType = "DELIVERABLE_LIST")).route)
        // Login alerts open device management.
        assertEquals(AccountSecurity(openLoginDevices = true),
            route(PushMessageModel(type = "account_security_remote_login", targetType = "RECORD_DETAIL", recordId = "r1")).route)
    }

    @Test
    fun deliverableTargetsReadTheTargetIdFirstAndNeedLoginOnlyWithADeliverable() {
        val detail = route(PushMessageModel(targetType = " deliverable_detail ", targetId = "d2", deliverableId = "d1", recordId = "r1"))
        assertEquals(PushNotificationRouteDecision(DeliverableDetail("d2", "r1", ""), true), detail)
        val task = route(PushMessageModel(targetType = "DELIVERABLE_TASK", recordId = "r1"))
        assertEquals(PushNotificationRouteDecision(DeliverableTask("", "r1", ""), false), task)
        // A record target missing its id falls back to the message's record, in the generate section for batch results.
        assertEquals(RecordingDetail("r1", PushRecordingDetailSection.GENERATE),
            route(PushMessageModel(type = "DELIVERABLE_BATCH_COMPLETED", targetType = "USER_FEEDBACK_DETAIL", recordId = "r1")).route)
    }
}
