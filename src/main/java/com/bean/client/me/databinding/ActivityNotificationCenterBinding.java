/*
 * Wraps the notification-center layout so callers reach its views through typed final fields
 * instead of repeated lookups. Callers either inflate the layout, optionally adding it to a
 * parent, or bind a tree that already exists; both paths end in bind. bind resolves every required
 * child by ID in a fixed order and only then builds the object. If any view is absent, no instance
 * is made, and a NullPointerException names the first missing ID. The top view must be a
 * FrameLayout, and getRoot hands that same view back.
 */
package com.bean.client.me.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.me.R;

/**
 * Instances come only from bind, so an existing object always holds all seventeen looked-up
 * children plus the root, and none of them is null.
 */
public final class ActivityNotificationCenterBinding implements ViewBinding {
    /**
     * The inflated or bound top view, returned by getRoot; bind casts it to FrameLayout before it
     * is stored here.
     */
    private final FrameLayout rootView;

    public final ImageButton notificationBack;

    public final View notificationBottomScrim;

    public final ImageButton notificationClear;

    public final TextView notificationClearCancel;

    public final TextView notificationClearConfirm;

    public final FrameLayout notificationClearDialog;

    public final TextView notificationClearMessage;

    public final FrameLayout notificationClearOverlay;

    public final TextView notificationClearTitle;

    public final LinearLayout notificationEmpty;

    public final TextView notificationEmptyMessage;

    public final TextView notificationEmptyTitle;

    public final RecyclerView notificationList;

    public final ProgressBar notificationLoading;

    public final TextView notificationPageTitle;

    public final SwipeRefreshLayout notificationRefresh;

    public final ImageButton notificationSearch;

    /**
     * bind passes the same cast root view for both this argument and rootView, so this field and
     * getRoot refer to one and the same view.
     */
    public final FrameLayout root;

    /**
     * Only stores its arguments and does no checks of its own; every null check has already
     * happened in bind before this runs.
     */
    private ActivityNotificationCenterBinding(FrameLayout rootView, ImageButton notificationBack,
            View notificationBottomScrim, ImageButton notificationClear, TextView notificationClearCancel,
            TextView notificationClearConfirm, FrameLayout notificationClearDialog,
            TextView notificationClearMessage, FrameLayout notificationClearOverlay,
            TextView notificationClearTitle, LinearLayout notificationEmpty,
            TextView notificationEmptyMessage, TextView notificationEmptyTitle,
            RecyclerView notificationList, ProgressBar notificationLoading,
            TextView notificationPageTitle, SwipeRefreshLayout notificationRefresh,
            ImageButton notificationSearch, FrameLayout root) {
        this.rootView = rootView;
        this.notificationBack = notificationBack;
        this.notificationBottomScrim = notificationBottomScrim;
        this.notificationClear = notificationClear;
        this.notificationClearCancel = notificationClearCancel;
        this.notificationClearConfirm = notificationClearConfirm;
        this.notificationClearDialog = notificationClearDialog;
        this.notificationClearMessage = notificationClearMessage;
        this.notificationClearOverlay = notificationClearOverlay;
        this.notificationClearTitle = notificationClearTitle;
        this.notificationEmpty = notificationEmpty;
        this.notificationEmptyMessage = notificationEmptyMessage;
        this.notificationEmptyTitle = notificationEmptyTitle;
        this.notificationList = notificationList;
        this.notificationLoading = notificationLoading;
        this.notificationPageTitle = notificationPageTitle;
        this.notificationRefresh = notificationRefresh;
        this.notificationSearch = notificationSearch;
        this.root = root;
    }

    /**
     * Satisfies ViewBinding with the top-level view, typed as FrameLayout so callers get the
     * layout's real type without a cast.
     */
    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates without a parent, so the top view gets no layout params from a container and is not
     * attached anywhere; the caller must add getRoot() to a hierarchy itself.
     */
    @NonNull
    public static ActivityNotificationCenterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When a parent is given, the inflater still uses it to build layout params for the top view,
     * but attaching is done here by hand rather than by the inflater.
     */
    @NonNull
    public static ActivityNotificationCenterBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false keeps inflate returning the layout's own top view rather than the parent,
        // and bind needs that top view as its root.
        View root = inflater.inflate(R.layout.activity_notification_center, parent, false);
        // A true flag with a null parent fails on the addView call with a NullPointerException,
        // after inflation has already run.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Accepts a view inflated from the notification-center layout, or any tree with the same IDs
     * under a FrameLayout top view. It returns a fully populated binding or throws, and never
     * returns a partial one.
     */
    @NonNull
    public static ActivityNotificationCenterBinding bind(@NonNull View rootView) {
        // Each lookup keeps its ID so that a missing view can be reported by resource name.
        int id;
        // Each failed check breaks out of this labeled block with id still set to the view just
        // looked up, skipping the constructor call and falling through to the error at the end;
        // the block's only normal exit is its return.
        missingId: {
            id = R.id.notification_back;
            // The lookup result is cast to the local's declared type on assignment, so a view of
            // another class under this ID throws ClassCastException instead of reaching the null
            // check.
            ImageButton notificationBack = ViewBindings.findChildViewById(rootView, id);
            if (notificationBack == null) {
                break missingId;
            }

            id = R.id.notification_bottom_scrim;
            View notificationBottomScrim = ViewBindings.findChildViewById(rootView, id);
            if (notificationBottomScrim == null) {
                break missingId;
            }

            id = R.id.notification_clear;
            ImageButton notificationClear = ViewBindings.findChildViewById(rootView, id);
            if (notificationClear == null) {
                break missingId;
            }

            id = R.id.notification_clear_cancel;
            TextView notificationClearCancel = ViewBindings.findChildViewById(rootView, id);
            if (notificationClearCancel == null) {
                break missingId;
            }

            id = R.id.notification_clear_confirm;
            TextView notificationClearConfirm = ViewBindings.findChildViewById(rootView, id);
            if (notificationClearConfirm == null) {
                break missingId;
            }

            id = R.id.notification_clear_dialog;
            FrameLayout notificationClearDialog = ViewBindings.findChildViewById(rootView, id);
            if (notificationClearDialog == null) {
                break missingId;
            }

            id = R.id.notification_clear_message;
            TextView notificationClearMessage = ViewBindings.findChildViewById(rootView, id);
            if (notificationClearMessage == null) {
                break missingId;
            }

            id = R.id.notification_clear_overlay;
            FrameLayout notificationClearOverlay = ViewBindings.findChildViewById(rootView, id);
            if (notificationClearOverlay == null) {
                break missingId;
            }

            id = R.id.notification_clear_title;
            TextView notificationClearTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationClearTitle == null) {
                break missingId;
            }

            id = R.id.notification_empty;
            LinearLayout notificationEmpty = ViewBindings.findChildViewById(rootView, id);
            if (notificationEmpty == null) {
                break missingId;
            }

            id = R.id.notification_empty_message;
            TextView notificationEmptyMessage = ViewBindings.findChildViewById(rootView, id);
            if (notificationEmptyMessage == null) {
                break missingId;
            }

            id = R.id.notification_empty_title;
            TextView notificationEmptyTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationEmptyTitle == null) {
                break missingId;
            }

            id = R.id.notification_list;
            RecyclerView notificationList = ViewBindings.findChildViewById(rootView, id);
            if (notificationList == null) {
                break missingId;
            }

            id = R.id.notification_loading;
            ProgressBar notificationLoading = ViewBindings.findChildViewById(rootView, id);
            if (notificationLoading == null) {
                break missingId;
            }

            id = R.id.notification_page_title;
            TextView notificationPageTitle = ViewBindings.findChildViewById(rootView, id);
            if (notificationPageTitle == null) {
                break missingId;
            }

            id = R.id.notification_refresh;
            SwipeRefreshLayout notificationRefresh = ViewBindings.findChildViewById(rootView, id);
            if (notificationRefresh == null) {
                break missingId;
            }

            id = R.id.notification_search;
            ImageButton notificationSearch = ViewBindings.findChildViewById(rootView, id);
            if (notificationSearch == null) {
                break missingId;
            }

            // This cast throws ClassCastException when the top view is not a FrameLayout, and that
            // can happen only after all seventeen children were found.
            FrameLayout root = (FrameLayout) rootView;

            return new ActivityNotificationCenterBinding((FrameLayout) rootView, notificationBack,
                    notificationBottomScrim, notificationClear, notificationClearCancel,
                    notificationClearConfirm, notificationClearDialog, notificationClearMessage,
                    notificationClearOverlay, notificationClearTitle, notificationEmpty,
                    notificationEmptyMessage, notificationEmptyTitle, notificationList,
                    notificationLoading, notificationPageTitle, notificationRefresh,
                    notificationSearch, root);
        }
        // Example: if notification_clear is the first ID not found, back and bottom_scrim pass and
        // id still holds R.id.notification_clear, so getResourceName yields a name in the form
        // package:id/notification_clear for the message. Only the first missing view is reported,
        // even when later ones are absent too.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
