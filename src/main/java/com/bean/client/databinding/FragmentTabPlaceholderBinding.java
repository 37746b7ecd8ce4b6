/*
 * Binds the fragment_tab_placeholder layout to typed view fields. Either inflate overload builds
 * the view tree from that layout resource and passes its root to bind. bind looks up a button and
 * two text views by id and creates the binding only when all three exist. Otherwise it throws a
 * NullPointerException naming the first id it could not find. getRoot returns the ConstraintLayout
 * root, which the caller places on screen.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;
import com.google.android.material.button.MaterialButton;

public final class FragmentTabPlaceholderBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialButton tabAction;

  @NonNull
  public final TextView tabHint;

  @NonNull
  public final TextView tabTitle;

  private FragmentTabPlaceholderBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialButton tabAction, @NonNull TextView tabHint, @NonNull TextView tabTitle) {
    this.rootView = rootView;
    this.tabAction = tabAction;
    this.tabHint = tabHint;
    this.tabTitle = tabTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentTabPlaceholderBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is left
    // unattached for the caller to add.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentTabPlaceholderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates unattached so that bind runs on the new root. When a parent is given it
    // still supplies the layout params, and a true attachToParent then needs a non-null parent for
    // the addView below.
    View root = inflater.inflate(R.layout.fragment_tab_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentTabPlaceholderBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Any break out of this block skips the constructor and falls through to the error path, with
    // id still holding the lookup that failed.
    missingId: {
      id = R.id.tab_action;
      MaterialButton tabAction = ViewBindings.findChildViewById(rootView, id);
      if (tabAction == null) {
        break missingId;
      }

      id = R.id.tab_hint;
      TextView tabHint = ViewBindings.findChildViewById(rootView, id);
      if (tabHint == null) {
        break missingId;
      }

      id = R.id.tab_title;
      TextView tabTitle = ViewBindings.findChildViewById(rootView, id);
      if (tabTitle == null) {
        break missingId;
      }

      return new FragmentTabPlaceholderBinding((ConstraintLayout) rootView, tabAction, tabHint,
          tabTitle);
    }
    // getResourceName expands the failing id into its full package:type/entry name. For example, a
    // missing tab_hint yields a message ending in id/tab_hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
