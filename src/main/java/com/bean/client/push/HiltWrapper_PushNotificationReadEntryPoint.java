/*
 * Empty interface that only extends PushNotificationReadEntryPoint and declares nothing of its
 * own.
 */
package com.bean.client.push;

public interface HiltWrapper_PushNotificationReadEntryPoint extends PushNotificationReadEntryPoint {
}
