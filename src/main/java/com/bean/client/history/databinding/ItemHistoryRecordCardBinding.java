/*
 * Holds typed references to every view of the history record card layout, so callers reach them
 * without repeated lookups. A caller either inflates the layout through one of the inflate
 * overloads, which end in bind, or calls bind on a root it already has. bind looks up each view by
 * id in a fixed alphabetical order, and the first lookup that finds nothing ends the search with a
 * NullPointerException naming that id. The constructor is private and only bind calls it, so every
 * public field of a returned binding refers to a view found under the root. The root itself must
 * be a FrameLayout.
 */
package com.bean.client.history.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.history.R;
import com.bean.client.history.ui.HistoryPlaybackWaveformView;
import com.bean.client.history.ui.HistoryTagWrapLayout;
import com.bean.client.recording.ui.RecordingGeneratingSpinnerView;

/**
 * Implementing ViewBinding lets code that handles bindings generically reach the root through
 * getRoot.
 */
public final class ItemHistoryRecordCardBinding implements ViewBinding {
  /**
   * This is the view handed to bind, not one found by id, so it is the outermost FrameLayout,
   * while card below is a descendant found by its own id.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Each public field is final and set once by the constructor; because bind stops before
   * construction when any lookup returns null, none of these fields holds null on a built binding.
   */
  @NonNull
  public final TextView artifactCountTag;

  @NonNull
  public final TextView artifactCountTagSecondary;

  @NonNull
  public final LinearLayout attendeeRow;

  @NonNull
  public final TextView bindCustomerAction;

  @NonNull
  public final TextView bulletOne;

  @NonNull
  public final LinearLayout bulletOneRow;

  @NonNull
  public final LinearLayout bulletRow;

  @NonNull
  public final TextView bulletTwo;

  @NonNull
  public final LinearLayout bulletTwoRow;

  @NonNull
  public final FrameLayout card;

  @NonNull
  public final LinearLayout cardContent;

  @NonNull
  public final ConstraintLayout chipsRow;

  @NonNull
  public final HorizontalScrollView chipsScroll;

  @NonNull
  public final FrameLayout chipsScrollContainer;

  @NonNull
  public final Space chipsSpacer;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView dateChip;

  @NonNull
  public final TextView deleteAction;

  /**
   * Declared as plain View, so callers reach only View methods on it without a cast.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView duration;

  @NonNull
  public final LinearLayout metaRow;

  @NonNull
  public final ImageButton moreIcon;

  @NonNull
  public final ImageButton openAction;

  @NonNull
  public final TextView participantTag;

  @NonNull
  public final LinearLayout playbackChip;

  @NonNull
  public final TextView playbackTime;

  @NonNull
  public final ImageButton playbackToggle;

  /**
   * Typed with this project's own waveform class, so its methods are callable directly; the view
   * under this id must be of that class for bind to succeed.
   */
  @NonNull
  public final HistoryPlaybackWaveformView playbackWaveform;

  @NonNull
  public final TextView reparseTag;

  @NonNull
  public final ConstraintLayout secondaryChipsRow;

  @NonNull
  public final TextView sourceTag;

  @NonNull
  public final TextView speakerCount;

  @NonNull
  public final TextView speakerNames;

  @NonNull
  public final View speakerSeparator;

  @NonNull
  public final ImageView statusIcon;

  @NonNull
  public final View statusLine;

  /**
   * This type comes from the recording module's ui package rather than the history one; the layout
   * must use that class for this id.
   */
  @NonNull
  public final RecordingGeneratingSpinnerView statusLoadingSpinner;

  @NonNull
  public final TextView summaryText;

  @NonNull
  public final HistoryTagWrapLayout tagContainer;

  @NonNull
  public final FrameLayout tagScroller;

  @NonNull
  public final TextView title;

  @NonNull
  public final LinearLayout titleRow;

  /**
   * Private so instances come only from bind, after every argument was checked non-null; the
   * parameters follow the same alphabetical order as the fields and the lookups.
   */
  private ItemHistoryRecordCardBinding(@NonNull FrameLayout rootView,
      @NonNull TextView artifactCountTag, @NonNull TextView artifactCountTagSecondary,
      @NonNull LinearLayout attendeeRow, @NonNull TextView bindCustomerAction,
      @NonNull TextView bulletOne, @NonNull LinearLayout bulletOneRow,
      @NonNull LinearLayout bulletRow, @NonNull TextView bulletTwo,
      @NonNull LinearLayout bulletTwoRow, @NonNull FrameLayout card,
      @NonNull LinearLayout cardContent, @NonNull ConstraintLayout chipsRow,
      @NonNull HorizontalScrollView chipsScroll, @NonNull FrameLayout chipsScrollContainer,
      @NonNull Space chipsSpacer, @NonNull TextView date, @NonNull TextView dateChip,
      @NonNull TextView deleteAction, @NonNull View divider, @NonNull TextView duration,
      @NonNull LinearLayout metaRow, @NonNull ImageButton moreIcon, @NonNull ImageButton openAction,
      @NonNull TextView participantTag, @NonNull LinearLayout playbackChip,
      @NonNull TextView playbackTime, @NonNull ImageButton playbackToggle,
      @NonNull HistoryPlaybackWaveformView playbackWaveform, @NonNull TextView reparseTag,
      @NonNull ConstraintLayout secondaryChipsRow, @NonNull TextView sourceTag,
      @NonNull TextView speakerCount, @NonNull TextView speakerNames,
      @NonNull View speakerSeparator, @NonNull ImageView statusIcon, @NonNull View statusLine,
      @NonNull RecordingGeneratingSpinnerView statusLoadingSpinner,
      @NonNull TextView summaryText, @NonNull HistoryTagWrapLayout tagContainer,
      @NonNull FrameLayout tagScroller, @NonNull TextView title,
      @NonNull LinearLayout titleRow) {
    // Plain assignments with no checks of their own; the non-null guarantee rests entirely on bind
    // having tested each view first.
    this.rootView = rootView;
    this.artifactCountTag = artifactCountTag;
    this.artifactCountTagSecondary = artifactCountTagSecondary;
    this.attendeeRow = attendeeRow;
    this.bindCustomerAction = bindCustomerAction;
    this.bulletOne = bulletOne;
    this.bulletOneRow = bulletOneRow;
    this.bulletRow = bulletRow;
    this.bulletTwo = bulletTwo;
    this.bulletTwoRow = bulletTwoRow;
    this.card = card;
    this.cardContent = cardContent;
    this.chipsRow = chipsRow;
    this.chipsScroll = chipsScroll;
    this.chipsScrollContainer = chipsScrollContainer;
    this.chipsSpacer = chipsSpacer;
    this.date = date;
    this.dateChip = dateChip;
    this.deleteAction = deleteAction;
    this.divider = divider;
    this.duration = duration;
    this.metaRow = metaRow;
    this.moreIcon = moreIcon;
    this.openAction = openAction;
    this.participantTag = participantTag;
    this.playbackChip = playbackChip;
    this.playbackTime = playbackTime;
    this.playbackToggle = playbackToggle;
    this.playbackWaveform = playbackWaveform;
    this.reparseTag = reparseTag;
    this.secondaryChipsRow = secondaryChipsRow;
    this.sourceTag = sourceTag;
    this.speakerCount = speakerCount;
    this.speakerNames = speakerNames;
    this.speakerSeparator = speakerSeparator;
    this.statusIcon = statusIcon;
    this.statusLine = statusLine;
    this.statusLoadingSpinner = statusLoadingSpinner;
    this.summaryText = summaryText;
    this.tagContainer = tagContainer;
    this.tagScroller = tagScroller;
    this.title = title;
    this.titleRow = titleRow;
  }

  /**
   * Returns the same root passed to bind, narrowed from the View the interface declares to
   * FrameLayout so callers need no cast.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes from the layout file are not
   * resolved against any container; the caller attaches the view later if at all.
   */
  @NonNull
  public static ItemHistoryRecordCardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater always gets false for attaching, so parent only supplies layout params for the
   * root, and attaching, when asked, happens afterwards through addView; attachToParent true
   * therefore needs a non-null parent.
   */
  @NonNull
  public static ItemHistoryRecordCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_history_record_card, parent, false);
    if (attachToParent) {
      // Adding the view here instead of letting the inflater attach it keeps root pointing at the
      // inflated card, since an attaching inflate would return the parent and bind would then
      // search the wrong tree.
      parent.addView(root);
    }
    // bind throws if the inflated layout lacks any of the required ids.
    return bind(root);
  }

  /**
   * Each lookup result is assigned to a typed local, so a view found under an id but of a
   * different class throws ClassCastException rather than giving null. Only a view absent from the
   * tree leads to the missing-id exception below.
   */
  @NonNull
  public static ItemHistoryRecordCardBinding bind(@NonNull View rootView) {
    // Declared outside the labelled block so its last value survives a break and names the view
    // that was not found.
    int id;
    // Breaking out of this block skips the return inside it, so only the failure path reaches the
    // code after the block.
    missingId: {
      id = R.id.artifact_count_tag;
      // findChildViewById searches the views below rootView and returns null when none carries the
      // id.
      TextView artifactCountTag = ViewBindings.findChildViewById(rootView, id);
      if (artifactCountTag == null) {
        break missingId;
      }

      id = R.id.artifact_count_tag_secondary;
      TextView artifactCountTagSecondary = ViewBindings.findChildViewById(rootView, id);
      if (artifactCountTagSecondary == null) {
        break missingId;
      }

      id = R.id.attendee_row;
      LinearLayout attendeeRow = ViewBindings.findChildViewById(rootView, id);
      if (attendeeRow == null) {
        break missingId;
      }

      id = R.id.bind_customer_action;
      TextView bindCustomerAction = ViewBindings.findChildViewById(rootView, id);
      if (bindCustomerAction == null) {
        break missingId;
      }

      id = R.id.bullet_one;
      TextView bulletOne = ViewBindings.findChildViewById(rootView, id);
      if (bulletOne == null) {
        break missingId;
      }

      id = R.id.bullet_one_row;
      LinearLayout bulletOneRow = ViewBindings.findChildViewById(rootView, id);
      if (bulletOneRow == null) {
        break missingId;
      }

      id = R.id.bullet_row;
      LinearLayout bulletRow = ViewBindings.findChildViewById(rootView, id);
      if (bulletRow == null) {
        break missingId;
      }

      id = R.id.bullet_two;
      TextView bulletTwo = ViewBindings.findChildViewById(rootView, id);
      if (bulletTwo == null) {
        break missingId;
      }

      id = R.id.bullet_two_row;
      LinearLayout bulletTwoRow = ViewBindings.findChildViewById(rootView, id);
      if (bulletTwoRow == null) {
        break missingId;
      }

      // Order decides what is reported: if both card and title were missing, only card would be
      // named, because it is checked first and its break ends the search.
      id = R.id.card;
      FrameLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.card_content;
      LinearLayout cardContent = ViewBindings.findChildViewById(rootView, id);
      if (cardContent == null) {
        break missingId;
      }

      id = R.id.chips_row;
      ConstraintLayout chipsRow = ViewBindings.findChildViewById(rootView, id);
      if (chipsRow == null) {
        break missingId;
      }

      id = R.id.chips_scroll;
      HorizontalScrollView chipsScroll = ViewBindings.findChildViewById(rootView, id);
      if (chipsScroll == null) {
        break missingId;
      }

      id = R.id.chips_scroll_container;
      FrameLayout chipsScrollContainer = ViewBindings.findChildViewById(rootView, id);
      if (chipsScrollContainer == null) {
        break missingId;
      }

      id = R.id.chips_spacer;
      Space chipsSpacer = ViewBindings.findChildViewById(rootView, id);
      if (chipsSpacer == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.date_chip;
      TextView dateChip = ViewBindings.findChildViewById(rootView, id);
      if (dateChip == null) {
        break missingId;
      }

      id = R.id.delete_action;
      TextView deleteAction = ViewBindings.findChildViewById(rootView, id);
      if (deleteAction == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.duration;
      TextView duration = ViewBindings.findChildViewById(rootView, id);
      if (duration == null) {
        break missingId;
      }

      id = R.id.meta_row;
      LinearLayout metaRow = ViewBindings.findChildViewById(rootView, id);
      if (metaRow == null) {
        break missingId;
      }

      id = R.id.more_icon;
      ImageButton moreIcon = ViewBindings.findChildViewById(rootView, id);
      if (moreIcon == null) {
        break missingId;
      }

      id = R.id.open_action;
      ImageButton openAction = ViewBindings.findChildViewById(rootView, id);
      if (openAction == null) {
        break missingId;
      }

      id = R.id.participant_tag;
      TextView participantTag = ViewBindings.findChildViewById(rootView, id);
      if (participantTag == null) {
        break missingId;
      }

      id = R.id.playback_chip;
      LinearLayout playbackChip = ViewBindings.findChildViewById(rootView, id);
      if (playbackChip == null) {
        break missingId;
      }

      id = R.id.playback_time;
      TextView playbackTime = ViewBindings.findChildViewById(rootView, id);
      if (playbackTime == null) {
        break missingId;
      }

      id = R.id.playback_toggle;
      ImageButton playbackToggle = ViewBindings.findChildViewById(rootView, id);
      if (playbackToggle == null) {
        break missingId;
      }

      id = R.id.playback_waveform;
      // The custom view class must match what the layout declares for this id, or the assignment
      // fails with a ClassCastException before the null check runs.
      HistoryPlaybackWaveformView playbackWaveform = ViewBindings.findChildViewById(rootView, id);
      if (playbackWaveform == null) {
        break missingId;
      }

      id = R.id.reparse_tag;
      TextView reparseTag = ViewBindings.findChildViewById(rootView, id);
      if (reparseTag == null) {
        break missingId;
      }

      id = R.id.secondary_chips_row;
      ConstraintLayout secondaryChipsRow = ViewBindings.findChildViewById(rootView, id);
      if (secondaryChipsRow == null) {
        break missingId;
      }

      id = R.id.source_tag;
      TextView sourceTag = ViewBindings.findChildViewById(rootView, id);
      if (sourceTag == null) {
        break missingId;
      }

      id = R.id.speaker_count;
      TextView speakerCount = ViewBindings.findChildViewById(rootView, id);
      if (speakerCount == null) {
        break missingId;
      }

      id = R.id.speaker_names;
      TextView speakerNames = ViewBindings.findChildViewById(rootView, id);
      if (speakerNames == null) {
        break missingId;
      }

      id = R.id.speaker_separator;
      View speakerSeparator = ViewBindings.findChildViewById(rootView, id);
      if (speakerSeparator == null) {
        break missingId;
      }

      id = R.id.status_icon;
      ImageView statusIcon = ViewBindings.findChildViewById(rootView, id);
      if (statusIcon == null) {
        break missingId;
      }

      id = R.id.status_line;
      View statusLine = ViewBindings.findChildViewById(rootView, id);
      if (statusLine == null) {
        break missingId;
      }

      id = R.id.status_loading_spinner;
      RecordingGeneratingSpinnerView statusLoadingSpinner = ViewBindings.findChildViewById(rootView, id);
      if (statusLoadingSpinner == null) {
        break missingId;
      }

      id = R.id.summary_text;
      TextView summaryText = ViewBindings.findChildViewById(rootView, id);
      if (summaryText == null) {
        break missingId;
      }

      id = R.id.tag_container;
      HistoryTagWrapLayout tagContainer = ViewBindings.findChildViewById(rootView, id);
      if (tagContainer == null) {
        break missingId;
      }

      id = R.id.tag_scroller;
      FrameLayout tagScroller = ViewBindings.findChildViewById(rootView, id);
      if (tagScroller == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_row;
      LinearLayout titleRow = ViewBindings.findChildViewById(rootView, id);
      if (titleRow == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the cast requires the view passed to bind to be
      // a FrameLayout, otherwise it throws ClassCastException even though all children were found.
      return new ItemHistoryRecordCardBinding((FrameLayout) rootView, artifactCountTag,
          artifactCountTagSecondary, attendeeRow, bindCustomerAction, bulletOne, bulletOneRow,
          bulletRow, bulletTwo, bulletTwoRow, card, cardContent, chipsRow, chipsScroll,
          chipsScrollContainer, chipsSpacer, date, dateChip, deleteAction, divider, duration,
          metaRow, moreIcon, openAction, participantTag, playbackChip, playbackTime, playbackToggle,
          playbackWaveform, reparseTag, secondaryChipsRow, sourceTag, speakerCount, speakerNames,
          speakerSeparator, statusIcon, statusLine, statusLoadingSpinner, summaryText, tagContainer,
          tagScroller, title, titleRow);
    }
    // getResourceName turns the numeric id held in id into its package:type/entry name, so the
    // message names the missing view instead of showing a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here means no binding is built at all, so callers never receive one with some views
    // missing.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
