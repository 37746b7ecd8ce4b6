package com.bean.client.monkey

/** Short texts for the monkey control panel's status line. */
internal object MonkeyDebugMessages {
    /** The throwable's message, or its class name when the message is blank. */
    fun throwable(error: Throwable): String = error.message.orEmpty().ifBlank { error.javaClass.simpleName }
}
