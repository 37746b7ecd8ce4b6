/*
 * Maps the industry onboarding layout to typed view fields. inflate builds the view tree and hands
 * it to bind. bind looks up twelve child views by id and stops at the first one that is absent. On
 * success it casts the root to FrameLayout and stores all the views together; otherwise it throws
 * a NullPointerException naming the missing id. Callers then use the public fields and getRoot
 * rather than searching the tree.
 */
package com.bean.client.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.account.R;

public final class FragmentIndustryOnboardingBinding implements ViewBinding {
  /**
   * getRoot returns this field. bind fills it by casting the view it was given, so it is the same
   * object that was inflated or passed in.
   */
  private final FrameLayout rootView;

  public final ImageButton btnBack;

  public final TextView btnPrimary;

  public final ImageButton btnSearchBack;

  public final ImageButton btnSearchIndustry;

  public final FrameLayout onboardingContent;

  public final LinearLayout optionsContainer;

  public final ScrollView optionsScroll;

  public final TextView screenTitle;

  public final TextView searchEmpty;

  public final EditText searchInput;

  public final FrameLayout searchOverlay;

  public final LinearLayout searchResults;

  private FragmentIndustryOnboardingBinding(FrameLayout rootView, ImageButton btnBack,
      TextView btnPrimary, ImageButton btnSearchBack, ImageButton btnSearchIndustry,
      FrameLayout onboardingContent, LinearLayout optionsContainer, ScrollView optionsScroll,
      TextView screenTitle, TextView searchEmpty, EditText searchInput, FrameLayout searchOverlay,
      LinearLayout searchResults) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnPrimary = btnPrimary;
    this.btnSearchBack = btnSearchBack;
    this.btnSearchIndustry = btnSearchIndustry;
    this.onboardingContent = onboardingContent;
    this.optionsContainer = optionsContainer;
    this.optionsScroll = optionsScroll;
    this.screenTitle = screenTitle;
    this.searchEmpty = searchEmpty;
    this.searchInput = searchInput;
    this.searchOverlay = searchOverlay;
    this.searchResults = searchResults;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This shortcut passes no parent and does not attach, so the root has no container-derived
   * layout params.
   */
  public static FragmentIndustryOnboardingBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static FragmentIndustryOnboardingBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Attaching is done by the addView below, not by the inflater. If attachToParent is true,
    // parent must not be null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.fragment_industry_onboarding, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Unlike the dialog binding, every field here, including onboardingContent, is found by id under
   * the root. The root must be a FrameLayout, or the cast in the return throws ClassCastException.
   */
  public static FragmentIndustryOnboardingBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // A break skips the return. id then still holds the value set just before the failed lookup,
    // for example R.id.options_scroll when only the scroll view is absent.
    missingId: {
      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_primary;
      TextView btnPrimary = ViewBindings.findChildViewById(rootView, id);
      if (btnPrimary == null) {
        break missingId;
      }

      id = R.id.btn_search_back;
      ImageButton btnSearchBack = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchBack == null) {
        break missingId;
      }

      id = R.id.btn_search_industry;
      ImageButton btnSearchIndustry = ViewBindings.findChildViewById(rootView, id);
      if (btnSearchIndustry == null) {
        break missingId;
      }

      id = R.id.onboarding_content;
      FrameLayout onboardingContent = ViewBindings.findChildViewById(rootView, id);
      if (onboardingContent == null) {
        break missingId;
      }

      id = R.id.options_container;
      LinearLayout optionsContainer = ViewBindings.findChildViewById(rootView, id);
      if (optionsContainer == null) {
        break missingId;
      }

      id = R.id.options_scroll;
      ScrollView optionsScroll = ViewBindings.findChildViewById(rootView, id);
      if (optionsScroll == null) {
        break missingId;
      }

      id = R.id.screen_title;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      id = R.id.search_empty;
      TextView searchEmpty = ViewBindings.findChildViewById(rootView, id);
      if (searchEmpty == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_overlay;
      FrameLayout searchOverlay = ViewBindings.findChildViewById(rootView, id);
      if (searchOverlay == null) {
        break missingId;
      }

      // This is the last lookup; reaching the return means all twelve views were found and are
      // non-null.
      id = R.id.search_results;
      LinearLayout searchResults = ViewBindings.findChildViewById(rootView, id);
      if (searchResults == null) {
        break missingId;
      }

      return new FragmentIndustryOnboardingBinding((FrameLayout) rootView, btnBack, btnPrimary,
          btnSearchBack, btnSearchIndustry, onboardingContent, optionsContainer, optionsScroll,
          screenTitle, searchEmpty, searchInput, searchOverlay, searchResults);
    }
    // The message uses the resource name rather than the raw number, so the missing view can be
    // identified from a crash log.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
