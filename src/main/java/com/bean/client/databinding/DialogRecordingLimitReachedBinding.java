/*
 * Binds the dialog_recording_limit_reached layout to typed fields for its panel, title and
 * message. It exposes the root twice, through getRoot() and as recordingLimitReachedDialogRoot.
 * inflate creates the layout, and bind looks up the three children by id. The first one not found
 * ends binding with a NullPointerException that names its id.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;

public final class DialogRecordingLimitReachedBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout recordingLimitReachedDialogRoot;

  @NonNull
  public final TextView recordingLimitReachedMessage;

  @NonNull
  public final LinearLayout recordingLimitReachedPanel;

  @NonNull
  public final TextView recordingLimitReachedTitle;

  private DialogRecordingLimitReachedBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout recordingLimitReachedDialogRoot,
      @NonNull TextView recordingLimitReachedMessage,
      @NonNull LinearLayout recordingLimitReachedPanel,
      @NonNull TextView recordingLimitReachedTitle) {
    this.rootView = rootView;
    this.recordingLimitReachedDialogRoot = recordingLimitReachedDialogRoot;
    this.recordingLimitReachedMessage = recordingLimitReachedMessage;
    this.recordingLimitReachedPanel = recordingLimitReachedPanel;
    this.recordingLimitReachedTitle = recordingLimitReachedTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRecordingLimitReachedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRecordingLimitReachedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent without attaching applies its layout params while keeping the inflated
    // root for bind. addView runs only when asked, and then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_recording_limit_reached, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRecordingLimitReachedBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view leaves the block with that id.
    int id;
    missingId: {
      // The root fills this field directly, before any id is assigned. This compiles only because
      // no break comes before the first id assignment, so any new check inserted above must set id
      // first. A root that is not a FrameLayout throws ClassCastException here.
      FrameLayout recordingLimitReachedDialogRoot = (FrameLayout) rootView;

      id = R.id.recording_limit_reached_message;
      TextView recordingLimitReachedMessage = ViewBindings.findChildViewById(rootView, id);
      if (recordingLimitReachedMessage == null) {
        break missingId;
      }

      id = R.id.recording_limit_reached_panel;
      LinearLayout recordingLimitReachedPanel = ViewBindings.findChildViewById(rootView, id);
      if (recordingLimitReachedPanel == null) {
        break missingId;
      }

      id = R.id.recording_limit_reached_title;
      TextView recordingLimitReachedTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordingLimitReachedTitle == null) {
        break missingId;
      }

      return new DialogRecordingLimitReachedBinding((FrameLayout) rootView,
          recordingLimitReachedDialogRoot, recordingLimitReachedMessage,
          recordingLimitReachedPanel, recordingLimitReachedTitle);
    }
    // With the message present but the panel absent, id holds R.id.recording_limit_reached_panel
    // and the thrown message names that entry; the title is then never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
