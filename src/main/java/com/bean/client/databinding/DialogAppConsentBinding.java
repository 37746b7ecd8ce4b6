/*
 * Binds the dialog_app_consent layout to typed fields for the consent sheet, its title and
 * message, the action row, and its agree and decline texts. inflate creates the layout, and bind
 * checks six children by id in a fixed order. The object is built only when all six are found; the
 * first gap throws a NullPointerException naming that id. No other layout is included, so every
 * field is a plain view.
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

public final class DialogAppConsentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout appConsentActions;

  @NonNull
  public final TextView appConsentAgree;

  @NonNull
  public final TextView appConsentDecline;

  @NonNull
  public final TextView appConsentMessage;

  @NonNull
  public final LinearLayout appConsentSheet;

  @NonNull
  public final TextView appConsentTitle;

  private DialogAppConsentBinding(@NonNull FrameLayout rootView,
      @NonNull LinearLayout appConsentActions, @NonNull TextView appConsentAgree,
      @NonNull TextView appConsentDecline, @NonNull TextView appConsentMessage,
      @NonNull LinearLayout appConsentSheet, @NonNull TextView appConsentTitle) {
    this.rootView = rootView;
    this.appConsentActions = appConsentActions;
    this.appConsentAgree = appConsentAgree;
    this.appConsentDecline = appConsentDecline;
    this.appConsentMessage = appConsentMessage;
    this.appConsentSheet = appConsentSheet;
    this.appConsentTitle = appConsentTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAppConsentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAppConsentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching keeps the parent's layout params but returns
    // the layout's own root. addView then attaches it only when asked, which needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.dialog_app_consent, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAppConsentBinding bind(@NonNull View rootView) {
    // Each lookup stores its id first, so a missing view leaves the block with that id.
    int id;
    missingId: {
      // Ids are checked alphabetically by field name, so when several are missing the error
      // reports app_consent_actions before any of the others.
      id = R.id.app_consent_actions;
      LinearLayout appConsentActions = ViewBindings.findChildViewById(rootView, id);
      if (appConsentActions == null) {
        break missingId;
      }

      id = R.id.app_consent_agree;
      TextView appConsentAgree = ViewBindings.findChildViewById(rootView, id);
      if (appConsentAgree == null) {
        break missingId;
      }

      id = R.id.app_consent_decline;
      TextView appConsentDecline = ViewBindings.findChildViewById(rootView, id);
      if (appConsentDecline == null) {
        break missingId;
      }

      id = R.id.app_consent_message;
      TextView appConsentMessage = ViewBindings.findChildViewById(rootView, id);
      if (appConsentMessage == null) {
        break missingId;
      }

      id = R.id.app_consent_sheet;
      LinearLayout appConsentSheet = ViewBindings.findChildViewById(rootView, id);
      if (appConsentSheet == null) {
        break missingId;
      }

      id = R.id.app_consent_title;
      TextView appConsentTitle = ViewBindings.findChildViewById(rootView, id);
      if (appConsentTitle == null) {
        break missingId;
      }

      // The root cast assumes a FrameLayout root; any other type throws ClassCastException instead
      // of the missing-view error.
      return new DialogAppConsentBinding((FrameLayout) rootView, appConsentActions,
          appConsentAgree, appConsentDecline, appConsentMessage, appConsentSheet, appConsentTitle);
    }
    // If only app_consent_decline is absent, the first two lookups pass and id is set to
    // R.id.app_consent_decline. The break lands here, and getResourceName turns that id into its
    // package:id/app_consent_decline name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
