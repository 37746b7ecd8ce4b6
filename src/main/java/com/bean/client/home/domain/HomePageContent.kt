/*
 * Holds the home page as an ordered list of cards, each carrying a typed payload, plus optional
 * lifecycle state, background image and redirect. The derived getters scan the cards for the first
 * payload of a given subtype and fall back to built-in defaults when no such card exists, so
 * callers never get null. withHero returns a copy with the hero swapped in, keeping the card
 * order.
 */
package com.bean.client.home.domain

data class HomePageContent(
    val cards: List<HomeCard> = fallbackCards(),
    val lifecycleState: HomeLifecycleState? = null,
    val backgroundImage: HomeCardImage? = null,
    val redirect: HomeRedirect? = null
) {
    /**
     * Only the first Hero card is read; any later Hero cards are ignored by these getters.
     */
    val hero: HomeHero get() = firstPayload<HomeCardPayload.Hero>()?.hero ?: HomeHero.fallback()
    val assistant: HomeAssistant get() = firstPayload<HomeCardPayload.Assistant>()?.assistant ?: HomeAssistant.fallback()
    val deliverablesTitle: String get() = recentDeliverablesSection()?.title ?: "最近成果"
    val deliverablesMoreAction: String get() = recentDeliverablesSection()?.moreAction ?: "OPEN_EXPLORE"
    /**
     * The fallback item is used only when no RecentDeliverables card exists; a present section
     * with an empty items list stays empty. Each of these getters rescans the cards on every
     * access.
     */
    val deliverables: List<HomeDeliverable> get() = recentDeliverablesSection()?.items ?: listOf(HomeDeliverable.fallback())
    val conversationsTitle: String get() = recentConversationsSection()?.title ?: "最近会话"
    val conversationsMoreAction: String get() = recentConversationsSection()?.moreAction ?: "OPEN_CONVERSATIONS"
    val conversations: List<HomeConversation> get() = recentConversationsSection()?.items ?: listOf(HomeConversation.fallback())

    fun withHero(hero: HomeHero): HomePageContent {
        // Every Hero card is replaced, not just the first, and the flag records whether any was
        // found.
        var replaced = false
        val nextCards = cards.map { card ->
            if (card.payload is HomeCardPayload.Hero) {
                replaced = true
                card.copy(payload = HomeCardPayload.Hero(hero))
            } else {
                card
            }
        }
        return copy(
            cards = if (replaced) {
                nextCards
            } else {
                // With no Hero card, a new "HERO" card goes first, so [ASSISTANT] becomes [HERO,
                // ASSISTANT].
                listOf(HomeCard("HERO", payload = HomeCardPayload.Hero(hero))) + cards
            }
        )
    }

    /**
     * Reified so the safe cast checks the real subtype; it yields null when cards is empty.
     */
    private inline fun <reified T : HomeCardPayload> firstPayload(): T? = cards.firstNotNullOfOrNull { it.payload as? T }

    private fun recentDeliverablesSection(): HomeRecentDeliverables? {
        return firstPayload<HomeCardPayload.RecentDeliverables>()?.section
    }

    private fun recentConversationsSection(): HomeRecentConversations? {
        return firstPayload<HomeCardPayload.RecentConversations>()?.section
    }

    companion object {
        fun fallback(): HomePageContent = HomePageContent(cards = fallbackCards())

        fun fallbackCards(): List<HomeCard> = listOf(
            HomeCard("HERO", payload = HomeCardPayload.Hero(HomeHero.fallback())),
            HomeCard("ASSISTANT", payload = HomeCardPayload.Assistant(HomeAssistant.fallback())),
            HomeCard(
                "RECENT_DELIVERABLES",
                payload = HomeCardPayload.RecentDeliverables(
                    HomeRecentDeliverables(
                        title = "最近成果",
                        moreAction = "OPEN_EXPLORE",
                        items = listOf(HomeDeliverable.fallback())
                    )
                )
            ),
            HomeCard(
                "RECENT_CONVERSATIONS",
                payload = HomeCardPayload.RecentConversations(
                    HomeRecentConversations(
                        title = "最近会话",
                        moreAction = "OPEN_CONVERSATIONS",
                        items = listOf(HomeConversation.fallback())
                    )
                )
            )
        )
    }
}
