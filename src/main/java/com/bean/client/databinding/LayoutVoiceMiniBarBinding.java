/*
 * Binds the layout_voice_mini_bar layout to typed fields: a card container, a pause image button,
 * a timer text and a MiniRecordingWaveView. inflate builds the views from that resource and hands
 * the root to bind. bind looks up each child by id in the order card, pause, timer, wave and
 * creates the binding only if every lookup succeeds. The first missing child produces a
 * NullPointerException carrying its resource name, and getRoot returns the FrameLayout root.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;
import com.bean.client.voice.ui.MiniRecordingWaveView;

public final class LayoutVoiceMiniBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ConstraintLayout miniBarCard;

  @NonNull
  public final ImageButton miniPause;

  @NonNull
  public final TextView miniTimer;

  @NonNull
  public final MiniRecordingWaveView miniWave;

  private LayoutVoiceMiniBarBinding(@NonNull FrameLayout rootView,
      @NonNull ConstraintLayout miniBarCard, @NonNull ImageButton miniPause,
      @NonNull TextView miniTimer, @NonNull MiniRecordingWaveView miniWave) {
    this.rootView = rootView;
    this.miniBarCard = miniBarCard;
    this.miniPause = miniPause;
    this.miniTimer = miniTimer;
    this.miniWave = miniWave;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutVoiceMiniBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutVoiceMiniBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind can run before the view joins any parent. A true attachToParent
    // with a null parent throws on addView.
    View root = inflater.inflate(R.layout.layout_voice_mini_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutVoiceMiniBarBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups stop at the first null. If both mini_timer and mini_wave were absent, the message
    // would name only mini_timer.
    missingId: {
      id = R.id.mini_bar_card;
      ConstraintLayout miniBarCard = ViewBindings.findChildViewById(rootView, id);
      if (miniBarCard == null) {
        break missingId;
      }

      id = R.id.mini_pause;
      ImageButton miniPause = ViewBindings.findChildViewById(rootView, id);
      if (miniPause == null) {
        break missingId;
      }

      id = R.id.mini_timer;
      TextView miniTimer = ViewBindings.findChildViewById(rootView, id);
      if (miniTimer == null) {
        break missingId;
      }

      id = R.id.mini_wave;
      MiniRecordingWaveView miniWave = ViewBindings.findChildViewById(rootView, id);
      if (miniWave == null) {
        break missingId;
      }

      // Casting the root to FrameLayout assumes the layout's top element is one; any other root
      // type fails here with a ClassCastException.
      return new LayoutVoiceMiniBarBinding((FrameLayout) rootView, miniBarCard, miniPause, miniTimer,
          miniWave);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
