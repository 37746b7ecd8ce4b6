/*
 * Binds the fragment_main_shell layout. It covers the bottom navigation and the voice mini bar,
 * both included layouts with their own bindings, plus the inner ConstraintLayout, a system
 * navigation background view and the tab FragmentContainerView. inflate creates the layout, and
 * bind resolves five children by id in order. The object is built only when all five resolve;
 * otherwise a NullPointerException names the first missing id.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;

public final class FragmentMainShellBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final WidgetMainBottomNavBinding mainBottomNav;

  @NonNull
  public final ConstraintLayout mainShellInner;

  @NonNull
  public final View systemNavigationBackground;

  @NonNull
  public final FragmentContainerView tabContainer;

  @NonNull
  public final LayoutVoiceMiniBarBinding voiceMiniBar;

  private FragmentMainShellBinding(@NonNull FrameLayout rootView,
      @NonNull WidgetMainBottomNavBinding mainBottomNav,
      @NonNull ConstraintLayout mainShellInner, @NonNull View systemNavigationBackground,
      @NonNull FragmentContainerView tabContainer, @NonNull LayoutVoiceMiniBarBinding voiceMiniBar) {
    this.rootView = rootView;
    this.mainBottomNav = mainBottomNav;
    this.mainShellInner = mainShellInner;
    this.systemNavigationBackground = systemNavigationBackground;
    this.tabContainer = tabContainer;
    this.voiceMiniBar = voiceMiniBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMainShellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMainShellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false applies the parent's layout params and
    // still hands the layout root to bind. attachToParent true requires a non-null parent for
    // addView.
    View root = inflater.inflate(R.layout.fragment_main_shell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentMainShellBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view leaves the block with that id.
    int id;
    missingId: {
      id = R.id.main_bottom_nav;
      View mainBottomNav = ViewBindings.findChildViewById(rootView, id);
      if (mainBottomNav == null) {
        break missingId;
      }
      // Binding the include at once means a gap inside the bottom nav layout throws from its own
      // bind call, before main_shell_inner or any later id is checked.
      WidgetMainBottomNavBinding binding_mainBottomNav = WidgetMainBottomNavBinding.bind(mainBottomNav);

      id = R.id.main_shell_inner;
      ConstraintLayout mainShellInner = ViewBindings.findChildViewById(rootView, id);
      if (mainShellInner == null) {
        break missingId;
      }

      id = R.id.system_navigation_background;
      View systemNavigationBackground = ViewBindings.findChildViewById(rootView, id);
      if (systemNavigationBackground == null) {
        break missingId;
      }

      id = R.id.tab_container;
      FragmentContainerView tabContainer = ViewBindings.findChildViewById(rootView, id);
      if (tabContainer == null) {
        break missingId;
      }

      id = R.id.voice_mini_bar;
      View voiceMiniBar = ViewBindings.findChildViewById(rootView, id);
      if (voiceMiniBar == null) {
        break missingId;
      }
      // The mini bar works the same way: its own required views are checked here, only after the
      // four ids above have passed.
      LayoutVoiceMiniBarBinding binding_voiceMiniBar = LayoutVoiceMiniBarBinding.bind(voiceMiniBar);

      // The cast requires a FrameLayout root; any other root type ends in ClassCastException
      // rather than the missing-view error.
      return new FragmentMainShellBinding((FrameLayout) rootView, binding_mainBottomNav,
          mainShellInner, systemNavigationBackground, tabContainer, binding_voiceMiniBar);
    }
    // If tab_container is absent, the three earlier lookups succeed, id holds R.id.tab_container,
    // and the message ends with its package:id/tab_container name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
