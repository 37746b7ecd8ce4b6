/*
 * Holds typed references to the views of the activity_recording_detail layout, so screen code can
 * reach each view through a field instead of repeated id lookups and casts. Instances come only
 * from the static factories. inflate builds the view tree from R.layout.activity_recording_detail
 * and hands its root to bind. bind resolves every required id under that root, wraps the included
 * player bar in its own binding, and passes the results to the private constructor. bind stops at
 * the first id it cannot find and throws a NullPointerException naming that id, so a returned
 * binding never has a null view field.
 */
package com.bean.client.recording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.recording.R;
import com.bean.client.recording.ui.RecordingGeneratingSpinnerView;
import com.bean.client.recording.ui.RecordingTranscriptRecyclerView;
import com.bean.client.recording.ui.SpeakerAvatarStripView;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;

public final class ActivityRecordingDetailBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot; bind stores the same object in
   * screenScrollPageStyle as well.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public view field is filled by bind with the view whose id is the field name in snake
   * case, for example bottomGenerateCta from R.id.bottom_generate_cta. The fields are final and
   * only the private constructor assigns them, so they cannot be swapped after binding.
   */
  @NonNull
  public final MaterialButton bottomGenerateCta;

  @NonNull
  public final MaterialButton btnNewGenerate;

  @NonNull
  public final MaterialButton btnSummaryRetry;

  @NonNull
  public final FrameLayout contentPanels;

  @NonNull
  public final TextView deliverablesEmpty;

  @NonNull
  public final RecyclerView deliverablesList;

  @NonNull
  public final ProgressBar deliverablesProgress;

  @NonNull
  public final ImageView generateEmptyIcon;

  @NonNull
  public final LinearLayout generateEmptyState;

  @NonNull
  public final TextView generateEmptyText;

  @NonNull
  public final LinearLayout generateFilterRow;

  @NonNull
  public final HorizontalScrollView generateFilterScroll;

  @NonNull
  public final SwipeRefreshLayout generateRefresh;

  @NonNull
  public final TextView guestLoginButton;

  @NonNull
  public final ImageView guestLoginIllustration;

  /**
   * Typed as plain View because bind looks it up as View, so only View methods are available on it
   * without a cast.
   */
  @NonNull
  public final View guestLoginScrim;

  @NonNull
  public final ConstraintLayout guestLoginSheet;

  @NonNull
  public final TextView guestLoginTitle;

  @NonNull
  public final FrameLayout headerActionPill;

  @NonNull
  public final ImageButton headerBackButton;

  @NonNull
  public final TextView headerDate;

  @NonNull
  public final TextView headerDuration;

  @NonNull
  public final ImageButton headerMoreButton;

  @NonNull
  public final ImageButton headerShareButton;

  @NonNull
  public final TextView headerTitle;

  @NonNull
  public final SwipeRefreshLayout originalRefresh;

  @NonNull
  public final LinearLayout originalRefreshContent;

  @NonNull
  public final LinearLayout panelGenerate;

  @NonNull
  public final FrameLayout panelOriginal;

  @NonNull
  public final ConstraintLayout panelSummary;

  /**
   * A nested binding rather than a View. Its own views are reached through its fields, and the
   * included view itself through playerBar.getRoot().
   */
  @NonNull
  public final RecordingDetailPlayerBarBinding playerBar;

  /**
   * Refers to the same ConstraintLayout as rootView, because bind assigns the root itself here
   * rather than looking up a child. A change made through either reference is visible through the
   * other.
   */
  @NonNull
  public final ConstraintLayout screenScrollPageStyle;

  /**
   * This avatar strip and transcriptEditSpeakerAvatarStrip are separate views with separate ids,
   * even though they share the SpeakerAvatarStripView type.
   */
  @NonNull
  public final SpeakerAvatarStripView speakerAvatarStrip;

  @NonNull
  public final LinearLayout speakerCandidateCard;

  @NonNull
  public final MaterialButton speakerCandidateConfirm;

  @NonNull
  public final MaterialButton speakerCandidateEdit;

  @NonNull
  public final MaterialButton speakerCandidateReject;

  @NonNull
  public final AppCompatCheckBox speakerCandidateRememberVoiceprint;

  @NonNull
  public final LinearLayout speakerCandidateSamples;

  @NonNull
  public final MaterialButton speakerCandidateSkip;

  @NonNull
  public final TextView speakerCandidateSubtitle;

  @NonNull
  public final TextView speakerCandidateTitle;

  @NonNull
  public final LinearLayout speakerFilterBar;

  @NonNull
  public final ImageView speakerFilterChevron;

  @NonNull
  public final LinearLayout speakerFilterChips;

  @NonNull
  public final HorizontalScrollView speakerFilterScroll;

  @NonNull
  public final TextView speakerFilterTitle;

  @NonNull
  public final ConstraintLayout speakerSheet;

  @NonNull
  public final ImageButton speakerSheetClose;

  @NonNull
  public final ConstraintLayout speakerSheetContainer;

  @NonNull
  public final View speakerSheetDivider;

  @NonNull
  public final View speakerSheetHandle;

  @NonNull
  public final LinearLayout speakerSheetList;

  @NonNull
  public final View speakerSheetScrim;

  @NonNull
  public final TextView speakerSheetTitle;

  @NonNull
  public final LinearLayout summaryChangeTemplate;

  @NonNull
  public final LinearLayout summaryErrorContainer;

  @NonNull
  public final ImageView summaryErrorIcon;

  @NonNull
  public final TextView summaryErrorText;

  @NonNull
  public final TextView summaryGeneratingText;

  @NonNull
  public final RecordingGeneratingSpinnerView summaryProgress;

  @NonNull
  public final LinearLayout summaryStagedContainer;

  @NonNull
  public final ScrollView summaryStagedScroll;

  @NonNull
  public final TextView summaryTemplateAction;

  @NonNull
  public final ImageView summaryTemplateArrow;

  @NonNull
  public final TextView summaryTemplateTitle;

  /**
   * Only a reference to the WebView found under the root; nothing in this class changes its
   * settings or content.
   */
  @NonNull
  public final WebView summaryWeb;

  @NonNull
  public final MaterialButton tabGenerate;

  @NonNull
  public final MaterialButton tabOriginal;

  @NonNull
  public final LinearLayout tabStrip;

  @NonNull
  public final MaterialButton tabSummary;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final MaterialButton topGenerateCta;

  @NonNull
  public final ImageButton transcriptEditBack;

  @NonNull
  public final RecyclerView transcriptEditList;

  @NonNull
  public final ProgressBar transcriptEditProgress;

  @NonNull
  public final ConstraintLayout transcriptEditRoot;

  @NonNull
  public final ImageButton transcriptEditSave;

  /**
   * Bound from R.id.transcript_edit_speaker_avatar_strip, which is a different view from
   * speakerAvatarStrip.
   */
  @NonNull
  public final SpeakerAvatarStripView transcriptEditSpeakerAvatarStrip;

  @NonNull
  public final LinearLayout transcriptEditSpeakerFilterBar;

  @NonNull
  public final TextView transcriptEditSpeakerFilterTitle;

  @NonNull
  public final LinearLayout transcriptEmpty;

  @NonNull
  public final ImageView transcriptEmptyIcon;

  @NonNull
  public final TextView transcriptEmptyText;

  /**
   * Declared as the custom RecordingTranscriptRecyclerView subclass, so bind requires the view at
   * R.id.transcript_list to be that class.
   */
  @NonNull
  public final RecordingTranscriptRecyclerView transcriptList;

  @NonNull
  public final ProgressBar transcriptProgress;

  @NonNull
  public final ImageButton transcriptScrollTopButton;

  /**
   * Plain View like the scrims and sheet handle, so bind only needs the id to exist, whatever View
   * subclass sits there.
   */
  @NonNull
  public final View transcriptScrollTopTouchTarget;

  @NonNull
  public final LinearLayout transcriptStreamingContainer;

  @NonNull
  public final ScrollView transcriptStreamingScroll;

  /**
   * Private so that bind is the only way to create an instance, which is what guarantees that
   * every field was found and is non-null. It only stores its arguments and checks nothing itself.
   */
  private ActivityRecordingDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton bottomGenerateCta, @NonNull MaterialButton btnNewGenerate,
      @NonNull MaterialButton btnSummaryRetry, @NonNull FrameLayout contentPanels,
      @NonNull TextView deliverablesEmpty, @NonNull RecyclerView deliverablesList,
      @NonNull ProgressBar deliverablesProgress, @NonNull ImageView generateEmptyIcon,
      @NonNull LinearLayout generateEmptyState, @NonNull TextView generateEmptyText,
      @NonNull LinearLayout generateFilterRow, @NonNull HorizontalScrollView generateFilterScroll,
      @NonNull SwipeRefreshLayout generateRefresh, @NonNull TextView guestLoginButton,
      @NonNull ImageView guestLoginIllustration, @NonNull View guestLoginScrim,
      @NonNull ConstraintLayout guestLoginSheet, @NonNull TextView guestLoginTitle,
      @NonNull FrameLayout headerActionPill, @NonNull ImageButton headerBackButton,
      @NonNull TextView headerDate, @NonNull TextView headerDuration,
      @NonNull ImageButton headerMoreButton, @NonNull ImageButton headerShareButton,
      @NonNull TextView headerTitle, @NonNull SwipeRefreshLayout originalRefresh,
      @NonNull LinearLayout originalRefreshContent, @NonNull LinearLayout panelGenerate,
      @NonNull FrameLayout panelOriginal, @NonNull ConstraintLayout panelSummary,
      @NonNull RecordingDetailPlayerBarBinding playerBar,
      @NonNull ConstraintLayout screenScrollPageStyle,
      @NonNull SpeakerAvatarStripView speakerAvatarStrip,
      @NonNull LinearLayout speakerCandidateCard, @NonNull MaterialButton speakerCandidateConfirm,
      @NonNull MaterialButton speakerCandidateEdit, @NonNull MaterialButton speakerCandidateReject,
      @NonNull AppCompatCheckBox speakerCandidateRememberVoiceprint,
      @NonNull LinearLayout speakerCandidateSamples, @NonNull MaterialButton speakerCandidateSkip,
      @NonNull TextView speakerCandidateSubtitle, @NonNull TextView speakerCandidateTitle,
      @NonNull LinearLayout speakerFilterBar, @NonNull ImageView speakerFilterChevron,
      @NonNull LinearLayout speakerFilterChips,
      @NonNull HorizontalScrollView speakerFilterScroll, @NonNull TextView speakerFilterTitle,
      @NonNull ConstraintLayout speakerSheet, @NonNull ImageButton speakerSheetClose,
      @NonNull ConstraintLayout speakerSheetContainer, @NonNull View speakerSheetDivider,
      @NonNull View speakerSheetHandle, @NonNull LinearLayout speakerSheetList,
      @NonNull View speakerSheetScrim, @NonNull TextView speakerSheetTitle,
      @NonNull LinearLayout summaryChangeTemplate,
      @NonNull LinearLayout summaryErrorContainer, @NonNull ImageView summaryErrorIcon,
      @NonNull TextView summaryErrorText, @NonNull TextView summaryGeneratingText,
      @NonNull RecordingGeneratingSpinnerView summaryProgress,
      @NonNull LinearLayout summaryStagedContainer, @NonNull ScrollView summaryStagedScroll,
      @NonNull TextView summaryTemplateAction, @NonNull ImageView summaryTemplateArrow,
      @NonNull TextView summaryTemplateTitle, @NonNull WebView summaryWeb,
      @NonNull MaterialButton tabGenerate, @NonNull MaterialButton tabOriginal,
      @NonNull LinearLayout tabStrip, @NonNull MaterialButton tabSummary,
      @NonNull MaterialToolbar toolbar, @NonNull MaterialButton topGenerateCta,
      @NonNull ImageButton transcriptEditBack, @NonNull RecyclerView transcriptEditList,
      @NonNull ProgressBar transcriptEditProgress, @NonNull ConstraintLayout transcriptEditRoot,
      @NonNull ImageButton transcriptEditSave,
      @NonNull SpeakerAvatarStripView transcriptEditSpeakerAvatarStrip,
      @NonNull LinearLayout transcriptEditSpeakerFilterBar,
      @NonNull TextView transcriptEditSpeakerFilterTitle, @NonNull LinearLayout transcriptEmpty,
      @NonNull ImageView transcriptEmptyIcon, @NonNull TextView transcriptEmptyText,
      @NonNull RecordingTranscriptRecyclerView transcriptList,
      @NonNull ProgressBar transcriptProgress, @NonNull ImageButton transcriptScrollTopButton,
      @NonNull View transcriptScrollTopTouchTarget,
      @NonNull LinearLayout transcriptStreamingContainer,
      @NonNull ScrollView transcriptStreamingScroll) {
    // Assignments follow the parameter order one-to-one. Adding or removing a view means changing
    // the field, the parameter, this assignment and the argument in bind together.
    this.rootView = rootView;
    this.bottomGenerateCta = bottomGenerateCta;
    this.btnNewGenerate = btnNewGenerate;
    this.btnSummaryRetry = btnSummaryRetry;
    this.contentPanels = contentPanels;
    this.deliverablesEmpty = deliverablesEmpty;
    this.deliverablesList = deliverablesList;
    this.deliverablesProgress = deliverablesProgress;
    this.generateEmptyIcon = generateEmptyIcon;
    this.generateEmptyState = generateEmptyState;
    this.generateEmptyText = generateEmptyText;
    this.generateFilterRow = generateFilterRow;
    this.generateFilterScroll = generateFilterScroll;
    this.generateRefresh = generateRefresh;
    this.guestLoginButton = guestLoginButton;
    this.guestLoginIllustration = guestLoginIllustration;
    this.guestLoginScrim = guestLoginScrim;
    this.guestLoginSheet = guestLoginSheet;
    this.guestLoginTitle = guestLoginTitle;
    this.headerActionPill = headerActionPill;
    this.headerBackButton = headerBackButton;
    this.headerDate = headerDate;
    this.headerDuration = headerDuration;
    this.headerMoreButton = headerMoreButton;
    this.headerShareButton = headerShareButton;
    this.headerTitle = headerTitle;
    this.originalRefresh = originalRefresh;
    this.originalRefreshContent = originalRefreshContent;
    this.panelGenerate = panelGenerate;
    this.panelOriginal = panelOriginal;
    this.panelSummary = panelSummary;
    this.playerBar = playerBar;
    this.screenScrollPageStyle = screenScrollPageStyle;
    this.speakerAvatarStrip = speakerAvatarStrip;
    this.speakerCandidateCard = speakerCandidateCard;
    this.speakerCandidateConfirm = speakerCandidateConfirm;
    this.speakerCandidateEdit = speakerCandidateEdit;
    this.speakerCandidateReject = speakerCandidateReject;
    this.speakerCandidateRememberVoiceprint = speakerCandidateRememberVoiceprint;
    this.speakerCandidateSamples = speakerCandidateSamples;
    this.speakerCandidateSkip = speakerCandidateSkip;
    this.speakerCandidateSubtitle = speakerCandidateSubtitle;
    this.speakerCandidateTitle = speakerCandidateTitle;
    this.speakerFilterBar = speakerFilterBar;
    this.speakerFilterChevron = speakerFilterChevron;
    this.speakerFilterChips = speakerFilterChips;
    this.speakerFilterScroll = speakerFilterScroll;
    this.speakerFilterTitle = speakerFilterTitle;
    this.speakerSheet = speakerSheet;
    this.speakerSheetClose = speakerSheetClose;
    this.speakerSheetContainer = speakerSheetContainer;
    this.speakerSheetDivider = speakerSheetDivider;
    this.speakerSheetHandle = speakerSheetHandle;
    this.speakerSheetList = speakerSheetList;
    this.speakerSheetScrim = speakerSheetScrim;
    this.speakerSheetTitle = speakerSheetTitle;
    this.summaryChangeTemplate = summaryChangeTemplate;
    this.summaryErrorContainer = summaryErrorContainer;
    this.summaryErrorIcon = summaryErrorIcon;
    this.summaryErrorText = summaryErrorText;
    this.summaryGeneratingText = summaryGeneratingText;
    this.summaryProgress = summaryProgress;
    this.summaryStagedContainer = summaryStagedContainer;
    this.summaryStagedScroll = summaryStagedScroll;
    this.summaryTemplateAction = summaryTemplateAction;
    this.summaryTemplateArrow = summaryTemplateArrow;
    this.summaryTemplateTitle = summaryTemplateTitle;
    this.summaryWeb = summaryWeb;
    this.tabGenerate = tabGenerate;
    this.tabOriginal = tabOriginal;
    this.tabStrip = tabStrip;
    this.tabSummary = tabSummary;
    this.toolbar = toolbar;
    this.topGenerateCta = topGenerateCta;
    this.transcriptEditBack = transcriptEditBack;
    this.transcriptEditList = transcriptEditList;
    this.transcriptEditProgress = transcriptEditProgress;
    this.transcriptEditRoot = transcriptEditRoot;
    this.transcriptEditSave = transcriptEditSave;
    this.transcriptEditSpeakerAvatarStrip = transcriptEditSpeakerAvatarStrip;
    this.transcriptEditSpeakerFilterBar = transcriptEditSpeakerFilterBar;
    this.transcriptEditSpeakerFilterTitle = transcriptEditSpeakerFilterTitle;
    this.transcriptEmpty = transcriptEmpty;
    this.transcriptEmptyIcon = transcriptEmptyIcon;
    this.transcriptEmptyText = transcriptEmptyText;
    this.transcriptList = transcriptList;
    this.transcriptProgress = transcriptProgress;
    this.transcriptScrollTopButton = transcriptScrollTopButton;
    this.transcriptScrollTopTouchTarget = transcriptScrollTopTouchTarget;
    this.transcriptStreamingContainer = transcriptStreamingContainer;
    this.transcriptStreamingScroll = transcriptStreamingScroll;
  }

  /**
   * Covariant override of ViewBinding.getRoot that returns ConstraintLayout, so callers get
   * layout-specific methods without casting.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same object as screenScrollPageStyle.
    return rootView;
  }

  /**
   * Convenience form with no parent. The root gets no layout params resolved against a parent, and
   * the caller must place getRoot() into a hierarchy itself.
   */
  @NonNull
  public static ActivityRecordingDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing null with false never reaches parent.addView in the three-argument form, so a null
    // parent is fine here.
    return inflate(inflater, null, false);
  }

  /**
   * When a parent is given, it is used to resolve the root's layout params from the XML.
   * attachToParent decides only whether the root is also added to that parent.
   */
  @NonNull
  public static ActivityRecordingDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false. With true, LayoutInflater.inflate would return
    // the parent instead of the layout root, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.activity_recording_detail, parent, false);
    // Precondition: parent must be non-null when attachToParent is true. With a null parent, the
    // addView call throws a NullPointerException before any binding is made.
    if (attachToParent) {
      // The root is added after inflation but before bind. If bind then throws for a missing id,
      // the root has already been added to parent.
      parent.addView(root);
    }
    // Inflation succeeding does not guarantee binding succeeds. bind still throws if the inflated
    // tree lacks any required id or has a view of an unexpected class at one.
    return bind(root);
  }

  /**
   * Each lookup goes through ViewBindings.findChildViewById, which searches the root's child views
   * and their descendants. A view of the wrong class at a matching id causes a ClassCastException
   * at the typed assignment, not the missing-id exception. The lookups run in field-name order,
   * and that order decides which missing id gets reported.
   */
  @NonNull
  public static ActivityRecordingDetailBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that, after a break, it still holds the id of the
    // lookup that failed, which the error message at the end needs.
    int id;
    // Labeled block used as a failure exit. Any null lookup breaks out here, and only a run with
    // every view found reaches the return. Falling out of the block therefore always means a
    // required view was missing.
    missingId: {
      id = R.id.bottom_generate_cta;
      // First lookup. For example, if this id is missing, the method breaks right away with id
      // still equal to R.id.bottom_generate_cta. Later ids are not checked, so only this one is
      // named even if others are missing too.
      MaterialButton bottomGenerateCta = ViewBindings.findChildViewById(rootView, id);
      if (bottomGenerateCta == null) {
        break missingId;
      }

      id = R.id.btn_new_generate;
      MaterialButton btnNewGenerate = ViewBindings.findChildViewById(rootView, id);
      if (btnNewGenerate == null) {
        break missingId;
      }

      id = R.id.btn_summary_retry;
      MaterialButton btnSummaryRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnSummaryRetry == null) {
        break missingId;
      }

      id = R.id.content_panels;
      FrameLayout contentPanels = ViewBindings.findChildViewById(rootView, id);
      if (contentPanels == null) {
        break missingId;
      }

      id = R.id.deliverables_empty;
      TextView deliverablesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (deliverablesEmpty == null) {
        break missingId;
      }

      id = R.id.deliverables_list;
      RecyclerView deliverablesList = ViewBindings.findChildViewById(rootView, id);
      if (deliverablesList == null) {
        break missingId;
      }

      id = R.id.deliverables_progress;
      ProgressBar deliverablesProgress = ViewBindings.findChildViewById(rootView, id);
      if (deliverablesProgress == null) {
        break missingId;
      }

      id = R.id.generate_empty_icon;
      ImageView generateEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (generateEmptyIcon == null) {
        break missingId;
      }

      id = R.id.generate_empty_state;
      // Assigning to a LinearLayout local inserts a runtime cast. If the layout puts a different
      // ViewGroup at R.id.generate_empty_state, the error is a ClassCastException here, not a
      // missing-id report.
      LinearLayout generateEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (generateEmptyState == null) {
        break missingId;
      }

      id = R.id.generate_empty_text;
      TextView generateEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (generateEmptyText == null) {
        break missingId;
      }

      id = R.id.generate_filter_row;
      LinearLayout generateFilterRow = ViewBindings.findChildViewById(rootView, id);
      if (generateFilterRow == null) {
        break missingId;
      }

      id = R.id.generate_filter_scroll;
      HorizontalScrollView generateFilterScroll = ViewBindings.findChildViewById(rootView, id);
      if (generateFilterScroll == null) {
        break missingId;
      }

      id = R.id.generate_refresh;
      SwipeRefreshLayout generateRefresh = ViewBindings.findChildViewById(rootView, id);
      if (generateRefresh == null) {
        break missingId;
      }

      id = R.id.guest_login_button;
      TextView guestLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (guestLoginButton == null) {
        break missingId;
      }

      id = R.id.guest_login_illustration;
      ImageView guestLoginIllustration = ViewBindings.findChildViewById(rootView, id);
      if (guestLoginIllustration == null) {
        break missingId;
      }

      id = R.id.guest_login_scrim;
      View guestLoginScrim = ViewBindings.findChildViewById(rootView, id);
      if (guestLoginScrim == null) {
        break missingId;
      }

      id = R.id.guest_login_sheet;
      // Several ConstraintLayout views are looked up separately from the root. Each has its own id
      // and is searched among the root's descendants.
      ConstraintLayout guestLoginSheet = ViewBindings.findChildViewById(rootView, id);
      if (guestLoginSheet == null) {
        break missingId;
      }

      id = R.id.guest_login_title;
      TextView guestLoginTitle = ViewBindings.findChildViewById(rootView, id);
      if (guestLoginTitle == null) {
        break missingId;
      }

      id = R.id.header_action_pill;
      FrameLayout headerActionPill = ViewBindings.findChildViewById(rootView, id);
      if (headerActionPill == null) {
        break missingId;
      }

      id = R.id.header_back_button;
      ImageButton headerBackButton = ViewBindings.findChildViewById(rootView, id);
      if (headerBackButton == null) {
        break missingId;
      }

      id = R.id.header_date;
      // Worked trace: if R.id.header_date is absent, every lookup before it succeeds, id becomes
      // R.id.header_date, the null check breaks out, and the thrown message ends with a resource
      // name of the form package:id/header_date.
      TextView headerDate = ViewBindings.findChildViewById(rootView, id);
      if (headerDate == null) {
        break missingId;
      }

      id = R.id.header_duration;
      TextView headerDuration = ViewBindings.findChildViewById(rootView, id);
      if (headerDuration == null) {
        break missingId;
      }

      id = R.id.header_more_button;
      ImageButton headerMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (headerMoreButton == null) {
        break missingId;
      }

      id = R.id.header_share_button;
      ImageButton headerShareButton = ViewBindings.findChildViewById(rootView, id);
      if (headerShareButton == null) {
        break missingId;
      }

      id = R.id.header_title;
      TextView headerTitle = ViewBindings.findChildViewById(rootView, id);
      if (headerTitle == null) {
        break missingId;
      }

      id = R.id.original_refresh;
      SwipeRefreshLayout originalRefresh = ViewBindings.findChildViewById(rootView, id);
      if (originalRefresh == null) {
        break missingId;
      }

      id = R.id.original_refresh_content;
      LinearLayout originalRefreshContent = ViewBindings.findChildViewById(rootView, id);
      if (originalRefreshContent == null) {
        break missingId;
      }

      id = R.id.panel_generate;
      LinearLayout panelGenerate = ViewBindings.findChildViewById(rootView, id);
      if (panelGenerate == null) {
        break missingId;
      }

      id = R.id.panel_original;
      FrameLayout panelOriginal = ViewBindings.findChildViewById(rootView, id);
      if (panelOriginal == null) {
        break missingId;
      }

      id = R.id.panel_summary;
      ConstraintLayout panelSummary = ViewBindings.findChildViewById(rootView, id);
      if (panelSummary == null) {
        break missingId;
      }

      id = R.id.player_bar;
      // Looked up as plain View because only its presence is checked here. Its contents are
      // resolved in the next step by the player bar's own binding class.
      View playerBar = ViewBindings.findChildViewById(rootView, id);
      if (playerBar == null) {
        break missingId;
      }
      // Runs in the middle of the lookup sequence. Any exception thrown inside
      // RecordingDetailPlayerBarBinding.bind is not caught here and propagates out of this method,
      // so lookups after this point never run.
      RecordingDetailPlayerBarBinding binding_playerBar = RecordingDetailPlayerBarBinding.bind(playerBar);

      // Not found through findChildViewById, because that search covers only the root's
      // descendants and would never return the root itself. The unchecked cast throws a
      // ClassCastException if the inflated root is not a ConstraintLayout, even after earlier
      // lookups have succeeded.
      ConstraintLayout screenScrollPageStyle = (ConstraintLayout) rootView;

      id = R.id.speaker_avatar_strip;
      SpeakerAvatarStripView speakerAvatarStrip = ViewBindings.findChildViewById(rootView, id);
      if (speakerAvatarStrip == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_card;
      LinearLayout speakerCandidateCard = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateCard == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_confirm;
      MaterialButton speakerCandidateConfirm = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateConfirm == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_edit;
      MaterialButton speakerCandidateEdit = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateEdit == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_reject;
      MaterialButton speakerCandidateReject = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateReject == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_remember_voiceprint;
      // The field is AppCompatCheckBox, so the view at R.id.speaker_candidate_remember_voiceprint
      // must be that class or a subclass for the cast in this assignment to pass.
      AppCompatCheckBox speakerCandidateRememberVoiceprint = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateRememberVoiceprint == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_samples;
      LinearLayout speakerCandidateSamples = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateSamples == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_skip;
      MaterialButton speakerCandidateSkip = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateSkip == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_subtitle;
      TextView speakerCandidateSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateSubtitle == null) {
        break missingId;
      }

      id = R.id.speaker_candidate_title;
      TextView speakerCandidateTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerCandidateTitle == null) {
        break missingId;
      }

      id = R.id.speaker_filter_bar;
      LinearLayout speakerFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (speakerFilterBar == null) {
        break missingId;
      }

      id = R.id.speaker_filter_chevron;
      ImageView speakerFilterChevron = ViewBindings.findChildViewById(rootView, id);
      if (speakerFilterChevron == null) {
        break missingId;
      }

      id = R.id.speaker_filter_chips;
      LinearLayout speakerFilterChips = ViewBindings.findChildViewById(rootView, id);
      if (speakerFilterChips == null) {
        break missingId;
      }

      id = R.id.speaker_filter_scroll;
      HorizontalScrollView speakerFilterScroll = ViewBindings.findChildViewById(rootView, id);
      if (speakerFilterScroll == null) {
        break missingId;
      }

      id = R.id.speaker_filter_title;
      TextView speakerFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerFilterTitle == null) {
        break missingId;
      }

      // speaker_sheet and speaker_sheet_container are distinct ids, and each must be present
      // independently for binding to succeed.
      id = R.id.speaker_sheet;
      ConstraintLayout speakerSheet = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheet == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_close;
      ImageButton speakerSheetClose = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetClose == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_container;
      ConstraintLayout speakerSheetContainer = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetContainer == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_divider;
      View speakerSheetDivider = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetDivider == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_handle;
      View speakerSheetHandle = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetHandle == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_list;
      LinearLayout speakerSheetList = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetList == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_scrim;
      View speakerSheetScrim = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetScrim == null) {
        break missingId;
      }

      id = R.id.speaker_sheet_title;
      TextView speakerSheetTitle = ViewBindings.findChildViewById(rootView, id);
      if (speakerSheetTitle == null) {
        break missingId;
      }

      id = R.id.summary_change_template;
      LinearLayout summaryChangeTemplate = ViewBindings.findChildViewById(rootView, id);
      if (summaryChangeTemplate == null) {
        break missingId;
      }

      id = R.id.summary_error_container;
      LinearLayout summaryErrorContainer = ViewBindings.findChildViewById(rootView, id);
      if (summaryErrorContainer == null) {
        break missingId;
      }

      id = R.id.summary_error_icon;
      ImageView summaryErrorIcon = ViewBindings.findChildViewById(rootView, id);
      if (summaryErrorIcon == null) {
        break missingId;
      }

      id = R.id.summary_error_text;
      TextView summaryErrorText = ViewBindings.findChildViewById(rootView, id);
      if (summaryErrorText == null) {
        break missingId;
      }

      id = R.id.summary_generating_text;
      TextView summaryGeneratingText = ViewBindings.findChildViewById(rootView, id);
      if (summaryGeneratingText == null) {
        break missingId;
      }

      id = R.id.summary_progress;
      // Typed as the custom RecordingGeneratingSpinnerView, so a plain ProgressBar at
      // R.id.summary_progress would fail with a ClassCastException here rather than bind.
      RecordingGeneratingSpinnerView summaryProgress = ViewBindings.findChildViewById(rootView, id);
      if (summaryProgress == null) {
        break missingId;
      }

      id = R.id.summary_staged_container;
      LinearLayout summaryStagedContainer = ViewBindings.findChildViewById(rootView, id);
      if (summaryStagedContainer == null) {
        break missingId;
      }

      id = R.id.summary_staged_scroll;
      ScrollView summaryStagedScroll = ViewBindings.findChildViewById(rootView, id);
      if (summaryStagedScroll == null) {
        break missingId;
      }

      id = R.id.summary_template_action;
      TextView summaryTemplateAction = ViewBindings.findChildViewById(rootView, id);
      if (summaryTemplateAction == null) {
        break missingId;
      }

      id = R.id.summary_template_arrow;
      ImageView summaryTemplateArrow = ViewBindings.findChildViewById(rootView, id);
      if (summaryTemplateArrow == null) {
        break missingId;
      }

      id = R.id.summary_template_title;
      TextView summaryTemplateTitle = ViewBindings.findChildViewById(rootView, id);
      if (summaryTemplateTitle == null) {
        break missingId;
      }

      id = R.id.summary_web;
      // The WebView is only located, not configured. Any setup the screen needs must happen after
      // bind returns.
      WebView summaryWeb = ViewBindings.findChildViewById(rootView, id);
      if (summaryWeb == null) {
        break missingId;
      }

      id = R.id.tab_generate;
      MaterialButton tabGenerate = ViewBindings.findChildViewById(rootView, id);
      if (tabGenerate == null) {
        break missingId;
      }

      id = R.id.tab_original;
      MaterialButton tabOriginal = ViewBindings.findChildViewById(rootView, id);
      if (tabOriginal == null) {
        break missingId;
      }

      id = R.id.tab_strip;
      LinearLayout tabStrip = ViewBindings.findChildViewById(rootView, id);
      if (tabStrip == null) {
        break missingId;
      }

      id = R.id.tab_summary;
      MaterialButton tabSummary = ViewBindings.findChildViewById(rootView, id);
      if (tabSummary == null) {
        break missingId;
      }

      id = R.id.toolbar;
      // Found by id like the other views. Nothing in this class installs it as an action bar.
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_generate_cta;
      MaterialButton topGenerateCta = ViewBindings.findChildViewById(rootView, id);
      if (topGenerateCta == null) {
        break missingId;
      }

      id = R.id.transcript_edit_back;
      ImageButton transcriptEditBack = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditBack == null) {
        break missingId;
      }

      id = R.id.transcript_edit_list;
      RecyclerView transcriptEditList = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditList == null) {
        break missingId;
      }

      id = R.id.transcript_edit_progress;
      ProgressBar transcriptEditProgress = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditProgress == null) {
        break missingId;
      }

      id = R.id.transcript_edit_root;
      ConstraintLayout transcriptEditRoot = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditRoot == null) {
        break missingId;
      }

      id = R.id.transcript_edit_save;
      ImageButton transcriptEditSave = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditSave == null) {
        break missingId;
      }

      id = R.id.transcript_edit_speaker_avatar_strip;
      // Its own lookup, separate from speakerAvatarStrip. Both ids must exist in the layout even
      // though the views share a class.
      SpeakerAvatarStripView transcriptEditSpeakerAvatarStrip = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditSpeakerAvatarStrip == null) {
        break missingId;
      }

      id = R.id.transcript_edit_speaker_filter_bar;
      LinearLayout transcriptEditSpeakerFilterBar = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditSpeakerFilterBar == null) {
        break missingId;
      }

      id = R.id.transcript_edit_speaker_filter_title;
      TextView transcriptEditSpeakerFilterTitle = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEditSpeakerFilterTitle == null) {
        break missingId;
      }

      id = R.id.transcript_empty;
      LinearLayout transcriptEmpty = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEmpty == null) {
        break missingId;
      }

      id = R.id.transcript_empty_icon;
      ImageView transcriptEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEmptyIcon == null) {
        break missingId;
      }

      id = R.id.transcript_empty_text;
      TextView transcriptEmptyText = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEmptyText == null) {
        break missingId;
      }

      id = R.id.transcript_list;
      // Assignment to the custom subclass type performs the runtime cast. A plain RecyclerView at
      // R.id.transcript_list would throw a ClassCastException here.
      RecordingTranscriptRecyclerView transcriptList = ViewBindings.findChildViewById(rootView, id);
      if (transcriptList == null) {
        break missingId;
      }

      id = R.id.transcript_progress;
      ProgressBar transcriptProgress = ViewBindings.findChildViewById(rootView, id);
      if (transcriptProgress == null) {
        break missingId;
      }

      id = R.id.transcript_scroll_top_button;
      ImageButton transcriptScrollTopButton = ViewBindings.findChildViewById(rootView, id);
      if (transcriptScrollTopButton == null) {
        break missingId;
      }

      id = R.id.transcript_scroll_top_touch_target;
      View transcriptScrollTopTouchTarget = ViewBindings.findChildViewById(rootView, id);
      if (transcriptScrollTopTouchTarget == null) {
        break missingId;
      }

      id = R.id.transcript_streaming_container;
      LinearLayout transcriptStreamingContainer = ViewBindings.findChildViewById(rootView, id);
      if (transcriptStreamingContainer == null) {
        break missingId;
      }

      id = R.id.transcript_streaming_scroll;
      // Last lookup in the sequence. Once it passes, every required view has been found and the
      // constructor call below cannot receive a null view.
      ScrollView transcriptStreamingScroll = ViewBindings.findChildViewById(rootView, id);
      if (transcriptStreamingScroll == null) {
        break missingId;
      }

      // Arguments must follow the constructor's parameter order exactly. Many neighbours share a
      // type, such as the MaterialButton tabs or the LinearLayout containers, so swapping two of
      // them would still compile but bind the wrong views. Position 32 takes binding_playerBar,
      // not the raw playerBar View.
      return new ActivityRecordingDetailBinding((ConstraintLayout) rootView, bottomGenerateCta,
          btnNewGenerate, btnSummaryRetry, contentPanels, deliverablesEmpty, deliverablesList,
          deliverablesProgress, generateEmptyIcon, generateEmptyState, generateEmptyText,
          generateFilterRow, generateFilterScroll, generateRefresh, guestLoginButton,
          guestLoginIllustration, guestLoginScrim, guestLoginSheet, guestLoginTitle,
          headerActionPill, headerBackButton, headerDate, headerDuration, headerMoreButton,
          headerShareButton, headerTitle, originalRefresh, originalRefreshContent, panelGenerate,
          panelOriginal, panelSummary, binding_playerBar, screenScrollPageStyle, speakerAvatarStrip,
          speakerCandidateCard, speakerCandidateConfirm, speakerCandidateEdit, speakerCandidateReject,
          speakerCandidateRememberVoiceprint, speakerCandidateSamples, speakerCandidateSkip,
          speakerCandidateSubtitle, speakerCandidateTitle, speakerFilterBar, speakerFilterChevron,
          speakerFilterChips, speakerFilterScroll, speakerFilterTitle, speakerSheet, speakerSheetClose,
          speakerSheetContainer, speakerSheetDivider, speakerSheetHandle, speakerSheetList,
          speakerSheetScrim, speakerSheetTitle, summaryChangeTemplate, summaryErrorContainer,
          summaryErrorIcon, summaryErrorText, summaryGeneratingText, summaryProgress,
          summaryStagedContainer, summaryStagedScroll, summaryTemplateAction, summaryTemplateArrow,
          summaryTemplateTitle, summaryWeb, tabGenerate, tabOriginal, tabStrip, tabSummary, toolbar,
          topGenerateCta, transcriptEditBack, transcriptEditList, transcriptEditProgress,
          transcriptEditRoot, transcriptEditSave, transcriptEditSpeakerAvatarStrip,
          transcriptEditSpeakerFilterBar, transcriptEditSpeakerFilterTitle, transcriptEmpty,
          transcriptEmptyIcon, transcriptEmptyText, transcriptList, transcriptProgress,
          transcriptScrollTopButton, transcriptScrollTopTouchTarget, transcriptStreamingContainer,
          transcriptStreamingScroll);
    }
    // Reached only through a break, when id holds the failed lookup. Resources.getResourceName
    // turns that integer into the readable package:type/entry form, so the message names the view
    // rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Callers that want to recover from a layout mismatch must catch NullPointerException. The
    // message is the fixed prefix followed by the resource name, for example ending in
    // id/summary_web when that view is missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
