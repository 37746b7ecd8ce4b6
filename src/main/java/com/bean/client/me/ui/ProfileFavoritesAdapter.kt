/*
 * Shows favorited deliverables as cards, each with a cover image, a title, a type label and a
 * button that reports an unfavorite tap. ListAdapter compares submitted lists through DIFF, which
 * takes item identity from itemIdentity. onBindViewHolder binds each holder and asks for more data
 * near the end of the list. Each VH remembers the cache key of the cover it last requested, so
 * rebinding the same item skips a reload and late image callbacks from an earlier item are
 * ignored.
 */
package com.bean.client.me.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.Coil
import coil.dispose
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.bean.client.data.remote.OssRequestHeaders
import com.bean.client.deliverables.DeliverableItem
import com.bean.client.me.R
import com.bean.client.me.databinding.ItemProfileFavoriteCardBinding
import com.bean.client.shell.ui.applyCardPressScale
import com.bean.client.shell.ui.applyFrostedGlassGlobalOverlayButtonBackground

class ProfileFavoritesAdapter(
    private val onLoadMore: () -> Unit,
    private val onItemClick: (DeliverableItem) -> Unit,
    private val onFavoriteClick: (DeliverableItem) -> Unit,
) : ListAdapter<DeliverableItem, ProfileFavoritesAdapter.VH>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val binding = ItemProfileFavoriteCardBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VH(binding, onItemClick, onFavoriteClick)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(getItem(position))
        // Request the next page once binding gets close to the end of the list.
        if (position >= itemCount - LOAD_MORE_THRESHOLD) {
            // With 20 items, binding positions 16 to 19 fires this, and a list shorter than 4
            // fires it on every bind. It runs on each such bind, rebinds included, so onLoadMore
            // can get repeated calls for the same page.
            onLoadMore()
        }
    }

    /**
     * Returns null instead of throwing for positions outside the current list, such as
     * RecyclerView.NO_POSITION (-1).
     */
    fun itemAt(position: Int): DeliverableItem? = currentList.getOrNull(position)

    class VH(
        val binding: ItemProfileFavoriteCardBinding,
        private val onItemClick: (DeliverableItem) -> Unit,
        private val onFavoriteClick: (DeliverableItem) -> Unit,
    ) : RecyclerView.ViewHolder(binding.root) {
        // Cache key of the cover request this holder last started; null means no cover is bound or
        // the last load failed, so the next bind requests it again.
        private var boundCoverKey: String? = null

        init {
            binding.profileFavoriteCard.applyCardPressScale()
            val favoriteButton = binding.profileFavoriteFavoriteButton
            // The frosted background is applied at once only if the button is laid out with no
            // layout pending; otherwise it waits for the next layout pass.
            if (!favoriteButton.isLaidOut || favoriteButton.isLayoutRequested) {
                favoriteButton.addOnLayoutChangeListener(
                    object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int,
                        ) {
                            // Removing itself first makes the background apply once, not on every
                            // later layout change.
                            v.removeOnLayoutChangeListener(this)
                            // 18 is in dp, so at density 3 the corner radius is 54 px.
                            favoriteButton.applyFrostedGlassGlobalOverlayButtonBackground(
                                cornerRadiusPx = 18f * binding.root.resources.displayMetrics.density,
                                backdropRootProvider = { binding.profileFavoriteCover },
                            )
                        }
                    },
                )
            } else {
                favoriteButton.applyFrostedGlassGlobalOverlayButtonBackground(
                    cornerRadiusPx = 18f * binding.root.resources.displayMetrics.density,
                    backdropRootProvider = { binding.profileFavoriteCover },
                )
            }
        }

        fun bind(item: DeliverableItem) {
            val title = displayTitle(item)
            binding.profileFavoriteTitle.text = title
            binding.profileFavoriteType.text = favoriteTypeTitle(item)
            binding.profileFavoriteCard.contentDescription = listOf(title, binding.profileFavoriteType.text?.toString().orEmpty())
                .filter { it.isNotBlank() }
                .joinToString("，")
            binding.profileFavoriteCard.setOnClickListener { onItemClick(item) }
            // Every card here is already a favorite, so the button always shows the selected icon
            // and announces cancel.
            binding.profileFavoriteFavoriteButton.contentDescription =
                binding.root.context.getString(R.string.profile_favorites_cancel_cd)
            binding.profileFavoriteFavoriteIcon.setImageResource(com.bean.client.shell.R.drawable.ic_shell_favorite_selected)
            binding.profileFavoriteFavoriteButton.setOnClickListener { onFavoriteClick(item) }
            bindCover(item)
        }

        private fun bindCover(item: DeliverableItem) {
            val url = previewUrl(item)
            // With no usable URL, dispose cancels any pending load on the view and the placeholder
            // icon is shown instead.
            if (url.isBlank()) {
                boundCoverKey = null
                binding.profileFavoriteCover.dispose()
                binding.profileFavoriteCover.setImageDrawable(null)
                binding.profileFavoritePlaceholderIcon.isVisible = true
                return
            }

            val key = stableCoverKey(item, url)
            // A matching key means this holder already shows or is loading this cover, so a rebind
            // does not restart the request.
            if (boundCoverKey == key) return
            boundCoverKey = key
            binding.profileFavoritePlaceholderIcon.isVisible = false

            val loader = Coil.imageLoader(binding.profileFavoriteCover.context)
            val request = ImageRequest.Builder(binding.profileFavoriteCover.context)
                .data(url)
                .target(binding.profileFavoriteCover)
                .headers(OssRequestHeaders.coilHeadersForUrl(binding.root.context, url, "profile_favorites_cover"))
                .memoryCacheKey(key)
                .diskCacheKey(key)
                .crossfade(false)
                .listener(object : ImageRequest.Listener {
                    override fun onStart(request: ImageRequest) = Unit

                    override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                        // A recycled holder may now show another item, so a late result from an
                        // earlier bind must not hide that item's placeholder.
                        if (boundCoverKey == key) binding.profileFavoritePlaceholderIcon.isVisible = false
                    }

                    override fun onError(request: ImageRequest, result: ErrorResult) {
                        if (boundCoverKey != key) return
                        // Clearing the key lets a later bind of the same item retry the load
                        // instead of stopping at the key check.
                        boundCoverKey = null
                        binding.profileFavoriteCover.setImageDrawable(null)
                        binding.profileFavoritePlaceholderIcon.isVisible = true
                    }

                    override fun onCancel(request: ImageRequest) = Unit
                })
                .build()
            loader.enqueue(request)
        }
    }

    private companion object {
        private const val LOAD_MORE_THRESHOLD = 4

        /**
         * Identity decides whether a row counts as the same card, and content equality uses
         * DeliverableItem's equals, so any changed field rebinds the row.
         */
        val DIFF = object : DiffUtil.ItemCallback<DeliverableItem>() {
            override fun areItemsTheSame(oldItem: DeliverableItem, newItem: DeliverableItem): Boolean =
                itemIdentity(oldItem) == itemIdentity(newItem)

            override fun areContentsTheSame(oldItem: DeliverableItem, newItem: DeliverableItem): Boolean =
                oldItem == newItem
        }

        fun itemIdentity(item: DeliverableItem): String {
            // Identity sources are tried in order: favorite key, trimmed deliverableId, then
            // non-zero artifactId. The prefixes keep them apart, so deliverableId "42" gives
            // deliverable:42 while artifactId 42.0 gives artifact:42.0.
            favoriteIdentityKey(item)?.let { return "favorite:$it" }
            item.deliverableId?.trim()?.takeIf { it.isNotEmpty() }?.let { return "deliverable:$it" }
            item.artifactId?.takeIf { it != 0.0 }?.let { return "artifact:$it" }
            // This is the fallback when no id exists. Title "A", fileName null, cardType "pdf" and
            // artifactUrl null give A||pdf|, so items with equal values in these fields count as
            // the same item.
            return listOf(
                item.title.orEmpty(),
                item.fileName.orEmpty(),
                item.cardType.orEmpty(),
                item.artifactUrl.orEmpty(),
            ).joinToString("|")
        }
    }
}
