/*
 * Binds the item_recording_transcript_segment layout into typed fields. Its ConstraintLayout root
 * has five required children: a SpeakerAvatarView badge, an edit-icon image, a
 * RecordingSelectableTextView for the segment text, and time and speaker-label text views. It
 * shares the segment_badge, segment_time and speaker_label IDs with the edit-segment binding. In
 * place of an EditText and a delete view, it looks up segment_text and segment_edit_icon. Both
 * inflate overloads end in bind, which fails on the first missing ID.
 */
package com.bean.client.recording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.recording.R;
import com.bean.client.recording.ui.RecordingSelectableTextView;
import com.bean.client.recording.ui.SpeakerAvatarView;

public final class ItemRecordingTranscriptSegmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SpeakerAvatarView segmentBadge;

  @NonNull
  public final ImageView segmentEditIcon;

  @NonNull
  public final RecordingSelectableTextView segmentText;

  @NonNull
  public final TextView segmentTime;

  @NonNull
  public final TextView speakerLabel;

  private ItemRecordingTranscriptSegmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull SpeakerAvatarView segmentBadge, @NonNull ImageView segmentEditIcon,
      @NonNull RecordingSelectableTextView segmentText, @NonNull TextView segmentTime,
      @NonNull TextView speakerLabel) {
    this.rootView = rootView;
    this.segmentBadge = segmentBadge;
    this.segmentEditIcon = segmentEditIcon;
    this.segmentText = segmentText;
    this.segmentTime = segmentTime;
    this.speakerLabel = speakerLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingTranscriptSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingTranscriptSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root instead of parent, which
    // bind needs for its ConstraintLayout cast.
    View root = inflater.inflate(R.layout.item_recording_transcript_segment, parent, false);
    // A true flag with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingTranscriptSegmentBinding bind(@NonNull View rootView) {
    // Set before every lookup so the error path after the block can name whichever ID was missing.
    int id;
    missingId: {
      id = R.id.segment_badge;
      SpeakerAvatarView segmentBadge = ViewBindings.findChildViewById(rootView, id);
      if (segmentBadge == null) {
        break missingId;
      }

      id = R.id.segment_edit_icon;
      ImageView segmentEditIcon = ViewBindings.findChildViewById(rootView, id);
      if (segmentEditIcon == null) {
        break missingId;
      }

      id = R.id.segment_text;
      // The view at segment_text must be a RecordingSelectableTextView; a plain TextView there
      // would fail the cast made on this assignment.
      RecordingSelectableTextView segmentText = ViewBindings.findChildViewById(rootView, id);
      if (segmentText == null) {
        break missingId;
      }

      id = R.id.segment_time;
      TextView segmentTime = ViewBindings.findChildViewById(rootView, id);
      if (segmentTime == null) {
        break missingId;
      }

      id = R.id.speaker_label;
      TextView speakerLabel = ViewBindings.findChildViewById(rootView, id);
      if (speakerLabel == null) {
        break missingId;
      }

      // All five children were found, so every field of the binding is set.
      return new ItemRecordingTranscriptSegmentBinding((ConstraintLayout) rootView, segmentBadge,
          segmentEditIcon, segmentText, segmentTime, speakerLabel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
