/*
 * Maps the risk-challenge dialog layout to typed view fields so callers never search the tree
 * themselves. inflate builds the view tree and hands it to bind. bind finds nine child views by id
 * and casts the root to FrameLayout. It then either returns a binding holding all of them or
 * throws an exception naming the first id it could not find.
 */
package com.bean.client.account.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.account.R;

public final class DialogLoginRiskChallengeBinding implements ViewBinding {
  private final FrameLayout rootView;

  public final ImageButton riskChallengeClose;

  public final EditText riskChallengeCodeInput;

  public final FrameLayout riskChallengeInputContainer;

  public final TextView riskChallengeMessage;

  public final TextView riskChallengeSendCode;

  public final TextView riskChallengeTitle;

  public final TextView riskChallengeVerify;

  public final View riskSheetDivider;

  public final View riskSheetHandle;

  /**
   * This view is not looked up by id: bind fills it with the root view itself, so this field and
   * getRoot return the same object.
   */
  public final FrameLayout riskSheetPanel;

  private DialogLoginRiskChallengeBinding(FrameLayout rootView, ImageButton riskChallengeClose,
      EditText riskChallengeCodeInput, FrameLayout riskChallengeInputContainer,
      TextView riskChallengeMessage, TextView riskChallengeSendCode, TextView riskChallengeTitle,
      TextView riskChallengeVerify, View riskSheetDivider, View riskSheetHandle,
      FrameLayout riskSheetPanel) {
    this.rootView = rootView;
    this.riskChallengeClose = riskChallengeClose;
    this.riskChallengeCodeInput = riskChallengeCodeInput;
    this.riskChallengeInputContainer = riskChallengeInputContainer;
    this.riskChallengeMessage = riskChallengeMessage;
    this.riskChallengeSendCode = riskChallengeSendCode;
    this.riskChallengeTitle = riskChallengeTitle;
    this.riskChallengeVerify = riskChallengeVerify;
    this.riskSheetDivider = riskSheetDivider;
    this.riskSheetHandle = riskSheetHandle;
    this.riskSheetPanel = riskSheetPanel;
  }

  @Override
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root gets no layout params from a container and is left detached.
   */
  public static DialogLoginRiskChallengeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static DialogLoginRiskChallengeBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done by hand below. If attachToParent is true and parent is null, addView
    // throws a NullPointerException.
    View root = inflater.inflate(R.layout.dialog_login_risk_challenge, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a FrameLayout, or the cast after the lookups throws ClassCastException.
   * Lookups run in a fixed order, so if risk_challenge_close and risk_challenge_verify are both
   * absent, the exception names risk_challenge_close.
   */
  public static DialogLoginRiskChallengeBinding bind(View rootView) {
    // Each lookup records its id so that a missing view can be named in the exception.
    int id;
    // Any break skips the return and falls through to the throw, with id still holding the view
    // that was not found.
    missingId: {
      id = R.id.risk_challenge_close;
      ImageButton riskChallengeClose = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeClose == null) {
        break missingId;
      }

      id = R.id.risk_challenge_code_input;
      EditText riskChallengeCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeCodeInput == null) {
        break missingId;
      }

      id = R.id.risk_challenge_input_container;
      FrameLayout riskChallengeInputContainer = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeInputContainer == null) {
        break missingId;
      }

      id = R.id.risk_challenge_message;
      TextView riskChallengeMessage = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeMessage == null) {
        break missingId;
      }

      id = R.id.risk_challenge_send_code;
      TextView riskChallengeSendCode = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeSendCode == null) {
        break missingId;
      }

      id = R.id.risk_challenge_title;
      TextView riskChallengeTitle = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeTitle == null) {
        break missingId;
      }

      id = R.id.risk_challenge_verify;
      TextView riskChallengeVerify = ViewBindings.findChildViewById(rootView, id);
      if (riskChallengeVerify == null) {
        break missingId;
      }

      id = R.id.risk_sheet_divider;
      View riskSheetDivider = ViewBindings.findChildViewById(rootView, id);
      if (riskSheetDivider == null) {
        break missingId;
      }

      id = R.id.risk_sheet_handle;
      View riskSheetHandle = ViewBindings.findChildViewById(rootView, id);
      if (riskSheetHandle == null) {
        break missingId;
      }

      // The panel has no lookup of its own; the root itself serves as the panel.
      FrameLayout riskSheetPanel = (FrameLayout) rootView;

      return new DialogLoginRiskChallengeBinding((FrameLayout) rootView, riskChallengeClose,
          riskChallengeCodeInput, riskChallengeInputContainer, riskChallengeMessage,
          riskChallengeSendCode, riskChallengeTitle, riskChallengeVerify, riskSheetDivider,
          riskSheetHandle, riskSheetPanel);
    }
    // getResourceName turns the numeric id into its package-qualified resource name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
