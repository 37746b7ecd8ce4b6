/*
 * Holds a success code constant that is visible only inside this file.
 */
package com.bean.client.data.remote.dto

private const val SUCCESS_CODE = "10000"
