/*
 * Holds typed references to every identified view of the favorites screen layout, so screen code
 * can reach them without repeated lookups. An instance comes only from bind, either called
 * directly on an already inflated view or through the inflate overloads, which inflate the layout
 * resource and then hand its root to bind. bind resolves each required id in a fixed order, stops
 * at the first id it cannot find and throws with that id's resource name, so a returned binding
 * has every field filled. The root view is reused rather than looked up, and no state is kept
 * beyond the final view references stored at construction.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;
import com.bean.client.shell.ui.LiquidVoiceSearchOverlayView;
import com.bean.client.shell.ui.LiquidVoiceSearchWaveView;

/**
 * Implements ViewBinding so generic code can get the root through getRoot without knowing the
 * concrete layout type.
 */
public final class FragmentProfileFavoritesBinding implements ViewBinding {
  /**
   * The root of the inflated layout: the same object passed to bind, cast to FrameLayout, and the
   * value getRoot returns.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageButton profileFavoritesBack;

  @NonNull
  public final ImageButton profileFavoritesClear;

  @NonNull
  public final ImageView profileFavoritesEmptyBackground;

  @NonNull
  public final ImageView profileFavoritesEmptyIcon;

  @NonNull
  public final TextView profileFavoritesEmptyLabel;

  @NonNull
  public final ConstraintLayout profileFavoritesEmptyState;

  @NonNull
  public final LinearLayout profileFavoritesFilterButton;

  @NonNull
  public final RecyclerView profileFavoritesList;

  @NonNull
  public final ProgressBar profileFavoritesLoading;

  @NonNull
  public final ProgressBar profileFavoritesLoadingMore;

  @NonNull
  public final SwipeRefreshLayout profileFavoritesRefresh;

  /**
   * Refers to the same FrameLayout object as rootView, because bind assigns the root itself here
   * instead of searching for a child with this id.
   */
  @NonNull
  public final FrameLayout profileFavoritesRoot;

  @NonNull
  public final LinearLayout profileFavoritesSearchBar;

  @NonNull
  public final ImageButton profileFavoritesSearchFab;

  @NonNull
  public final EditText profileFavoritesSearchInput;

  @NonNull
  public final ImageView profileFavoritesSearchMic;

  @NonNull
  public final ImageButton profileFavoritesSearchPanelAction;

  /**
   * Declared as plain View, so bind accepts whatever view class carries this id in the layout.
   */
  @NonNull
  public final View profileFavoritesSearchScrim;

  @NonNull
  public final TextView profileFavoritesTitle;

  @NonNull
  public final TextView profileFavoritesVoiceHint;

  /**
   * The view with this id must be an instance of this class, otherwise the typed assignment in
   * bind fails with a ClassCastException rather than being reported as a missing id.
   */
  @NonNull
  public final LiquidVoiceSearchOverlayView profileFavoritesVoiceOverlay;

  @NonNull
  public final TextView profileFavoritesVoiceTranscript;

  @NonNull
  public final ImageView profileFavoritesVoiceTranscriptTail;

  @NonNull
  public final LiquidVoiceSearchWaveView profileFavoritesVoiceWaveformView;

  /**
   * Private, so bind is the only way to get an instance, and bind passes only references it has
   * already checked for null; the constructor itself stores them and checks nothing.
   */
  private FragmentProfileFavoritesBinding(@NonNull FrameLayout rootView,
      @NonNull ImageButton profileFavoritesBack, @NonNull ImageButton profileFavoritesClear,
      @NonNull ImageView profileFavoritesEmptyBackground,
      @NonNull ImageView profileFavoritesEmptyIcon, @NonNull TextView profileFavoritesEmptyLabel,
      @NonNull ConstraintLayout profileFavoritesEmptyState,
      @NonNull LinearLayout profileFavoritesFilterButton, @NonNull RecyclerView profileFavoritesList,
      @NonNull ProgressBar profileFavoritesLoading, @NonNull ProgressBar profileFavoritesLoadingMore,
      @NonNull SwipeRefreshLayout profileFavoritesRefresh, @NonNull FrameLayout profileFavoritesRoot,
      @NonNull LinearLayout profileFavoritesSearchBar, @NonNull ImageButton profileFavoritesSearchFab,
      @NonNull EditText profileFavoritesSearchInput, @NonNull ImageView profileFavoritesSearchMic,
      @NonNull ImageButton profileFavoritesSearchPanelAction,
      @NonNull View profileFavoritesSearchScrim, @NonNull TextView profileFavoritesTitle,
      @NonNull TextView profileFavoritesVoiceHint,
      @NonNull LiquidVoiceSearchOverlayView profileFavoritesVoiceOverlay,
      @NonNull TextView profileFavoritesVoiceTranscript,
      @NonNull ImageView profileFavoritesVoiceTranscriptTail,
      @NonNull LiquidVoiceSearchWaveView profileFavoritesVoiceWaveformView) {
    this.rootView = rootView;
    this.profileFavoritesBack = profileFavoritesBack;
    this.profileFavoritesClear = profileFavoritesClear;
    this.profileFavoritesEmptyBackground = profileFavoritesEmptyBackground;
    this.profileFavoritesEmptyIcon = profileFavoritesEmptyIcon;
    this.profileFavoritesEmptyLabel = profileFavoritesEmptyLabel;
    this.profileFavoritesEmptyState = profileFavoritesEmptyState;
    this.profileFavoritesFilterButton = profileFavoritesFilterButton;
    this.profileFavoritesList = profileFavoritesList;
    this.profileFavoritesLoading = profileFavoritesLoading;
    this.profileFavoritesLoadingMore = profileFavoritesLoadingMore;
    this.profileFavoritesRefresh = profileFavoritesRefresh;
    this.profileFavoritesRoot = profileFavoritesRoot;
    this.profileFavoritesSearchBar = profileFavoritesSearchBar;
    this.profileFavoritesSearchFab = profileFavoritesSearchFab;
    this.profileFavoritesSearchInput = profileFavoritesSearchInput;
    this.profileFavoritesSearchMic = profileFavoritesSearchMic;
    this.profileFavoritesSearchPanelAction = profileFavoritesSearchPanelAction;
    this.profileFavoritesSearchScrim = profileFavoritesSearchScrim;
    this.profileFavoritesTitle = profileFavoritesTitle;
    this.profileFavoritesVoiceHint = profileFavoritesVoiceHint;
    this.profileFavoritesVoiceOverlay = profileFavoritesVoiceOverlay;
    this.profileFavoritesVoiceTranscript = profileFavoritesVoiceTranscript;
    this.profileFavoritesVoiceTranscriptTail = profileFavoritesVoiceTranscriptTail;
    this.profileFavoritesVoiceWaveformView = profileFavoritesVoiceWaveformView;
  }

  /**
   * Returns the stored root, which for this layout is also exposed as profileFavoritesRoot.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With a null parent the inflater creates no layout params for the root and attaches it nowhere,
   * so the caller must add getRoot() to a container itself.
   */
  @NonNull
  public static FragmentProfileFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is always told not to attach, and parent only supplies the root's layout params.
   * Attachment happens separately through addView, and only when attachToParent is true, so parent
   * must be non-null in that case.
   */
  @NonNull
  public static FragmentProfileFavoritesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_profile_favorites, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Inflation does not check ids; a layout that lacks any required view fails in bind, not here.
    return bind(root);
  }

  @NonNull
  public static FragmentProfileFavoritesBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress; because it is set before each lookup, it still names
    // the failing id when the labeled block is left early.
    int id;
    // Every break out of this labeled block skips the constructor call and falls through to the
    // error below; the only normal exit from the block is the return, so the code after it runs
    // only when a view is missing.
    missingId: {
      id = R.id.profile_favorites_back;
      // findChildViewById searches the views below rootView. Its result is cast to the local's
      // declared type, so a view with this id but of a different class throws ClassCastException
      // instead of yielding null.
      ImageButton profileFavoritesBack = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesBack == null) {
        break missingId;
      }

      id = R.id.profile_favorites_clear;
      ImageButton profileFavoritesClear = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesClear == null) {
        break missingId;
      }

      id = R.id.profile_favorites_empty_background;
      ImageView profileFavoritesEmptyBackground = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesEmptyBackground == null) {
        break missingId;
      }

      id = R.id.profile_favorites_empty_icon;
      ImageView profileFavoritesEmptyIcon = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesEmptyIcon == null) {
        break missingId;
      }

      id = R.id.profile_favorites_empty_label;
      TextView profileFavoritesEmptyLabel = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesEmptyLabel == null) {
        break missingId;
      }

      id = R.id.profile_favorites_empty_state;
      ConstraintLayout profileFavoritesEmptyState = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesEmptyState == null) {
        break missingId;
      }

      id = R.id.profile_favorites_filter_button;
      LinearLayout profileFavoritesFilterButton = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesFilterButton == null) {
        break missingId;
      }

      id = R.id.profile_favorites_list;
      RecyclerView profileFavoritesList = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesList == null) {
        break missingId;
      }

      id = R.id.profile_favorites_loading;
      ProgressBar profileFavoritesLoading = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesLoading == null) {
        break missingId;
      }

      id = R.id.profile_favorites_loading_more;
      ProgressBar profileFavoritesLoadingMore = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesLoadingMore == null) {
        break missingId;
      }

      id = R.id.profile_favorites_refresh;
      SwipeRefreshLayout profileFavoritesRefresh = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesRefresh == null) {
        break missingId;
      }

      // No lookup here: the root itself stands for profile_favorites_root, so a rootView that is
      // not a FrameLayout throws ClassCastException at this cast instead of taking the missing-id
      // path.
      FrameLayout profileFavoritesRoot = (FrameLayout) rootView;

      id = R.id.profile_favorites_search_bar;
      LinearLayout profileFavoritesSearchBar = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesSearchBar == null) {
        break missingId;
      }

      id = R.id.profile_favorites_search_fab;
      ImageButton profileFavoritesSearchFab = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesSearchFab == null) {
        break missingId;
      }

      id = R.id.profile_favorites_search_input;
      EditText profileFavoritesSearchInput = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesSearchInput == null) {
        break missingId;
      }

      id = R.id.profile_favorites_search_mic;
      ImageView profileFavoritesSearchMic = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesSearchMic == null) {
        break missingId;
      }

      id = R.id.profile_favorites_search_panel_action;
      ImageButton profileFavoritesSearchPanelAction = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesSearchPanelAction == null) {
        break missingId;
      }

      id = R.id.profile_favorites_search_scrim;
      View profileFavoritesSearchScrim = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesSearchScrim == null) {
        break missingId;
      }

      id = R.id.profile_favorites_title;
      TextView profileFavoritesTitle = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesTitle == null) {
        break missingId;
      }

      id = R.id.profile_favorites_voice_hint;
      TextView profileFavoritesVoiceHint = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesVoiceHint == null) {
        break missingId;
      }

      id = R.id.profile_favorites_voice_overlay;
      LiquidVoiceSearchOverlayView profileFavoritesVoiceOverlay = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesVoiceOverlay == null) {
        break missingId;
      }

      id = R.id.profile_favorites_voice_transcript;
      TextView profileFavoritesVoiceTranscript = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesVoiceTranscript == null) {
        break missingId;
      }

      id = R.id.profile_favorites_voice_transcript_tail;
      ImageView profileFavoritesVoiceTranscriptTail = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesVoiceTranscriptTail == null) {
        break missingId;
      }

      id = R.id.profile_favorites_voice_waveform_view;
      LiquidVoiceSearchWaveView profileFavoritesVoiceWaveformView = ViewBindings.findChildViewById(rootView, id);
      if (profileFavoritesVoiceWaveformView == null) {
        break missingId;
      }

      // Reached only when all required lookups succeeded; rootView is cast again for the root
      // field, so rootView and profileFavoritesRoot are the same object.
      return new FragmentProfileFavoritesBinding((FrameLayout) rootView, profileFavoritesBack,
          profileFavoritesClear, profileFavoritesEmptyBackground, profileFavoritesEmptyIcon,
          profileFavoritesEmptyLabel, profileFavoritesEmptyState, profileFavoritesFilterButton,
          profileFavoritesList, profileFavoritesLoading, profileFavoritesLoadingMore,
          profileFavoritesRefresh, profileFavoritesRoot, profileFavoritesSearchBar,
          profileFavoritesSearchFab, profileFavoritesSearchInput, profileFavoritesSearchMic,
          profileFavoritesSearchPanelAction, profileFavoritesSearchScrim, profileFavoritesTitle,
          profileFavoritesVoiceHint, profileFavoritesVoiceOverlay, profileFavoritesVoiceTranscript,
          profileFavoritesVoiceTranscriptTail, profileFavoritesVoiceWaveformView);
    }
    // getResourceName gives the package-qualified name. For example, if profile_favorites_clear is
    // absent, the chain stops at the second lookup and the message ends with the app package
    // followed by :id/profile_favorites_clear. Later ids are never checked, so only the first
    // missing one is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
