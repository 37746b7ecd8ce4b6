/*
 * Normalizes recommendation action strings and decides whether an action is supported and whether
 * it should open a detail view. A null or blank action counts as supported.
 */
package com.bean.client.home.ui

/**
 * Routing rules for home generation recommendation actions.
 */
object HomeGenerationRecommendationRoutePolicy {
    private val supportedActions = setOf(
        "OPEN_GENERATION",
        "GENERATE",
        "OPEN_DELIVERABLE",
        "OPEN_DELIVERABLE_PROGRESS",
    )

    /**
     * Null becomes empty. uppercase() without arguments uses the root locale.
     */
    fun normalizeAction(action: String?): String = action.orEmpty().trim().uppercase()

    fun isSupportedAction(action: String?): Boolean {
        val normalized = normalizeAction(action)
        return normalized.isBlank() || normalized in supportedActions
    }

    // Deliverable actions always open detail; otherwise any non-blank status other than READY_TO_GENERATE does.
    fun shouldOpenDetail(action: String?, status: String?): Boolean {
        val normalizedAction = normalizeAction(action)
        if (normalizedAction == "OPEN_DELIVERABLE" || normalizedAction == "OPEN_DELIVERABLE_PROGRESS") {
            return true
        }
        val normalizedStatus = status.orEmpty().trim().uppercase()
        // For example, status " ready_to_generate " with action GENERATE gives false, and a null
        // status gives false.
        return normalizedStatus.isNotBlank() && normalizedStatus != "READY_TO_GENERATE"
    }
}
