/*
 * Binds the activity_file_detail layout to typed references, so callers reach each child view
 * through a final field instead of looking it up again. Control starts at either inflate overload,
 * which inflates the layout and hands its root to bind. bind looks up every required child by
 * resource ID in a fixed order and, once all are found, passes them to the private constructor. A
 * single missing child ends the lookup with a NullPointerException that names the resource, so a
 * binding object exists only when every field is non-null. The root is cast to FrameLayout, so the
 * layout's top-level element must be one.
 */
package com.bean.client.files.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.files.R;
import com.bean.client.files.ui.ExplorePreviewTagsLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Holds one final reference per child view plus the root. The constructor is private, so instances
 * come only from bind, and every field is set once there and never reassigned.
 */
public final class ActivityFileDetailBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot to meet the ViewBinding contract. Its FrameLayout
   * type comes from the cast in bind, so a layout whose root is another class fails there with
   * ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Typed as Space. findChildViewById is generic, so the cast to this type happens at the
   * assignment in bind. A view of another class under this ID therefore throws ClassCastException
   * there rather than taking the missing-ID path.
   */
  @NonNull
  public final Space actionButtonGap;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final TextView body;

  @NonNull
  public final TextView deleteButton;

  @NonNull
  public final LinearLayout detailActionPill;

  @NonNull
  public final ImageButton detailBackButton;

  @NonNull
  public final FrameLayout detailMenuScrim;

  @NonNull
  public final LinearLayout detailMoreMenu;

  @NonNull
  public final FrameLayout detailTopBar;

  @NonNull
  public final ImageButton editTitleButton;

  @NonNull
  public final ImageButton favoriteButton;

  @NonNull
  public final LinearLayout generatingActionPill;

  @NonNull
  public final ImageButton generatingBack;

  @NonNull
  public final LinearLayout generatingContainer;

  @NonNull
  public final ImageButton generatingMoreButton;

  @NonNull
  public final LinearLayout generatingProgressContainer;

  @NonNull
  public final ScrollView generatingScroll;

  @NonNull
  public final ImageButton generatingShareButton;

  @NonNull
  public final TextView generatingSize;

  @NonNull
  public final TextView generatingSource;

  @NonNull
  public final TextView generatingTime;

  @NonNull
  public final TextView generatingTitle;

  /**
   * ConstraintLayout here and for previewScrollContent comes from the androidx constraintlayout
   * library, so the matching layout elements must inflate to that class or a subclass.
   */
  @NonNull
  public final ConstraintLayout generatingTitleRow;

  @NonNull
  public final FrameLayout generatingTopBar;

  @NonNull
  public final ImageView imagePreview;

  @NonNull
  public final LinearLayout menuDownloadButton;

  @NonNull
  public final LinearLayout menuRecordingButton;

  @NonNull
  public final LinearLayout menuShareButton;

  @NonNull
  public final ImageButton moreButton;

  @NonNull
  public final LinearLayout multiImagePreview;

  @NonNull
  public final LinearLayout openButton;

  @NonNull
  public final ImageView openButtonIcon;

  @NonNull
  public final TextView openButtonLabel;

  @NonNull
  public final FrameLayout previewContainer;

  @NonNull
  public final LinearLayout previewContent;

  @NonNull
  public final ScrollView previewScroll;

  @NonNull
  public final ConstraintLayout previewScrollContent;

  /**
   * Typed only as the base View, like topGradient, so callers get only the View API through this
   * field, whatever class the layout declares.
   */
  @NonNull
  public final View processingBottomGradient;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView retryButton;

  @NonNull
  public final LinearLayout shareButton;

  @NonNull
  public final ImageView shareButtonIcon;

  @NonNull
  public final TextView shareButtonLabel;

  @NonNull
  public final TextView successAiDisclaimer;

  @NonNull
  public final LinearLayout successHeader;

  @NonNull
  public final LinearLayout successMetaRow;

  @NonNull
  public final FrameLayout successPreviewCard;

  @NonNull
  public final ImageButton successShareButton;

  @NonNull
  public final TextView successSize;

  /**
   * Uses the app's own ExplorePreviewTagsLayout class, so the element under success_tags must
   * inflate to that class or a subclass of it.
   */
  @NonNull
  public final ExplorePreviewTagsLayout successTags;

  @NonNull
  public final TextView successTime;

  @NonNull
  public final TextView successTitle;

  @NonNull
  public final LinearLayout successTitleRow;

  @NonNull
  public final TextView successViewRecordingDetail;

  @NonNull
  public final ScrollView textContainer;

  /**
   * MaterialToolbar comes from the Material Components library; the element under R.id.toolbar
   * must be that class or a subclass.
   */
  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final View topGradient;

  @NonNull
  public final TextView viewRecordingDetail;

  @NonNull
  public final WebView webPreview;

  @NonNull
  public final FrameLayout webPreviewContainer;

  /**
   * Receives every view already resolved and non-null from bind. The parameter order must match
   * the argument order in bind's return statement exactly. Many neighbouring parameters share a
   * type, such as the runs of TextView and LinearLayout, so a swap would still compile but wire
   * fields to the wrong views.
   */
  private ActivityFileDetailBinding(@NonNull FrameLayout rootView, @NonNull Space actionButtonGap,
      @NonNull LinearLayout actions, @NonNull TextView body, @NonNull TextView deleteButton,
      @NonNull LinearLayout detailActionPill, @NonNull ImageButton detailBackButton,
      @NonNull FrameLayout detailMenuScrim, @NonNull LinearLayout detailMoreMenu,
      @NonNull FrameLayout detailTopBar, @NonNull ImageButton editTitleButton,
      @NonNull ImageButton favoriteButton, @NonNull LinearLayout generatingActionPill,
      @NonNull ImageButton generatingBack, @NonNull LinearLayout generatingContainer,
      @NonNull ImageButton generatingMoreButton, @NonNull LinearLayout generatingProgressContainer,
      @NonNull ScrollView generatingScroll, @NonNull ImageButton generatingShareButton,
      @NonNull TextView generatingSize, @NonNull TextView generatingSource,
      @NonNull TextView generatingTime, @NonNull TextView generatingTitle,
      @NonNull ConstraintLayout generatingTitleRow, @NonNull FrameLayout generatingTopBar,
      @NonNull ImageView imagePreview, @NonNull LinearLayout menuDownloadButton,
      @NonNull LinearLayout menuRecordingButton, @NonNull LinearLayout menuShareButton,
      @NonNull ImageButton moreButton, @NonNull LinearLayout multiImagePreview,
      @NonNull LinearLayout openButton, @NonNull ImageView openButtonIcon,
      @NonNull TextView openButtonLabel, @NonNull FrameLayout previewContainer,
      @NonNull LinearLayout previewContent, @NonNull ScrollView previewScroll,
      @NonNull ConstraintLayout previewScrollContent, @NonNull View processingBottomGradient,
      @NonNull ProgressBar progress, @NonNull TextView retryButton,
      @NonNull LinearLayout shareButton, @NonNull ImageView shareButtonIcon,
      @NonNull TextView shareButtonLabel, @NonNull TextView successAiDisclaimer,
      @NonNull LinearLayout successHeader, @NonNull LinearLayout successMetaRow,
      @NonNull FrameLayout successPreviewCard, @NonNull ImageButton successShareButton,
      @NonNull TextView successSize, @NonNull ExplorePreviewTagsLayout successTags,
      @NonNull TextView successTime, @NonNull TextView successTitle,
      @NonNull LinearLayout successTitleRow, @NonNull TextView successViewRecordingDetail,
      @NonNull ScrollView textContainer, @NonNull MaterialToolbar toolbar,
      @NonNull View topGradient, @NonNull TextView viewRecordingDetail,
      @NonNull WebView webPreview, @NonNull FrameLayout webPreviewContainer) {
    // Plain assignments with no checks of their own. The non-null guarantee rests on bind having
    // rejected any missing child before the constructor runs.
    this.rootView = rootView;
    this.actionButtonGap = actionButtonGap;
    this.actions = actions;
    this.body = body;
    this.deleteButton = deleteButton;
    this.detailActionPill = detailActionPill;
    this.detailBackButton = detailBackButton;
    this.detailMenuScrim = detailMenuScrim;
    this.detailMoreMenu = detailMoreMenu;
    this.detailTopBar = detailTopBar;
    this.editTitleButton = editTitleButton;
    this.favoriteButton = favoriteButton;
    this.generatingActionPill = generatingActionPill;
    this.generatingBack = generatingBack;
    this.generatingContainer = generatingContainer;
    this.generatingMoreButton = generatingMoreButton;
    this.generatingProgressContainer = generatingProgressContainer;
    this.generatingScroll = generatingScroll;
    this.generatingShareButton = generatingShareButton;
    this.generatingSize = generatingSize;
    this.generatingSource = generatingSource;
    this.generatingTime = generatingTime;
    this.generatingTitle = generatingTitle;
    this.generatingTitleRow = generatingTitleRow;
    this.generatingTopBar = generatingTopBar;
    this.imagePreview = imagePreview;
    this.menuDownloadButton = menuDownloadButton;
    this.menuRecordingButton = menuRecordingButton;
    this.menuShareButton = menuShareButton;
    this.moreButton = moreButton;
    this.multiImagePreview = multiImagePreview;
    this.openButton = openButton;
    this.openButtonIcon = openButtonIcon;
    this.openButtonLabel = openButtonLabel;
    this.previewContainer = previewContainer;
    this.previewContent = previewContent;
    this.previewScroll = previewScroll;
    this.previewScrollContent = previewScrollContent;
    this.processingBottomGradient = processingBottomGradient;
    this.progress = progress;
    this.retryButton = retryButton;
    this.shareButton = shareButton;
    this.shareButtonIcon = shareButtonIcon;
    this.shareButtonLabel = shareButtonLabel;
    this.successAiDisclaimer = successAiDisclaimer;
    this.successHeader = successHeader;
    this.successMetaRow = successMetaRow;
    this.successPreviewCard = successPreviewCard;
    this.successShareButton = successShareButton;
    this.successSize = successSize;
    this.successTags = successTags;
    this.successTime = successTime;
    this.successTitle = successTitle;
    this.successTitleRow = successTitleRow;
    this.successViewRecordingDetail = successViewRecordingDetail;
    this.textContainer = textContainer;
    this.toolbar = toolbar;
    this.topGradient = topGradient;
    this.viewRecordingDetail = viewRecordingDetail;
    this.webPreview = webPreview;
    this.webPreviewContainer = webPreviewContainer;
  }

  /**
   * Narrows ViewBinding's View return type to FrameLayout, which Java allows as a covariant
   * override, so callers get the root without casting.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the same object bind received as rootView, not a copy or a re-lookup.
    return rootView;
  }

  /**
   * Convenience overload with no parent and no attach. With a null parent the inflater cannot
   * build LayoutParams for the root, so root-level layout_ attributes in the XML are not applied.
   */
  @NonNull
  public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with parent null and attachToParent false, so the attach branch below is never
    // taken on this path.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFileDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToRoot false and attaches by hand afterwards. With true,
    // LayoutInflater would return the parent instead of the layout's own root, and bind would then
    // search and cast the wrong view.
    View root = inflater.inflate(R.layout.activity_file_detail, parent, false);
    if (attachToParent) {
      // Attaching happens before bind, so if a child is missing the exception is thrown after the
      // root is already added to parent.
      parent.addView(root);
    }
    // Both inflate overloads end here, so inflated and pre-existing views go through the same
    // checks.
    return bind(root);
  }

  /**
   * Resolves each child by ID below rootView with ViewBindings.findChildViewById. The order of
   * lookups in this method decides which missing view gets reported: the first absent one in this
   * sequence ends the search, and later ones are not checked.
   */
  @NonNull
  public static ActivityFileDetailBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up. It is reassigned before every lookup, so when the labelled
    // block is left early it still names the view that was not found.
    int id;
    // Labelled block used as a forward jump. Any break leaves the block and falls through to the
    // throw below, while the success path returns from inside it, so the code after the block runs
    // only on failure.
    missingId: {
      // Each step follows the same pattern: set id, look up, break on null. For example, if the
      // layout has no actionButtonGap, id holds R.id.actionButtonGap, the break fires at once, and
      // the error message carries that ID's resource name.
      id = R.id.actionButtonGap;
      Space actionButtonGap = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonGap == null) {
        break missingId;
      }

      // Each local has the same name and type as the field it will fill, which lets the final
      // constructor call read as a one-to-one list.
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.body;
      TextView body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.deleteButton;
      TextView deleteButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteButton == null) {
        break missingId;
      }

      // Resource names here mix underscore and camel-case forms while every field is camel-case.
      // R.id.detail_action_pill, for example, is stored as detailActionPill, so searching the
      // layout XML needs the resource form, not the field name.
      id = R.id.detail_action_pill;
      LinearLayout detailActionPill = ViewBindings.findChildViewById(rootView, id);
      if (detailActionPill == null) {
        break missingId;
      }

      id = R.id.detail_back_button;
      ImageButton detailBackButton = ViewBindings.findChildViewById(rootView, id);
      if (detailBackButton == null) {
        break missingId;
      }

      // A FrameLayout under detailMenuScrim passes here, but one declared as any other class fails
      // the cast at this assignment.
      id = R.id.detailMenuScrim;
      FrameLayout detailMenuScrim = ViewBindings.findChildViewById(rootView, id);
      if (detailMenuScrim == null) {
        break missingId;
      }

      id = R.id.detailMoreMenu;
      LinearLayout detailMoreMenu = ViewBindings.findChildViewById(rootView, id);
      if (detailMoreMenu == null) {
        break missingId;
      }

      id = R.id.detail_top_bar;
      FrameLayout detailTopBar = ViewBindings.findChildViewById(rootView, id);
      if (detailTopBar == null) {
        break missingId;
      }

      id = R.id.editTitleButton;
      ImageButton editTitleButton = ViewBindings.findChildViewById(rootView, id);
      if (editTitleButton == null) {
        break missingId;
      }

      id = R.id.favoriteButton;
      ImageButton favoriteButton = ViewBindings.findChildViewById(rootView, id);
      if (favoriteButton == null) {
        break missingId;
      }

      id = R.id.generating_action_pill;
      LinearLayout generatingActionPill = ViewBindings.findChildViewById(rootView, id);
      if (generatingActionPill == null) {
        break missingId;
      }

      id = R.id.generating_back;
      ImageButton generatingBack = ViewBindings.findChildViewById(rootView, id);
      if (generatingBack == null) {
        break missingId;
      }

      // A null return from the lookup means the ID was not found under rootView, and only that
      // case reaches the break. A wrong type throws at the assignment instead.
      id = R.id.generating_container;
      LinearLayout generatingContainer = ViewBindings.findChildViewById(rootView, id);
      if (generatingContainer == null) {
        break missingId;
      }

      id = R.id.generating_more_button;
      ImageButton generatingMoreButton = ViewBindings.findChildViewById(rootView, id);
      if (generatingMoreButton == null) {
        break missingId;
      }

      id = R.id.generating_progress_container;
      LinearLayout generatingProgressContainer = ViewBindings.findChildViewById(rootView, id);
      if (generatingProgressContainer == null) {
        break missingId;
      }

      id = R.id.generating_scroll;
      ScrollView generatingScroll = ViewBindings.findChildViewById(rootView, id);
      if (generatingScroll == null) {
        break missingId;
      }

      id = R.id.generating_share_button;
      ImageButton generatingShareButton = ViewBindings.findChildViewById(rootView, id);
      if (generatingShareButton == null) {
        break missingId;
      }

      id = R.id.generating_size;
      TextView generatingSize = ViewBindings.findChildViewById(rootView, id);
      if (generatingSize == null) {
        break missingId;
      }

      id = R.id.generating_source;
      TextView generatingSource = ViewBindings.findChildViewById(rootView, id);
      if (generatingSource == null) {
        break missingId;
      }

      id = R.id.generating_time;
      TextView generatingTime = ViewBindings.findChildViewById(rootView, id);
      if (generatingTime == null) {
        break missingId;
      }

      id = R.id.generating_title;
      TextView generatingTitle = ViewBindings.findChildViewById(rootView, id);
      if (generatingTitle == null) {
        break missingId;
      }

      id = R.id.generating_title_row;
      ConstraintLayout generatingTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (generatingTitleRow == null) {
        break missingId;
      }

      id = R.id.generating_top_bar;
      FrameLayout generatingTopBar = ViewBindings.findChildViewById(rootView, id);
      if (generatingTopBar == null) {
        break missingId;
      }

      // imagePreview, multiImagePreview and webPreview are all required. The layout must contain
      // each of them even if a caller shows only one at a time.
      id = R.id.imagePreview;
      ImageView imagePreview = ViewBindings.findChildViewById(rootView, id);
      if (imagePreview == null) {
        break missingId;
      }

      id = R.id.menuDownloadButton;
      LinearLayout menuDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (menuDownloadButton == null) {
        break missingId;
      }

      id = R.id.menuRecordingButton;
      LinearLayout menuRecordingButton = ViewBindings.findChildViewById(rootView, id);
      if (menuRecordingButton == null) {
        break missingId;
      }

      id = R.id.menuShareButton;
      LinearLayout menuShareButton = ViewBindings.findChildViewById(rootView, id);
      if (menuShareButton == null) {
        break missingId;
      }

      id = R.id.moreButton;
      ImageButton moreButton = ViewBindings.findChildViewById(rootView, id);
      if (moreButton == null) {
        break missingId;
      }

      id = R.id.multiImagePreview;
      LinearLayout multiImagePreview = ViewBindings.findChildViewById(rootView, id);
      if (multiImagePreview == null) {
        break missingId;
      }

      id = R.id.openButton;
      LinearLayout openButton = ViewBindings.findChildViewById(rootView, id);
      if (openButton == null) {
        break missingId;
      }

      id = R.id.openButtonIcon;
      ImageView openButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (openButtonIcon == null) {
        break missingId;
      }

      id = R.id.openButtonLabel;
      TextView openButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (openButtonLabel == null) {
        break missingId;
      }

      id = R.id.preview_container;
      FrameLayout previewContainer = ViewBindings.findChildViewById(rootView, id);
      if (previewContainer == null) {
        break missingId;
      }

      id = R.id.preview_content;
      LinearLayout previewContent = ViewBindings.findChildViewById(rootView, id);
      if (previewContent == null) {
        break missingId;
      }

      id = R.id.preview_scroll;
      ScrollView previewScroll = ViewBindings.findChildViewById(rootView, id);
      if (previewScroll == null) {
        break missingId;
      }

      id = R.id.preview_scroll_content;
      ConstraintLayout previewScrollContent = ViewBindings.findChildViewById(rootView, id);
      if (previewScrollContent == null) {
        break missingId;
      }

      id = R.id.processing_bottom_gradient;
      View processingBottomGradient = ViewBindings.findChildViewById(rootView, id);
      if (processingBottomGradient == null) {
        break missingId;
      }

      // The ID resource is named plainly progress, so the reported name on failure ends in
      // id/progress.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.retryButton;
      TextView retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      id = R.id.shareButton;
      LinearLayout shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.shareButtonIcon;
      ImageView shareButtonIcon = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonIcon == null) {
        break missingId;
      }

      id = R.id.shareButtonLabel;
      TextView shareButtonLabel = ViewBindings.findChildViewById(rootView, id);
      if (shareButtonLabel == null) {
        break missingId;
      }

      // success_ai_disclaimer and the other success_ lookups follow the same break-on-null rule.
      // Nothing in this method treats any view as optional.
      id = R.id.success_ai_disclaimer;
      TextView successAiDisclaimer = ViewBindings.findChildViewById(rootView, id);
      if (successAiDisclaimer == null) {
        break missingId;
      }

      id = R.id.success_header;
      LinearLayout successHeader = ViewBindings.findChildViewById(rootView, id);
      if (successHeader == null) {
        break missingId;
      }

      id = R.id.success_meta_row;
      LinearLayout successMetaRow = ViewBindings.findChildViewById(rootView, id);
      if (successMetaRow == null) {
        break missingId;
      }

      id = R.id.success_preview_card;
      FrameLayout successPreviewCard = ViewBindings.findChildViewById(rootView, id);
      if (successPreviewCard == null) {
        break missingId;
      }

      id = R.id.success_share_button;
      ImageButton successShareButton = ViewBindings.findChildViewById(rootView, id);
      if (successShareButton == null) {
        break missingId;
      }

      id = R.id.success_size;
      TextView successSize = ViewBindings.findChildViewById(rootView, id);
      if (successSize == null) {
        break missingId;
      }

      // The cast target here is the app's own class. An element under this ID that is a different
      // class throws ClassCastException at this assignment instead of producing the missing-view
      // message below.
      id = R.id.success_tags;
      ExplorePreviewTagsLayout successTags = ViewBindings.findChildViewById(rootView, id);
      if (successTags == null) {
        break missingId;
      }

      id = R.id.success_time;
      TextView successTime = ViewBindings.findChildViewById(rootView, id);
      if (successTime == null) {
        break missingId;
      }

      id = R.id.success_title;
      TextView successTitle = ViewBindings.findChildViewById(rootView, id);
      if (successTitle == null) {
        break missingId;
      }

      id = R.id.success_title_row;
      LinearLayout successTitleRow = ViewBindings.findChildViewById(rootView, id);
      if (successTitleRow == null) {
        break missingId;
      }

      id = R.id.success_view_recording_detail;
      TextView successViewRecordingDetail = ViewBindings.findChildViewById(rootView, id);
      if (successViewRecordingDetail == null) {
        break missingId;
      }

      // textContainer is looked up as a ScrollView like previewScroll and generatingScroll. Each
      // needs its own distinct ID, since a shared ID would return the first match for both.
      id = R.id.textContainer;
      ScrollView textContainer = ViewBindings.findChildViewById(rootView, id);
      if (textContainer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.top_gradient;
      View topGradient = ViewBindings.findChildViewById(rootView, id);
      if (topGradient == null) {
        break missingId;
      }

      id = R.id.view_recording_detail;
      TextView viewRecordingDetail = ViewBindings.findChildViewById(rootView, id);
      if (viewRecordingDetail == null) {
        break missingId;
      }

      // The lookup only returns the WebView instance the inflater already created; this method
      // does no WebView setup of its own.
      id = R.id.webPreview;
      WebView webPreview = ViewBindings.findChildViewById(rootView, id);
      if (webPreview == null) {
        break missingId;
      }

      // This is the last lookup. Past it, all 60 child references are non-null and the success
      // path can build the binding.
      id = R.id.webPreviewContainer;
      FrameLayout webPreviewContainer = ViewBindings.findChildViewById(rootView, id);
      if (webPreviewContainer == null) {
        break missingId;
      }

      // Reached only after every lookup succeeded. The (FrameLayout) cast on rootView happens
      // here, after the children, so a root of another type fails only once all IDs have resolved.
      return new ActivityFileDetailBinding((FrameLayout) rootView, actionButtonGap, actions, body,
          deleteButton, detailActionPill, detailBackButton, detailMenuScrim, detailMoreMenu,
          detailTopBar, editTitleButton, favoriteButton, generatingActionPill, generatingBack,
          generatingContainer, generatingMoreButton, generatingProgressContainer, generatingScroll,
          generatingShareButton, generatingSize, generatingSource, generatingTime, generatingTitle,
          generatingTitleRow, generatingTopBar, imagePreview, menuDownloadButton,
          menuRecordingButton, menuShareButton, moreButton, multiImagePreview, openButton,
          openButtonIcon, openButtonLabel, previewContainer, previewContent, previewScroll,
          previewScrollContent, processingBottomGradient, progress, retryButton, shareButton,
          shareButtonIcon, shareButtonLabel, successAiDisclaimer, successHeader, successMetaRow,
          successPreviewCard, successShareButton, successSize, successTags, successTime,
          successTitle, successTitleRow, successViewRecordingDetail, textContainer, toolbar,
          topGradient, viewRecordingDetail, webPreview, webPreviewContainer);
    }
    // getResourceName turns the integer ID back into its full package:type/entry name for the
    // message. A missing R.id.progress, for example, reports as com.bean.client.files:id/progress.
    // It throws Resources.NotFoundException if the ID is unknown to these resources.
    String missingId = rootView.getResources().getResourceName(id);
    // The missing view is reported as NullPointerException. getResourceName either returns a name
    // or throws, so concat always receives a non-null argument here.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
