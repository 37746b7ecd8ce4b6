/*
 * Binds the five identified views of a personal lexicon entry item, rooted in a FrameLayout, to
 * typed final fields. inflate inflates the item layout and passes its root to bind. bind resolves
 * each id in order, throws on the first one missing, and otherwise builds the binding through the
 * private constructor.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;
import com.google.android.material.card.MaterialCardView;

public final class ItemPersonalLexiconBinding implements ViewBinding {
  /**
   * Root of the item, the FrameLayout given to bind; getRoot returns it.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MaterialCardView personalLexiconEntryCard;

  @NonNull
  public final TextView personalLexiconEntryDelete;

  @NonNull
  public final TextView personalLexiconEntrySource;

  @NonNull
  public final TextView personalLexiconEntryUpdatedAt;

  @NonNull
  public final TextView personalLexiconEntryWord;

  /**
   * Private; bind is the only caller and has already checked every argument for null.
   */
  private ItemPersonalLexiconBinding(@NonNull FrameLayout rootView,
      @NonNull MaterialCardView personalLexiconEntryCard,
      @NonNull TextView personalLexiconEntryDelete, @NonNull TextView personalLexiconEntrySource,
      @NonNull TextView personalLexiconEntryUpdatedAt, @NonNull TextView personalLexiconEntryWord) {
    this.rootView = rootView;
    this.personalLexiconEntryCard = personalLexiconEntryCard;
    this.personalLexiconEntryDelete = personalLexiconEntryDelete;
    this.personalLexiconEntrySource = personalLexiconEntrySource;
    this.personalLexiconEntryUpdatedAt = personalLexiconEntryUpdatedAt;
    this.personalLexiconEntryWord = personalLexiconEntryWord;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent, no layout params are created for the root and nothing is attached.
   */
  @NonNull
  public static ItemPersonalLexiconBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so parent is used only for the root's layout params.
   * Attachment is done by addView when attachToParent is true, which requires a non-null parent.
   */
  @NonNull
  public static ItemPersonalLexiconBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_personal_lexicon, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPersonalLexiconBinding bind(@NonNull View rootView) {
    int id;
    // Any break leaves this block with id set to the lookup that failed, skipping the return.
    missingId: {
      id = R.id.personal_lexicon_entry_card;
      MaterialCardView personalLexiconEntryCard = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEntryCard == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_entry_delete;
      TextView personalLexiconEntryDelete = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEntryDelete == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_entry_source;
      TextView personalLexiconEntrySource = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEntrySource == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_entry_updated_at;
      TextView personalLexiconEntryUpdatedAt = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEntryUpdatedAt == null) {
        break missingId;
      }

      id = R.id.personal_lexicon_entry_word;
      TextView personalLexiconEntryWord = ViewBindings.findChildViewById(rootView, id);
      if (personalLexiconEntryWord == null) {
        break missingId;
      }

      return new ItemPersonalLexiconBinding((FrameLayout) rootView, personalLexiconEntryCard,
          personalLexiconEntryDelete, personalLexiconEntrySource, personalLexiconEntryUpdatedAt,
          personalLexiconEntryWord);
    }
    // With personal_lexicon_entry_source missing, the card and delete lookups pass, the third
    // breaks, and the message names that id with its package prefix; updated_at and word are never
    // examined.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
