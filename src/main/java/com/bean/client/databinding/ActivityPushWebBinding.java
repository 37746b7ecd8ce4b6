/*
 * Binds the activity_push_web layout's back button, web view, progress bar and title to typed
 * fields. inflate creates the layout and passes its root to bind. bind looks up the four children
 * by id and reuses the root itself as pushWebRoot. The first child not found ends binding with a
 * NullPointerException naming its id.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;

public final class ActivityPushWebBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton pushWebBack;

  @NonNull
  public final WebView pushWebContent;

  @NonNull
  public final ProgressBar pushWebProgress;

  @NonNull
  public final ConstraintLayout pushWebRoot;

  @NonNull
  public final TextView pushWebTitle;

  private ActivityPushWebBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton pushWebBack, @NonNull WebView pushWebContent,
      @NonNull ProgressBar pushWebProgress, @NonNull ConstraintLayout pushWebRoot,
      @NonNull TextView pushWebTitle) {
    this.rootView = rootView;
    this.pushWebBack = pushWebBack;
    this.pushWebContent = pushWebContent;
    this.pushWebProgress = pushWebProgress;
    this.pushWebRoot = pushWebRoot;
    this.pushWebTitle = pushWebTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPushWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPushWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply. The view is added by hand, so bind
    // always receives the layout root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_push_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPushWebBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view leaves the block with that id.
    int id;
    missingId: {
      id = R.id.push_web_back;
      ImageButton pushWebBack = ViewBindings.findChildViewById(rootView, id);
      if (pushWebBack == null) {
        break missingId;
      }

      id = R.id.push_web_content;
      WebView pushWebContent = ViewBindings.findChildViewById(rootView, id);
      if (pushWebContent == null) {
        break missingId;
      }

      id = R.id.push_web_progress;
      ProgressBar pushWebProgress = ViewBindings.findChildViewById(rootView, id);
      if (pushWebProgress == null) {
        break missingId;
      }

      // pushWebRoot is the root view itself, so it needs no lookup and leaves id unchanged;
      // pushWebRoot and getRoot() return the same object. If the root is not a ConstraintLayout,
      // this cast throws ClassCastException before the title is checked.
      ConstraintLayout pushWebRoot = (ConstraintLayout) rootView;

      id = R.id.push_web_title;
      TextView pushWebTitle = ViewBindings.findChildViewById(rootView, id);
      if (pushWebTitle == null) {
        break missingId;
      }

      return new ActivityPushWebBinding((ConstraintLayout) rootView, pushWebBack, pushWebContent,
          pushWebProgress, pushWebRoot, pushWebTitle);
    }
    // With back, content and progress present but no title, id still holds R.id.push_web_title, so
    // the message names that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
