package com.bean.client.files.ui

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import com.bean.client.data.remote.dto.ArtifactDetailEntityDto
import com.bean.client.data.session.SessionRepository
import com.bean.client.deliverables.DeliverableSourceFormatter
import com.bean.client.files.R
import com.bean.client.files.databinding.ActivityFileDetailBinding
import com.bean.client.recording.domain.RecordingLoadingCopy
import com.bean.client.shell.R as ShellR
import com.bean.client.shell.ui.BeanToast
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch

@AndroidEntryPoint
class FileDetailActivity : AppCompatActivity() {

    internal lateinit var binding: ActivityFileDetailBinding

    @Inject
    lateinit var sessionRepository: SessionRepository

    private var recordId = ""

    private var fallbackSourceText = ""

    private var fallbackAssetType = ""

    private var fallbackAssetRefId = ""

    private var generatingLoadingCopy: RecordingLoadingCopy? = null

    private var generatingLoadingKey: String? = null

    private var generatingLoadingStartedAtMs: Long = 0L

    private var lastGeneratingFrame: Int = -1

    private var exploreMode = false

    private var currentFavorite = false

    private var favoriteLoginCheckInFlight = false

    private var favoriteMutationInFlight = false

    private fun toggleExploreFavorite() {
        // Taps are ignored outside explore mode and while a login check or a favorite request is
        // still pending, so one toggle can't overlap another.
        if (!exploreMode || favoriteMutationInFlight || favoriteLoginCheckInFlight) return
        val favoriteKey = currentExploreFavoriteKey()
        if (favoriteKey == null) {
            BeanToast.show(this, R.string.files_favorite_unavailable)
            return
        }

        // Set before the coroutine starts so the refresh below disables the button at once.
        favoriteLoginCheckInFlight = true
        updateExploreFavoriteButton()
        // Captured before the suspend point so the failure toast names the action the user asked
        // for.
        val nextFavorite = !currentFavorite
        lifecycleScope.launch {
            try {
                // A failed token lookup is treated as not logged in.
                val hasToken = runCatching { sessionRepository.hasStoredToken() }.getOrDefault(false)
                val action = ExploreFavoriteLoginPolicy.resolve(hasToken)
                // The token lookup suspends, so the activity may have finished meanwhile; nothing
                // is shown then, but the finally block still clears the flag.
                if (isFinishing || isDestroyed) return@launch

                when (action) {
                    ExploreFavoriteClickAction.OPEN_LOGIN -> {
                        BeanToast.show(
                            this@FileDetailActivity,
                            if (nextFavorite) {
                                R.string.files_favorite_add_failed
                            } else {
                                R.string.files_favorite_cancel_failed
                            },
                        )
                        if (!isFinishing && !isDestroyed) {
                            openLoginFromExploreFavorite()
                        }
                    }

                    ExploreFavoriteClickAction.MUTATE_FAVORITE -> {
                        mutateExploreFavorite(favoriteKey)
                    }
                }
            } finally {
                // Cleared on every exit path, including the early return and cancellation, or the
                // button would stay disabled.
                favoriteLoginCheckInFlight = false
                if (!isFinishing && !isDestroyed) {
                    updateExploreFavoriteButton()
                }
            }
        }
    }

    private fun mutateExploreFavorite(favoriteKey: ExploreFavoriteKey) {
        val nextFavorite = !currentFavorite
        // Optimistic update: the new state shows at once and the button stays disabled until the
        // request ends.
        setExploreFavorite(nextFavorite, inFlight = true)
        lifecycleScope.launch {
            mutateExploreFavoriteRequest(nextFavorite, favoriteKey)
        }
    }

    internal fun setExploreFavorite(favorite: Boolean, inFlight: Boolean) {
        currentFavorite = favorite
        favoriteMutationInFlight = inFlight
        updateExploreFavoriteButton()
    }

    private fun updateExploreFavoriteButton() {
        if (!exploreMode) return
        binding.favoriteButton.setImageResource(
            if (currentFavorite) {
                ShellR.drawable.ic_shell_favorite_selected
            } else {
                ShellR.drawable.ic_shell_favorite
            },
        )
        binding.favoriteButton.contentDescription = getString(
            if (currentFavorite) R.string.files_favorite_cancel_cd else R.string.files_favorite_add_cd,
        )
        // Enabled only with a usable key and nothing in flight; disabled buttons are drawn at 45%
        // opacity.
        val enabled = currentExploreFavoriteKey() != null &&
            !favoriteMutationInFlight &&
            !favoriteLoginCheckInFlight
        binding.favoriteButton.isEnabled = enabled
        binding.favoriteButton.alpha = if (enabled) 1f else 0.45f
    }

    private fun openLoginFromExploreFavorite() {
        // Null when the package has no launcher activity, which is reported with a toast.
        val launchIntent = packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent == null) {
            BeanToast.show(this, R.string.files_login_open_failed)
            return
        }
        // Clears the flags that came with the launch intent so only the extras below change how it
        // opens.
        launchIntent.flags = 0
        launchIntent.putExtra("com.bean.client.EXTRA_OPEN_LOGIN", true)
        launchIntent.putExtra("com.bean.client.EXTRA_RETURN_TO_CALLER_ON_LOGIN_CLOSE", true)
        startActivity(launchIntent)
    }

    /**
     * Lets the caller update its own copy of this asset's favorite state without reloading.
     */
    internal fun publishExploreFavoriteResult(favoriteKey: ExploreFavoriteKey, favorite: Boolean) {
        setResult(
            Activity.RESULT_OK,
            Intent()
                .putExtra("favorite_updated", true)
                .putExtra("asset_type", favoriteKey.targetType)
                .putExtra("asset_ref_id", favoriteKey.targetRefId)
                .putExtra("favorite", favorite),
        )
    }

    private fun currentExploreFavoriteKey(): ExploreFavoriteKey? {
        // Both parts are trimmed; if either is blank there is no key and favoriting stays
        // disabled.
        val targetType = fallbackAssetType.trim()
        val targetRefId = fallbackAssetRefId.trim()
        if (targetType.isEmpty() || targetRefId.isEmpty()) return null
        return ExploreFavoriteKey(targetType = targetType, targetRefId = targetRefId)
    }

    private fun detailSourceLabel(entity: ArtifactDetailEntityDto): String {
        // A null or blank value from the entity falls back to the one this activity already holds.
        val sourceText = entity.sourceText?.trim()?.takeIf { it.isNotEmpty() } ?: fallbackSourceText
        val sourceRecordId = entity.recordId?.trim()?.takeIf { it.isNotEmpty() } ?: recordId
        return DeliverableSourceFormatter.sourceLabel(sourceText, sourceRecordId)
    }

    private fun previewUrlFor(entity: ArtifactDetailEntityDto): String {
        return when {
            isInfographic(entity) -> infographicImageFallbackUrl(entity)
            isPpt(entity) || isPdf(entity) -> entity.primaryPreviewImageUrl.takeIf { it.isNotEmpty() }
                ?: entity.artifactPreviewUrl.orEmpty().takeIf { it.isNotEmpty() }
                ?: entity.artifactUrl.orEmpty()
            else -> entity.primaryPreviewImageUrl.takeIf { it.isNotEmpty() }
                ?: entity.artifactPreviewUrl.orEmpty().takeIf { it.isNotEmpty() }
                ?: entity.artifactUrl.orEmpty()
        }
    }

    private fun showText(text: String) {
        showPreviewContainer()
        showTextInPreviewContainer(text)
    }

    private fun showPreviewContainer() {
        binding.previewContainer.isVisible = true
        binding.generatingContainer.isVisible = false
        binding.topGradient.isVisible = true
        binding.processingBottomGradient.isVisible = false
        // Resets the generating-loader state so a later generating phase starts from a clean
        // slate.
        generatingLoadingCopy = null
        generatingLoadingKey = null
        generatingLoadingStartedAtMs = 0L
        lastGeneratingFrame = -1
        hideDetailMenu()
    }

}
