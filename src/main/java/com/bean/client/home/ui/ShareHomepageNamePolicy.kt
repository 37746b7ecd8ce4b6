/*
 * Validates share homepage names locally, in order length, pattern, reserved word, and returns
 * only the first failing rule. It also sorts backend error text into length or name-occupied
 * errors by substring keywords.
 */
package com.bean.client.home.ui

import kotlin.text.Regex

/**
 * 分享主页名称客户端校验规则：
 * 1) 长度 4-20
 * 2) 仅小写字母、数字、中划线
 * 3) 首尾必须是字母或数字
 * 4) 不能命中保留词
 */
object ShareHomepageNamePolicy {
    const val MAX_LENGTH: Int = 20
    const val MIN_LENGTH: Int = 4

    /**
     * Lowercase letters, digits and inner hyphens only: "a-b1" passes, "-abc" and "ab-" fail, and
     * consecutive inner hyphens pass.
     */
    private val namePattern = Regex("^[a-z0-9](?:[a-z0-9-]*[a-z0-9])?$")
    private val reservedNames = setOf("admin", "api", "share", "www", "app")

    /**
     * 执行本地输入校验。
     *
     * @param name 用户输入的原始名称
     * @return 返回本地校验错误类型；为 null 表示本地校验通过
     */
    fun validate(name: String): ShareHomepageNameValidationError? {
        // Neither trimmed nor lowercased: " abcd" and "Admin" fail FORMAT, so RESERVED only
        // catches exact lowercase words.
        val normalized = name
        if (normalized.length !in MIN_LENGTH..MAX_LENGTH) {
            return ShareHomepageNameValidationError.LENGTH
        }
        if (!namePattern.matches(normalized)) {
            return ShareHomepageNameValidationError.FORMAT
        }
        if (normalized in reservedNames) {
            return ShareHomepageNameValidationError.RESERVED
        }
        return null
    }

    /**
     * 判断后端文案是否为长度错误。
     */
    fun isLengthErrorMessage(message: String): Boolean {
        val text = message.trim()
        // Chinese keywords match exactly and English ones ignore case. Any substring hit counts,
        // so unrelated text containing these words also matches.
        return text.contains("长度", ignoreCase = false)
            || text.contains("4-20", ignoreCase = false)
            || text.contains("too long", ignoreCase = true)
    }

    /**
     * 判断后端文案是否为名称占用错误。
     */
    fun isNameOccupiedErrorMessage(message: String): Boolean {
        val text = message.trim()
        return text.contains("占用", ignoreCase = false)
            || text.contains("冲突", ignoreCase = false)
            || text.contains("重复", ignoreCase = false)
            || text.contains("duplicate", ignoreCase = true)
            || text.contains("uk_homepage_name", ignoreCase = true)
    }
}
