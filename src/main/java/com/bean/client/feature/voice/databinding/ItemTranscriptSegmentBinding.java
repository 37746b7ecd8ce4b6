/*
 * Binds the item_transcript_segment layout, a LinearLayout root holding two TextViews. The inflate
 * overloads inflate the layout and pass the root to bind. bind looks up the text view and then the
 * time view, and throws with the first missing id's name. A binding is built only when both are
 * found.
 */
package com.bean.client.feature.voice.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.feature.voice.R;

@SuppressWarnings("checkstyle:Indentation")
public final class ItemTranscriptSegmentBinding implements ViewBinding {
  @NonNull private final LinearLayout rootView;

  @NonNull public final TextView segmentText;

  @NonNull public final TextView segmentTime;

  private ItemTranscriptSegmentBinding(@NonNull LinearLayout rootView,
                                       @NonNull TextView segmentText,
                                       @NonNull TextView segmentTime) {
    this.rootView = rootView;
    this.segmentText = segmentText;
    this.segmentTime = segmentTime;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTranscriptSegmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemTranscriptSegmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false and adds the root afterwards only if asked. A true flag
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.item_transcript_segment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTranscriptSegmentBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run text then time, so if both are missing, the message names segment_text.
    missingId: {
      id = R.id.segment_text;
      TextView segmentText = ViewBindings.findChildViewById(rootView, id);
      if (segmentText == null) {
        break missingId;
      }

      id = R.id.segment_time;
      TextView segmentTime = ViewBindings.findChildViewById(rootView, id);
      if (segmentTime == null) {
        break missingId;
      }

      // The root is cast to LinearLayout, so a layout whose root has another type throws
      // ClassCastException here.
      return new ItemTranscriptSegmentBinding((LinearLayout) rootView, segmentText, segmentTime);
    }
    // Turns the failed id into its resource name, such as package:id/segment_time, for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
