/*
 * Binds the item_recording_transcript_edit_segment layout into typed fields. Its ConstraintLayout
 * root has five required children: a SpeakerAvatarView badge, an EditText, and the text views
 * segmentDelete, segmentTime and speakerLabel. The inflate methods create the layout and forward
 * its root to bind. The bind method resolves each child by ID and throws on the first one absent,
 * so a returned binding always has every field set.
 */
package com.bean.client.recording.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.recording.R;
import com.bean.client.recording.ui.SpeakerAvatarView;

public final class ItemRecordingTranscriptEditSegmentBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final SpeakerAvatarView segmentBadge;

  @NonNull
  public final TextView segmentDelete;

  @NonNull
  public final EditText segmentEdit;

  @NonNull
  public final TextView segmentTime;

  @NonNull
  public final TextView speakerLabel;

  private ItemRecordingTranscriptEditSegmentBinding(@NonNull ConstraintLayout rootView,
      @NonNull SpeakerAvatarView segmentBadge, @NonNull TextView segmentDelete,
      @NonNull EditText segmentEdit, @NonNull TextView segmentTime, @NonNull TextView speakerLabel) {
    this.rootView = rootView;
    this.segmentBadge = segmentBadge;
    this.segmentDelete = segmentDelete;
    this.segmentEdit = segmentEdit;
    this.segmentTime = segmentTime;
    this.speakerLabel = speakerLabel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRecordingTranscriptEditSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRecordingTranscriptEditSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach the root, so the returned view is this layout's own
    // ConstraintLayout, which bind later casts to.
    View root = inflater.inflate(R.layout.item_recording_transcript_edit_segment, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRecordingTranscriptEditSegmentBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookups run in the order badge, delete, edit, time, label. The first null stops the
      // checks, with id still pointing at that view.
      id = R.id.segment_badge;
      SpeakerAvatarView segmentBadge = ViewBindings.findChildViewById(rootView, id);
      if (segmentBadge == null) {
        break missingId;
      }

      id = R.id.segment_delete;
      TextView segmentDelete = ViewBindings.findChildViewById(rootView, id);
      if (segmentDelete == null) {
        break missingId;
      }

      id = R.id.segment_edit;
      EditText segmentEdit = ViewBindings.findChildViewById(rootView, id);
      if (segmentEdit == null) {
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

      // The cast requires the layout's top view to be a ConstraintLayout; any other root type
      // throws ClassCastException here.
      return new ItemRecordingTranscriptEditSegmentBinding((ConstraintLayout) rootView, segmentBadge,
          segmentDelete, segmentEdit, segmentTime, speakerLabel);
    }
    // Example: a layout lacking segment_edit leaves id at R.id.segment_edit, which gives a message
    // ending in id/segment_edit.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
