/*
 * Wraps the views of the fragment_voice layout in one object, with a typed final field for each
 * view, so callers reach every control, label and container without looking it up by ID. Control
 * enters through one of the two inflate methods, which inflate the layout and pass its root to
 * bind, or directly through bind for a root inflated elsewhere. bind finds all seventy required
 * descendants of the root in a fixed order, and only after every lookup succeeds does it call the
 * private constructor, which stores them. getRoot then returns the FrameLayout root. If any view
 * is absent the call fails with a NullPointerException naming that view's resource, so no instance
 * ever holds a partial set of views.
 */
package com.bean.client.feature.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bean.client.feature.voice.R;
import com.bean.client.voice.ui.MiniRecordingWaveView;

/**
 * Implements ViewBinding so code that works against the interface can reach the root through
 * getRoot. Instances come only from bind, because the constructor is private. Each instance is
 * tied to the one view tree passed to bind, and all of its references are final, so they stay
 * fixed for the life of the object.
 */
public final class FragmentVoiceBinding implements ViewBinding {
  /**
   * Root of the inflated tree, kept private and exposed through getRoot. bind casts the root it is
   * given to FrameLayout, so a layout whose top element has another class fails in bind with a
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * First of the audio quality fields: an icon, a label, a status text and a ConstraintLayout row.
   * Like every public field here, it is final and non-null once construction ends, because bind
   * rejects a missing view before the constructor runs.
   */
  @NonNull
  public final ImageView audioQualityIcon;

  @NonNull
  public final TextView audioQualityLabel;

  @NonNull
  public final ConstraintLayout audioQualityRow;

  @NonNull
  public final TextView audioQualityStatus;

  /**
   * Typed as ImageButton. If the layout put a view of another class under btn_end, the lookup in
   * bind would throw a ClassCastException at its assignment rather than produce the missing-view
   * message.
   */
  @NonNull
  public final ImageButton btnEnd;

  /**
   * Typed as TextView while btnEnd and btnPause are ImageButtons. The cast in bind only requires
   * that the view under this ID be a TextView or a subclass of it.
   */
  @NonNull
  public final TextView btnEnterPreview;

  @NonNull
  public final ImageButton btnFirstRecordingBack;

  @NonNull
  public final TextView btnLeavePreview;

  @NonNull
  public final TextView btnMicPermissionDismiss;

  @NonNull
  public final TextView btnMicPermissionSettings;

  @NonNull
  public final ImageButton btnPause;

  @NonNull
  public final ImageButton btnRecordingBack;

  /**
   * Start of the first-recording fields: entry title, guide card with its body, icon, title and
   * expand button, and the record and sample option cards with their parts. bind looks these up in
   * the same order by ID name, not by their place in the layout tree.
   */
  @NonNull
  public final ConstraintLayout firstRecordingEntryPanel;

  @NonNull
  public final TextView firstRecordingEntryTitle;

  @NonNull
  public final TextView firstRecordingGuideBody;

  @NonNull
  public final FrameLayout firstRecordingGuideCard;

  @NonNull
  public final ImageButton firstRecordingGuideExpandButton;

  @NonNull
  public final ImageView firstRecordingGuideIcon;

  @NonNull
  public final TextView firstRecordingGuideTitle;

  @NonNull
  public final LinearLayout firstRecordingOptions;

  @NonNull
  public final TextView firstRecordingRecordButton;

  @NonNull
  public final LinearLayout firstRecordingRecordCard;

  @NonNull
  public final TextView firstRecordingRecordEyebrow;

  @NonNull
  public final ImageView firstRecordingRecordIcon;

  @NonNull
  public final TextView firstRecordingRecordTitle;

  @NonNull
  public final TextView firstRecordingSampleButton;

  @NonNull
  public final LinearLayout firstRecordingSampleCard;

  @NonNull
  public final TextView firstRecordingSampleDescription;

  /**
   * A LinearLayout paired with firstRecordingSampleDurationText. Both are separate required
   * lookups, so the layout must keep both IDs.
   */
  @NonNull
  public final LinearLayout firstRecordingSampleDurationPill;

  @NonNull
  public final TextView firstRecordingSampleDurationText;

  @NonNull
  public final TextView firstRecordingSampleEyebrow;

  @NonNull
  public final ImageView firstRecordingSampleIcon;

  @NonNull
  public final TextView firstRecordingSampleTitle;

  @NonNull
  public final LinearLayout introBanner;

  @NonNull
  public final TextView introBannerText;

  /**
   * Typed as LottieAnimationView so callers can drive the animation without casting. A plain
   * ImageView under intro_lottie would fail the cast in bind.
   */
  @NonNull
  public final LottieAnimationView introLottie;

  @NonNull
  public final TextView labelEnd;

  @NonNull
  public final TextView labelPause;

  @NonNull
  public final TextView micPermissionMessage;

  /**
   * Overlay FrameLayout for the microphone permission views: panel, title and message, plus the
   * dismiss and settings TextViews declared among the btn fields above.
   */
  @NonNull
  public final FrameLayout micPermissionOverlay;

  @NonNull
  public final LinearLayout micPermissionPanel;

  @NonNull
  public final TextView micPermissionTitle;

  @NonNull
  public final ConstraintLayout networkStatusCard;

  @NonNull
  public final ImageView networkStatusIcon;

  @NonNull
  public final TextView networkStatusLabel;

  @NonNull
  public final TextView networkStatusValue;

  @NonNull
  public final LinearLayout previewControls;

  /**
   * A Space draws no content, yet bind still requires it. Removing preview_tab_gap from the layout
   * makes bind throw even though nothing visible is lost.
   */
  @NonNull
  public final Space previewTabGap;

  @NonNull
  public final ConstraintLayout privacyStatusCard;

  @NonNull
  public final ImageView privacyStatusIcon;

  @NonNull
  public final TextView privacyStatusLabel;

  @NonNull
  public final TextView privacyStatusValue;

  @NonNull
  public final ConstraintLayout recordingActionsGroup;

  /**
   * A ConstraintLayout Barrier is a helper with no drawing of its own. It is still a required
   * lookup, so it must keep its ID in the layout for bind to succeed.
   */
  @NonNull
  public final Barrier recordingHeaderBottomBarrier;

  @NonNull
  public final TextView recordingModeTitle;

  @NonNull
  public final ConstraintLayout recordingPanel;

  @NonNull
  public final TextView recordingTimer;

  /**
   * Custom view class from the voice UI package. bind casts the view it finds to
   * MiniRecordingWaveView, so the layout must use that class or a subclass under recording_wave.
   */
  @NonNull
  public final MiniRecordingWaveView recordingWave;

  /**
   * Typed only as View, so a view of any class under this ID passes. Only its presence is checked,
   * and the same holds for statusDividerTwo.
   */
  @NonNull
  public final View statusDividerOne;

  @NonNull
  public final View statusDividerTwo;

  @NonNull
  public final TextView transcriptEmptyHint;

  @NonNull
  public final TextView transcriptOverflowCta;

  @NonNull
  public final TextView transcriptOverflowTip;

  /**
   * The binding only hands this RecyclerView over. Nothing here sets an adapter or a layout
   * manager on it. The FrameLayout transcriptSegmentsViewport is a separate required view.
   */
  @NonNull
  public final RecyclerView transcriptSegments;

  @NonNull
  public final FrameLayout transcriptSegmentsViewport;

  /**
   * volcHint and voskHint are two TextViews with distinct IDs, and each must be present on its own
   * for bind to succeed.
   */
  @NonNull
  public final TextView volcHint;

  @NonNull
  public final TextView voskHint;

  @NonNull
  public final TextView wordCountLabel;

  /**
   * Word-count group: this LinearLayout plus its label and value TextViews, each looked up
   * independently.
   */
  @NonNull
  public final LinearLayout wordCountPill;

  @NonNull
  public final TextView wordCountValue;

  /**
   * Called only by bind, after every lookup has returned non-null, so no parameter is null here.
   * The parameters are positional and many share a type, dozens of them TextView. Swapping two
   * same-typed arguments in bind would still compile but wire a field to the wrong view. A new
   * view therefore has to go in the same position in the fields, this signature, the assignments,
   * the lookups and the call in bind.
   */
  private FragmentVoiceBinding(@NonNull FrameLayout rootView, @NonNull ImageView audioQualityIcon,
      @NonNull TextView audioQualityLabel, @NonNull ConstraintLayout audioQualityRow,
      @NonNull TextView audioQualityStatus, @NonNull ImageButton btnEnd,
      @NonNull TextView btnEnterPreview, @NonNull ImageButton btnFirstRecordingBack,
      @NonNull TextView btnLeavePreview, @NonNull TextView btnMicPermissionDismiss,
      @NonNull TextView btnMicPermissionSettings, @NonNull ImageButton btnPause,
      @NonNull ImageButton btnRecordingBack, @NonNull ConstraintLayout firstRecordingEntryPanel,
      @NonNull TextView firstRecordingEntryTitle, @NonNull TextView firstRecordingGuideBody,
      @NonNull FrameLayout firstRecordingGuideCard,
      @NonNull ImageButton firstRecordingGuideExpandButton,
      @NonNull ImageView firstRecordingGuideIcon, @NonNull TextView firstRecordingGuideTitle,
      @NonNull LinearLayout firstRecordingOptions, @NonNull TextView firstRecordingRecordButton,
      @NonNull LinearLayout firstRecordingRecordCard,
      @NonNull TextView firstRecordingRecordEyebrow, @NonNull ImageView firstRecordingRecordIcon,
      @NonNull TextView firstRecordingRecordTitle, @NonNull TextView firstRecordingSampleButton,
      @NonNull LinearLayout firstRecordingSampleCard,
      @NonNull TextView firstRecordingSampleDescription,
      @NonNull LinearLayout firstRecordingSampleDurationPill,
      @NonNull TextView firstRecordingSampleDurationText,
      @NonNull TextView firstRecordingSampleEyebrow, @NonNull ImageView firstRecordingSampleIcon,
      @NonNull TextView firstRecordingSampleTitle, @NonNull LinearLayout introBanner,
      @NonNull TextView introBannerText, @NonNull LottieAnimationView introLottie,
      @NonNull TextView labelEnd, @NonNull TextView labelPause,
      @NonNull TextView micPermissionMessage, @NonNull FrameLayout micPermissionOverlay,
      @NonNull LinearLayout micPermissionPanel, @NonNull TextView micPermissionTitle,
      @NonNull ConstraintLayout networkStatusCard, @NonNull ImageView networkStatusIcon,
      @NonNull TextView networkStatusLabel, @NonNull TextView networkStatusValue,
      @NonNull LinearLayout previewControls, @NonNull Space previewTabGap,
      @NonNull ConstraintLayout privacyStatusCard, @NonNull ImageView privacyStatusIcon,
      @NonNull TextView privacyStatusLabel, @NonNull TextView privacyStatusValue,
      @NonNull ConstraintLayout recordingActionsGroup,
      @NonNull Barrier recordingHeaderBottomBarrier, @NonNull TextView recordingModeTitle,
      @NonNull ConstraintLayout recordingPanel, @NonNull TextView recordingTimer,
      @NonNull MiniRecordingWaveView recordingWave, @NonNull View statusDividerOne,
      @NonNull View statusDividerTwo, @NonNull TextView transcriptEmptyHint,
      @NonNull TextView transcriptOverflowCta, @NonNull TextView transcriptOverflowTip,
      @NonNull RecyclerView transcriptSegments,
      @NonNull FrameLayout transcriptSegmentsViewport, @NonNull TextView volcHint,
      @NonNull TextView voskHint, @NonNull TextView wordCountLabel,
      @NonNull LinearLayout wordCountPill, @NonNull TextView wordCountValue) {
    // Plain reference stores with no checks. The instance is fully built before bind returns it,
    // so callers never see a half-filled binding.
    this.rootView = rootView;
    this.audioQualityIcon = audioQualityIcon;
    this.audioQualityLabel = audioQualityLabel;
    this.audioQualityRow = audioQualityRow;
    this.audioQualityStatus = audioQualityStatus;
    this.btnEnd = btnEnd;
    this.btnEnterPreview = btnEnterPreview;
    this.btnFirstRecordingBack = btnFirstRecordingBack;
    this.btnLeavePreview = btnLeavePreview;
    this.btnMicPermissionDismiss = btnMicPermissionDismiss;
    this.btnMicPermissionSettings = btnMicPermissionSettings;
    this.btnPause = btnPause;
    this.btnRecordingBack = btnRecordingBack;
    this.firstRecordingEntryPanel = firstRecordingEntryPanel;
    this.firstRecordingEntryTitle = firstRecordingEntryTitle;
    this.firstRecordingGuideBody = firstRecordingGuideBody;
    this.firstRecordingGuideCard = firstRecordingGuideCard;
    this.firstRecordingGuideExpandButton = firstRecordingGuideExpandButton;
    this.firstRecordingGuideIcon = firstRecordingGuideIcon;
    this.firstRecordingGuideTitle = firstRecordingGuideTitle;
    this.firstRecordingOptions = firstRecordingOptions;
    this.firstRecordingRecordButton = firstRecordingRecordButton;
    this.firstRecordingRecordCard = firstRecordingRecordCard;
    this.firstRecordingRecordEyebrow = firstRecordingRecordEyebrow;
    this.firstRecordingRecordIcon = firstRecordingRecordIcon;
    this.firstRecordingRecordTitle = firstRecordingRecordTitle;
    this.firstRecordingSampleButton = firstRecordingSampleButton;
    this.firstRecordingSampleCard = firstRecordingSampleCard;
    this.firstRecordingSampleDescription = firstRecordingSampleDescription;
    this.firstRecordingSampleDurationPill = firstRecordingSampleDurationPill;
    this.firstRecordingSampleDurationText = firstRecordingSampleDurationText;
    this.firstRecordingSampleEyebrow = firstRecordingSampleEyebrow;
    this.firstRecordingSampleIcon = firstRecordingSampleIcon;
    this.firstRecordingSampleTitle = firstRecordingSampleTitle;
    this.introBanner = introBanner;
    this.introBannerText = introBannerText;
    this.introLottie = introLottie;
    this.labelEnd = labelEnd;
    this.labelPause = labelPause;
    this.micPermissionMessage = micPermissionMessage;
    this.micPermissionOverlay = micPermissionOverlay;
    this.micPermissionPanel = micPermissionPanel;
    this.micPermissionTitle = micPermissionTitle;
    this.networkStatusCard = networkStatusCard;
    this.networkStatusIcon = networkStatusIcon;
    this.networkStatusLabel = networkStatusLabel;
    this.networkStatusValue = networkStatusValue;
    this.previewControls = previewControls;
    this.previewTabGap = previewTabGap;
    this.privacyStatusCard = privacyStatusCard;
    this.privacyStatusIcon = privacyStatusIcon;
    this.privacyStatusLabel = privacyStatusLabel;
    this.privacyStatusValue = privacyStatusValue;
    this.recordingActionsGroup = recordingActionsGroup;
    this.recordingHeaderBottomBarrier = recordingHeaderBottomBarrier;
    this.recordingModeTitle = recordingModeTitle;
    this.recordingPanel = recordingPanel;
    this.recordingTimer = recordingTimer;
    this.recordingWave = recordingWave;
    this.statusDividerOne = statusDividerOne;
    this.statusDividerTwo = statusDividerTwo;
    this.transcriptEmptyHint = transcriptEmptyHint;
    this.transcriptOverflowCta = transcriptOverflowCta;
    this.transcriptOverflowTip = transcriptOverflowTip;
    this.transcriptSegments = transcriptSegments;
    this.transcriptSegmentsViewport = transcriptSegmentsViewport;
    this.volcHint = volcHint;
    this.voskHint = voskHint;
    this.wordCountLabel = wordCountLabel;
    this.wordCountPill = wordCountPill;
    this.wordCountValue = wordCountValue;
  }

  /**
   * Covariant override: ViewBinding declares getRoot as returning View, and this returns the
   * FrameLayout that bind already cast, so callers get the narrower type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Short form that passes no parent and no attachment. The root is created without a parent's
   * layout parameters, and the caller must add it to a hierarchy itself.
   */
  @NonNull
  public static FragmentVoiceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachment off, then attaches by hand if asked, so bind receives the
   * layout's own root in both cases. The parent, when given, still supplies layout parameters for
   * the root. If attachToParent is true the parent must be non-null, because addView is called on
   * it directly; a null parent throws a NullPointerException before bind runs.
   */
  @NonNull
  public static FragmentVoiceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, inflate returns the layout's root rather than the parent. With true
    // it would return the parent, and bind would then search the wrong tree.
    View root = inflater.inflate(R.layout.fragment_voice, parent, false);
    if (attachToParent) {
      // The attachment happens before bind, so if bind then throws for a missing view, the root
      // has already been added to the parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Entry point for a root inflated elsewhere. rootView must be the fragment_voice root: the views
   * are searched among its descendants, and the final cast requires it to be a FrameLayout.
   */
  @NonNull
  public static FragmentVoiceBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by resource name.
    int id;
    // The labeled block lets each failed check skip the constructor call and reach the error path
    // with a single break. id is assigned before each lookup, so at the break it still holds the
    // ID that failed. Example: if btn_pause were absent, the checks from audio_quality_icon
    // through btn_mic_permission_settings pass, id becomes R.id.btn_pause, its lookup returns
    // null, and the break leaves id pointing at btn_pause.
    missingId: {
      // Lookups run in alphabetical order of ID name, not in layout order. When several views are
      // missing, only the alphabetically first is reported: with both btn_end and word_count_value
      // absent, the message names btn_end alone.
      id = R.id.audio_quality_icon;
      // findChildViewById returns null when no descendant carries the ID. Its generic result is
      // cast to the declared type at this assignment, so a view of the wrong class throws a
      // ClassCastException instead of reaching the break.
      ImageView audioQualityIcon = ViewBindings.findChildViewById(rootView, id);
      if (audioQualityIcon == null) {
        break missingId;
      }

      id = R.id.audio_quality_label;
      TextView audioQualityLabel = ViewBindings.findChildViewById(rootView, id);
      if (audioQualityLabel == null) {
        break missingId;
      }

      id = R.id.audio_quality_row;
      ConstraintLayout audioQualityRow = ViewBindings.findChildViewById(rootView, id);
      if (audioQualityRow == null) {
        break missingId;
      }

      id = R.id.audio_quality_status;
      TextView audioQualityStatus = ViewBindings.findChildViewById(rootView, id);
      if (audioQualityStatus == null) {
        break missingId;
      }

      id = R.id.btn_end;
      ImageButton btnEnd = ViewBindings.findChildViewById(rootView, id);
      if (btnEnd == null) {
        break missingId;
      }

      id = R.id.btn_enter_preview;
      TextView btnEnterPreview = ViewBindings.findChildViewById(rootView, id);
      if (btnEnterPreview == null) {
        break missingId;
      }

      id = R.id.btn_first_recording_back;
      ImageButton btnFirstRecordingBack = ViewBindings.findChildViewById(rootView, id);
      if (btnFirstRecordingBack == null) {
        break missingId;
      }

      id = R.id.btn_leave_preview;
      TextView btnLeavePreview = ViewBindings.findChildViewById(rootView, id);
      if (btnLeavePreview == null) {
        break missingId;
      }

      id = R.id.btn_mic_permission_dismiss;
      TextView btnMicPermissionDismiss = ViewBindings.findChildViewById(rootView, id);
      if (btnMicPermissionDismiss == null) {
        break missingId;
      }

      id = R.id.btn_mic_permission_settings;
      TextView btnMicPermissionSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnMicPermissionSettings == null) {
        break missingId;
      }

      id = R.id.btn_pause;
      ImageButton btnPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPause == null) {
        break missingId;
      }

      id = R.id.btn_recording_back;
      ImageButton btnRecordingBack = ViewBindings.findChildViewById(rootView, id);
      if (btnRecordingBack == null) {
        break missingId;
      }

      // The first_recording_* IDs are checked as one run. A layout that dropped the whole
      // first-recording group would pass btn_first_recording_back above and then fail on
      // first_recording_entry_panel, the first ID of the run.
      id = R.id.first_recording_entry_panel;
      ConstraintLayout firstRecordingEntryPanel = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingEntryPanel == null) {
        break missingId;
      }

      id = R.id.first_recording_entry_title;
      TextView firstRecordingEntryTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingEntryTitle == null) {
        break missingId;
      }

      id = R.id.first_recording_guide_body;
      TextView firstRecordingGuideBody = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingGuideBody == null) {
        break missingId;
      }

      id = R.id.first_recording_guide_card;
      FrameLayout firstRecordingGuideCard = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingGuideCard == null) {
        break missingId;
      }

      id = R.id.first_recording_guide_expand_button;
      ImageButton firstRecordingGuideExpandButton = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingGuideExpandButton == null) {
        break missingId;
      }

      id = R.id.first_recording_guide_icon;
      ImageView firstRecordingGuideIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingGuideIcon == null) {
        break missingId;
      }

      id = R.id.first_recording_guide_title;
      TextView firstRecordingGuideTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingGuideTitle == null) {
        break missingId;
      }

      id = R.id.first_recording_options;
      LinearLayout firstRecordingOptions = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingOptions == null) {
        break missingId;
      }

      id = R.id.first_recording_record_button;
      TextView firstRecordingRecordButton = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingRecordButton == null) {
        break missingId;
      }

      id = R.id.first_recording_record_card;
      LinearLayout firstRecordingRecordCard = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingRecordCard == null) {
        break missingId;
      }

      id = R.id.first_recording_record_eyebrow;
      TextView firstRecordingRecordEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingRecordEyebrow == null) {
        break missingId;
      }

      id = R.id.first_recording_record_icon;
      ImageView firstRecordingRecordIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingRecordIcon == null) {
        break missingId;
      }

      id = R.id.first_recording_record_title;
      TextView firstRecordingRecordTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingRecordTitle == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_button;
      TextView firstRecordingSampleButton = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleButton == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_card;
      LinearLayout firstRecordingSampleCard = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleCard == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_description;
      TextView firstRecordingSampleDescription = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleDescription == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_duration_pill;
      LinearLayout firstRecordingSampleDurationPill = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleDurationPill == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_duration_text;
      TextView firstRecordingSampleDurationText = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleDurationText == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_eyebrow;
      TextView firstRecordingSampleEyebrow = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleEyebrow == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_icon;
      ImageView firstRecordingSampleIcon = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleIcon == null) {
        break missingId;
      }

      id = R.id.first_recording_sample_title;
      TextView firstRecordingSampleTitle = ViewBindings.findChildViewById(rootView, id);
      if (firstRecordingSampleTitle == null) {
        break missingId;
      }

      id = R.id.intro_banner;
      LinearLayout introBanner = ViewBindings.findChildViewById(rootView, id);
      if (introBanner == null) {
        break missingId;
      }

      id = R.id.intro_banner_text;
      TextView introBannerText = ViewBindings.findChildViewById(rootView, id);
      if (introBannerText == null) {
        break missingId;
      }

      id = R.id.intro_lottie;
      LottieAnimationView introLottie = ViewBindings.findChildViewById(rootView, id);
      if (introLottie == null) {
        break missingId;
      }

      id = R.id.label_end;
      TextView labelEnd = ViewBindings.findChildViewById(rootView, id);
      if (labelEnd == null) {
        break missingId;
      }

      id = R.id.label_pause;
      TextView labelPause = ViewBindings.findChildViewById(rootView, id);
      if (labelPause == null) {
        break missingId;
      }

      id = R.id.mic_permission_message;
      TextView micPermissionMessage = ViewBindings.findChildViewById(rootView, id);
      if (micPermissionMessage == null) {
        break missingId;
      }

      id = R.id.mic_permission_overlay;
      FrameLayout micPermissionOverlay = ViewBindings.findChildViewById(rootView, id);
      if (micPermissionOverlay == null) {
        break missingId;
      }

      id = R.id.mic_permission_panel;
      LinearLayout micPermissionPanel = ViewBindings.findChildViewById(rootView, id);
      if (micPermissionPanel == null) {
        break missingId;
      }

      id = R.id.mic_permission_title;
      TextView micPermissionTitle = ViewBindings.findChildViewById(rootView, id);
      if (micPermissionTitle == null) {
        break missingId;
      }

      id = R.id.network_status_card;
      ConstraintLayout networkStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (networkStatusCard == null) {
        break missingId;
      }

      id = R.id.network_status_icon;
      ImageView networkStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (networkStatusIcon == null) {
        break missingId;
      }

      id = R.id.network_status_label;
      TextView networkStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (networkStatusLabel == null) {
        break missingId;
      }

      id = R.id.network_status_value;
      TextView networkStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (networkStatusValue == null) {
        break missingId;
      }

      id = R.id.preview_controls;
      LinearLayout previewControls = ViewBindings.findChildViewById(rootView, id);
      if (previewControls == null) {
        break missingId;
      }

      // Helper views such as this Space and the Barrier further down break on null exactly like
      // visible views. A layout variant cannot omit them even where they have no effect.
      id = R.id.preview_tab_gap;
      Space previewTabGap = ViewBindings.findChildViewById(rootView, id);
      if (previewTabGap == null) {
        break missingId;
      }

      id = R.id.privacy_status_card;
      ConstraintLayout privacyStatusCard = ViewBindings.findChildViewById(rootView, id);
      if (privacyStatusCard == null) {
        break missingId;
      }

      id = R.id.privacy_status_icon;
      ImageView privacyStatusIcon = ViewBindings.findChildViewById(rootView, id);
      if (privacyStatusIcon == null) {
        break missingId;
      }

      id = R.id.privacy_status_label;
      TextView privacyStatusLabel = ViewBindings.findChildViewById(rootView, id);
      if (privacyStatusLabel == null) {
        break missingId;
      }

      id = R.id.privacy_status_value;
      TextView privacyStatusValue = ViewBindings.findChildViewById(rootView, id);
      if (privacyStatusValue == null) {
        break missingId;
      }

      id = R.id.recording_actions_group;
      ConstraintLayout recordingActionsGroup = ViewBindings.findChildViewById(rootView, id);
      if (recordingActionsGroup == null) {
        break missingId;
      }

      id = R.id.recording_header_bottom_barrier;
      Barrier recordingHeaderBottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (recordingHeaderBottomBarrier == null) {
        break missingId;
      }

      id = R.id.recording_mode_title;
      TextView recordingModeTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordingModeTitle == null) {
        break missingId;
      }

      id = R.id.recording_panel;
      ConstraintLayout recordingPanel = ViewBindings.findChildViewById(rootView, id);
      if (recordingPanel == null) {
        break missingId;
      }

      id = R.id.recording_timer;
      TextView recordingTimer = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimer == null) {
        break missingId;
      }

      id = R.id.recording_wave;
      MiniRecordingWaveView recordingWave = ViewBindings.findChildViewById(rootView, id);
      if (recordingWave == null) {
        break missingId;
      }

      id = R.id.status_divider_one;
      View statusDividerOne = ViewBindings.findChildViewById(rootView, id);
      if (statusDividerOne == null) {
        break missingId;
      }

      id = R.id.status_divider_two;
      View statusDividerTwo = ViewBindings.findChildViewById(rootView, id);
      if (statusDividerTwo == null) {
        break missingId;
      }

      id = R.id.transcript_empty_hint;
      TextView transcriptEmptyHint = ViewBindings.findChildViewById(rootView, id);
      if (transcriptEmptyHint == null) {
        break missingId;
      }

      id = R.id.transcript_overflow_cta;
      TextView transcriptOverflowCta = ViewBindings.findChildViewById(rootView, id);
      if (transcriptOverflowCta == null) {
        break missingId;
      }

      id = R.id.transcript_overflow_tip;
      TextView transcriptOverflowTip = ViewBindings.findChildViewById(rootView, id);
      if (transcriptOverflowTip == null) {
        break missingId;
      }

      // The RecyclerView is only located here, not configured. Its viewport container is checked
      // next as a separate view, so both IDs must exist.
      id = R.id.transcript_segments;
      RecyclerView transcriptSegments = ViewBindings.findChildViewById(rootView, id);
      if (transcriptSegments == null) {
        break missingId;
      }

      id = R.id.transcript_segments_viewport;
      FrameLayout transcriptSegmentsViewport = ViewBindings.findChildViewById(rootView, id);
      if (transcriptSegmentsViewport == null) {
        break missingId;
      }

      id = R.id.volc_hint;
      TextView volcHint = ViewBindings.findChildViewById(rootView, id);
      if (volcHint == null) {
        break missingId;
      }

      id = R.id.vosk_hint;
      TextView voskHint = ViewBindings.findChildViewById(rootView, id);
      if (voskHint == null) {
        break missingId;
      }

      id = R.id.word_count_label;
      TextView wordCountLabel = ViewBindings.findChildViewById(rootView, id);
      if (wordCountLabel == null) {
        break missingId;
      }

      id = R.id.word_count_pill;
      LinearLayout wordCountPill = ViewBindings.findChildViewById(rootView, id);
      if (wordCountPill == null) {
        break missingId;
      }

      id = R.id.word_count_value;
      TextView wordCountValue = ViewBindings.findChildViewById(rootView, id);
      if (wordCountValue == null) {
        break missingId;
      }

      // Reached only when all lookups returned non-null, so every argument meets the constructor's
      // non-null parameters. The cast of rootView happens only here, so a root that is not a
      // FrameLayout fails after all the child lookups have succeeded.
      return new FragmentVoiceBinding((FrameLayout) rootView, audioQualityIcon, audioQualityLabel,
          audioQualityRow, audioQualityStatus, btnEnd, btnEnterPreview, btnFirstRecordingBack,
          btnLeavePreview, btnMicPermissionDismiss, btnMicPermissionSettings, btnPause,
          btnRecordingBack, firstRecordingEntryPanel, firstRecordingEntryTitle,
          firstRecordingGuideBody, firstRecordingGuideCard, firstRecordingGuideExpandButton,
          firstRecordingGuideIcon, firstRecordingGuideTitle, firstRecordingOptions,
          firstRecordingRecordButton, firstRecordingRecordCard, firstRecordingRecordEyebrow,
          firstRecordingRecordIcon, firstRecordingRecordTitle, firstRecordingSampleButton,
          firstRecordingSampleCard, firstRecordingSampleDescription,
          firstRecordingSampleDurationPill, firstRecordingSampleDurationText,
          firstRecordingSampleEyebrow, firstRecordingSampleIcon, firstRecordingSampleTitle,
          introBanner, introBannerText, introLottie, labelEnd, labelPause, micPermissionMessage,
          micPermissionOverlay, micPermissionPanel, micPermissionTitle, networkStatusCard,
          networkStatusIcon, networkStatusLabel, networkStatusValue, previewControls,
          previewTabGap, privacyStatusCard, privacyStatusIcon, privacyStatusLabel,
          privacyStatusValue, recordingActionsGroup, recordingHeaderBottomBarrier,
          recordingModeTitle, recordingPanel, recordingTimer, recordingWave, statusDividerOne,
          statusDividerTwo, transcriptEmptyHint, transcriptOverflowCta, transcriptOverflowTip,
          transcriptSegments, transcriptSegmentsViewport, volcHint, voskHint, wordCountLabel,
          wordCountPill, wordCountValue);
    }
    // Reached only through a break, so id holds the ID whose lookup returned null. getResourceName
    // turns it into the full package:type/entry name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException rather than a checked exception, so callers
    // need no throws clause, and it propagates out of both inflate methods unchanged.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
