/*
 * Holds typed references to the root and twenty-one child views of the recording_detail_player_bar
 * layout, so callers reach them without repeated lookups. A caller either inflates the layout
 * through one of the inflate methods, which hand the new root to bind, or passes an already
 * inflated root to bind directly. bind looks up each child by ID in a fixed order and throws on
 * the first one it cannot find; the binding is built only when every lookup succeeds. The fields
 * are final and set once, so the binding reflects the view tree as it was at bind time.
 */
package com.bean.client.recording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.recording.R;
import com.bean.client.recording.ui.RecordingPlayerControlsView;
import com.bean.client.recording.ui.RecordingProgressPlayButton;
import com.bean.client.recording.ui.RecordingWaveformView;

public final class RecordingDetailPlayerBarBinding implements ViewBinding {
  /**
   * Root of the inflated layout, exposed only through getRoot; bind casts the view it is given to
   * ConstraintLayout, so a root of another type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecordingProgressPlayButton btnPlayPause;

  @NonNull
  public final ImageButton btnPlayerToggle;

  @NonNull
  public final FrameLayout btnRewindForward;

  @NonNull
  public final TextView btnSpeed;

  @NonNull
  public final ImageView iconForward15;

  @NonNull
  public final ImageView iconRewind15;

  @NonNull
  public final ProgressBar playLoading;

  @NonNull
  public final LinearLayout playbackBubbleCard;

  @NonNull
  public final TextView playbackBubbleMeta;

  @NonNull
  public final View playbackBubbleTail;

  @NonNull
  public final TextView playbackBubbleText;

  @NonNull
  public final FrameLayout playbackContextBubble;

  @NonNull
  public final RecordingPlayerControlsView playerControls;

  @NonNull
  public final Space playerControlsSpacer;

  @NonNull
  public final ConstraintLayout playerPanelSurface;

  @NonNull
  public final SeekBar seekAudio;

  @NonNull
  public final TextView textDuration;

  @NonNull
  public final TextView textPosition;

  @NonNull
  public final LinearLayout timePill;

  @NonNull
  public final RecordingWaveformView waveform;

  @NonNull
  public final RecordingWaveformView waveformCompact;

  /**
   * Private so that only bind creates instances, after every lookup returned non-null; this is
   * what backs the NonNull annotations on the public fields.
   */
  private RecordingDetailPlayerBarBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecordingProgressPlayButton btnPlayPause, @NonNull ImageButton btnPlayerToggle,
      @NonNull FrameLayout btnRewindForward, @NonNull TextView btnSpeed,
      @NonNull ImageView iconForward15, @NonNull ImageView iconRewind15,
      @NonNull ProgressBar playLoading, @NonNull LinearLayout playbackBubbleCard,
      @NonNull TextView playbackBubbleMeta, @NonNull View playbackBubbleTail,
      @NonNull TextView playbackBubbleText, @NonNull FrameLayout playbackContextBubble,
      @NonNull RecordingPlayerControlsView playerControls, @NonNull Space playerControlsSpacer,
      @NonNull ConstraintLayout playerPanelSurface, @NonNull SeekBar seekAudio,
      @NonNull TextView textDuration, @NonNull TextView textPosition,
      @NonNull LinearLayout timePill, @NonNull RecordingWaveformView waveform,
      @NonNull RecordingWaveformView waveformCompact) {
    this.rootView = rootView;
    this.btnPlayPause = btnPlayPause;
    this.btnPlayerToggle = btnPlayerToggle;
    this.btnRewindForward = btnRewindForward;
    this.btnSpeed = btnSpeed;
    this.iconForward15 = iconForward15;
    this.iconRewind15 = iconRewind15;
    this.playLoading = playLoading;
    this.playbackBubbleCard = playbackBubbleCard;
    this.playbackBubbleMeta = playbackBubbleMeta;
    this.playbackBubbleTail = playbackBubbleTail;
    this.playbackBubbleText = playbackBubbleText;
    this.playbackContextBubble = playbackContextBubble;
    this.playerControls = playerControls;
    this.playerControlsSpacer = playerControlsSpacer;
    this.playerPanelSurface = playerPanelSurface;
    this.seekAudio = seekAudio;
    this.textDuration = textDuration;
    this.textPosition = textPosition;
    this.timePill = timePill;
    this.waveform = waveform;
    this.waveformCompact = waveformCompact;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecordingDetailPlayerBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RecordingDetailPlayerBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attach set to false and adds the root by hand, because LayoutInflater
    // returns the parent instead of the new root when it attaches, and bind needs the layout root;
    // passing parent still lets the root's layout parameters be generated for that parent type.
    View root = inflater.inflate(R.layout.recording_detail_player_bar, parent, false);
    // attachToParent true requires a non-null parent, since addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecordingDetailPlayerBarBinding bind(@NonNull View rootView) {
    // Holds the ID currently being looked up, so that after a break it names exactly the view that
    // was missing.
    int id;
    // Labeled block: each failed lookup breaks past the return to the throw below, giving one
    // error path for all twenty-one views.
    missingId: {
      id = R.id.btn_play_pause;
      // findChildViewById searches below rootView and returns null when no view has this ID; the
      // result is assigned to the declared type, so a view with this ID but another class fails
      // with ClassCastException rather than a missing-ID error.
      RecordingProgressPlayButton btnPlayPause = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayPause == null) {
        break missingId;
      }

      id = R.id.btn_player_toggle;
      ImageButton btnPlayerToggle = ViewBindings.findChildViewById(rootView, id);
      if (btnPlayerToggle == null) {
        break missingId;
      }

      id = R.id.btn_rewind_forward;
      FrameLayout btnRewindForward = ViewBindings.findChildViewById(rootView, id);
      if (btnRewindForward == null) {
        break missingId;
      }

      // Example: if btn_speed is absent, the first three lookups have already succeeded, id is
      // left holding R.id.btn_speed, the break skips the remaining seventeen lookups, and the
      // error names btn_speed.
      id = R.id.btn_speed;
      TextView btnSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btnSpeed == null) {
        break missingId;
      }

      id = R.id.icon_forward_15;
      ImageView iconForward15 = ViewBindings.findChildViewById(rootView, id);
      if (iconForward15 == null) {
        break missingId;
      }

      id = R.id.icon_rewind_15;
      ImageView iconRewind15 = ViewBindings.findChildViewById(rootView, id);
      if (iconRewind15 == null) {
        break missingId;
      }

      id = R.id.play_loading;
      ProgressBar playLoading = ViewBindings.findChildViewById(rootView, id);
      if (playLoading == null) {
        break missingId;
      }

      id = R.id.playback_bubble_card;
      LinearLayout playbackBubbleCard = ViewBindings.findChildViewById(rootView, id);
      if (playbackBubbleCard == null) {
        break missingId;
      }

      id = R.id.playback_bubble_meta;
      TextView playbackBubbleMeta = ViewBindings.findChildViewById(rootView, id);
      if (playbackBubbleMeta == null) {
        break missingId;
      }

      id = R.id.playback_bubble_tail;
      View playbackBubbleTail = ViewBindings.findChildViewById(rootView, id);
      if (playbackBubbleTail == null) {
        break missingId;
      }

      id = R.id.playback_bubble_text;
      TextView playbackBubbleText = ViewBindings.findChildViewById(rootView, id);
      if (playbackBubbleText == null) {
        break missingId;
      }

      id = R.id.playback_context_bubble;
      FrameLayout playbackContextBubble = ViewBindings.findChildViewById(rootView, id);
      if (playbackContextBubble == null) {
        break missingId;
      }

      id = R.id.player_controls;
      RecordingPlayerControlsView playerControls = ViewBindings.findChildViewById(rootView, id);
      if (playerControls == null) {
        break missingId;
      }

      id = R.id.player_controls_spacer;
      Space playerControlsSpacer = ViewBindings.findChildViewById(rootView, id);
      if (playerControlsSpacer == null) {
        break missingId;
      }

      id = R.id.player_panel_surface;
      ConstraintLayout playerPanelSurface = ViewBindings.findChildViewById(rootView, id);
      if (playerPanelSurface == null) {
        break missingId;
      }

      id = R.id.seek_audio;
      SeekBar seekAudio = ViewBindings.findChildViewById(rootView, id);
      if (seekAudio == null) {
        break missingId;
      }

      id = R.id.text_duration;
      TextView textDuration = ViewBindings.findChildViewById(rootView, id);
      if (textDuration == null) {
        break missingId;
      }

      id = R.id.text_position;
      TextView textPosition = ViewBindings.findChildViewById(rootView, id);
      if (textPosition == null) {
        break missingId;
      }

      id = R.id.time_pill;
      LinearLayout timePill = ViewBindings.findChildViewById(rootView, id);
      if (timePill == null) {
        break missingId;
      }

      // waveform and waveform_compact share a view class but are separate IDs, and both must be
      // present in the layout.
      id = R.id.waveform;
      RecordingWaveformView waveform = ViewBindings.findChildViewById(rootView, id);
      if (waveform == null) {
        break missingId;
      }

      id = R.id.waveform_compact;
      RecordingWaveformView waveformCompact = ViewBindings.findChildViewById(rootView, id);
      if (waveformCompact == null) {
        break missingId;
      }

      // Reached only when all twenty-one lookups returned non-null; argument order must match the
      // constructor's parameters, as several share a type (TextView, ImageView, LinearLayout,
      // FrameLayout) and a swap would still compile.
      return new RecordingDetailPlayerBarBinding((ConstraintLayout) rootView, btnPlayPause,
          btnPlayerToggle, btnRewindForward, btnSpeed, iconForward15, iconRewind15, playLoading,
          playbackBubbleCard, playbackBubbleMeta, playbackBubbleTail, playbackBubbleText,
          playbackContextBubble, playerControls, playerControlsSpacer, playerPanelSurface, seekAudio,
          textDuration, textPosition, timePill, waveform, waveformCompact);
    }
    // Turns the numeric ID into its resource name in package:type/entry form, so the message reads
    // as a name rather than a number; getResourceName throws if these resources do not know the
    // ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
