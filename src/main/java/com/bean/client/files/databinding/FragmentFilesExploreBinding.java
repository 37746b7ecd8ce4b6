/*
 * Maps the views of the fragment_files_explore layout to typed, final fields so callers can reach
 * each one without doing their own lookups. A caller either hands an already inflated tree to
 * bind, or lets an inflate overload inflate the layout and pass its root on to bind. bind resolves
 * every required ID in a fixed order and calls the private constructor only after all of them are
 * found. A built instance therefore never holds a missing view. The root must be a
 * ConstraintLayout, and getRoot returns it with that type.
 */
package com.bean.client.files.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.files.R;
import com.bean.client.files.ui.FilesSearchEditText;
import com.bean.client.shell.ui.ClassicPullRefreshSpinnerView;
import com.bean.client.shell.ui.LiquidVoiceSearchOverlayView;
import com.bean.client.shell.ui.LiquidVoiceSearchWaveView;
import com.bean.client.shell.ui.NativePullRefreshLayout;

/**
 * Instances come only from bind, either directly or through the inflate overloads, because the
 * constructor is private. Every field is final and assigned exactly once, so the view references
 * never change after construction.
 */
public final class FragmentFilesExploreBinding implements ViewBinding {
  /**
   * Private, so callers reach it only through getRoot. bind casts the passed view to
   * ConstraintLayout, so a layout whose top element has another type fails there with
   * ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout filesActionDelete;

  @NonNull
  public final LinearLayout filesActionDownload;

  @NonNull
  public final LinearLayout filesActionMenu;

  @NonNull
  public final FrameLayout filesActionMenuOverlay;

  @NonNull
  public final LinearLayout filesActionShare;

  @NonNull
  public final FrameLayout filesContentContainer;

  @NonNull
  public final LinearLayout filesEmpty;

  @NonNull
  public final TextView filesEmptyFilter;

  @NonNull
  public final TextView filesEmptySubtitle;

  @NonNull
  public final TextView filesEmptyTitle;

  @NonNull
  public final TextView filesError;

  @NonNull
  public final ImageView filesExploreTitleDecoration;

  @NonNull
  public final ImageView filesExploreTitleImage;

  @NonNull
  public final LinearLayout filesFilterMenu;

  @NonNull
  public final FrameLayout filesFilterMenuOverlay;

  @NonNull
  public final LinearLayout filesFilterTypeOptions;

  @NonNull
  public final ScrollView filesFilterTypeOptionsScroll;

  @NonNull
  public final RecyclerView filesList;

  @NonNull
  public final ProgressBar filesLoading;

  @NonNull
  public final ProgressBar filesLoadingMore;

  /**
   * Its type comes from the shell.ui package rather than the platform. The layout entry under
   * files_native_pull_refresh must be this class or a subclass, or the assignment in bind throws
   * ClassCastException.
   */
  @NonNull
  public final ClassicPullRefreshSpinnerView filesNativePullRefresh;

  @NonNull
  public final NativePullRefreshLayout filesRefresh;

  /**
   * Declared with the module's own FilesSearchEditText type, so the layout must declare that class
   * for files_search. A plain EditText under that ID would fail the assignment in bind.
   */
  @NonNull
  public final FilesSearchEditText filesSearch;

  @NonNull
  public final FrameLayout filesSearchButton;

  @NonNull
  public final ImageView filesSearchMic;

  @NonNull
  public final LinearLayout filesSearchPanel;

  @NonNull
  public final ImageButton filesSearchPanelAction;

  @NonNull
  public final View filesSearchScrim;

  @NonNull
  public final TextView filesVoiceHint;

  @NonNull
  public final LiquidVoiceSearchOverlayView filesVoiceOverlay;

  @NonNull
  public final ImageView filesVoiceTail;

  @NonNull
  public final TextView filesVoiceTranscript;

  @NonNull
  public final LiquidVoiceSearchWaveView filesVoiceWaveform;

  /**
   * Takes one argument per field, in field order, and bind passes its locals by position. Adding,
   * removing or reordering a view means changing the field list, this signature and the call in
   * bind together, or values land in the wrong fields.
   */
  private FragmentFilesExploreBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout filesActionDelete, @NonNull LinearLayout filesActionDownload,
      @NonNull LinearLayout filesActionMenu, @NonNull FrameLayout filesActionMenuOverlay,
      @NonNull LinearLayout filesActionShare, @NonNull FrameLayout filesContentContainer,
      @NonNull LinearLayout filesEmpty, @NonNull TextView filesEmptyFilter,
      @NonNull TextView filesEmptySubtitle, @NonNull TextView filesEmptyTitle,
      @NonNull TextView filesError, @NonNull ImageView filesExploreTitleDecoration,
      @NonNull ImageView filesExploreTitleImage, @NonNull LinearLayout filesFilterMenu,
      @NonNull FrameLayout filesFilterMenuOverlay, @NonNull LinearLayout filesFilterTypeOptions,
      @NonNull ScrollView filesFilterTypeOptionsScroll, @NonNull RecyclerView filesList,
      @NonNull ProgressBar filesLoading, @NonNull ProgressBar filesLoadingMore,
      @NonNull ClassicPullRefreshSpinnerView filesNativePullRefresh,
      @NonNull NativePullRefreshLayout filesRefresh, @NonNull FilesSearchEditText filesSearch,
      @NonNull FrameLayout filesSearchButton, @NonNull ImageView filesSearchMic,
      @NonNull LinearLayout filesSearchPanel, @NonNull ImageButton filesSearchPanelAction,
      @NonNull View filesSearchScrim, @NonNull TextView filesVoiceHint,
      @NonNull LiquidVoiceSearchOverlayView filesVoiceOverlay, @NonNull ImageView filesVoiceTail,
      @NonNull TextView filesVoiceTranscript, @NonNull LiquidVoiceSearchWaveView filesVoiceWaveform) {
    this.rootView = rootView;
    this.filesActionDelete = filesActionDelete;
    this.filesActionDownload = filesActionDownload;
    this.filesActionMenu = filesActionMenu;
    this.filesActionMenuOverlay = filesActionMenuOverlay;
    this.filesActionShare = filesActionShare;
    this.filesContentContainer = filesContentContainer;
    this.filesEmpty = filesEmpty;
    this.filesEmptyFilter = filesEmptyFilter;
    this.filesEmptySubtitle = filesEmptySubtitle;
    this.filesEmptyTitle = filesEmptyTitle;
    this.filesError = filesError;
    this.filesExploreTitleDecoration = filesExploreTitleDecoration;
    this.filesExploreTitleImage = filesExploreTitleImage;
    this.filesFilterMenu = filesFilterMenu;
    this.filesFilterMenuOverlay = filesFilterMenuOverlay;
    this.filesFilterTypeOptions = filesFilterTypeOptions;
    this.filesFilterTypeOptionsScroll = filesFilterTypeOptionsScroll;
    this.filesList = filesList;
    this.filesLoading = filesLoading;
    this.filesLoadingMore = filesLoadingMore;
    this.filesNativePullRefresh = filesNativePullRefresh;
    this.filesRefresh = filesRefresh;
    this.filesSearch = filesSearch;
    this.filesSearchButton = filesSearchButton;
    this.filesSearchMic = filesSearchMic;
    this.filesSearchPanel = filesSearchPanel;
    this.filesSearchPanelAction = filesSearchPanelAction;
    this.filesSearchScrim = filesSearchScrim;
    this.filesVoiceHint = filesVoiceHint;
    this.filesVoiceOverlay = filesVoiceOverlay;
    this.filesVoiceTail = filesVoiceTail;
    this.filesVoiceTranscript = filesVoiceTranscript;
    this.filesVoiceWaveform = filesVoiceWaveform;
  }

  /**
   * Overrides ViewBinding's View-returning method with the narrower ConstraintLayout type, so
   * callers need no cast to use constraint-specific APIs on the root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container supplies layout params for the root's layout_
   * attributes. The result stays detached until the caller adds it somewhere.
   */
  @NonNull
  public static FragmentFilesExploreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Always inflates with attachToRoot false and adds the view by hand afterwards. LayoutInflater
   * returns the parent, not the inflated root, when it attaches, and bind needs the root. Passing
   * parent still lets the inflater build layout params that fit that container. attachToParent
   * true requires a non-null parent, because parent.addView is called on it directly.
   */
  @NonNull
  public static FragmentFilesExploreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_files_explore, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves each ID with ViewBindings.findChildViewById, which returns whatever type the
   * receiving local declares. An absent ID yields null and takes the error path below. A view of
   * the wrong class under an ID throws ClassCastException at that assignment instead.
   */
  @NonNull
  public static FragmentFilesExploreBinding bind(@NonNull View rootView) {
      // Updated before every lookup, so after a break it still holds the ID that failed, which the
      // error path turns into a name.
      int id;
      // Labeled block: a null lookup breaks out to the code after the block and skips the
      // constructor. Checks run top to bottom, so only the first missing ID is reported. For
      // example, with files_action_delete and files_list both absent, the message names
      // files_action_delete alone.
      missingId: {
      id = R.id.files_action_delete;
      LinearLayout filesActionDelete = ViewBindings.findChildViewById(rootView, id);
      if (filesActionDelete == null) {
        break missingId;
      }

      id = R.id.files_action_download;
      LinearLayout filesActionDownload = ViewBindings.findChildViewById(rootView, id);
      if (filesActionDownload == null) {
        break missingId;
      }

      id = R.id.files_action_menu;
      LinearLayout filesActionMenu = ViewBindings.findChildViewById(rootView, id);
      if (filesActionMenu == null) {
        break missingId;
      }

      id = R.id.files_action_menu_overlay;
      FrameLayout filesActionMenuOverlay = ViewBindings.findChildViewById(rootView, id);
      if (filesActionMenuOverlay == null) {
        break missingId;
      }

      id = R.id.files_action_share;
      LinearLayout filesActionShare = ViewBindings.findChildViewById(rootView, id);
      if (filesActionShare == null) {
        break missingId;
      }

      id = R.id.files_content_container;
      FrameLayout filesContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (filesContentContainer == null) {
        break missingId;
      }

      id = R.id.files_empty;
      LinearLayout filesEmpty = ViewBindings.findChildViewById(rootView, id);
      if (filesEmpty == null) {
        break missingId;
      }

      id = R.id.files_empty_filter;
      TextView filesEmptyFilter = ViewBindings.findChildViewById(rootView, id);
      if (filesEmptyFilter == null) {
        break missingId;
      }

      id = R.id.files_empty_subtitle;
      TextView filesEmptySubtitle = ViewBindings.findChildViewById(rootView, id);
      if (filesEmptySubtitle == null) {
        break missingId;
      }

      id = R.id.files_empty_title;
      TextView filesEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (filesEmptyTitle == null) {
        break missingId;
      }

      id = R.id.files_error;
      TextView filesError = ViewBindings.findChildViewById(rootView, id);
      if (filesError == null) {
        break missingId;
      }

      id = R.id.files_explore_title_decoration;
      ImageView filesExploreTitleDecoration = ViewBindings.findChildViewById(rootView, id);
      if (filesExploreTitleDecoration == null) {
        break missingId;
      }

      id = R.id.files_explore_title_image;
      ImageView filesExploreTitleImage = ViewBindings.findChildViewById(rootView, id);
      if (filesExploreTitleImage == null) {
        break missingId;
      }

      id = R.id.files_filter_menu;
      LinearLayout filesFilterMenu = ViewBindings.findChildViewById(rootView, id);
      if (filesFilterMenu == null) {
        break missingId;
      }

      id = R.id.files_filter_menu_overlay;
      FrameLayout filesFilterMenuOverlay = ViewBindings.findChildViewById(rootView, id);
      if (filesFilterMenuOverlay == null) {
        break missingId;
      }

      id = R.id.files_filter_type_options;
      LinearLayout filesFilterTypeOptions = ViewBindings.findChildViewById(rootView, id);
      if (filesFilterTypeOptions == null) {
        break missingId;
      }

      id = R.id.files_filter_type_options_scroll;
      ScrollView filesFilterTypeOptionsScroll = ViewBindings.findChildViewById(rootView, id);
      if (filesFilterTypeOptionsScroll == null) {
        break missingId;
      }

      // Must resolve to an androidx RecyclerView or a subclass. A platform list widget under
      // files_list would pass the null check but fail the typed assignment.
      id = R.id.files_list;
      RecyclerView filesList = ViewBindings.findChildViewById(rootView, id);
      if (filesList == null) {
        break missingId;
      }

      id = R.id.files_loading;
      ProgressBar filesLoading = ViewBindings.findChildViewById(rootView, id);
      if (filesLoading == null) {
        break missingId;
      }

      id = R.id.files_loading_more;
      ProgressBar filesLoadingMore = ViewBindings.findChildViewById(rootView, id);
      if (filesLoadingMore == null) {
        break missingId;
      }

      id = R.id.files_native_pull_refresh;
      ClassicPullRefreshSpinnerView filesNativePullRefresh = ViewBindings.findChildViewById(rootView, id);
      if (filesNativePullRefresh == null) {
        break missingId;
      }

      id = R.id.files_refresh;
      NativePullRefreshLayout filesRefresh = ViewBindings.findChildViewById(rootView, id);
      if (filesRefresh == null) {
        break missingId;
      }

      id = R.id.files_search;
      FilesSearchEditText filesSearch = ViewBindings.findChildViewById(rootView, id);
      if (filesSearch == null) {
        break missingId;
      }

      id = R.id.files_search_button;
      FrameLayout filesSearchButton = ViewBindings.findChildViewById(rootView, id);
      if (filesSearchButton == null) {
        break missingId;
      }

      id = R.id.files_search_mic;
      ImageView filesSearchMic = ViewBindings.findChildViewById(rootView, id);
      if (filesSearchMic == null) {
        break missingId;
      }

      id = R.id.files_search_panel;
      LinearLayout filesSearchPanel = ViewBindings.findChildViewById(rootView, id);
      if (filesSearchPanel == null) {
        break missingId;
      }

      id = R.id.files_search_panel_action;
      ImageButton filesSearchPanelAction = ViewBindings.findChildViewById(rootView, id);
      if (filesSearchPanelAction == null) {
        break missingId;
      }

      // Held as a plain View, so this step only proves that the ID exists. Any widget class under
      // files_search_scrim binds without a cast failure.
      id = R.id.files_search_scrim;
      View filesSearchScrim = ViewBindings.findChildViewById(rootView, id);
      if (filesSearchScrim == null) {
        break missingId;
      }

      id = R.id.files_voice_hint;
      TextView filesVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (filesVoiceHint == null) {
        break missingId;
      }

      id = R.id.files_voice_overlay;
      LiquidVoiceSearchOverlayView filesVoiceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (filesVoiceOverlay == null) {
        break missingId;
      }

      id = R.id.files_voice_tail;
      ImageView filesVoiceTail = ViewBindings.findChildViewById(rootView, id);
      if (filesVoiceTail == null) {
        break missingId;
      }

      id = R.id.files_voice_transcript;
      TextView filesVoiceTranscript = ViewBindings.findChildViewById(rootView, id);
      if (filesVoiceTranscript == null) {
        break missingId;
      }

      id = R.id.files_voice_waveform;
      LiquidVoiceSearchWaveView filesVoiceWaveform = ViewBindings.findChildViewById(rootView, id);
      if (filesVoiceWaveform == null) {
        break missingId;
      }

      // Reached only when no lookup broke out of the block. The root cast happens here, after
      // every child was found, so a non-ConstraintLayout root surfaces only once all IDs are
      // present.
      return new FragmentFilesExploreBinding((ConstraintLayout) rootView, filesActionDelete,
          filesActionDownload, filesActionMenu, filesActionMenuOverlay, filesActionShare,
          filesContentContainer, filesEmpty, filesEmptyFilter, filesEmptySubtitle, filesEmptyTitle,
          filesError, filesExploreTitleDecoration, filesExploreTitleImage, filesFilterMenu,
          filesFilterMenuOverlay, filesFilterTypeOptions, filesFilterTypeOptionsScroll, filesList,
          filesLoading, filesLoadingMore, filesNativePullRefresh, filesRefresh, filesSearch,
          filesSearchButton, filesSearchMic, filesSearchPanel, filesSearchPanelAction,
          filesSearchScrim, filesVoiceHint, filesVoiceOverlay, filesVoiceTail, filesVoiceTranscript,
          filesVoiceWaveform);
    }
    // Turns the failing numeric ID into its resource name, of the form package:id/entry, so the
    // message names the layout ID rather than an opaque integer.
    String missingId = rootView.getResources().getResourceName(id);
    // bind never returns null: it either returns a complete binding or throws here, which is why
    // every field can be marked NonNull.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
