/*
 * Three button roles; BeanAppDialogButton uses Default unless told otherwise.
 */
package com.bean.client.shell.ui

enum class BeanAppDialogButtonRole {
    Default,
    Cancel,
    Destructive,
}
