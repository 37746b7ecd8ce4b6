/*
 * Defines the fixed event names passed as eventName to BeanAnalytics.track, grouped by app area,
 * together with a set that gathers them. None of the names has leading or trailing spaces, so
 * track's trimming sends them unchanged, and none is empty, so none is silently skipped.
 */
package com.bean.client.analytics

/**
 * Plain string constants, so a caller may also pass any other string to track; these names only
 * keep spelling consistent across call sites.
 */
object BeanAnalyticsEvents {
    /**
     * PAGE_VIEWED is the name sent by trackPageViewed.
     */
    const val APP_START: String = "app_start"
    const val PAGE_VIEWED: String = "page_viewed"

    /**
     * Sign-in, sign-out and share-copy notice events.
     */
    const val LOGIN_RESULT_VIEW: String = "login_result_view"
    const val LOGIN_AFTER_RESULT_CLICK: String = "login_after_result_click"
    const val LOGIN_SUCCEEDED: String = "login_succeeded"
    const val LOGOUT_SUCCEEDED: String = "logout_succeeded"
    const val SHARE_COPY_TOAST_VIEW: String = "share_copy_toast_view"
    const val SHARE_COPY_AUTO_COPY: String = "share_copy_auto_copy"

    /**
     * Home screen and record-entry clicks.
     */
    const val HOME_VIEW: String = "home_view"
    const val BOTTOM_RECORD_CLICK: String = "bottom_record_click"
    const val FIRST_RECORD_CLICK: String = "first_record_click"

    /**
     * Recording, audio and document import, signed-out result and sharing events.
     */
    const val RECORDING_START: String = "recording_start"
    const val RECORDING_START_TAPPED: String = "recording_start_tapped"
    const val RECORDING_END: String = "recording_end"
    const val RECORDING_STARTED: String = "recording_started"
    const val RECORDING_COMPLETED: String = "recording_completed"
    const val RECORDING_FAILED: String = "recording_failed"
    const val AUDIO_IMPORT_OPENED: String = "audio_import_opened"
    const val AUDIO_IMPORT_PREPARED: String = "audio_import_prepared"
    const val AUDIO_IMPORT_CONFIRM_TAPPED: String = "audio_import_confirm_tapped"
    const val AUDIO_IMPORT_CLICK: String = "audio_import_click"
    const val FILE_IMPORT_CLICK: String = "file_import_click"
    const val AUDIO_IMPORT_FILE_SELECTED: String = "audio_import_file_selected"
    const val AUDIO_IMPORT_VALIDATE_FAILED: String = "audio_import_validate_failed"
    const val DOC_IMPORT_FILE_SELECTED: String = "doc_import_file_selected"
    const val DOC_IMPORT_VALIDATE_FAILED: String = "doc_import_validate_failed"
    const val UNAUTH_RECORD_PROCESSING_VIEW: String = "unauth_record_processing_view"
    const val UNAUTH_RECORD_DONE_VIEW: String = "unauth_record_done_view"
    const val UNAUTH_RECORD_FAILED_VIEW: String = "unauth_record_failed_view"
    const val SHARE_ENTRY_CLICK: String = "share_entry_click"
    const val COPY_LINK_CLICK: String = "copy_link_click"
    const val SHARE_TARGET_SELECT: String = "share_target_select"
    const val SHARE_CONFIRM_VIEW: String = "share_confirm_view"
    const val SHARE_CONFIRM_CLICK: String = "share_confirm_click"
    const val PLATFORM_SHARE_INVOKE: String = "platform_share_invoke"

    /**
     * Personal vocabulary entry events.
     */
    const val PERSONAL_VOCAB_ENTRY_VIEWED: String = "personal_vocab_entry_viewed"
    const val PERSONAL_VOCAB_ENTRY_MANUAL_CREATED: String = "personal_vocab_entry_manual_created"
    const val PERSONAL_VOCAB_ENTRY_DELETED: String = "personal_vocab_entry_deleted"

    /**
     * Explore, template search and audio recycle events.
     */
    const val EXPLORE_VIEW: String = "explore_view"
    const val EXPLORE_PRODUCT_TYPE_SWITCH: String = "explore_product_type_switch"
    const val EXPLORE_FILTER_CHANGE: String = "explore_filter_change"
    const val EXPLORE_REFRESH_CLICK: String = "explore_refresh_click"
    const val TEMPLATE_DETAIL_VIEW: String = "template_detail_view"
    const val TEMPLATE_FAVORITE_CHANGE: String = "template_favorite_change"
    const val TEMPLATE_SEARCH: String = "template_search"
    const val AUDIO_RESTORE_CLICK: String = "audio_restore_click"
    const val AUDIO_RESTORE_RESULT_VIEW: String = "audio_restore_result_view"
    const val AUDIO_PURGE_CLICK: String = "audio_purge_click"
    const val AUDIO_PURGE_RESULT_VIEW: String = "audio_purge_result_view"

    /**
     * Session, identity and summary result events.
     */
    const val SESSION_RESULT_VIEW: String = "session_result_view"
    const val IDENTITY_CONFIRM_SUBMIT: String = "identity_confirm_submit"
    const val SUMMARY_RESULT_VIEW: String = "summary_result_view"

    /**
     * Generation and product lifecycle events, from submit through delete, restore and purge.
     */
    const val GENERATE_ENTRY_CLICK: String = "generate_entry_click"
    const val PRODUCT_GENERATE_SUBMIT: String = "product_generate_submit"
    const val PRODUCT_GENERATING_VIEW: String = "product_generating_view"
    const val PRODUCT_RESULT_VIEW: String = "product_result_view"
    const val PRODUCT_GENERATE_FAILED_VIEW: String = "product_generate_failed_view"
    const val PRODUCT_REGENERATE_CLICK: String = "product_regenerate_click"
    const val PRODUCT_DOWNLOAD_CLICK: String = "product_download_click"
    const val PRODUCT_DELETE_CLICK: String = "product_delete_click"
    const val PRODUCT_MOVE_TO_RECYCLE_CONFIRM: String = "product_move_to_recycle_confirm"
    const val PRODUCT_RESTORE_CLICK: String = "product_restore_click"
    const val PRODUCT_RESTORE_RESULT_VIEW: String = "product_restore_result_view"
    const val PRODUCT_PURGE_CLICK: String = "product_purge_click"
    const val PRODUCT_PURGE_RESULT_VIEW: String = "product_purge_result_view"

    /**
     * Holds all 65 constants declared above, each once and in a different order; a newly added
     * constant must be listed here by hand to be included. setOf keeps insertion order when
     * iterated.
     */
    val IOS_PARITY_EVENTS = setOf(
        APP_START,
        PAGE_VIEWED,
        LOGIN_SUCCEEDED,
        LOGOUT_SUCCEEDED,
        RECORDING_START_TAPPED,
        RECORDING_STARTED,
        RECORDING_COMPLETED,
        RECORDING_FAILED,
        AUDIO_IMPORT_OPENED,
        AUDIO_IMPORT_PREPARED,
        AUDIO_IMPORT_CONFIRM_TAPPED,
        HOME_VIEW,
        FIRST_RECORD_CLICK,
        RECORDING_START,
        RECORDING_END,
        UNAUTH_RECORD_PROCESSING_VIEW,
        UNAUTH_RECORD_DONE_VIEW,
        UNAUTH_RECORD_FAILED_VIEW,
        LOGIN_AFTER_RESULT_CLICK,
        LOGIN_RESULT_VIEW,
        SESSION_RESULT_VIEW,
        IDENTITY_CONFIRM_SUBMIT,
        SUMMARY_RESULT_VIEW,
        GENERATE_ENTRY_CLICK,
        PRODUCT_GENERATE_SUBMIT,
        PRODUCT_GENERATING_VIEW,
        PRODUCT_RESULT_VIEW,
        PRODUCT_GENERATE_FAILED_VIEW,
        SHARE_ENTRY_CLICK,
        SHARE_TARGET_SELECT,
        SHARE_CONFIRM_CLICK,
        PLATFORM_SHARE_INVOKE,
        COPY_LINK_CLICK,
        AUDIO_IMPORT_CLICK,
        AUDIO_IMPORT_FILE_SELECTED,
        AUDIO_IMPORT_VALIDATE_FAILED,
        FILE_IMPORT_CLICK,
        DOC_IMPORT_FILE_SELECTED,
        DOC_IMPORT_VALIDATE_FAILED,
        BOTTOM_RECORD_CLICK,
        PERSONAL_VOCAB_ENTRY_VIEWED,
        PERSONAL_VOCAB_ENTRY_MANUAL_CREATED,
        PERSONAL_VOCAB_ENTRY_DELETED,
        EXPLORE_VIEW,
        EXPLORE_PRODUCT_TYPE_SWITCH,
        EXPLORE_FILTER_CHANGE,
        TEMPLATE_SEARCH,
        EXPLORE_REFRESH_CLICK,
        TEMPLATE_DETAIL_VIEW,
        TEMPLATE_FAVORITE_CHANGE,
        PRODUCT_REGENERATE_CLICK,
        PRODUCT_DOWNLOAD_CLICK,
        PRODUCT_DELETE_CLICK,
        PRODUCT_MOVE_TO_RECYCLE_CONFIRM,
        PRODUCT_RESTORE_CLICK,
        PRODUCT_RESTORE_RESULT_VIEW,
        PRODUCT_PURGE_CLICK,
        PRODUCT_PURGE_RESULT_VIEW,
        AUDIO_RESTORE_CLICK,
        AUDIO_RESTORE_RESULT_VIEW,
        AUDIO_PURGE_CLICK,
        AUDIO_PURGE_RESULT_VIEW,
        SHARE_CONFIRM_VIEW,
        SHARE_COPY_AUTO_COPY,
        SHARE_COPY_TOAST_VIEW,
    )
}
