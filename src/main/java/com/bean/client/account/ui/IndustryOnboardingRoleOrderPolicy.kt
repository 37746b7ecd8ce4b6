/*
 * Sorts role labels by their position in a fixed reference list. Labels not in the list go after
 * it and keep their input order.
 */
package com.bean.client.account.ui

internal object IndustryOnboardingRoleOrderPolicy {
    val figmaRoleLabels =
        listOf(
            "产品经理",
            "后端工程师",
            "前端工程师",
            "设计师",
            "客户成功",
            "销售",
            "售后人员",
        )

    private val rank = figmaRoleLabels.withIndex().associate { it.value to it.index }

    /**
     * Example: ["销售","运营","产品经理"] gives ["产品经理","销售","运营"]. The unknown "运营" ranks Int.MAX_VALUE.
     */
    fun sortRoleLabels(labels: List<String>): List<String> =
        labels.withIndex()
            .sortedWith(
                compareBy<IndexedValue<String>> { rank[it.value] ?: Int.MAX_VALUE }
                    .thenBy { it.index },
            )
            .map { it.value }
}
