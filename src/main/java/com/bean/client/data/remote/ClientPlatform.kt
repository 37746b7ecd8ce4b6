/*
 * Platform values paired with the exact string each sends on the wire.
 */
package com.bean.client.data.remote

enum class ClientPlatform(val wireValue: String) {
    IOS("iOS"),
    ANDROID("ANDROID"),
    WEB("Web"),
    UNKNOWN("Unknown"),
}
