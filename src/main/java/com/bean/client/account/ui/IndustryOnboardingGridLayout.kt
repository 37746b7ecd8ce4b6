/*
 * Computes dp sizes for a two-column grid of industry options from the screen width. Content width
 * is the screen width minus both insets, floored at 280. The two column widths split what is left
 * after the column gap. rowCount and contentHeightDp give the grid's height for a given number of
 * options.
 */
package com.bean.client.account.ui

internal data class IndustryOnboardingGridLayout(
    val screenWidthDp: Int,
    val horizontalInsetDp: Int = HORIZONTAL_INSET_DP,
    val columnGapDp: Int = COLUMN_GAP_DP,
    val rowGapDp: Int = ROW_GAP_DP,
    val optionHeightDp: Int = OPTION_HEIGHT_DP,
    val optionCornerRadiusDp: Int = OPTION_CORNER_RADIUS_DP,
    val selectedBadgeWidthDp: Int = SELECTED_BADGE_WIDTH_DP,
    val selectedBadgeHeightDp: Int = SELECTED_BADGE_HEIGHT_DP,
) {
    /**
     * Example: a 360 dp screen gives 340 content; the left column is (340 - 10) / 2 = 165 and the
     * right is 340 - 10 - 165 = 165. Any odd remainder goes to the right column.
     */
    val contentWidthDp: Int = (screenWidthDp - horizontalInsetDp * 2).coerceAtLeast(MIN_CONTENT_WIDTH_DP)
    val leftColumnWidthDp: Int = ((contentWidthDp - columnGapDp) / COLUMN_COUNT).coerceAtLeast(0)
    val rightColumnWidthDp: Int = (contentWidthDp - columnGapDp - leftColumnWidthDp).coerceAtLeast(0)

    fun rowCount(optionCount: Int): Int {
        if (optionCount <= 0) {
            return 0
        }
        // Ceiling division: 5 options give (5 + 1) / 2 = 3 rows.
        return (optionCount + COLUMN_COUNT - 1) / COLUMN_COUNT
    }

    fun contentHeightDp(optionCount: Int): Int {
        val rows = rowCount(optionCount)
        if (rows == 0) {
            return 0
        }
        // Gaps appear only between rows, so 3 rows give 60 * 3 + 10 * 2 = 200 dp.
        return optionHeightDp * rows + rowGapDp * (rows - 1)
    }

    companion object {
        const val COLUMN_COUNT = 2

        fun fromScreenWidthDp(screenWidthDp: Int): IndustryOnboardingGridLayout {
            return IndustryOnboardingGridLayout(screenWidthDp = screenWidthDp)
        }

        private const val HORIZONTAL_INSET_DP = 10
        private const val COLUMN_GAP_DP = 10
        private const val ROW_GAP_DP = 10
        private const val OPTION_HEIGHT_DP = 60
        private const val OPTION_CORNER_RADIUS_DP = 20
        private const val SELECTED_BADGE_WIDTH_DP = 32
        private const val SELECTED_BADGE_HEIGHT_DP = 24
        private const val MIN_CONTENT_WIDTH_DP = 280
    }
}
