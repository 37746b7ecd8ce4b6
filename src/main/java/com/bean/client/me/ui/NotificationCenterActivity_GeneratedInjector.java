/*
 * Declares the call a Dagger component uses to fill a NotificationCenterActivity's injected
 * members.
 */
package com.bean.client.me.ui;

public interface NotificationCenterActivity_GeneratedInjector {
  void injectNotificationCenterActivity(NotificationCenterActivity notificationCenterActivity);
}
