/*
 * Usable as a plain (String) -> Unit callback that keeps the activity reference.
 */
package com.bean.client

/**
 * 将消息转发给 MainActivity.toast 的函数引用。
 */
internal class ToastReference(private val activity: MainActivity) : (String) -> Unit {
    override fun invoke(message: String) = activity.toast(message)
}
