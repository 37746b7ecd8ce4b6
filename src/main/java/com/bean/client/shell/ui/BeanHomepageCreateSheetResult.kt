/*
 * Result type for the create sheet: Success carries a value, Failure an optional message and code.
 */
package com.bean.client.shell.ui

sealed class BeanHomepageCreateSheetResult<out T> {
    data class Success<T>(val value: T) : BeanHomepageCreateSheetResult<T>()
    data class Failure(
        val message: String? = null,
        val code: Any? = null
    ) : BeanHomepageCreateSheetResult<Nothing>()
}
