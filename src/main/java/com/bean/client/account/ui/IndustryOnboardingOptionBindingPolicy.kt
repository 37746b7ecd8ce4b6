/*
 * Binds a fixed list of design labels to server-supplied industry options and finds industries and
 * roles by id or by loosely matched name. All name matching goes through normalizedMatchText, and
 * two texts match when either normalized form contains the other. industryOptionsForDisplay builds
 * the shown list, and findDisplayedIndustry, findRole and findRoleForIndustry look entries up in
 * it or in the server list. Each lookup tries an exact id first and falls back to the name only
 * when the id finds nothing. The object holds no state.
 */
package com.bean.client.account.ui

import com.bean.client.account.domain.IndustryBizRole
import com.bean.client.account.domain.IndustryRoleOption

internal object IndustryOnboardingOptionBindingPolicy {
    fun industryOptionsForDisplay(
        industryRoleOptions: List<IndustryRoleOption>,
        designLabels: List<String>,
    ): List<IndustrySelectableOptionSpec> {
        // With no server options, every design label is still shown, unbound (industry null).
        if (industryRoleOptions.isEmpty()) {
            return designLabels.map { label -> IndustrySelectableOptionSpec(label, null) }
        }
        // Labels with no matching industry are dropped. Two labels can bind the same industry,
        // because matchIndustry returns the first hit.
        val matchedSpecs =
            designLabels.mapNotNull { label ->
                val industry = matchIndustry(industryRoleOptions, label)
                industry?.let {
                    IndustrySelectableOptionSpec(label = label, industry = industry)
                }
            }
        // Ids and normalized names of already bound industries keep the same industry from being
        // listed twice below.
        val matchedIds = matchedSpecs.mapNotNull { it.industry?.industryId }.toSet()
        val matchedNames =
            matchedSpecs
                .mapNotNull { it.industry?.industryName?.let(::normalizedMatchText)?.takeIf(String::isNotBlank) }
                .toSet()
        // Industries from the server that no design label already covered, by id or by normalized name
        val remainingSpecs =
            industryRoleOptions
                .filter { (it.industryId ?: 0) > 0 }
                .mapNotNull { industry ->
                    val label = industry.industryName?.trim().orEmpty().takeIf { it.isNotEmpty() } ?: return@mapNotNull null
                    // Reached only for options with a positive id and a non-blank trimmed name.
                    val normalizedLabel = normalizedMatchText(label)
                    // For example, server "互联网/AI" bound to label "互联网" normalizes to "互联网ai",
                    // which is in matchedNames, so it is not repeated.
                    if ((industry.industryId !in matchedIds) && normalizedLabel !in matchedNames) {
                        IndustrySelectableOptionSpec(label = label, industry = industry)
                    } else {
                        null
                    }
                }
        // Bound design labels come first in label order, then leftover server industries in server
        // order.
        return matchedSpecs + remainingSpecs
    }

    fun matchIndustry(
        industryRoleOptions: List<IndustryRoleOption>,
        label: String,
    ): IndustryRoleOption? {
        // Aliases cover names that containment alone misses, such as label "医美" against "医疗美容".
        val aliases = industryAliases(label)
        // Containment makes label "医疗" also match "医疗美容", so the option that comes first in the
        // list wins.
        return industryRoleOptions.firstOrNull { option ->
            val industryName = option.industryName.orEmpty()
            flexibleTextMatches(label, industryName) || aliases.any { alias -> flexibleTextMatches(alias, industryName) }
        }
    }

    fun findDisplayedIndustry(
        displayedOptions: List<IndustrySelectableOptionSpec>,
        industryId: Int?,
        industryName: String?,
    ): IndustrySelectableOptionSpec? {
        // If the id finds no displayed entry, the lookup falls through to the name.
        industryId?.let { id ->
            displayedOptions.firstOrNull { it.industry?.industryId == id }?.let { return it }
        }
        if (industryName.isNullOrBlank()) {
            return null
        }
        // Entries with no bound industry never match by name.
        return displayedOptions.firstOrNull {
            it.industry?.industryName?.let { name ->
                flexibleTextMatches(industryName, name)
            } == true
        }
    }

    fun matchRole(
        industryRoleOptions: List<IndustryRoleOption>,
        industry: IndustryRoleOption,
        label: String,
    ): IndustryBizRole? {
        // Roles of the given industry win. Otherwise the first name match from any industry is
        // returned, in list order.
        industry.roles.orEmpty().firstOrNull { flexibleTextMatches(label, it.bizRoleName.orEmpty()) }?.let { return it }
        return industryRoleOptions.asSequence()
            .flatMap { option -> option.roles.orEmpty().asSequence() }
            .firstOrNull { flexibleTextMatches(label, it.bizRoleName.orEmpty()) }
    }

    fun findRole(
        industryRoleOptions: List<IndustryRoleOption>,
        roleId: Int?,
        roleName: String?,
    ): IndustryBizRole? {
        val allRoles =
            industryRoleOptions.asSequence()
                .flatMap { option -> option.roles.orEmpty().asSequence() }
        // An id match searches the roles of every industry.
        roleId?.let { id -> allRoles.firstOrNull { it.bizRoleId == id }?.let { return it } }
        if (roleName.isNullOrBlank()) {
            return null
        }
        return allRoles.firstOrNull { flexibleTextMatches(roleName, it.bizRoleName.orEmpty()) }
    }

    fun findRoleForIndustry(
        industry: IndustryRoleOption?,
        roleId: Int?,
        roleName: String?,
    ): IndustryBizRole? {
        // A null industry gives no roles, so the result is null.
        val roles = industry?.roles.orEmpty()
        roleId?.let { id -> roles.firstOrNull { it.bizRoleId == id }?.let { return it } }
        if (roleName.isNullOrBlank()) {
            return null
        }
        return roles.firstOrNull { flexibleTextMatches(roleName, it.bizRoleName.orEmpty()) }
    }

    /**
     * Example: "互联网 / AI行业" becomes "互联网ai". Slashes and spaces are removed, then "行业", then the
     * text is lowercased.
     */
    fun normalizedMatchText(raw: String): String =
        raw
            .replace("/", "")
            .replace("／", "")
            .replace(" ", "")
            .replace("-", "")
            .replace("行业", "")
            .trim()
            .lowercase()

    private fun flexibleTextMatches(
        left: String,
        right: String,
    ): Boolean {
        val normalizedLeft = normalizedMatchText(left)
        val normalizedRight = normalizedMatchText(right)
        // Without this check, an empty text would be contained in every name and match everything.
        if (normalizedLeft.isBlank() || normalizedRight.isBlank()) {
            return false
        }
        return normalizedLeft == normalizedRight ||
            normalizedLeft.contains(normalizedRight) ||
            normalizedRight.contains(normalizedLeft)
    }

    // Alternative industry names the server may use for a design label
    private fun industryAliases(label: String): Set<String> =
        when (normalizedMatchText(label)) {
            "医疗" -> setOf("医疗行业", "医疗")
            "医美" -> setOf("医疗美容", "医美行业", "医美")
            "建筑" -> setOf("建筑行业", "建筑")
            "教育" -> setOf("教育行业", "教育")
            "互联网" -> setOf("互联网/AI", "互联网AI", "互联网行业", "互联网")
            "黄金日常" -> setOf("通用", "其他日常", "其它日常", "黄金日常")
            else -> emptySet()
        }
}
