/*
 * Binds the widget_main_bottom_nav layout to typed fields for its background view, item row,
 * per-tab icons, labels, indicators and tab containers, a Lottie animation view and a voice button
 * container. inflate builds the tree from that resource and passes its root to bind. bind checks
 * twenty-two children by id in a fixed alphabetical order and throws a NullPointerException naming
 * the first one absent. bottomNavRoot is not looked up: it is the FrameLayout root itself, the
 * same view getRoot returns.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bean.client.R;
import com.bean.client.ui.main.FigmaBottomNavBackgroundView;

public final class WidgetMainBottomNavBinding implements ViewBinding {
  /**
   * Returned by getRoot, and refers to the same FrameLayout as bottomNavRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * First id checked in bind, so a layout lacking several of these views always reports
   * bottom_nav_background before any other.
   */
  @NonNull
  public final FigmaBottomNavBackgroundView bottomNavBackground;

  @NonNull
  public final LinearLayout bottomNavItemsRow;

  /**
   * Assigned from the root by cast, not by an id lookup, so it has no missing-view check of its
   * own.
   */
  @NonNull
  public final FrameLayout bottomNavRoot;

  /**
   * Five icon fields and five label fields cover files, history, home, me and voice, but the
   * indicator and tab fields exist only for the first four.
   */
  @NonNull
  public final ImageView navIconFiles;

  @NonNull
  public final ImageView navIconHistory;

  @NonNull
  public final ImageView navIconHome;

  @NonNull
  public final ImageView navIconMe;

  @NonNull
  public final ImageView navIconVoice;

  /**
   * Typed as plain View, so the lookup accepts any view class. For the narrower fields, a view of
   * the wrong class would fail with a ClassCastException at its assignment in bind.
   */
  @NonNull
  public final View navIndicatorFiles;

  @NonNull
  public final View navIndicatorHistory;

  @NonNull
  public final View navIndicatorHome;

  @NonNull
  public final View navIndicatorMe;

  @NonNull
  public final TextView navLabelFiles;

  @NonNull
  public final TextView navLabelHistory;

  @NonNull
  public final TextView navLabelHome;

  @NonNull
  public final TextView navLabelMe;

  @NonNull
  public final TextView navLabelVoice;

  /**
   * A Lottie animation view looked up like the others; bind only stores it and configures no
   * animation.
   */
  @NonNull
  public final LottieAnimationView navRecordActiveWave;

  @NonNull
  public final LinearLayout navTabFiles;

  @NonNull
  public final LinearLayout navTabHistory;

  @NonNull
  public final LinearLayout navTabHome;

  @NonNull
  public final LinearLayout navTabMe;

  /**
   * The last id bind checks, so it is reported as missing only when every earlier lookup has
   * succeeded.
   */
  @NonNull
  public final FrameLayout navVoiceFab;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private WidgetMainBottomNavBinding(@NonNull FrameLayout rootView,
      @NonNull FigmaBottomNavBackgroundView bottomNavBackground,
      @NonNull LinearLayout bottomNavItemsRow, @NonNull FrameLayout bottomNavRoot,
      @NonNull ImageView navIconFiles, @NonNull ImageView navIconHistory,
      @NonNull ImageView navIconHome, @NonNull ImageView navIconMe, @NonNull ImageView navIconVoice,
      @NonNull View navIndicatorFiles, @NonNull View navIndicatorHistory,
      @NonNull View navIndicatorHome, @NonNull View navIndicatorMe, @NonNull TextView navLabelFiles,
      @NonNull TextView navLabelHistory, @NonNull TextView navLabelHome, @NonNull TextView navLabelMe,
      @NonNull TextView navLabelVoice, @NonNull LottieAnimationView navRecordActiveWave,
      @NonNull LinearLayout navTabFiles, @NonNull LinearLayout navTabHistory,
      @NonNull LinearLayout navTabHome, @NonNull LinearLayout navTabMe,
      @NonNull FrameLayout navVoiceFab) {
    this.rootView = rootView;
    this.bottomNavBackground = bottomNavBackground;
    this.bottomNavItemsRow = bottomNavItemsRow;
    this.bottomNavRoot = bottomNavRoot;
    this.navIconFiles = navIconFiles;
    this.navIconHistory = navIconHistory;
    this.navIconHome = navIconHome;
    this.navIconMe = navIconMe;
    this.navIconVoice = navIconVoice;
    this.navIndicatorFiles = navIndicatorFiles;
    this.navIndicatorHistory = navIndicatorHistory;
    this.navIndicatorHome = navIndicatorHome;
    this.navIndicatorMe = navIndicatorMe;
    this.navLabelFiles = navLabelFiles;
    this.navLabelHistory = navLabelHistory;
    this.navLabelHome = navLabelHome;
    this.navLabelMe = navLabelMe;
    this.navLabelVoice = navLabelVoice;
    this.navRecordActiveWave = navRecordActiveWave;
    this.navTabFiles = navTabFiles;
    this.navTabHistory = navTabHistory;
    this.navTabHome = navTabHome;
    this.navTabMe = navTabMe;
    this.navVoiceFab = navVoiceFab;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WidgetMainBottomNavBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment; the caller must add getRoot to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WidgetMainBottomNavBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater only uses parent for layout params. Attaching happens through
    // addView below, so the tree exists before bind, and a true flag needs a non-null parent.
    View root = inflater.inflate(R.layout.widget_main_bottom_nav, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WidgetMainBottomNavBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Each failed lookup breaks out with id already set to the missing view, so the code after the
    // block knows which one to report.
    missingId: {
      id = R.id.bottom_nav_background;
      FigmaBottomNavBackgroundView bottomNavBackground = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavBackground == null) {
        break missingId;
      }

      id = R.id.bottom_nav_items_row;
      LinearLayout bottomNavItemsRow = ViewBindings.findChildViewById(rootView, id);
      if (bottomNavItemsRow == null) {
        break missingId;
      }

      // The root serves as bottomNavRoot directly. A root that is not a FrameLayout throws a
      // ClassCastException here, after the first two lookups have already run.
      FrameLayout bottomNavRoot = (FrameLayout) rootView;

      id = R.id.nav_icon_files;
      ImageView navIconFiles = ViewBindings.findChildViewById(rootView, id);
      if (navIconFiles == null) {
        break missingId;
      }

      id = R.id.nav_icon_history;
      ImageView navIconHistory = ViewBindings.findChildViewById(rootView, id);
      if (navIconHistory == null) {
        break missingId;
      }

      id = R.id.nav_icon_home;
      ImageView navIconHome = ViewBindings.findChildViewById(rootView, id);
      if (navIconHome == null) {
        break missingId;
      }

      id = R.id.nav_icon_me;
      ImageView navIconMe = ViewBindings.findChildViewById(rootView, id);
      if (navIconMe == null) {
        break missingId;
      }

      id = R.id.nav_icon_voice;
      ImageView navIconVoice = ViewBindings.findChildViewById(rootView, id);
      if (navIconVoice == null) {
        break missingId;
      }

      id = R.id.nav_indicator_files;
      View navIndicatorFiles = ViewBindings.findChildViewById(rootView, id);
      if (navIndicatorFiles == null) {
        break missingId;
      }

      id = R.id.nav_indicator_history;
      View navIndicatorHistory = ViewBindings.findChildViewById(rootView, id);
      if (navIndicatorHistory == null) {
        break missingId;
      }

      id = R.id.nav_indicator_home;
      View navIndicatorHome = ViewBindings.findChildViewById(rootView, id);
      if (navIndicatorHome == null) {
        break missingId;
      }

      id = R.id.nav_indicator_me;
      View navIndicatorMe = ViewBindings.findChildViewById(rootView, id);
      if (navIndicatorMe == null) {
        break missingId;
      }

      id = R.id.nav_label_files;
      TextView navLabelFiles = ViewBindings.findChildViewById(rootView, id);
      if (navLabelFiles == null) {
        break missingId;
      }

      id = R.id.nav_label_history;
      TextView navLabelHistory = ViewBindings.findChildViewById(rootView, id);
      if (navLabelHistory == null) {
        break missingId;
      }

      id = R.id.nav_label_home;
      TextView navLabelHome = ViewBindings.findChildViewById(rootView, id);
      if (navLabelHome == null) {
        break missingId;
      }

      id = R.id.nav_label_me;
      TextView navLabelMe = ViewBindings.findChildViewById(rootView, id);
      if (navLabelMe == null) {
        break missingId;
      }

      id = R.id.nav_label_voice;
      TextView navLabelVoice = ViewBindings.findChildViewById(rootView, id);
      if (navLabelVoice == null) {
        break missingId;
      }

      id = R.id.nav_record_active_wave;
      LottieAnimationView navRecordActiveWave = ViewBindings.findChildViewById(rootView, id);
      if (navRecordActiveWave == null) {
        break missingId;
      }

      id = R.id.nav_tab_files;
      LinearLayout navTabFiles = ViewBindings.findChildViewById(rootView, id);
      if (navTabFiles == null) {
        break missingId;
      }

      id = R.id.nav_tab_history;
      LinearLayout navTabHistory = ViewBindings.findChildViewById(rootView, id);
      if (navTabHistory == null) {
        break missingId;
      }

      id = R.id.nav_tab_home;
      LinearLayout navTabHome = ViewBindings.findChildViewById(rootView, id);
      if (navTabHome == null) {
        break missingId;
      }

      id = R.id.nav_tab_me;
      LinearLayout navTabMe = ViewBindings.findChildViewById(rootView, id);
      if (navTabMe == null) {
        break missingId;
      }

      id = R.id.nav_voice_fab;
      FrameLayout navVoiceFab = ViewBindings.findChildViewById(rootView, id);
      if (navVoiceFab == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as bottomNavRoot, so both fields point at one
      // FrameLayout.
      return new WidgetMainBottomNavBinding((FrameLayout) rootView, bottomNavBackground,
          bottomNavItemsRow, bottomNavRoot, navIconFiles, navIconHistory, navIconHome, navIconMe,
          navIconVoice, navIndicatorFiles, navIndicatorHistory, navIndicatorHome, navIndicatorMe,
          navLabelFiles, navLabelHistory, navLabelHome, navLabelMe, navLabelVoice,
          navRecordActiveWave, navTabFiles, navTabHistory, navTabHome, navTabMe, navVoiceFab);
    }
    // Reached only through a break. getResourceName converts the id to its package:type/entry
    // form; for example, a missing nav_tab_me gives a message ending in id/nav_tab_me.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
