/*
 * Gives typed access to the views of the fragment_home layout: a ConstraintLayout root holding the
 * pull-to-refresh layout and its spinner, a scroll view with a cards container, a progress bar, a
 * background image and a group of error views. A caller either inflates the layout through an
 * inflate overload or hands an existing root to bind. Both routes look up all ten children by id
 * and throw NullPointerException naming the first one that is absent, so a FragmentHomeBinding is
 * only returned when every field can be set.
 */
package com.bean.client.home.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.home.R;
import com.bean.client.shell.ui.ClassicPullRefreshSpinnerView;
import com.bean.client.shell.ui.NativePullRefreshLayout;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * errorText is bound separately from homeErrorTitle and homeErrorSubtitle; all three are
   * TextViews looked up by distinct ids.
   */
  @NonNull
  public final TextView errorText;

  @NonNull
  public final ImageView homeBackgroundImage;

  @NonNull
  public final LinearLayout homeCardsContainer;

  @NonNull
  public final LinearLayout homeErrorState;

  @NonNull
  public final TextView homeErrorSubtitle;

  @NonNull
  public final TextView homeErrorTitle;

  /**
   * Typed as the shell module's ClassicPullRefreshSpinnerView, so the view with this id in the
   * layout must be that class or a subclass.
   */
  @NonNull
  public final ClassicPullRefreshSpinnerView homeNativePullRefresh;

  @NonNull
  public final NestedScrollView homeScroll;

  @NonNull
  public final ProgressBar loading;

  /**
   * Typed as the shell module's NativePullRefreshLayout; bind looks it up by id like the other
   * children.
   */
  @NonNull
  public final NativePullRefreshLayout refresh;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull TextView errorText,
      @NonNull ImageView homeBackgroundImage, @NonNull LinearLayout homeCardsContainer,
      @NonNull LinearLayout homeErrorState, @NonNull TextView homeErrorSubtitle,
      @NonNull TextView homeErrorTitle,
      @NonNull ClassicPullRefreshSpinnerView homeNativePullRefresh,
      @NonNull NestedScrollView homeScroll, @NonNull ProgressBar loading,
      @NonNull NativePullRefreshLayout refresh) {
    this.rootView = rootView;
    this.errorText = errorText;
    this.homeBackgroundImage = homeBackgroundImage;
    this.homeCardsContainer = homeCardsContainer;
    this.homeErrorState = homeErrorState;
    this.homeErrorSubtitle = homeErrorSubtitle;
    this.homeErrorTitle = homeErrorTitle;
    this.homeNativePullRefresh = homeNativePullRefresh;
    this.homeScroll = homeScroll;
    this.loading = loading;
    this.refresh = refresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the XML layout_ attributes of the root have no container to resolve
    // against, so the root gets no layout params from the file.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout params resolve against it; attaching happens
    // separately below, and attachToParent true needs a non-null parent or addView fails.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // On the first missing child view, break out with its id and report it.
    int id;
    // Lookups run in the order the fields are declared, so when several children are missing only
    // the first in that order is reported.
    missingId: {
      id = R.id.error_text;
      TextView errorText = ViewBindings.findChildViewById(rootView, id);
      if (errorText == null) {
        break missingId;
      }

      id = R.id.home_background_image;
      ImageView homeBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (homeBackgroundImage == null) {
        break missingId;
      }

      id = R.id.home_cards_container;
      LinearLayout homeCardsContainer = ViewBindings.findChildViewById(rootView, id);
      if (homeCardsContainer == null) {
        break missingId;
      }

      id = R.id.home_error_state;
      LinearLayout homeErrorState = ViewBindings.findChildViewById(rootView, id);
      if (homeErrorState == null) {
        break missingId;
      }

      id = R.id.home_error_subtitle;
      TextView homeErrorSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (homeErrorSubtitle == null) {
        break missingId;
      }

      id = R.id.home_error_title;
      TextView homeErrorTitle = ViewBindings.findChildViewById(rootView, id);
      if (homeErrorTitle == null) {
        break missingId;
      }

      id = R.id.home_native_pull_refresh;
      // The assignment carries the generic return type of findChildViewById, so a view of another
      // class under this id surfaces as a ClassCastException rather than the missing-view error.
      ClassicPullRefreshSpinnerView homeNativePullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (homeNativePullRefresh == null) {
        break missingId;
      }

      id = R.id.home_scroll;
      NestedScrollView homeScroll = ViewBindings.findChildViewById(rootView, id);
      if (homeScroll == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.refresh;
      NativePullRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
      if (refresh == null) {
        break missingId;
      }

      // The cast requires the layout's root element to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new FragmentHomeBinding((ConstraintLayout) rootView, errorText, homeBackgroundImage,
          homeCardsContainer, homeErrorState, homeErrorSubtitle, homeErrorTitle,
          homeNativePullRefresh, homeScroll, loading, refresh);
    }
    // id holds the id of the lookup that failed; for example, if everything up to loading is found
    // but refresh is not, id is R.id.refresh and getResourceName gives a name of the form
    // package:id/refresh for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
