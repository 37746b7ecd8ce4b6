/*
 * Adds a one-call helper that tracks a page view, sending the page under the "page" key.
 */
@file:JvmName("BeanAnalyticsEventsKt")

package com.bean.client.analytics

fun BeanAnalytics.trackPageViewed(page: String) {
    track(
        eventName = BeanAnalyticsEvents.PAGE_VIEWED,
        properties = mapOf("page" to page),
    )
}
