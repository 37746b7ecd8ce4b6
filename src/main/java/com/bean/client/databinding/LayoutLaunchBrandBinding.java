/*
 * Binds the layout_launch_brand layout to typed fields for its background, bottom and logo images,
 * its title text and the screen container. inflate builds the view tree from that resource and
 * passes the root to bind. bind checks the four children by id in turn and throws a
 * NullPointerException naming the first id it cannot find. The screen container is not looked up:
 * it is the root itself, so getRoot and launchBrandScreen return the same ConstraintLayout.
 */
package com.bean.client.databinding;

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

import com.bean.client.R;

public final class LayoutLaunchBrandBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView launchBrandBackground;

  /**
   * Same object as rootView; bind assigns it from the root rather than through an id lookup, so it
   * can never be reported as missing.
   */
  @NonNull
  public final ConstraintLayout launchBrandScreen;

  @NonNull
  public final ImageView launchWelcomeBottom;

  @NonNull
  public final ImageView launchWelcomeLogo;

  @NonNull
  public final TextView launchWelcomeTitle;

  private LayoutLaunchBrandBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView launchBrandBackground, @NonNull ConstraintLayout launchBrandScreen,
      @NonNull ImageView launchWelcomeBottom, @NonNull ImageView launchWelcomeLogo,
      @NonNull TextView launchWelcomeTitle) {
    this.rootView = rootView;
    this.launchBrandBackground = launchBrandBackground;
    this.launchBrandScreen = launchBrandScreen;
    this.launchWelcomeBottom = launchWelcomeBottom;
    this.launchWelcomeLogo = launchWelcomeLogo;
    this.launchWelcomeTitle = launchWelcomeTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutLaunchBrandBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutLaunchBrandBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly, and parent only lends layout params. Adding the view is
    // left to the flag below, which needs a non-null parent when true.
    View root = inflater.inflate(R.layout.layout_launch_brand, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutLaunchBrandBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.launch_brand_background;
      ImageView launchBrandBackground = ViewBindings.findChildViewById(rootView, id);
      if (launchBrandBackground == null) {
        break missingId;
      }

      // The root fills this field, so it needs no null check. A root that is not a
      // ConstraintLayout fails this cast with a ClassCastException after the background lookup but
      // before the remaining ones.
      ConstraintLayout launchBrandScreen = (ConstraintLayout) rootView;

      id = R.id.launch_welcome_bottom;
      ImageView launchWelcomeBottom = ViewBindings.findChildViewById(rootView, id);
      if (launchWelcomeBottom == null) {
        break missingId;
      }

      id = R.id.launch_welcome_logo;
      ImageView launchWelcomeLogo = ViewBindings.findChildViewById(rootView, id);
      if (launchWelcomeLogo == null) {
        break missingId;
      }

      id = R.id.launch_welcome_title;
      TextView launchWelcomeTitle = ViewBindings.findChildViewById(rootView, id);
      if (launchWelcomeTitle == null) {
        break missingId;
      }

      // The root is passed twice, once as rootView and once as launchBrandScreen, so both fields
      // refer to one view.
      return new LayoutLaunchBrandBinding((ConstraintLayout) rootView, launchBrandBackground,
          launchBrandScreen, launchWelcomeBottom, launchWelcomeLogo, launchWelcomeTitle);
    }
    // Reached only through a break. A missing logo, for example, produces a message ending in the
    // launch_welcome_logo entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
