/*
 * Gives typed access to the two child views of the activity_banner_detail layout, an ImageView and
 * a MaterialToolbar, alongside the FrameLayout root that getRoot returns. Both inflate overloads
 * end in bind, so a layout that lacks either child fails the same way whether it was inflated here
 * or built elsewhere and passed to bind.
 */
package com.bean.client.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.home.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ActivityBannerDetailBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView fullImage;

  @NonNull
  public final MaterialToolbar toolbar;

  private ActivityBannerDetailBinding(@NonNull FrameLayout rootView, @NonNull ImageView fullImage,
      @NonNull MaterialToolbar toolbar) {
    this.rootView = rootView;
    this.fullImage = fullImage;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBannerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no container to resolve the XML layout_ attributes
    // against, so the root gets no layout params from the file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBannerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params resolve against it; attaching is done
    // separately below, and attachToParent true needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.activity_banner_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBannerDetailBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id and report it.
    int id;
    missingId: {
      id = R.id.full_image;
      ImageView fullImage = ViewBindings.findChildViewById(rootView, id);
      if (fullImage == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a FrameLayout; any other root type
      // throws ClassCastException here.
      return new ActivityBannerDetailBinding((FrameLayout) rootView, fullImage, toolbar);
    }
    // id still holds the lookup that failed; for example, if full_image is found but toolbar is
    // not, the message carries the toolbar's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
