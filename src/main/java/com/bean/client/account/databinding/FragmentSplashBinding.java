/*
 * Binds the four required children of R.layout.fragment_splash to typed fields along an
 * inflate-then-bind path. Inflation produces a root, bind looks up each child by ID in a fixed
 * order, and only a complete set reaches the private constructor. A missing child throws a
 * NullPointerException naming the first absent ID.
 */
package com.bean.client.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.account.R;

public final class FragmentSplashBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView splashBottomLogo;

  /**
   * Typed as plain View, so any widget class under this ID binds.
   */
  @NonNull
  public final View splashGradient;

  @NonNull
  public final ImageView splashLogo;

  @NonNull
  public final TextView splashTagline;

  private FragmentSplashBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView splashBottomLogo, @NonNull View splashGradient,
      @NonNull ImageView splashLogo, @NonNull TextView splashTagline) {
    this.rootView = rootView;
    this.splashBottomLogo = splashBottomLogo;
    this.splashGradient = splashGradient;
    this.splashLogo = splashLogo;
    this.splashTagline = splashTagline;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so the inflated root, not parent, reaches bind;
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSplashBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break carries the failing ID out of the block. Example: a
    // layout lacking splash_logo passes the first two checks and reports splash_logo.
    missingId: {
      id = R.id.splash_bottom_logo;
      ImageView splashBottomLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashBottomLogo == null) {
        break missingId;
      }

      id = R.id.splash_gradient;
      View splashGradient = ViewBindings.findChildViewById(rootView, id);
      if (splashGradient == null) {
        break missingId;
      }

      id = R.id.splash_logo;
      ImageView splashLogo = ViewBindings.findChildViewById(rootView, id);
      if (splashLogo == null) {
        break missingId;
      }

      id = R.id.splash_tagline;
      TextView splashTagline = ViewBindings.findChildViewById(rootView, id);
      if (splashTagline == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout, or the cast throws ClassCastException
      // after every child was found.
      return new FragmentSplashBinding((ConstraintLayout) rootView, splashBottomLogo,
          splashGradient, splashLogo, splashTagline);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
