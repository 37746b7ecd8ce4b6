/*
 * Holds typed references to the views of the recycle-bin fragment layout, so calling code reads
 * fields instead of searching by ID. The inflate overloads expand R.layout.fragment_recycle_bin
 * and pass the resulting root to bind. bind looks up each required child and either builds the
 * binding through the private constructor or throws, naming the first missing ID. Every view field
 * is set once in the constructor and never reassigned, so a binding stays tied to the single view
 * tree it was made from.
 */
package com.bean.client.history.databinding;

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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.history.R;
import com.bean.client.shell.ui.ClassicPullRefreshSpinnerView;
import com.bean.client.shell.ui.LiquidVoiceSearchOverlayView;
import com.bean.client.shell.ui.LiquidVoiceSearchWaveView;
import com.bean.client.shell.ui.NativePullRefreshLayout;

/**
 * Implements ViewBinding so generic code can reach the tree through getRoot; instances come only
 * from inflate or bind, because the constructor is private.
 */
public final class FragmentRecycleBinBinding implements ViewBinding {
  /**
   * The layout's top view. bind casts the given root to FrameLayout, so a layout whose root is
   * another type fails with a ClassCastException, but only after every child lookup has succeeded.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Like every public view field, this one is non-null by construction: bind returns only after
   * each lookup found a view, so callers can use these fields without null checks.
   */
  @NonNull
  public final ImageButton recycleBack;

  /**
   * Declared as plain View, so any view class carrying R.id.recycle_bottom_fade satisfies bind,
   * while the typed fields throw ClassCastException if the found view has a different class.
   */
  @NonNull
  public final View recycleBottomFade;

  @NonNull
  public final ImageButton recycleClear;

  @NonNull
  public final TextView recycleEmpty;

  @NonNull
  public final ImageView recycleEmptyIllustration;

  @NonNull
  public final ImageView recycleEmptyShadow;

  @NonNull
  public final FrameLayout recycleEmptyState;

  @NonNull
  public final TextView recycleError;

  @NonNull
  public final TextView recycleFilterAll;

  @NonNull
  public final ImageView recycleFilterArrow;

  @NonNull
  public final TextView recycleFilterAudio;

  @NonNull
  public final TextView recycleFilterDeliverable;

  @NonNull
  public final TextView recycleFilterPlaceholder;

  @NonNull
  public final LinearLayout recycleFilterTrigger;

  @NonNull
  public final RecyclerView recycleList;

  @NonNull
  public final ProgressBar recycleLoading;

  @NonNull
  public final ProgressBar recycleLoadingMore;

  /**
   * Typed as a class from the shell UI package, so the layout must declare exactly that class or a
   * subclass under this ID for bind to succeed.
   */
  @NonNull
  public final ClassicPullRefreshSpinnerView recycleNativePullRefresh;

  @NonNull
  public final NativePullRefreshLayout recycleRefresh;

  @NonNull
  public final FrameLayout recycleSearchButton;

  @NonNull
  public final EditText recycleSearchField;

  @NonNull
  public final ImageView recycleSearchMic;

  @NonNull
  public final LinearLayout recycleSearchPanel;

  @NonNull
  public final ImageButton recycleSearchPanelAction;

  /**
   * Also a plain View, so bind checks only that a view with this ID exists, not its class.
   */
  @NonNull
  public final View recycleSearchScrim;

  @NonNull
  public final TextView recycleTitle;

  @NonNull
  public final FrameLayout recycleToolbar;

  @NonNull
  public final TextView recycleVoiceHint;

  @NonNull
  public final LiquidVoiceSearchOverlayView recycleVoiceOverlay;

  @NonNull
  public final TextView recycleVoiceTranscript;

  @NonNull
  public final ImageView recycleVoiceTranscriptTail;

  @NonNull
  public final LiquidVoiceSearchWaveView recycleVoiceWaveformView;

  /**
   * Stores references and does no checks of its own, relying on bind to have found every view.
   * Arguments are matched by position, so the order bind passes must match this parameter list.
   */
  private FragmentRecycleBinBinding(@NonNull FrameLayout rootView, @NonNull ImageButton recycleBack,
      @NonNull View recycleBottomFade, @NonNull ImageButton recycleClear,
      @NonNull TextView recycleEmpty, @NonNull ImageView recycleEmptyIllustration,
      @NonNull ImageView recycleEmptyShadow, @NonNull FrameLayout recycleEmptyState,
      @NonNull TextView recycleError, @NonNull TextView recycleFilterAll,
      @NonNull ImageView recycleFilterArrow, @NonNull TextView recycleFilterAudio,
      @NonNull TextView recycleFilterDeliverable, @NonNull TextView recycleFilterPlaceholder,
      @NonNull LinearLayout recycleFilterTrigger, @NonNull RecyclerView recycleList,
      @NonNull ProgressBar recycleLoading, @NonNull ProgressBar recycleLoadingMore,
      @NonNull ClassicPullRefreshSpinnerView recycleNativePullRefresh,
      @NonNull NativePullRefreshLayout recycleRefresh,
      @NonNull FrameLayout recycleSearchButton, @NonNull EditText recycleSearchField,
      @NonNull ImageView recycleSearchMic, @NonNull LinearLayout recycleSearchPanel,
      @NonNull ImageButton recycleSearchPanelAction, @NonNull View recycleSearchScrim,
      @NonNull TextView recycleTitle, @NonNull FrameLayout recycleToolbar,
      @NonNull TextView recycleVoiceHint, @NonNull LiquidVoiceSearchOverlayView recycleVoiceOverlay,
      @NonNull TextView recycleVoiceTranscript, @NonNull ImageView recycleVoiceTranscriptTail,
      @NonNull LiquidVoiceSearchWaveView recycleVoiceWaveformView) {
    this.rootView = rootView;
    this.recycleBack = recycleBack;
    this.recycleBottomFade = recycleBottomFade;
    this.recycleClear = recycleClear;
    this.recycleEmpty = recycleEmpty;
    this.recycleEmptyIllustration = recycleEmptyIllustration;
    this.recycleEmptyShadow = recycleEmptyShadow;
    this.recycleEmptyState = recycleEmptyState;
    this.recycleError = recycleError;
    this.recycleFilterAll = recycleFilterAll;
    this.recycleFilterArrow = recycleFilterArrow;
    this.recycleFilterAudio = recycleFilterAudio;
    this.recycleFilterDeliverable = recycleFilterDeliverable;
    this.recycleFilterPlaceholder = recycleFilterPlaceholder;
    this.recycleFilterTrigger = recycleFilterTrigger;
    this.recycleList = recycleList;
    this.recycleLoading = recycleLoading;
    this.recycleLoadingMore = recycleLoadingMore;
    this.recycleNativePullRefresh = recycleNativePullRefresh;
    this.recycleRefresh = recycleRefresh;
    this.recycleSearchButton = recycleSearchButton;
    this.recycleSearchField = recycleSearchField;
    this.recycleSearchMic = recycleSearchMic;
    this.recycleSearchPanel = recycleSearchPanel;
    this.recycleSearchPanelAction = recycleSearchPanelAction;
    this.recycleSearchScrim = recycleSearchScrim;
    this.recycleTitle = recycleTitle;
    this.recycleToolbar = recycleToolbar;
    this.recycleVoiceHint = recycleVoiceHint;
    this.recycleVoiceOverlay = recycleVoiceOverlay;
    this.recycleVoiceTranscript = recycleVoiceTranscript;
    this.recycleVoiceTranscriptTail = recycleVoiceTranscriptTail;
    this.recycleVoiceWaveformView = recycleVoiceWaveformView;
  }

  /**
   * Returns the same FrameLayout that was passed to bind, which on the inflate path is the
   * layout's own root and never the parent container.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Uses a null parent and no attachment, so the inflated root gets no layout params from a
   * container, and the caller must add the returned root to a view hierarchy itself.
   */
  @NonNull
  public static FragmentRecycleBinBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentRecycleBinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot set to false, so inflate returns the layout's own root
    // rather than the parent, which is what bind expects. When a parent is given, it still
    // supplies layout params, and attachment happens by hand below.
    View root = inflater.inflate(R.layout.fragment_recycle_bin, parent, false);
    // Passing attachToParent as true with a null parent fails with a NullPointerException at
    // addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentRecycleBinBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    // The labeled block lets any failed lookup jump past the return to the error path, with id
    // still holding the ID that failed. For example, if recycle_list is absent, the fourteen
    // earlier lookups succeed, id equals R.id.recycle_list when break runs, and no later lookups
    // happen.
    missingId: {
      // id is assigned before each lookup, so whenever a break occurs it names the view that was
      // being searched.
      id = R.id.recycle_back;
      // findChildViewById returns null when no view has this ID. The target type is inferred from
      // the local variable, so a view of another class throws ClassCastException here instead of
      // reaching the break.
      ImageButton recycleBack = ViewBindings.findChildViewById(rootView, id);
      if (recycleBack == null) {
        break missingId;
      }

      id = R.id.recycle_bottom_fade;
      // Declared as View, so this lookup can only fail by absence, never by class mismatch.
      View recycleBottomFade = ViewBindings.findChildViewById(rootView, id);
      if (recycleBottomFade == null) {
        break missingId;
      }

      id = R.id.recycle_clear;
      ImageButton recycleClear = ViewBindings.findChildViewById(rootView, id);
      if (recycleClear == null) {
        break missingId;
      }

      id = R.id.recycle_empty;
      TextView recycleEmpty = ViewBindings.findChildViewById(rootView, id);
      if (recycleEmpty == null) {
        break missingId;
      }

      id = R.id.recycle_empty_illustration;
      ImageView recycleEmptyIllustration = ViewBindings.findChildViewById(rootView, id);
      if (recycleEmptyIllustration == null) {
        break missingId;
      }

      id = R.id.recycle_empty_shadow;
      ImageView recycleEmptyShadow = ViewBindings.findChildViewById(rootView, id);
      if (recycleEmptyShadow == null) {
        break missingId;
      }

      id = R.id.recycle_empty_state;
      FrameLayout recycleEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (recycleEmptyState == null) {
        break missingId;
      }

      id = R.id.recycle_error;
      TextView recycleError = ViewBindings.findChildViewById(rootView, id);
      if (recycleError == null) {
        break missingId;
      }

      id = R.id.recycle_filter_all;
      TextView recycleFilterAll = ViewBindings.findChildViewById(rootView, id);
      if (recycleFilterAll == null) {
        break missingId;
      }

      id = R.id.recycle_filter_arrow;
      ImageView recycleFilterArrow = ViewBindings.findChildViewById(rootView, id);
      if (recycleFilterArrow == null) {
        break missingId;
      }

      id = R.id.recycle_filter_audio;
      TextView recycleFilterAudio = ViewBindings.findChildViewById(rootView, id);
      if (recycleFilterAudio == null) {
        break missingId;
      }

      id = R.id.recycle_filter_deliverable;
      TextView recycleFilterDeliverable = ViewBindings.findChildViewById(rootView, id);
      if (recycleFilterDeliverable == null) {
        break missingId;
      }

      id = R.id.recycle_filter_placeholder;
      TextView recycleFilterPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (recycleFilterPlaceholder == null) {
        break missingId;
      }

      id = R.id.recycle_filter_trigger;
      LinearLayout recycleFilterTrigger = ViewBindings.findChildViewById(rootView, id);
      if (recycleFilterTrigger == null) {
        break missingId;
      }

      id = R.id.recycle_list;
      RecyclerView recycleList = ViewBindings.findChildViewById(rootView, id);
      if (recycleList == null) {
        break missingId;
      }

      id = R.id.recycle_loading;
      ProgressBar recycleLoading = ViewBindings.findChildViewById(rootView, id);
      if (recycleLoading == null) {
        break missingId;
      }

      id = R.id.recycle_loading_more;
      ProgressBar recycleLoadingMore = ViewBindings.findChildViewById(rootView, id);
      if (recycleLoadingMore == null) {
        break missingId;
      }

      id = R.id.recycle_native_pull_refresh;
      // The inferred type here is a shell UI class, so an ordinary view declared under this ID
      // would throw rather than break.
      ClassicPullRefreshSpinnerView recycleNativePullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (recycleNativePullRefresh == null) {
        break missingId;
      }

      id = R.id.recycle_refresh;
      NativePullRefreshLayout recycleRefresh = ViewBindings.findChildViewById(rootView, id);
      if (recycleRefresh == null) {
        break missingId;
      }

      id = R.id.recycle_search_button;
      FrameLayout recycleSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (recycleSearchButton == null) {
        break missingId;
      }

      id = R.id.recycle_search_field;
      EditText recycleSearchField = ViewBindings.findChildViewById(rootView, id);
      if (recycleSearchField == null) {
        break missingId;
      }

      id = R.id.recycle_search_mic;
      ImageView recycleSearchMic = ViewBindings.findChildViewById(rootView, id);
      if (recycleSearchMic == null) {
        break missingId;
      }

      id = R.id.recycle_search_panel;
      LinearLayout recycleSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (recycleSearchPanel == null) {
        break missingId;
      }

      id = R.id.recycle_search_panel_action;
      ImageButton recycleSearchPanelAction = ViewBindings.findChildViewById(rootView, id);
      if (recycleSearchPanelAction == null) {
        break missingId;
      }

      id = R.id.recycle_search_scrim;
      View recycleSearchScrim = ViewBindings.findChildViewById(rootView, id);
      if (recycleSearchScrim == null) {
        break missingId;
      }

      id = R.id.recycle_title;
      TextView recycleTitle = ViewBindings.findChildViewById(rootView, id);
      if (recycleTitle == null) {
        break missingId;
      }

      id = R.id.recycle_toolbar;
      FrameLayout recycleToolbar = ViewBindings.findChildViewById(rootView, id);
      if (recycleToolbar == null) {
        break missingId;
      }

      id = R.id.recycle_voice_hint;
      TextView recycleVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (recycleVoiceHint == null) {
        break missingId;
      }

      id = R.id.recycle_voice_overlay;
      LiquidVoiceSearchOverlayView recycleVoiceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (recycleVoiceOverlay == null) {
        break missingId;
      }

      id = R.id.recycle_voice_transcript;
      TextView recycleVoiceTranscript = ViewBindings.findChildViewById(rootView, id);
      if (recycleVoiceTranscript == null) {
        break missingId;
      }

      id = R.id.recycle_voice_transcript_tail;
      ImageView recycleVoiceTranscriptTail = ViewBindings.findChildViewById(rootView, id);
      if (recycleVoiceTranscriptTail == null) {
        break missingId;
      }

      id = R.id.recycle_voice_waveform_view;
      LiquidVoiceSearchWaveView recycleVoiceWaveformView = ViewBindings.findChildViewById(rootView, id);
      if (recycleVoiceWaveformView == null) {
        break missingId;
      }

      // Reached only when all 32 lookups succeeded. The arguments must stay in constructor order:
      // several share a type, such as recycleLoading and recycleLoadingMore, which are both
      // ProgressBar, so swapping them would compile but bind each field to the wrong view.
      return new FragmentRecycleBinBinding((FrameLayout) rootView, recycleBack, recycleBottomFade,
          recycleClear, recycleEmpty, recycleEmptyIllustration, recycleEmptyShadow,
          recycleEmptyState, recycleError, recycleFilterAll, recycleFilterArrow,
          recycleFilterAudio, recycleFilterDeliverable, recycleFilterPlaceholder,
          recycleFilterTrigger, recycleList, recycleLoading, recycleLoadingMore,
          recycleNativePullRefresh, recycleRefresh, recycleSearchButton, recycleSearchField,
          recycleSearchMic, recycleSearchPanel, recycleSearchPanelAction, recycleSearchScrim,
          recycleTitle, recycleToolbar, recycleVoiceHint, recycleVoiceOverlay,
          recycleVoiceTranscript, recycleVoiceTranscriptTail, recycleVoiceWaveformView);
    }
    // Turns the numeric ID into its package:type/entry resource name so the message identifies the
    // view; a missing recycle_title, for instance, yields a name ending in id/recycle_title.
    String missingId = rootView.getResources().getResourceName(id);
    // A NullPointerException here means the inflated layout does not declare one of the IDs this
    // binding requires.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
