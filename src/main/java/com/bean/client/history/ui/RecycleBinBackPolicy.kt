/*
 * Chooses the previous destination if the back stack popped, otherwise home.
 */
package com.bean.client.history.ui

object RecycleBinBackPolicy {
    fun resolve(backStackPopped: Boolean): RecycleBinBackTarget {
        return if (backStackPopped) RecycleBinBackTarget.PreviousDestination else RecycleBinBackTarget.MainHome
    }
}
