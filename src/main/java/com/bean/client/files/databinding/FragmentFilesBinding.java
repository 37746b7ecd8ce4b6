/*
 * Gives typed references to the views of the R.layout.fragment_files layout, so callers can use
 * them without doing their own ID lookups. A caller gets an instance in one of two ways: inflate
 * builds the layout and passes its root to bind, or the caller hands an already inflated root
 * straight to bind. bind looks up 52 required descendants by resource ID in a fixed order and
 * wraps six of them in ItemFilesFilterOptionBinding. It calls the private constructor only after
 * every lookup succeeds, so each public field of a built instance is set, final and non-null. The
 * first missing ID stops the chain and throws a NullPointerException that names that ID.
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
 * 文件列表页根布局，嵌入的子布局为各 item_*.xml 对应的静态 bind* 方法。
 */
public final class FragmentFilesBinding implements ViewBinding {
    /**
     * The inflated layout root itself, not looked up by ID; bind casts the view it was given to
     * ConstraintLayout, and the field stays private, exposed only through getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * First lookup in bind, a LinearLayout under R.id.files_action_delete; if it is absent, nextId
     * still holds this ID when the chain falls through, so the error message names it.
     */
    @NonNull
    public final LinearLayout filesActionDelete;

    /**
     * Second lookup, R.id.files_action_download, typed LinearLayout; it is tried only after
     * files_action_delete was found, so if both are missing the error names files_action_delete,
     * not this one.
     */
    @NonNull
    public final LinearLayout filesActionDownload;

    /**
     * Third lookup, R.id.files_action_edit_title; the generic result is assigned to a LinearLayout
     * local, so a view of another class under this ID fails with ClassCastException, not the
     * missing-view message.
     */
    @NonNull
    public final LinearLayout filesActionEditTitle;

    /**
     * Fourth lookup, R.id.files_action_menu, LinearLayout; like every field here it is final and
     * set once by the constructor, so pointing at different views needs a new binding from bind.
     */
    @NonNull
    public final LinearLayout filesActionMenu;

    /**
     * Fifth lookup, R.id.files_action_menu_overlay, typed FrameLayout; a null result here ends the
     * chain before files_action_share or any later ID is tried.
     */
    @NonNull
    public final FrameLayout filesActionMenuOverlay;

    /**
     * Sixth lookup, R.id.files_action_share, LinearLayout; ViewBindings.findChildViewById searches
     * the descendants of the root given to bind, not the root view itself.
     */
    @NonNull
    public final LinearLayout filesActionShare;

    /**
     * Seventh lookup, R.id.files_back_button, typed FrameLayout, so callers get FrameLayout
     * members without any further cast.
     */
    @NonNull
    public final FrameLayout filesBackButton;

    /**
     * Eighth lookup, R.id.files_content_container, FrameLayout; it is required like the others,
     * and bind keeps no record of which views sit inside it.
     */
    @NonNull
    public final FrameLayout filesContentContainer;

    /**
     * Ninth lookup, R.id.files_delete_confirm_cancel, typed TextView.
     */
    @NonNull
    public final TextView filesDeleteConfirmCancel;

    /**
     * Tenth lookup, R.id.files_delete_confirm_dialog, typed FrameLayout; it is found from the root
     * on its own, not through the overlay that follows it.
     */
    @NonNull
    public final FrameLayout filesDeleteConfirmDialog;

    /**
     * Eleventh lookup, R.id.files_delete_confirm_ok, typed TextView.
     */
    @NonNull
    public final TextView filesDeleteConfirmOk;

    /**
     * Twelfth lookup, R.id.files_delete_confirm_overlay, FrameLayout; with it, all four
     * delete_confirm IDs must be present before bind goes on to files_empty.
     */
    @NonNull
    public final FrameLayout filesDeleteConfirmOverlay;

    /**
     * Thirteenth lookup, R.id.files_empty, typed LinearLayout.
     */
    @NonNull
    public final LinearLayout filesEmpty;

    /**
     * Fourteenth lookup, R.id.files_empty_filter, LinearLayout; it is a separate ID from
     * files_empty, so the layout must contain both.
     */
    @NonNull
    public final LinearLayout filesEmptyFilter;

    /**
     * Fifteenth lookup, R.id.files_empty_filter_desc, typed TextView; alphabetical ordering puts
     * desc before title in the chain.
     */
    @NonNull
    public final TextView filesEmptyFilterDesc;

    /**
     * Sixteenth lookup, R.id.files_empty_filter_title, typed TextView.
     */
    @NonNull
    public final TextView filesEmptyFilterTitle;

    /**
     * Seventeenth lookup, R.id.files_error, typed TextView.
     */
    @NonNull
    public final TextView filesError;

    /**
     * Eighteenth lookup, R.id.files_filter_arrow, typed ImageView.
     */
    @NonNull
    public final ImageView filesFilterArrow;

    /**
     * Nineteenth lookup, R.id.files_filter_close, typed ImageButton; a plain ImageView under this
     * ID would fail the assignment cast.
     */
    @NonNull
    public final ImageButton filesFilterClose;

    /**
     * Twentieth lookup, R.id.files_filter_confirm, typed TextView.
     */
    @NonNull
    public final TextView filesFilterConfirm;

    /**
     * Twenty-first lookup, R.id.files_filter_handle, typed plain View, so any View subclass under
     * this ID passes the assignment without a cast error.
     */
    @NonNull
    public final View filesFilterHandle;

    /**
     * Twenty-second lookup, R.id.files_filter_mode, typed LinearLayout.
     */
    @NonNull
    public final LinearLayout filesFilterMode;

    /**
     * Twenty-third lookup, R.id.files_filter_mode_time, typed TextView; it is checked before
     * files_filter_mode_type because the chain follows alphabetical ID order.
     */
    @NonNull
    public final TextView filesFilterModeTime;

    /**
     * Twenty-fourth lookup, R.id.files_filter_mode_type, typed TextView.
     */
    @NonNull
    public final TextView filesFilterModeType;

    /**
     * Twenty-fifth lookup, R.id.files_filter_overlay, typed FrameLayout.
     */
    @NonNull
    public final FrameLayout filesFilterOverlay;

    /**
     * Twenty-sixth lookup, R.id.files_filter_sheet, typed LinearLayout.
     */
    @NonNull
    public final LinearLayout filesFilterSheet;

    /**
     * Twenty-seventh lookup, R.id.files_filter_time_options, LinearLayout; the filter_time_*
     * option views are searched for from the root on their own, not inside this container.
     */
    @NonNull
    public final LinearLayout filesFilterTimeOptions;

    /**
     * Twenty-eighth lookup, R.id.files_filter_title, typed TextView.
     */
    @NonNull
    public final TextView filesFilterTitle;

    /**
     * Twenty-ninth lookup, R.id.files_filter_title_container, typed LinearLayout.
     */
    @NonNull
    public final LinearLayout filesFilterTitleContainer;

    /**
     * Thirtieth lookup, R.id.files_filter_type_options, LinearLayout; like the time container, it
     * is not used to find the filter option views.
     */
    @NonNull
    public final LinearLayout filesFilterTypeOptions;

    /**
     * Thirty-first lookup, R.id.files_list, typed RecyclerView; the binding sets no adapter or
     * layout manager, so the caller must set them.
     */
    @NonNull
    public final RecyclerView filesList;

    /**
     * Thirty-second lookup, R.id.files_loading, typed ProgressBar.
     */
    @NonNull
    public final ProgressBar filesLoading;

    /**
     * Thirty-third lookup, R.id.files_loading_more, typed ProgressBar; it has its own ID, separate
     * from files_loading.
     */
    @NonNull
    public final ProgressBar filesLoadingMore;

    /**
     * Thirty-fourth lookup, R.id.files_native_pull_refresh, which must be a
     * ClassicPullRefreshSpinnerView for the assignment cast to pass.
     */
    @NonNull
    public final ClassicPullRefreshSpinnerView filesNativePullRefresh;

    /**
     * Thirty-fifth lookup, R.id.files_refresh, typed NativePullRefreshLayout; it is found
     * independently of files_native_pull_refresh, and the binding does not link the two.
     */
    @NonNull
    public final NativePullRefreshLayout filesRefresh;

    /**
     * Thirty-sixth lookup, R.id.files_search, which must be a FilesSearchEditText, not just any
     * EditText, for the cast to pass.
     */
    @NonNull
    public final FilesSearchEditText filesSearch;

    /**
     * Thirty-seventh lookup, R.id.files_search_button, typed FrameLayout.
     */
    @NonNull
    public final FrameLayout filesSearchButton;

    /**
     * Thirty-eighth lookup, R.id.files_search_mic, typed ImageView.
     */
    @NonNull
    public final ImageView filesSearchMic;

    /**
     * Thirty-ninth lookup, R.id.files_search_panel, typed LinearLayout.
     */
    @NonNull
    public final LinearLayout filesSearchPanel;

    /**
     * Fortieth lookup, R.id.files_search_panel_action, typed ImageButton.
     */
    @NonNull
    public final ImageButton filesSearchPanelAction;

    /**
     * Forty-first lookup, R.id.files_search_scrim, typed plain View, so any view class is accepted
     * under this ID.
     */
    @NonNull
    public final View filesSearchScrim;

    /**
     * Forty-second lookup, R.id.files_voice_hint, typed TextView.
     */
    @NonNull
    public final TextView filesVoiceHint;

    /**
     * Forty-third lookup, R.id.files_voice_overlay, which must be a LiquidVoiceSearchOverlayView.
     */
    @NonNull
    public final LiquidVoiceSearchOverlayView filesVoiceOverlay;

    /**
     * Forty-fourth lookup, R.id.files_voice_tail, typed ImageView.
     */
    @NonNull
    public final ImageView filesVoiceTail;

    /**
     * Forty-fifth lookup, R.id.files_voice_transcript, typed TextView.
     */
    @NonNull
    public final TextView filesVoiceTranscript;

    /**
     * Forty-sixth lookup, R.id.files_voice_waveform, a LiquidVoiceSearchWaveView; it is the last
     * view kept as is, since the six lookups after it are wrapped in nested bindings.
     */
    @NonNull
    public final LiquidVoiceSearchWaveView filesVoiceWaveform;

    /**
     * Forty-seventh lookup: bind finds the view under R.id.filter_all as a plain View and wraps it
     * with ItemFilesFilterOptionBinding.bind, so callers reach its inner views through this nested
     * binding.
     */
    @NonNull
    public final ItemFilesFilterOptionBinding filterAll;

    /**
     * Forty-eighth lookup, R.id.filter_infographic; it is wrapped in its own
     * ItemFilesFilterOptionBinding the same way as filterAll.
     */
    @NonNull
    public final ItemFilesFilterOptionBinding filterInfographic;

    /**
     * Forty-ninth lookup, R.id.filter_ppt, also held as a nested ItemFilesFilterOptionBinding, not
     * as a raw view.
     */
    @NonNull
    public final ItemFilesFilterOptionBinding filterPpt;

    /**
     * Fiftieth lookup, R.id.filter_time_all; it uses the same binding class as the type options,
     * so all six option bindings share one set of member names.
     */
    @NonNull
    public final ItemFilesFilterOptionBinding filterTimeAll;

    /**
     * Fifty-first lookup, R.id.filter_time_month, held as a nested ItemFilesFilterOptionBinding.
     */
    @NonNull
    public final ItemFilesFilterOptionBinding filterTimeMonth;

    /**
     * Fifty-second and last lookup, R.id.filter_time_week; once it is wrapped, bind builds the
     * binding right away.
     */
    @NonNull
    public final ItemFilesFilterOptionBinding filterTimeWeek;

    /**
     * Private, so instances come only from bind, which passes the 52 looked-up values after each
     * null check plus the cast root; the constructor itself checks nothing and only stores its
     * arguments.
     */
    private FragmentFilesBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout filesActionDelete,
            @NonNull LinearLayout filesActionDownload, @NonNull LinearLayout filesActionEditTitle,
            @NonNull LinearLayout filesActionMenu, @NonNull FrameLayout filesActionMenuOverlay,
            @NonNull LinearLayout filesActionShare, @NonNull FrameLayout filesBackButton,
            @NonNull FrameLayout filesContentContainer, @NonNull TextView filesDeleteConfirmCancel,
            @NonNull FrameLayout filesDeleteConfirmDialog, @NonNull TextView filesDeleteConfirmOk,
            @NonNull FrameLayout filesDeleteConfirmOverlay, @NonNull LinearLayout filesEmpty,
            @NonNull LinearLayout filesEmptyFilter, @NonNull TextView filesEmptyFilterDesc,
            @NonNull TextView filesEmptyFilterTitle, @NonNull TextView filesError,
            @NonNull ImageView filesFilterArrow, @NonNull ImageButton filesFilterClose,
            @NonNull TextView filesFilterConfirm, @NonNull View filesFilterHandle,
            @NonNull LinearLayout filesFilterMode, @NonNull TextView filesFilterModeTime,
            @NonNull TextView filesFilterModeType, @NonNull FrameLayout filesFilterOverlay,
            @NonNull LinearLayout filesFilterSheet, @NonNull LinearLayout filesFilterTimeOptions,
            @NonNull TextView filesFilterTitle, @NonNull LinearLayout filesFilterTitleContainer,
            @NonNull LinearLayout filesFilterTypeOptions, @NonNull RecyclerView filesList,
            @NonNull ProgressBar filesLoading, @NonNull ProgressBar filesLoadingMore,
            @NonNull ClassicPullRefreshSpinnerView filesNativePullRefresh,
            @NonNull NativePullRefreshLayout filesRefresh, @NonNull FilesSearchEditText filesSearch,
            @NonNull FrameLayout filesSearchButton, @NonNull ImageView filesSearchMic,
            @NonNull LinearLayout filesSearchPanel, @NonNull ImageButton filesSearchPanelAction,
            @NonNull View filesSearchScrim, @NonNull TextView filesVoiceHint,
            @NonNull LiquidVoiceSearchOverlayView filesVoiceOverlay, @NonNull ImageView filesVoiceTail,
            @NonNull TextView filesVoiceTranscript, @NonNull LiquidVoiceSearchWaveView filesVoiceWaveform,
            @NonNull ItemFilesFilterOptionBinding filterAll,
            @NonNull ItemFilesFilterOptionBinding filterInfographic,
            @NonNull ItemFilesFilterOptionBinding filterPpt,
            @NonNull ItemFilesFilterOptionBinding filterTimeAll,
            @NonNull ItemFilesFilterOptionBinding filterTimeMonth,
            @NonNull ItemFilesFilterOptionBinding filterTimeWeek) {
        // The root is kept privately; callers reach it through getRoot, which the ViewBinding
        // interface requires.
        this.rootView = rootView;
        this.filesActionDelete = filesActionDelete;
        this.filesActionDownload = filesActionDownload;
        this.filesActionEditTitle = filesActionEditTitle;
        this.filesActionMenu = filesActionMenu;
        this.filesActionMenuOverlay = filesActionMenuOverlay;
        this.filesActionShare = filesActionShare;
        this.filesBackButton = filesBackButton;
        this.filesContentContainer = filesContentContainer;
        this.filesDeleteConfirmCancel = filesDeleteConfirmCancel;
        this.filesDeleteConfirmDialog = filesDeleteConfirmDialog;
        this.filesDeleteConfirmOk = filesDeleteConfirmOk;
        this.filesDeleteConfirmOverlay = filesDeleteConfirmOverlay;
        this.filesEmpty = filesEmpty;
        this.filesEmptyFilter = filesEmptyFilter;
        this.filesEmptyFilterDesc = filesEmptyFilterDesc;
        this.filesEmptyFilterTitle = filesEmptyFilterTitle;
        this.filesError = filesError;
        this.filesFilterArrow = filesFilterArrow;
        this.filesFilterClose = filesFilterClose;
        this.filesFilterConfirm = filesFilterConfirm;
        this.filesFilterHandle = filesFilterHandle;
        this.filesFilterMode = filesFilterMode;
        this.filesFilterModeTime = filesFilterModeTime;
        this.filesFilterModeType = filesFilterModeType;
        this.filesFilterOverlay = filesFilterOverlay;
        this.filesFilterSheet = filesFilterSheet;
        this.filesFilterTimeOptions = filesFilterTimeOptions;
        this.filesFilterTitle = filesFilterTitle;
        this.filesFilterTitleContainer = filesFilterTitleContainer;
        this.filesFilterTypeOptions = filesFilterTypeOptions;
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
        // The six option fields store whole nested bindings, not their root views, so the option's
        // inner views are one more field access away.
        this.filterAll = filterAll;
        this.filterInfographic = filterInfographic;
        this.filterPpt = filterPpt;
        this.filterTimeAll = filterTimeAll;
        this.filterTimeMonth = filterTimeMonth;
        this.filterTimeWeek = filterTimeWeek;
    }

    /**
     * Returns the same ConstraintLayout that bind received and cast, not a copy or a fresh lookup.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so LayoutInflater creates no parent-based layout params for the
     * root, and the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull
    public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates fragment_files and binds it; parent is used for layout params when it is non-null,
     * and it must be non-null whenever attachToParent is true.
     */
    @NonNull
    public static FragmentFilesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing false here even when attaching lets LayoutInflater build layout params from
        // parent while it returns the inflated root itself, which bind needs, and not the parent.
        View root = inflater.inflate(R.layout.fragment_files, parent, false);
        // When attachToParent is true and parent is null, parent.addView throws
        // NullPointerException before any view is looked up.
        if (attachToParent) {
            parent.addView(root);
        }
        // The root is attached before bind runs, so if a required view is missing and bind throws,
        // the root stays in parent.
        return bind(root);
    }

    /**
     * Binds a layout that is already inflated; rootView must be a ConstraintLayout, since it is
     * cast only after every lookup succeeds, and a non-matching root fails there with
     * ClassCastException.
     */
    @NonNull
    public static FragmentFilesBinding bind(@NonNull View rootView) {
        // Holds the ID tried last; each lookup sets it first, so when a null result skips the
        // rest, the code after the nest still knows which ID was missing.
        int nextId;
        nextId = R.id.files_action_delete;
        // findChildViewById returns null when nothing under rootView has this ID, and also when
        // rootView is not a ViewGroup; either way the chain skips straight to the throw.
        LinearLayout filesActionDelete = ViewBindings.findChildViewById(rootView, nextId);
        // Each check guards the next step, so lookups stop at the first missing ID. For example,
        // if only files_empty is missing, IDs one through twelve are found and no later ID is
        // tried.
        if (filesActionDelete != null) {
            nextId = R.id.files_action_download;
            LinearLayout filesActionDownload = ViewBindings.findChildViewById(rootView, nextId);
            if (filesActionDownload != null) {
                nextId = R.id.files_action_edit_title;
                LinearLayout filesActionEditTitle = ViewBindings.findChildViewById(rootView, nextId);
                if (filesActionEditTitle != null) {
                    nextId = R.id.files_action_menu;
                    LinearLayout filesActionMenu = ViewBindings.findChildViewById(rootView, nextId);
                    if (filesActionMenu != null) {
                        nextId = R.id.files_action_menu_overlay;
                        FrameLayout filesActionMenuOverlay = ViewBindings.findChildViewById(rootView, nextId);
                        if (filesActionMenuOverlay != null) {
                            nextId = R.id.files_action_share;
                            LinearLayout filesActionShare = ViewBindings.findChildViewById(rootView, nextId);
                            if (filesActionShare != null) {
                                nextId = R.id.files_back_button;
                                FrameLayout filesBackButton = ViewBindings.findChildViewById(rootView, nextId);
                                if (filesBackButton != null) {
                                    nextId = R.id.files_content_container;
                                    FrameLayout filesContentContainer = ViewBindings.findChildViewById(rootView, nextId);
                                    if (filesContentContainer != null) {
                                        nextId = R.id.files_delete_confirm_cancel;
                                        TextView filesDeleteConfirmCancel = ViewBindings.findChildViewById(rootView, nextId);
                                        if (filesDeleteConfirmCancel != null) {
                                            nextId = R.id.files_delete_confirm_dialog;
                                            FrameLayout filesDeleteConfirmDialog = ViewBindings.findChildViewById(rootView, nextId);
                                            if (filesDeleteConfirmDialog != null) {
                                                nextId = R.id.files_delete_confirm_ok;
                                                TextView filesDeleteConfirmOk = ViewBindings.findChildViewById(rootView, nextId);
                                                if (filesDeleteConfirmOk != null) {
                                                    nextId = R.id.files_delete_confirm_overlay;
                                                    FrameLayout filesDeleteConfirmOverlay = ViewBindings.findChildViewById(rootView, nextId);
                                                    if (filesDeleteConfirmOverlay != null) {
                                                        nextId = R.id.files_empty;
                                                        LinearLayout filesEmpty = ViewBindings.findChildViewById(rootView, nextId);
                                                        if (filesEmpty != null) {
                                                            nextId = R.id.files_empty_filter;
                                                            LinearLayout filesEmptyFilter = ViewBindings.findChildViewById(rootView, nextId);
                                                            if (filesEmptyFilter != null) {
                                                                nextId = R.id.files_empty_filter_desc;
                                                                TextView filesEmptyFilterDesc = ViewBindings.findChildViewById(rootView, nextId);
                                                                if (filesEmptyFilterDesc != null) {
                                                                    nextId = R.id.files_empty_filter_title;
                                                                    TextView filesEmptyFilterTitle = ViewBindings.findChildViewById(rootView, nextId);
                                                                    if (filesEmptyFilterTitle != null) {
                                                                        nextId = R.id.files_error;
                                                                        TextView filesError = ViewBindings.findChildViewById(rootView, nextId);
                                                                        if (filesError != null) {
                                                                            nextId = R.id.files_filter_arrow;
                                                                            ImageView filesFilterArrow = ViewBindings.findChildViewById(rootView, nextId);
                                                                            if (filesFilterArrow != null) {
                                                                                nextId = R.id.files_filter_close;
                                                                                ImageButton filesFilterClose = ViewBindings.findChildViewById(rootView, nextId);
                                                                                if (filesFilterClose != null) {
                                                                                    nextId = R.id.files_filter_confirm;
                                                                                    TextView filesFilterConfirm = ViewBindings.findChildViewById(rootView, nextId);
                                                                                    if (filesFilterConfirm != null) {
                                                                                        nextId = R.id.files_filter_handle;
                                                                                        View filesFilterHandle = ViewBindings.findChildViewById(rootView, nextId);
                                                                                        if (filesFilterHandle != null) {
                                                                                            nextId = R.id.files_filter_mode;
                                                                                            LinearLayout filesFilterMode = ViewBindings.findChildViewById(rootView, nextId);
                                                                                            if (filesFilterMode != null) {
                                                                                                nextId = R.id.files_filter_mode_time;
                                                                                                TextView filesFilterModeTime = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                if (filesFilterModeTime != null) {
                                                                                                    nextId = R.id.files_filter_mode_type;
                                                                                                    TextView filesFilterModeType = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                    if (filesFilterModeType != null) {
                                                                                                        nextId = R.id.files_filter_overlay;
                                                                                                        FrameLayout filesFilterOverlay = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                        if (filesFilterOverlay != null) {
                                                                                                            nextId = R.id.files_filter_sheet;
                                                                                                            LinearLayout filesFilterSheet = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                            if (filesFilterSheet != null) {
                                                                                                                nextId = R.id.files_filter_time_options;
                                                                                                                LinearLayout filesFilterTimeOptions = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                if (filesFilterTimeOptions != null) {
                                                                                                                    nextId = R.id.files_filter_title;
                                                                                                                    TextView filesFilterTitle = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                    if (filesFilterTitle != null) {
                                                                                                                        nextId = R.id.files_filter_title_container;
                                                                                                                        LinearLayout filesFilterTitleContainer = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                        if (filesFilterTitleContainer != null) {
                                                                                                                            nextId = R.id.files_filter_type_options;
                                                                                                                            LinearLayout filesFilterTypeOptions = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                            if (filesFilterTypeOptions != null) {
                                                                                                                                nextId = R.id.files_list;
                                                                                                                                RecyclerView filesList = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                if (filesList != null) {
                                                                                                                                    nextId = R.id.files_loading;
                                                                                                                                    ProgressBar filesLoading = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                    if (filesLoading != null) {
                                                                                                                                        nextId = R.id.files_loading_more;
                                                                                                                                        ProgressBar filesLoadingMore = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                        if (filesLoadingMore != null) {
                                                                                                                                            nextId = R.id.files_native_pull_refresh;
                                                                                                                                            ClassicPullRefreshSpinnerView filesNativePullRefresh = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                            if (filesNativePullRefresh != null) {
                                                                                                                                                nextId = R.id.files_refresh;
                                                                                                                                                NativePullRefreshLayout filesRefresh = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                if (filesRefresh != null) {
                                                                                                                                                    nextId = R.id.files_search;
                                                                                                                                                    FilesSearchEditText filesSearch = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                    if (filesSearch != null) {
                                                                                                                                                        nextId = R.id.files_search_button;
                                                                                                                                                        FrameLayout filesSearchButton = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                        if (filesSearchButton != null) {
                                                                                                                                                            nextId = R.id.files_search_mic;
                                                                                                                                                            ImageView filesSearchMic = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                            if (filesSearchMic != null) {
                                                                                                                                                                nextId = R.id.files_search_panel;
                                                                                                                                                                LinearLayout filesSearchPanel = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                if (filesSearchPanel != null) {
                                                                                                                                                                    nextId = R.id.files_search_panel_action;
                                                                                                                                                                    ImageButton filesSearchPanelAction = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                    if (filesSearchPanelAction != null) {
                                                                                                                                                                        nextId = R.id.files_search_scrim;
                                                                                                                                                                        View filesSearchScrim = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                        if (filesSearchScrim != null) {
                                                                                                                                                                            nextId = R.id.files_voice_hint;
                                                                                                                                                                            TextView filesVoiceHint = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                            if (filesVoiceHint != null) {
                                                                                                                                                                                nextId = R.id.files_voice_overlay;
                                                                                                                                                                                LiquidVoiceSearchOverlayView filesVoiceOverlay = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                if (filesVoiceOverlay != null) {
                                                                                                                                                                                    nextId = R.id.files_voice_tail;
                                                                                                                                                                                    ImageView filesVoiceTail = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                    if (filesVoiceTail != null) {
                                                                                                                                                                                        nextId = R.id.files_voice_transcript;
                                                                                                                                                                                        TextView filesVoiceTranscript = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                        if (filesVoiceTranscript != null) {
                                                                                                                                                                                            nextId = R.id.files_voice_waveform;
                                                                                                                                                                                            LiquidVoiceSearchWaveView filesVoiceWaveform = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                            if (filesVoiceWaveform != null) {
                                                                                                                                                                                                nextId = R.id.filter_all;
                                                                                                                                                                                                // Included option views are looked up as plain View,
                                                                                                                                                                                                // so no class cast happens at this point, and the
                                                                                                                                                                                                // result goes straight to the nested binding.
                                                                                                                                                                                                View viewFilterAll = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                                if (viewFilterAll != null) {
                                                                                                                                                                                                    // The nested binding is built before the next
                                                                                                                                                                                                    // lookup; any exception thrown from
                                                                                                                                                                                                    // ItemFilesFilterOptionBinding.bind leaves this
                                                                                                                                                                                                    // method directly, without the missing-ID message
                                                                                                                                                                                                    // below.
                                                                                                                                                                                                    ItemFilesFilterOptionBinding filterAll = ItemFilesFilterOptionBinding.bind(viewFilterAll);
                                                                                                                                                                                                    nextId = R.id.filter_infographic;
                                                                                                                                                                                                    View viewFilterInfographic = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                                    if (viewFilterInfographic != null) {
                                                                                                                                                                                                        ItemFilesFilterOptionBinding filterInfographic = ItemFilesFilterOptionBinding.bind(viewFilterInfographic);
                                                                                                                                                                                                        nextId = R.id.filter_ppt;
                                                                                                                                                                                                        View viewFilterPpt = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                                        if (viewFilterPpt != null) {
                                                                                                                                                                                                            ItemFilesFilterOptionBinding filterPpt = ItemFilesFilterOptionBinding.bind(viewFilterPpt);
                                                                                                                                                                                                            nextId = R.id.filter_time_all;
                                                                                                                                                                                                            View viewFilterTimeAll = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                                            if (viewFilterTimeAll != null) {
                                                                                                                                                                                                                ItemFilesFilterOptionBinding filterTimeAll = ItemFilesFilterOptionBinding.bind(viewFilterTimeAll);
                                                                                                                                                                                                                nextId = R.id.filter_time_month;
                                                                                                                                                                                                                View viewFilterTimeMonth = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                                                if (viewFilterTimeMonth != null) {
                                                                                                                                                                                                                    ItemFilesFilterOptionBinding filterTimeMonth = ItemFilesFilterOptionBinding.bind(viewFilterTimeMonth);
                                                                                                                                                                                                                    nextId = R.id.filter_time_week;
                                                                                                                                                                                                                    View viewFilterTimeWeek = ViewBindings.findChildViewById(rootView, nextId);
                                                                                                                                                                                                                    if (viewFilterTimeWeek != null) {
                                                                                                                                                                                                                        ItemFilesFilterOptionBinding filterTimeWeek = ItemFilesFilterOptionBinding.bind(viewFilterTimeWeek);
                                                                                                                                                                                                                        // Reached only when all 52 results are non-null; the
                                                                                                                                                                                                                        // root is cast to ConstraintLayout here, after every
                                                                                                                                                                                                                        // child lookup has already passed.
                                                                                                                                                                                                                        return new FragmentFilesBinding((ConstraintLayout) rootView, filesActionDelete, filesActionDownload, filesActionEditTitle, filesActionMenu, filesActionMenuOverlay, filesActionShare, filesBackButton, filesContentContainer, filesDeleteConfirmCancel, filesDeleteConfirmDialog, filesDeleteConfirmOk, filesDeleteConfirmOverlay, filesEmpty, filesEmptyFilter, filesEmptyFilterDesc, filesEmptyFilterTitle, filesError, filesFilterArrow, filesFilterClose, filesFilterConfirm, filesFilterHandle, filesFilterMode, filesFilterModeTime, filesFilterModeType, filesFilterOverlay, filesFilterSheet, filesFilterTimeOptions, filesFilterTitle, filesFilterTitleContainer, filesFilterTypeOptions, filesList, filesLoading, filesLoadingMore, filesNativePullRefresh, filesRefresh, filesSearch, filesSearchButton, filesSearchMic, filesSearchPanel, filesSearchPanelAction, filesSearchScrim, filesVoiceHint, filesVoiceOverlay, filesVoiceTail, filesVoiceTranscript, filesVoiceWaveform, filterAll, filterInfographic, filterPpt, filterTimeAll, filterTimeMonth, filterTimeWeek);
                                                                                                                                                                                                                    }
                                                                                                                                                                                                                }
                                                                                                                                                                                                            }
                                                                                                                                                                                                        }
                                                                                                                                                                                                    }
                                                                                                                                                                                                }
                                                                                                                                                                                            }
                                                                                                                                                                                        }
                                                                                                                                                                                    }
                                                                                                                                                                                }
                                                                                                                                                                            }
                                                                                                                                                                        }
                                                                                                                                                                    }
                                                                                                                                                                }
                                                                                                                                                            }
                                                                                                                                                        }
                                                                                                                                                    }
                                                                                                                                                }
                                                                                                                                            }
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }
                                                                                                                    }
                                                                                                                }
                                                                                                            }
                                                                                                        }
                                                                                                    }
                                                                                                }
                                                                                            }
                                                                                        }
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when some lookup returned null; nextId still holds that ID, and
        // getResourceName turns it into a readable package:id/entry name.
        String missingId = rootView.getResources().getResourceName(nextId);
        // Failing fast with the resource name means a layout without a required ID never yields a
        // binding with a null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
