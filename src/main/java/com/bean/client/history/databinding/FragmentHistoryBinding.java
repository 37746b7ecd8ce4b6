/*
 * Binds the views of the history screen's layout to typed, non-null fields, so callers never look
 * views up by id themselves. Callers get an instance from either inflate overload, which inflates
 * the layout and hands its root to bind, or from bind directly with a root that already exists.
 * bind looks up every required id in a fixed order and stops at the first one it cannot find. It
 * then throws with that id's resource name, so a binding is only ever built with all thirty-two
 * child views present. The fields are final and hold the looked-up views themselves, so the
 * binding lives only as long as that view tree is in use.
 */
package com.bean.client.history.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.bean.client.history.R;
import com.bean.client.history.ui.HistorySearchEditText;
import com.bean.client.shell.ui.ClassicPullRefreshSpinnerView;
import com.bean.client.shell.ui.LiquidVoiceSearchOverlayView;
import com.bean.client.shell.ui.LiquidVoiceSearchWaveView;
import com.bean.client.shell.ui.NativePullRefreshLayout;

/**
 * Instances are built only inside bind, through the private constructor, after every child lookup
 * has succeeded; there is no public way to create a partial binding.
 */
public final class FragmentHistoryBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns the narrower ConstraintLayout type
   * that bind casts to.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Like every public field below, this is the descendant of the root whose id matches, found by
   * bind; it is non-null because bind throws rather than construct with a missing view.
   */
  @NonNull
  public final FrameLayout historyAddButton;

  @NonNull
  public final FrameLayout historyContentContainer;

  @NonNull
  public final ImageView historyDayArrow;

  @NonNull
  public final TextView historyDayTitle;

  @NonNull
  public final TextView historyDeleteConfirmCancel;

  @NonNull
  public final TextView historyDeleteConfirmConfirm;

  @NonNull
  public final FrameLayout historyDeleteConfirmDialog;

  @NonNull
  public final TextView historyDeleteConfirmMessage;

  @NonNull
  public final FrameLayout historyDeleteConfirmOverlay;

  @NonNull
  public final TextView historyDeleteConfirmTitle;

  @NonNull
  public final LinearLayout historyEmpty;

  @NonNull
  public final TextView historyEmptyFilter;

  @NonNull
  public final TextView historyEmptySubtitle;

  @NonNull
  public final TextView historyEmptyTitle;

  @NonNull
  public final TextView historyError;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final ProgressBar historyLoading;

  /**
   * Typed as ClassicPullRefreshSpinnerView, so bind fails with a cast error if the layout puts a
   * view of another class under this id.
   */
  @NonNull
  public final ClassicPullRefreshSpinnerView historyNativePullRefresh;

  @NonNull
  public final NativePullRefreshLayout historyRefresh;

  /**
   * Typed as the custom HistorySearchEditText; a plain EditText under this id would fail the cast
   * in bind rather than bind loosely.
   */
  @NonNull
  public final HistorySearchEditText historySearch;

  @NonNull
  public final FrameLayout historySearchButton;

  @NonNull
  public final ImageView historySearchMic;

  @NonNull
  public final LinearLayout historySearchPanel;

  @NonNull
  public final ImageButton historySearchPanelAction;

  /**
   * Typed only as View, so any view class under this id satisfies bind.
   */
  @NonNull
  public final View historySearchScrim;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final ImageButton historyViewModeToggle;

  @NonNull
  public final TextView historyVoiceHint;

  /**
   * Like historyVoiceWaveformView, a custom view class; the layout must declare exactly this
   * class, or a subclass, under this id.
   */
  @NonNull
  public final LiquidVoiceSearchOverlayView historyVoiceOverlay;

  @NonNull
  public final TextView historyVoiceTranscript;

  @NonNull
  public final ImageView historyVoiceTranscriptTail;

  @NonNull
  public final LiquidVoiceSearchWaveView historyVoiceWaveformView;

  /**
   * Private so that the non-null contract holds: bind is the only caller, and it passes only views
   * that its null checks have already passed.
   */
  private FragmentHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout historyAddButton, @NonNull FrameLayout historyContentContainer,
      @NonNull ImageView historyDayArrow, @NonNull TextView historyDayTitle,
      @NonNull TextView historyDeleteConfirmCancel, @NonNull TextView historyDeleteConfirmConfirm,
      @NonNull FrameLayout historyDeleteConfirmDialog,
      @NonNull TextView historyDeleteConfirmMessage,
      @NonNull FrameLayout historyDeleteConfirmOverlay,
      @NonNull TextView historyDeleteConfirmTitle, @NonNull LinearLayout historyEmpty,
      @NonNull TextView historyEmptyFilter, @NonNull TextView historyEmptySubtitle,
      @NonNull TextView historyEmptyTitle, @NonNull TextView historyError,
      @NonNull RecyclerView historyList, @NonNull ProgressBar historyLoading,
      @NonNull ClassicPullRefreshSpinnerView historyNativePullRefresh,
      @NonNull NativePullRefreshLayout historyRefresh, @NonNull HistorySearchEditText historySearch,
      @NonNull FrameLayout historySearchButton, @NonNull ImageView historySearchMic,
      @NonNull LinearLayout historySearchPanel, @NonNull ImageButton historySearchPanelAction,
      @NonNull View historySearchScrim, @NonNull TextView historyTitle,
      @NonNull ImageButton historyViewModeToggle, @NonNull TextView historyVoiceHint,
      @NonNull LiquidVoiceSearchOverlayView historyVoiceOverlay,
      @NonNull TextView historyVoiceTranscript, @NonNull ImageView historyVoiceTranscriptTail,
      @NonNull LiquidVoiceSearchWaveView historyVoiceWaveformView) {
    // Plain field assignment, with no copying or checks; the binding shares the same view objects
    // as the tree under rootView.
    this.rootView = rootView;
    this.historyAddButton = historyAddButton;
    this.historyContentContainer = historyContentContainer;
    this.historyDayArrow = historyDayArrow;
    this.historyDayTitle = historyDayTitle;
    this.historyDeleteConfirmCancel = historyDeleteConfirmCancel;
    this.historyDeleteConfirmConfirm = historyDeleteConfirmConfirm;
    this.historyDeleteConfirmDialog = historyDeleteConfirmDialog;
    this.historyDeleteConfirmMessage = historyDeleteConfirmMessage;
    this.historyDeleteConfirmOverlay = historyDeleteConfirmOverlay;
    this.historyDeleteConfirmTitle = historyDeleteConfirmTitle;
    this.historyEmpty = historyEmpty;
    this.historyEmptyFilter = historyEmptyFilter;
    this.historyEmptySubtitle = historyEmptySubtitle;
    this.historyEmptyTitle = historyEmptyTitle;
    this.historyError = historyError;
    this.historyList = historyList;
    this.historyLoading = historyLoading;
    this.historyNativePullRefresh = historyNativePullRefresh;
    this.historyRefresh = historyRefresh;
    this.historySearch = historySearch;
    this.historySearchButton = historySearchButton;
    this.historySearchMic = historySearchMic;
    this.historySearchPanel = historySearchPanel;
    this.historySearchPanelAction = historySearchPanelAction;
    this.historySearchScrim = historySearchScrim;
    this.historyTitle = historyTitle;
    this.historyViewModeToggle = historyViewModeToggle;
    this.historyVoiceHint = historyVoiceHint;
    this.historyVoiceOverlay = historyVoiceOverlay;
    this.historyVoiceTranscript = historyVoiceTranscript;
    this.historyVoiceTranscriptTail = historyVoiceTranscriptTail;
    this.historyVoiceWaveformView = historyVoiceWaveformView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false is always passed so the inflater returns the layout root itself rather than the
    // parent, which bind needs to search from.
    View root = inflater.inflate(R.layout.fragment_history, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      // Adding only after inflation keeps root as the layout's own top view; with inflate(...,
      // parent, true) the returned view would be the parent instead.
      parent.addView(root);
    }
    // Any missing child view makes bind throw here, after the root may already have been added to
    // the parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHistoryBinding bind(@NonNull View rootView) {
    // Any missing view leaves the block with its id kept for the error below.
    int id;
    // Each lookup sets id before searching, so a break leaves id naming the view that was not
    // found; checks run in this fixed order, and only the first missing id is ever reported.
    missingId: {
      // Assigning id first matters: if the assignment came after the lookup, a failure would
      // report the previous id.
      id = R.id.history_add_button;
      // findChildViewById searches the root's descendants by id and returns null if none matches;
      // the generic return type means a wrong view class fails with ClassCastException at this
      // assignment, not with the missing-view error.
      FrameLayout historyAddButton = ViewBindings.findChildViewById(rootView, id);
      if (historyAddButton == null) {
        break missingId;
      }

      id = R.id.history_content_container;
      FrameLayout historyContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyContentContainer == null) {
        break missingId;
      }

      id = R.id.history_day_arrow;
      ImageView historyDayArrow = ViewBindings.findChildViewById(rootView, id);
      if (historyDayArrow == null) {
        break missingId;
      }

      id = R.id.history_day_title;
      TextView historyDayTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyDayTitle == null) {
        break missingId;
      }

      id = R.id.history_delete_confirm_cancel;
      TextView historyDeleteConfirmCancel = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteConfirmCancel == null) {
        break missingId;
      }

      id = R.id.history_delete_confirm_confirm;
      TextView historyDeleteConfirmConfirm = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteConfirmConfirm == null) {
        break missingId;
      }

      id = R.id.history_delete_confirm_dialog;
      FrameLayout historyDeleteConfirmDialog = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteConfirmDialog == null) {
        break missingId;
      }

      id = R.id.history_delete_confirm_message;
      TextView historyDeleteConfirmMessage = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteConfirmMessage == null) {
        break missingId;
      }

      id = R.id.history_delete_confirm_overlay;
      FrameLayout historyDeleteConfirmOverlay = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteConfirmOverlay == null) {
        break missingId;
      }

      id = R.id.history_delete_confirm_title;
      TextView historyDeleteConfirmTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyDeleteConfirmTitle == null) {
        break missingId;
      }

      id = R.id.history_empty;
      LinearLayout historyEmpty = ViewBindings.findChildViewById(rootView, id);
      if (historyEmpty == null) {
        break missingId;
      }

      id = R.id.history_empty_filter;
      TextView historyEmptyFilter = ViewBindings.findChildViewById(rootView, id);
      if (historyEmptyFilter == null) {
        break missingId;
      }

      id = R.id.history_empty_subtitle;
      TextView historyEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (historyEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.history_empty_title;
      TextView historyEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyEmptyTitle == null) {
        break missingId;
      }

      id = R.id.history_error;
      TextView historyError = ViewBindings.findChildViewById(rootView, id);
      if (historyError == null) {
        break missingId;
      }

      // Example of the ordering rule: if both history_list and history_loading were absent, the
      // break here leaves id as history_list, and only that name appears in the message.
      id = R.id.history_list;
      RecyclerView historyList = ViewBindings.findChildViewById(rootView, id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.history_loading;
      ProgressBar historyLoading = ViewBindings.findChildViewById(rootView, id);
      if (historyLoading == null) {
        break missingId;
      }

      id = R.id.history_native_pull_refresh;
      // A custom view class under this id must match exactly, or be a subclass, because the
      // generic result is cast on assignment.
      ClassicPullRefreshSpinnerView historyNativePullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (historyNativePullRefresh == null) {
        break missingId;
      }

      id = R.id.history_refresh;
      NativePullRefreshLayout historyRefresh = ViewBindings.findChildViewById(rootView, id);
      if (historyRefresh == null) {
        break missingId;
      }

      id = R.id.history_search;
      HistorySearchEditText historySearch = ViewBindings.findChildViewById(rootView, id);
      if (historySearch == null) {
        break missingId;
      }

      id = R.id.history_search_button;
      FrameLayout historySearchButton = ViewBindings.findChildViewById(rootView, id);
      if (historySearchButton == null) {
        break missingId;
      }

      id = R.id.history_search_mic;
      ImageView historySearchMic = ViewBindings.findChildViewById(rootView, id);
      if (historySearchMic == null) {
        break missingId;
      }

      id = R.id.history_search_panel;
      LinearLayout historySearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (historySearchPanel == null) {
        break missingId;
      }

      id = R.id.history_search_panel_action;
      ImageButton historySearchPanelAction = ViewBindings.findChildViewById(rootView, id);
      if (historySearchPanelAction == null) {
        break missingId;
      }

      id = R.id.history_search_scrim;
      // Declared as View, so this lookup can only fail for a missing id, never for a type
      // mismatch.
      View historySearchScrim = ViewBindings.findChildViewById(rootView, id);
      if (historySearchScrim == null) {
        break missingId;
      }

      id = R.id.history_title;
      TextView historyTitle = ViewBindings.findChildViewById(rootView, id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.history_view_mode_toggle;
      ImageButton historyViewModeToggle = ViewBindings.findChildViewById(rootView, id);
      if (historyViewModeToggle == null) {
        break missingId;
      }

      id = R.id.history_voice_hint;
      TextView historyVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (historyVoiceHint == null) {
        break missingId;
      }

      id = R.id.history_voice_overlay;
      LiquidVoiceSearchOverlayView historyVoiceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (historyVoiceOverlay == null) {
        break missingId;
      }

      id = R.id.history_voice_transcript;
      TextView historyVoiceTranscript = ViewBindings.findChildViewById(rootView, id);
      if (historyVoiceTranscript == null) {
        break missingId;
      }

      id = R.id.history_voice_transcript_tail;
      ImageView historyVoiceTranscriptTail = ViewBindings.findChildViewById(rootView, id);
      if (historyVoiceTranscriptTail == null) {
        break missingId;
      }

      // Last lookup; reaching past this check means all thirty-two children were found, and the
      // return below leaves bind without ever reaching the throw.
      id = R.id.history_voice_waveform_view;
      LiquidVoiceSearchWaveView historyVoiceWaveformView = ViewBindings.findChildViewById(rootView, id);
      if (historyVoiceWaveformView == null) {
        break missingId;
      }

      // The cast requires the root itself to be a ConstraintLayout; any other root type throws
      // ClassCastException here even though every child was found.
      return new FragmentHistoryBinding((ConstraintLayout) rootView, historyAddButton,
          historyContentContainer, historyDayArrow, historyDayTitle, historyDeleteConfirmCancel,
          historyDeleteConfirmConfirm, historyDeleteConfirmDialog, historyDeleteConfirmMessage,
          historyDeleteConfirmOverlay, historyDeleteConfirmTitle, historyEmpty, historyEmptyFilter,
          historyEmptySubtitle, historyEmptyTitle, historyError, historyList, historyLoading,
          historyNativePullRefresh, historyRefresh, historySearch, historySearchButton,
          historySearchMic, historySearchPanel, historySearchPanelAction, historySearchScrim,
          historyTitle, historyViewModeToggle, historyVoiceHint, historyVoiceOverlay,
          historyVoiceTranscript, historyVoiceTranscriptTail, historyVoiceWaveformView);
    }
    // Reached only through a break. getResourceName gives the full package:type/entry form, for
    // example one ending in id/history_list, and throws Resources.NotFoundException if the id is
    // unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is thrown on purpose; callers that catch it should expect a message
    // that names the full resource name of the first missing view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
