/*
 * Binds the activity_main layout's views to typed fields. inflate builds the layout and passes its
 * root to bind. bind finds four required children by id, wraps the two included layouts in their
 * own binding classes and keeps the root as a FrameLayout. A missing child stops binding with a
 * NullPointerException naming its id, so an instance exists only when every field is filled.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WidgetMainBottomNavBinding appConsentStaticBottomNav;

  @NonNull
  public final FrameLayout appConsentStaticHome;

  @NonNull
  public final LayoutLaunchBrandBinding appLaunchBrand;

  @NonNull
  public final FragmentContainerView navHostFragment;

  private ActivityMainBinding(@NonNull FrameLayout rootView,
      @NonNull WidgetMainBottomNavBinding appConsentStaticBottomNav,
      @NonNull FrameLayout appConsentStaticHome, @NonNull LayoutLaunchBrandBinding appLaunchBrand,
      @NonNull FragmentContainerView navHostFragment) {
    this.rootView = rootView;
    this.appConsentStaticBottomNav = appConsentStaticBottomNav;
    this.appConsentStaticHome = appConsentStaticHome;
    this.appLaunchBrand = appLaunchBrand;
    this.navHostFragment = navHostFragment;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching applies its layout params yet returns the layout root
    // for bind. attachToParent true needs a non-null parent, since addView is called on it.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view leaves the block with that id.
    int id;
    missingId: {
      id = R.id.app_consent_static_bottom_nav;
      View appConsentStaticBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (appConsentStaticBottomNav == null) {
        break missingId;
      }
      // The included layout is bound at once, so a view missing inside it throws from
      // WidgetMainBottomNavBinding.bind before the later ids here are checked.
      WidgetMainBottomNavBinding binding_appConsentStaticBottomNav = WidgetMainBottomNavBinding.bind(appConsentStaticBottomNav);

      id = R.id.app_consent_static_home;
      FrameLayout appConsentStaticHome = ViewBindings.findChildViewById(rootView, id);
      if (appConsentStaticHome == null) {
        break missingId;
      }

      id = R.id.app_launch_brand;
      View appLaunchBrand = ViewBindings.findChildViewById(rootView, id);
      if (appLaunchBrand == null) {
        break missingId;
      }
      LayoutLaunchBrandBinding binding_appLaunchBrand = LayoutLaunchBrandBinding.bind(appLaunchBrand);

      id = R.id.nav_host_fragment;
      FragmentContainerView navHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (navHostFragment == null) {
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout; any other root type fails here with
      // ClassCastException rather than the missing-view error.
      return new ActivityMainBinding((FrameLayout) rootView, binding_appConsentStaticBottomNav,
          appConsentStaticHome, binding_appLaunchBrand, navHostFragment);
    }
    // The first null wins. With every child present except nav_host_fragment, id holds
    // R.id.nav_host_fragment and the message ends with a name of the form
    // package:id/nav_host_fragment.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
