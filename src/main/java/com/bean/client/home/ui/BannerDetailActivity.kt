/*
 * Shows one drawable full-screen under an edge-to-edge toolbar whose back button finishes the
 * activity. Callers build the launch intent with the companion intent(), which stores the drawable
 * id under EXTRA_IMAGE_RES. onCreate reads that id back and sets it on the full image.
 */
package com.bean.client.home.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import com.bean.client.home.databinding.ActivityBannerDetailBinding
import com.bean.client.shell.ui.BeanEdgeToEdge
import com.bean.client.shell.ui.applyFrostedGlassTopIconBackground

/** Full-screen banner detail with a frosted back button on the toolbar. */
class BannerDetailActivity : AppCompatActivity() {

    private lateinit var binding: ActivityBannerDetailBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        BeanEdgeToEdge.apply(window)
        binding = ActivityBannerDetailBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The toolbar gets top system-bar padding only; applyBottom = false leaves its bottom edge
        // unpadded.
        BeanEdgeToEdge.applySystemBarsPadding(
            view = binding.toolbar,
            applyBottom = false,
        )

        // Frosted background (20dp radius) for the toolbar's navigation button.
        binding.toolbar.post {
            // This runs after onCreate returns, by which time the setNavigationOnClickListener
            // call below has made the toolbar create its navigation button; if no ImageButton
            // child is found, the frosted background is skipped.
            val btn = (0 until binding.toolbar.childCount)
                .map { binding.toolbar.getChildAt(it) }
                .firstOrNull { it is ImageButton } as? ImageButton
                ?: return@post
            // Converts 20dp to pixels, for example 60px at density 3.
            val radiusPx = 20f * resources.displayMetrics.density
            btn.applyFrostedGlassTopIconBackground(radiusPx)
        }
        binding.toolbar.setNavigationOnClickListener { finish() }

        // 0 is the default when the extra is missing and is never a valid resource id, so in that
        // case the image view is left as inflated.
        val resId = intent.getIntExtra(EXTRA_IMAGE_RES, 0)
        if (resId != 0) {
            binding.fullImage.setImageResource(resId)
        }
    }

    companion object {
        const val EXTRA_IMAGE_RES = "extra_image_res"

        fun intent(context: Context, @DrawableRes imageRes: Int): Intent =
            Intent(context, BannerDetailActivity::class.java)
                .putExtra(EXTRA_IMAGE_RES, imageRes)
    }
}
