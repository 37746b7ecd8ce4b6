/*
 * Immutable hero carousel data: a rotation interval, slide items and an unread notification count,
 * with a built-in default.
 */
package com.bean.client.home.domain

data class HomeHero(
    val intervalSeconds: Int,
    val items: List<HomeHeroItem>,
    val unreadNotificationCount: Int
) {
    companion object {
        /**
         * Builds a fixed default with an interval of 5, two text-only slides and zero unread
         * notifications; each call returns a new instance.
         */
        fun fallback(): HomeHero {
            return HomeHero(
                intervalSeconds = 5,
                items = listOf(
                    HomeHeroItem(
                        title = "\u8ba9\u6bcf\u573a\u6c9f\u901a\uff0c\n\u90fd\u53d1\u6325\u6700\u5927\u7684\u4ef7\u503c",
                        subtitle = "\u5206\u4eab/\u6df1\u601d/\u77e5\u8bc6/\u6c89\u6dc0/\u6269\u5c55/\u8fde\u63a5"
                    ),
                    HomeHeroItem(
                        title = "\u5f55\u97f3\u540e\u81ea\u52a8\u6574\u7406\uff0c\n\u6210\u679c\u5373\u523b\u53ef\u7528",
                        subtitle = "\u8f6c\u5199/\u603b\u7ed3/\u884c\u52a8\u9879/\u62a5\u544a/\u77e5\u8bc6\u5e93"
                    )
                ),
                unreadNotificationCount = 0
            )
        }
    }
}
