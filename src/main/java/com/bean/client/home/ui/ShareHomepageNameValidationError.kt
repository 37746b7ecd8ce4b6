/*
 * Each value matches one check in ShareHomepageNamePolicy.validate.
 */
package com.bean.client.home.ui

/**
 * 分享主页名称本地校验错误类型。
 */
enum class ShareHomepageNameValidationError {
    LENGTH,
    FORMAT,
    RESERVED,
}
