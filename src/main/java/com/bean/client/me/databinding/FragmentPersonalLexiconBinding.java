/*
 * Turns the fragment_personal_lexicon layout into one object that holds each of its required views
 * in a typed final field. A caller gets an instance from either inflate overload, which inflates
 * the layout and passes its root to bind. bind looks up every required ID beneath that root and
 * then calls the private constructor, which only stores the views. If any lookup fails, bind
 * throws a NullPointerException naming the first missing ID, so no half-filled binding is ever
 * returned. The views cover a header, four source filters, an empty state, a refreshable list, a
 * search bar and a voice-search overlay.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;
import com.bean.client.me.ui.PersonalLexiconSwipeRefreshLayout;
import com.bean.client.shell.ui.LiquidVoiceSearchOverlayView;
import com.bean.client.shell.ui.LiquidVoiceSearchWaveView;

/**
 * Instances can only come from bind or inflate, because the constructor is private. The binding
 * keeps strong references to every view, so a holder that outlives the view tree also keeps that
 * tree in memory.
 */
public final class FragmentPersonalLexiconBinding implements ViewBinding {
  /**
   * This is the same FrameLayout object as personalLexiconRoot. It stays private and is exposed
   * only through getRoot, which satisfies the ViewBinding contract.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton personalLexiconAdd;

  @NonNull
  public final ImageButton personalLexiconBack;

  @NonNull
  public final View personalLexiconBottomScrim;

  @NonNull
  public final ImageView personalLexiconEmptyBackground;

  @NonNull
  public final ImageView personalLexiconEmptyIcon;

  @NonNull
  public final TextView personalLexiconEmptyLabel;

  @NonNull
  public final ConstraintLayout personalLexiconEmptyState;

  /**
   * This is one of four TextViews that bind looks up separately. Together with the All, Correction
   * and Manual fields, it sits inside the personalLexiconSourceSegmentedControl layout.
   */
  @NonNull
  public final TextView personalLexiconFilterAi;

  @NonNull
  public final TextView personalLexiconFilterAll;

  @NonNull
  public final TextView personalLexiconFilterCorrection;

  @NonNull
  public final TextView personalLexiconFilterManual;

  @NonNull
  public final ProgressBar personalLexiconLoadingIndicator;

  /**
   * This field uses a module-specific class, so the layout must declare a view of that exact class
   * under this ID, or the typed assignment in bind fails.
   */
  @NonNull
  public final PersonalLexiconSwipeRefreshLayout personalLexiconRefreshControl;

  /**
   * This field is not found by ID lookup. bind fills it by casting the root view itself, so it
   * always refers to the same object that getRoot returns.
   */
  @NonNull
  public final FrameLayout personalLexiconRoot;

  @NonNull
  public final LinearLayout personalLexiconSearchBar;

  @NonNull
  public final ImageButton personalLexiconSearchFab;

  @NonNull
  public final EditText personalLexiconSearchInput;

  @NonNull
  public final ImageView personalLexiconSearchMic;

  @NonNull
  public final ImageButton personalLexiconSearchPanelAction;

  @NonNull
  public final View personalLexiconSearchScrim;

  @NonNull
  public final LinearLayout personalLexiconSourceSegmentedControl;

  @NonNull
  public final RecyclerView personalLexiconTable;

  @NonNull
  public final TextView personalLexiconTitle;

  @NonNull
  public final TextView personalLexiconVoiceHint;

  /**
   * The voice-search views come from the shell module's ui package: this overlay, the waveform
   * view, the hint, the transcript and its tail. They are bound like any other required view.
   */
  @NonNull
  public final LiquidVoiceSearchOverlayView personalLexiconVoiceOverlay;

  @NonNull
  public final TextView personalLexiconVoiceTranscript;

  @NonNull
  public final ImageView personalLexiconVoiceTranscriptTail;

  @NonNull
  public final LiquidVoiceSearchWaveView personalLexiconVoiceWaveformView;

  /**
   * The constructor only stores its arguments and does no checking of its own. It relies on bind
   * having already checked every view for null and on the order of its arguments matching its
   * parameter list.
   */
  private FragmentPersonalLexiconBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton personalLexiconAdd, @NonNull ImageButton personalLexiconBack,
      @NonNull View personalLexiconBottomScrim, @NonNull ImageView personalLexiconEmptyBackground,
      @NonNull ImageView personalLexiconEmptyIcon, @NonNull TextView personalLexiconEmptyLabel,
      @NonNull ConstraintLayout personalLexiconEmptyState,
      @NonNull TextView personalLexiconFilterAi, @NonNull TextView personalLexiconFilterAll,
      @NonNull TextView personalLexiconFilterCorrection,
      @NonNull TextView personalLexiconFilterManual,
      @NonNull ProgressBar personalLexiconLoadingIndicator,
      @NonNull PersonalLexiconSwipeRefreshLayout personalLexiconRefreshControl,
      @NonNull FrameLayout personalLexiconRoot, @NonNull LinearLayout personalLexiconSearchBar,
      @NonNull ImageButton personalLexiconSearchFab, @NonNull EditText personalLexiconSearchInput,
      @NonNull ImageView personalLexiconSearchMic,
      @NonNull ImageButton personalLexiconSearchPanelAction,
      @NonNull View personalLexiconSearchScrim,
      @NonNull LinearLayout personalLexiconSourceSegmentedControl,
      @NonNull RecyclerView personalLexiconTable, @NonNull TextView personalLexiconTitle,
      @NonNull TextView personalLexiconVoiceHint,
      @NonNull LiquidVoiceSearchOverlayView personalLexiconVoiceOverlay,
      @NonNull TextView personalLexiconVoiceTranscript,
      @NonNull ImageView personalLexiconVoiceTranscriptTail,
      @NonNull LiquidVoiceSearchWaveView personalLexiconVoiceWaveformView) {
    this.rootView = rootView;
    this.personalLexiconAdd = personalLexiconAdd;
    this.personalLexiconBack = personalLexiconBack;
    this.personalLexiconBottomScrim = personalLexiconBottomScrim;
    this.personalLexiconEmptyBackground = personalLexiconEmptyBackground;
    this.personalLexiconEmptyIcon = personalLexiconEmptyIcon;
    this.personalLexiconEmptyLabel = personalLexiconEmptyLabel;
    this.personalLexiconEmptyState = personalLexiconEmptyState;
    this.personalLexiconFilterAi = personalLexiconFilterAi;
    this.personalLexiconFilterAll = personalLexiconFilterAll;
    this.personalLexiconFilterCorrection = personalLexiconFilterCorrection;
    this.personalLexiconFilterManual = personalLexiconFilterManual;
    this.personalLexiconLoadingIndicator = personalLexiconLoadingIndicator;
    this.personalLexiconRefreshControl = personalLexiconRefreshControl;
    this.personalLexiconRoot = personalLexiconRoot;
    this.personalLexiconSearchBar = personalLexiconSearchBar;
    this.personalLexiconSearchFab = personalLexiconSearchFab;
    this.personalLexiconSearchInput = personalLexiconSearchInput;
    this.personalLexiconSearchMic = personalLexiconSearchMic;
    this.personalLexiconSearchPanelAction = personalLexiconSearchPanelAction;
    this.personalLexiconSearchScrim = personalLexiconSearchScrim;
    this.personalLexiconSourceSegmentedControl = personalLexiconSourceSegmentedControl;
    this.personalLexiconTable = personalLexiconTable;
    this.personalLexiconTitle = personalLexiconTitle;
    this.personalLexiconVoiceHint = personalLexiconVoiceHint;
    this.personalLexiconVoiceOverlay = personalLexiconVoiceOverlay;
    this.personalLexiconVoiceTranscript = personalLexiconVoiceTranscript;
    this.personalLexiconVoiceTranscriptTail = personalLexiconVoiceTranscriptTail;
    this.personalLexiconVoiceWaveformView = personalLexiconVoiceWaveformView;
  }

  /**
   * The return type is narrowed to FrameLayout, so callers can use the root as a FrameLayout
   * without a cast. This is the view a fragment would return as its content.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * This overload inflates without a parent, so the root gets no layout params generated from a
   * container. The caller must attach it to a container itself.
   */
  @NonNull
  public static FragmentPersonalLexiconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, because the code calls parent.addView
   * directly on it.
   */
  @NonNull
  public static FragmentPersonalLexiconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given attachToParent false, even when the caller asked to attach.
    // This way the inflater returns the layout's own root rather than the parent, and that root is
    // what bind expects. A non-null parent is still used here to build fitting layout params.
    View root = inflater.inflate(R.layout.fragment_personal_lexicon, parent, false);
    if (attachToParent) {
      // The view is attached by hand only after inflation. With parent set, the root joins the
      // parent's children using the layout params that were built during inflation.
      parent.addView(root);
    }
    // bind runs after any attach, so a missing view throws only once the root has already been
    // added to the parent.
    return bind(root);
  }

  /**
   * bind works on any view, whether it was inflated here or elsewhere. It needs that view to be a
   * FrameLayout that contains every required ID among its descendants.
   */
  @NonNull
  public static FragmentPersonalLexiconBinding bind(@NonNull View rootView) {
    // id is declared outside the labelled block so that, after a break, it still holds the
    // resource ID whose lookup failed. The error message is built from it.
    int id;
    // Each lookup sets id first and then fetches the view. The first null result leaves the block
    // through break missingId, skips the return, and goes on to the throw. Lookups run in
    // field-name order, so when several views are missing, only the first in this order is
    // reported.
    missingId: {
      id = R.id.personal_lexicon_add;
      // ViewBindings.findChildViewById searches the root's children and their descendants, but not
      // the root itself. A match is assigned to the declared type, so a layout view of a different
      // class fails with a ClassCastException, not with the missing-ID error.
      ImageButton personalLexiconAdd = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconAdd == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_back;
      ImageButton personalLexiconBack = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconBack == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_bottom_scrim;
      View personalLexiconBottomScrim = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconBottomScrim == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_empty_background;
      ImageView personalLexiconEmptyBackground = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEmptyBackground == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_empty_icon;
      ImageView personalLexiconEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEmptyIcon == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_empty_label;
      TextView personalLexiconEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEmptyLabel == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_empty_state;
      ConstraintLayout personalLexiconEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEmptyState == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_filter_ai;
      TextView personalLexiconFilterAi = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconFilterAi == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_filter_all;
      TextView personalLexiconFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconFilterAll == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_filter_correction;
      TextView personalLexiconFilterCorrection = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconFilterCorrection == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_filter_manual;
      TextView personalLexiconFilterManual = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconFilterManual == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_loading_indicator;
      ProgressBar personalLexiconLoadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconLoadingIndicator == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_refresh_control;
      PersonalLexiconSwipeRefreshLayout personalLexiconRefreshControl = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconRefreshControl == null) {
        break missingId;
      }

      // The root cannot be found by findChildViewById, because that method skips the root view.
      // The root is therefore taken by a cast, which throws a ClassCastException if the layout's
      // root is not a FrameLayout.
      FrameLayout personalLexiconRoot = (FrameLayout) rootView;

      id = R.id.personal_lexicon_search_bar;
      LinearLayout personalLexiconSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSearchBar == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_search_fab;
      ImageButton personalLexiconSearchFab = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSearchFab == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_search_input;
      EditText personalLexiconSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSearchInput == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_search_mic;
      ImageView personalLexiconSearchMic = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSearchMic == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_search_panel_action;
      ImageButton personalLexiconSearchPanelAction = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSearchPanelAction == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_search_scrim;
      View personalLexiconSearchScrim = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSearchScrim == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_source_segmented_control;
      LinearLayout personalLexiconSourceSegmentedControl = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconSourceSegmentedControl == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_table;
      RecyclerView personalLexiconTable = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconTable == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_title;
      TextView personalLexiconTitle = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconTitle == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_voice_hint;
      TextView personalLexiconVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconVoiceHint == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_voice_overlay;
      LiquidVoiceSearchOverlayView personalLexiconVoiceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconVoiceOverlay == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_voice_transcript;
      TextView personalLexiconVoiceTranscript = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconVoiceTranscript == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_voice_transcript_tail;
      ImageView personalLexiconVoiceTranscriptTail = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconVoiceTranscriptTail == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_voice_waveform_view;
      LiquidVoiceSearchWaveView personalLexiconVoiceWaveformView = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconVoiceWaveformView == null) {
        break missingId;
      }

      // This return is reached only when all the lookups have succeeded. rootView is cast a second
      // time here for the private rootView field, so the two root arguments are the same object.
      return new FragmentPersonalLexiconBinding((FrameLayout) rootView, personalLexiconAdd,
          personalLexiconBack, personalLexiconBottomScrim, personalLexiconEmptyBackground,
          personalLexiconEmptyIcon, personalLexiconEmptyLabel, personalLexiconEmptyState,
          personalLexiconFilterAi, personalLexiconFilterAll, personalLexiconFilterCorrection,
          personalLexiconFilterManual, personalLexiconLoadingIndicator,
          personalLexiconRefreshControl, personalLexiconRoot, personalLexiconSearchBar,
          personalLexiconSearchFab, personalLexiconSearchInput, personalLexiconSearchMic,
          personalLexiconSearchPanelAction, personalLexiconSearchScrim,
          personalLexiconSourceSegmentedControl, personalLexiconTable, personalLexiconTitle,
          personalLexiconVoiceHint, personalLexiconVoiceOverlay, personalLexiconVoiceTranscript,
          personalLexiconVoiceTranscriptTail, personalLexiconVoiceWaveformView);
    }
    // getResourceName turns the failing numeric ID into its full resource name, which includes
    // package, type and entry. The message then names the view in terms a developer can find in
    // the layout file.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception is thrown so that a layout out of step with this binding fails at
    // bind time, instead of leaving null fields to fail later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
