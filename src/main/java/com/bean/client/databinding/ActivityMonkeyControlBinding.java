/*
 * Gives typed, final references to the views of the activity_monkey_control layout, whose root is
 * a ScrollView. Both inflate methods build the view hierarchy from
 * R.layout.activity_monkey_control and pass its root to bind. bind is the only place instances are
 * created, because the constructor is private. It looks up every required child by its R.id in a
 * fixed order and stops at the first one it cannot find, throwing a NullPointerException that
 * names that id. When every lookup succeeds, it passes all the views to the constructor in one
 * call, and callers then read the public fields or use getRoot to show the hierarchy; the binding
 * keeps no other state and does no later lookups.
 */
package com.bean.client.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bean.client.R;

/**
 * Each public field is filled once, in the private constructor, with a view that bind has already
 * checked for null, so a binding that exists carries a non-null view in every field. None of the
 * fields can be reassigned afterward.
 */
public final class ActivityMonkeyControlBinding implements ViewBinding {
  /**
   * Kept private and returned through getRoot, which narrows the ViewBinding return type to
   * ScrollView. bind obtains it by casting the view it receives, so that view has to be a
   * ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Every field from here through buttonUiMotionShowcase is held as a TextView, matching the
   * variable type each lookup in bind assigns to. If the layout changes one of these widgets to a
   * class that is not a TextView, binding fails with ClassCastException at that assignment rather
   * than through the missing-view path.
   */
  @NonNull
  public final TextView buttonClearAnonymousSession;

  @NonNull
  public final TextView buttonClearTracieSession;

  @NonNull
  public final TextView buttonCopyCmasId;

  @NonNull
  public final TextView buttonCopyDeviceId;

  @NonNull
  public final TextView buttonCopyPushId;

  @NonNull
  public final TextView buttonCopyUid;

  @NonNull
  public final TextView buttonEnvPre;

  @NonNull
  public final TextView buttonEnvProd;

  @NonNull
  public final TextView buttonExportCoreTestReport;

  @NonNull
  public final TextView buttonExportDiagnosticLogs;

  @NonNull
  public final TextView buttonExportLogs;

  @NonNull
  public final TextView buttonExportRecordingAudio;

  @NonNull
  public final TextView buttonImportWavFile;

  @NonNull
  public final TextView buttonOpenH5Debug;

  @NonNull
  public final TextView buttonOpenTracieGuide;

  @NonNull
  public final TextView buttonPasteTracieJoinUrl;

  @NonNull
  public final TextView buttonPlayRecordingAudio;

  @NonNull
  public final TextView buttonRunCoreTests;

  @NonNull
  public final TextView buttonScanTracieQr;

  @NonNull
  public final TextView buttonSendTracieTestLog;

  @NonNull
  public final TextView buttonStartImportedWavTranscription;

  @NonNull
  public final TextView buttonStartStress;

  @NonNull
  public final TextView buttonStopStress;

  @NonNull
  public final TextView buttonTestCrash;

  @NonNull
  public final TextView buttonUiMotionShowcase;

  /**
   * The category fields are also TextView lookups and are required in the same way as the buttons:
   * bind throws if any of their ids is absent below the root.
   */
  @NonNull
  public final TextView categoryCoreAutomation;

  @NonNull
  public final TextView categoryDeviceIds;

  @NonNull
  public final TextView categoryH5Debug;

  @NonNull
  public final TextView categoryLogging;

  @NonNull
  public final TextView categoryRecordingAudio;

  @NonNull
  public final TextView categoryStress;

  @NonNull
  public final TextView categoryTestTools;

  @NonNull
  public final TextView categoryTracie;

  /**
   * These two fields are EditText, so callers can read the entered text from them directly. They
   * are found through input_h5_debug_url and input_recording_limit_minutes.
   */
  @NonNull
  public final EditText inputH5DebugUrl;

  @NonNull
  public final EditText inputRecordingLimitMinutes;

  /**
   * The row containers use two layout classes: most are LinearLayout, while
   * rowRecordingLimitMinutes and rowTracieDeviceUpload are ConstraintLayout. Each field's type
   * must stay in step with the widget class used for that id in the layout.
   */
  @NonNull
  public final LinearLayout rowKeepRecordingFiles;

  @NonNull
  public final ConstraintLayout rowRecordingLimitMinutes;

  @NonNull
  public final LinearLayout rowSoftwareSpeechEnhancement;

  @NonNull
  public final LinearLayout rowStopTranscriptEvery60s;

  @NonNull
  public final LinearLayout rowSystemSpeechEnhancement;

  @NonNull
  public final ConstraintLayout rowTracieDeviceUpload;

  @NonNull
  public final LinearLayout rowVoiceDetection;

  @NonNull
  public final TextView subtitle;

  /**
   * The six Switch fields share id suffixes with row_* and text_* ids. bind requires all of these
   * ids, so removing any one of them from the layout makes binding fail even if the others with
   * the same suffix remain.
   */
  @NonNull
  public final Switch switchKeepRecordingFiles;

  @NonNull
  public final Switch switchSoftwareSpeechEnhancement;

  @NonNull
  public final Switch switchStopTranscriptEvery60s;

  @NonNull
  public final Switch switchSystemSpeechEnhancement;

  @NonNull
  public final Switch switchTracieDeviceUpload;

  @NonNull
  public final Switch switchVoiceDetection;

  /**
   * The text_* fields are plain TextView references. Together with title and toolPanel they fill
   * the constructor's trailing parameters in this same order.
   */
  @NonNull
  public final TextView textAdbExportDiagnosticLogs;

  @NonNull
  public final TextView textAdbExportLogs;

  @NonNull
  public final TextView textAdbExportRecordingAudio;

  @NonNull
  public final TextView textCoreTestResults;

  @NonNull
  public final TextView textCurrentEnv;

  @NonNull
  public final TextView textDeviceIds;

  @NonNull
  public final TextView textImportedWavFile;

  @NonNull
  public final TextView textKeepRecordingFiles;

  @NonNull
  public final TextView textRecordingLimitMinutes;

  @NonNull
  public final TextView textRecordingLimitMinutesHint;

  @NonNull
  public final TextView textSoftwareSpeechEnhancement;

  @NonNull
  public final TextView textSoftwareSpeechEnhancementStatus;

  @NonNull
  public final TextView textStatus;

  @NonNull
  public final TextView textStopTranscriptEvery60s;

  @NonNull
  public final TextView textSystemSpeechEnhancement;

  @NonNull
  public final TextView textSystemSpeechEnhancementStatus;

  @NonNull
  public final TextView textTracieDeviceUpload;

  @NonNull
  public final TextView textTracieDeviceUploadSubtitle;

  @NonNull
  public final TextView textTracieStatus;

  @NonNull
  public final TextView textVoiceDetection;

  /**
   * title uses the short id R.id.title rather than a prefixed one, but it is looked up and
   * required exactly like the other fields.
   */
  @NonNull
  public final TextView title;

  /**
   * Only LinearLayout-typed field outside the row_* group. Its id is the last one bind checks, so
   * its lookup runs only once every earlier view has been found.
   */
  @NonNull
  public final LinearLayout toolPanel;

  /**
   * Stores the root and every looked-up view. The parameter order must match both the field list
   * and the argument list in bind, because parameters of the same type are interchangeable to the
   * compiler, and a swap would compile and silently put the wrong view in a field.
   */
  private ActivityMonkeyControlBinding(@NonNull ScrollView rootView,
      @NonNull TextView buttonClearAnonymousSession, @NonNull TextView buttonClearTracieSession,
      @NonNull TextView buttonCopyCmasId, @NonNull TextView buttonCopyDeviceId,
      @NonNull TextView buttonCopyPushId, @NonNull TextView buttonCopyUid,
      @NonNull TextView buttonEnvPre, @NonNull TextView buttonEnvProd,
      @NonNull TextView buttonExportCoreTestReport, @NonNull TextView buttonExportDiagnosticLogs,
      @NonNull TextView buttonExportLogs, @NonNull TextView buttonExportRecordingAudio,
      @NonNull TextView buttonImportWavFile, @NonNull TextView buttonOpenH5Debug,
      @NonNull TextView buttonOpenTracieGuide, @NonNull TextView buttonPasteTracieJoinUrl,
      @NonNull TextView buttonPlayRecordingAudio, @NonNull TextView buttonRunCoreTests,
      @NonNull TextView buttonScanTracieQr, @NonNull TextView buttonSendTracieTestLog,
      @NonNull TextView buttonStartImportedWavTranscription, @NonNull TextView buttonStartStress,
      @NonNull TextView buttonStopStress, @NonNull TextView buttonTestCrash,
      @NonNull TextView buttonUiMotionShowcase, @NonNull TextView categoryCoreAutomation,
      @NonNull TextView categoryDeviceIds, @NonNull TextView categoryH5Debug,
      @NonNull TextView categoryLogging, @NonNull TextView categoryRecordingAudio,
      @NonNull TextView categoryStress, @NonNull TextView categoryTestTools,
      @NonNull TextView categoryTracie, @NonNull EditText inputH5DebugUrl,
      @NonNull EditText inputRecordingLimitMinutes, @NonNull LinearLayout rowKeepRecordingFiles,
      @NonNull ConstraintLayout rowRecordingLimitMinutes,
      @NonNull LinearLayout rowSoftwareSpeechEnhancement,
      @NonNull LinearLayout rowStopTranscriptEvery60s,
      @NonNull LinearLayout rowSystemSpeechEnhancement,
      @NonNull ConstraintLayout rowTracieDeviceUpload, @NonNull LinearLayout rowVoiceDetection,
      @NonNull TextView subtitle, @NonNull Switch switchKeepRecordingFiles,
      @NonNull Switch switchSoftwareSpeechEnhancement,
      @NonNull Switch switchStopTranscriptEvery60s,
      @NonNull Switch switchSystemSpeechEnhancement, @NonNull Switch switchTracieDeviceUpload,
      @NonNull Switch switchVoiceDetection, @NonNull TextView textAdbExportDiagnosticLogs,
      @NonNull TextView textAdbExportLogs, @NonNull TextView textAdbExportRecordingAudio,
      @NonNull TextView textCoreTestResults, @NonNull TextView textCurrentEnv,
      @NonNull TextView textDeviceIds, @NonNull TextView textImportedWavFile,
      @NonNull TextView textKeepRecordingFiles, @NonNull TextView textRecordingLimitMinutes,
      @NonNull TextView textRecordingLimitMinutesHint,
      @NonNull TextView textSoftwareSpeechEnhancement,
      @NonNull TextView textSoftwareSpeechEnhancementStatus, @NonNull TextView textStatus,
      @NonNull TextView textStopTranscriptEvery60s,
      @NonNull TextView textSystemSpeechEnhancement,
      @NonNull TextView textSystemSpeechEnhancementStatus,
      @NonNull TextView textTracieDeviceUpload, @NonNull TextView textTracieDeviceUploadSubtitle,
      @NonNull TextView textTracieStatus, @NonNull TextView textVoiceDetection,
      @NonNull TextView title, @NonNull LinearLayout toolPanel) {
    // Plain assignments with no checks. Non-null values come from the null checks bind runs before
    // calling here, not from this constructor itself.
    this.rootView = rootView;
    this.buttonClearAnonymousSession = buttonClearAnonymousSession;
    this.buttonClearTracieSession = buttonClearTracieSession;
    this.buttonCopyCmasId = buttonCopyCmasId;
    this.buttonCopyDeviceId = buttonCopyDeviceId;
    this.buttonCopyPushId = buttonCopyPushId;
    this.buttonCopyUid = buttonCopyUid;
    this.buttonEnvPre = buttonEnvPre;
    this.buttonEnvProd = buttonEnvProd;
    this.buttonExportCoreTestReport = buttonExportCoreTestReport;
    this.buttonExportDiagnosticLogs = buttonExportDiagnosticLogs;
    this.buttonExportLogs = buttonExportLogs;
    this.buttonExportRecordingAudio = buttonExportRecordingAudio;
    this.buttonImportWavFile = buttonImportWavFile;
    this.buttonOpenH5Debug = buttonOpenH5Debug;
    this.buttonOpenTracieGuide = buttonOpenTracieGuide;
    this.buttonPasteTracieJoinUrl = buttonPasteTracieJoinUrl;
    this.buttonPlayRecordingAudio = buttonPlayRecordingAudio;
    this.buttonRunCoreTests = buttonRunCoreTests;
    this.buttonScanTracieQr = buttonScanTracieQr;
    this.buttonSendTracieTestLog = buttonSendTracieTestLog;
    this.buttonStartImportedWavTranscription = buttonStartImportedWavTranscription;
    this.buttonStartStress = buttonStartStress;
    this.buttonStopStress = buttonStopStress;
    this.buttonTestCrash = buttonTestCrash;
    this.buttonUiMotionShowcase = buttonUiMotionShowcase;
    this.categoryCoreAutomation = categoryCoreAutomation;
    this.categoryDeviceIds = categoryDeviceIds;
    this.categoryH5Debug = categoryH5Debug;
    this.categoryLogging = categoryLogging;
    this.categoryRecordingAudio = categoryRecordingAudio;
    this.categoryStress = categoryStress;
    this.categoryTestTools = categoryTestTools;
    this.categoryTracie = categoryTracie;
    this.inputH5DebugUrl = inputH5DebugUrl;
    this.inputRecordingLimitMinutes = inputRecordingLimitMinutes;
    this.rowKeepRecordingFiles = rowKeepRecordingFiles;
    this.rowRecordingLimitMinutes = rowRecordingLimitMinutes;
    this.rowSoftwareSpeechEnhancement = rowSoftwareSpeechEnhancement;
    this.rowStopTranscriptEvery60s = rowStopTranscriptEvery60s;
    this.rowSystemSpeechEnhancement = rowSystemSpeechEnhancement;
    this.rowTracieDeviceUpload = rowTracieDeviceUpload;
    this.rowVoiceDetection = rowVoiceDetection;
    this.subtitle = subtitle;
    this.switchKeepRecordingFiles = switchKeepRecordingFiles;
    this.switchSoftwareSpeechEnhancement = switchSoftwareSpeechEnhancement;
    this.switchStopTranscriptEvery60s = switchStopTranscriptEvery60s;
    this.switchSystemSpeechEnhancement = switchSystemSpeechEnhancement;
    this.switchTracieDeviceUpload = switchTracieDeviceUpload;
    this.switchVoiceDetection = switchVoiceDetection;
    this.textAdbExportDiagnosticLogs = textAdbExportDiagnosticLogs;
    this.textAdbExportLogs = textAdbExportLogs;
    this.textAdbExportRecordingAudio = textAdbExportRecordingAudio;
    this.textCoreTestResults = textCoreTestResults;
    this.textCurrentEnv = textCurrentEnv;
    this.textDeviceIds = textDeviceIds;
    this.textImportedWavFile = textImportedWavFile;
    this.textKeepRecordingFiles = textKeepRecordingFiles;
    this.textRecordingLimitMinutes = textRecordingLimitMinutes;
    this.textRecordingLimitMinutesHint = textRecordingLimitMinutesHint;
    this.textSoftwareSpeechEnhancement = textSoftwareSpeechEnhancement;
    this.textSoftwareSpeechEnhancementStatus = textSoftwareSpeechEnhancementStatus;
    this.textStatus = textStatus;
    this.textStopTranscriptEvery60s = textStopTranscriptEvery60s;
    this.textSystemSpeechEnhancement = textSystemSpeechEnhancement;
    this.textSystemSpeechEnhancementStatus = textSystemSpeechEnhancementStatus;
    this.textTracieDeviceUpload = textTracieDeviceUpload;
    this.textTracieDeviceUploadSubtitle = textTracieDeviceUploadSubtitle;
    this.textTracieStatus = textTracieStatus;
    this.textVoiceDetection = textVoiceDetection;
    this.title = title;
    this.toolPanel = toolPanel;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView that was passed to bind, not a copy, so attaching this view to a
    // window or parent places all the bound views on screen together.
    return rootView;
  }

  /**
   * Overload for when there is no parent: it delegates with a null parent and attachToParent
   * false, so the new root is not added anywhere and no parent supplies layout parameters for it.
   */
  @NonNull
  public static ActivityMonkeyControlBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates the layout and then binds it. attachToParent only decides whether the new root is
   * added to parent here; inflation itself never attaches.
   */
  @NonNull
  public static ActivityMonkeyControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so that inflate returns the layout's own root instead of
    // parent, which is the view bind needs to search below. A non-null parent still supplies
    // layout parameters for that root.
    View root = inflater.inflate(R.layout.activity_monkey_control, parent, false);
    // Attaching is done by hand after inflation. With attachToParent true the parent must be
    // non-null, because otherwise parent.addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding runs after any attach, so if a required view is missing, the exception is thrown
    // after root has already been added to parent.
    return bind(root);
  }

  /**
   * Can also be called directly on a view inflated elsewhere, as long as that view is a ScrollView
   * with all required ids below it. Each lookup uses ViewBindings.findChildViewById, which
   * searches the root's children and their descendants but not the root itself, and yields null
   * when nothing matches.
   */
  @NonNull
  public static ActivityMonkeyControlBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id of the lookup
    // that failed, which the error message after the block depends on.
    int id;
    // Labeled block: any failed lookup breaks out of it and skips the constructor call, while a
    // complete pass returns from inside it. Code after the block therefore runs only when a view
    // is missing.
    missingId: {
      // Lookups run in the same order as the fields, and the first null decides the outcome. For
      // example, if the first five button ids are found and button_copy_uid is not, id holds
      // R.id.button_copy_uid when the break runs, and none of the later ids are tried.
      id = R.id.button_clear_anonymous_session;
      // Each lookup searches the tree separately from the root, so the total work grows with the
      // number of required ids times the size of the hierarchy.
      TextView buttonClearAnonymousSession = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearAnonymousSession == null) {
        break missingId;
      }

      // Every following block repeats the same three steps: set id, look up, break on null.
      // Assigning id before the lookup is what lets the message name the right view.
      id = R.id.button_clear_tracie_session;
      TextView buttonClearTracieSession = ViewBindings.findChildViewById(rootView, id);
      if (buttonClearTracieSession == null) {
        break missingId;
      }

      id = R.id.button_copy_cmas_id;
      TextView buttonCopyCmasId = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyCmasId == null) {
        break missingId;
      }

      id = R.id.button_copy_device_id;
      TextView buttonCopyDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyDeviceId == null) {
        break missingId;
      }

      id = R.id.button_copy_push_id;
      TextView buttonCopyPushId = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyPushId == null) {
        break missingId;
      }

      id = R.id.button_copy_uid;
      TextView buttonCopyUid = ViewBindings.findChildViewById(rootView, id);
      if (buttonCopyUid == null) {
        break missingId;
      }

      id = R.id.button_env_pre;
      TextView buttonEnvPre = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnvPre == null) {
        break missingId;
      }

      id = R.id.button_env_prod;
      TextView buttonEnvProd = ViewBindings.findChildViewById(rootView, id);
      if (buttonEnvProd == null) {
        break missingId;
      }

      id = R.id.button_export_core_test_report;
      TextView buttonExportCoreTestReport = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportCoreTestReport == null) {
        break missingId;
      }

      id = R.id.button_export_diagnostic_logs;
      TextView buttonExportDiagnosticLogs = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportDiagnosticLogs == null) {
        break missingId;
      }

      id = R.id.button_export_logs;
      TextView buttonExportLogs = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportLogs == null) {
        break missingId;
      }

      id = R.id.button_export_recording_audio;
      TextView buttonExportRecordingAudio = ViewBindings.findChildViewById(rootView, id);
      if (buttonExportRecordingAudio == null) {
        break missingId;
      }

      id = R.id.button_import_wav_file;
      TextView buttonImportWavFile = ViewBindings.findChildViewById(rootView, id);
      if (buttonImportWavFile == null) {
        break missingId;
      }

      id = R.id.button_open_h5_debug;
      TextView buttonOpenH5Debug = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenH5Debug == null) {
        break missingId;
      }

      id = R.id.button_open_tracie_guide;
      TextView buttonOpenTracieGuide = ViewBindings.findChildViewById(rootView, id);
      if (buttonOpenTracieGuide == null) {
        break missingId;
      }

      id = R.id.button_paste_tracie_join_url;
      TextView buttonPasteTracieJoinUrl = ViewBindings.findChildViewById(rootView, id);
      if (buttonPasteTracieJoinUrl == null) {
        break missingId;
      }

      id = R.id.button_play_recording_audio;
      TextView buttonPlayRecordingAudio = ViewBindings.findChildViewById(rootView, id);
      if (buttonPlayRecordingAudio == null) {
        break missingId;
      }

      id = R.id.button_run_core_tests;
      TextView buttonRunCoreTests = ViewBindings.findChildViewById(rootView, id);
      if (buttonRunCoreTests == null) {
        break missingId;
      }

      id = R.id.button_scan_tracie_qr;
      TextView buttonScanTracieQr = ViewBindings.findChildViewById(rootView, id);
      if (buttonScanTracieQr == null) {
        break missingId;
      }

      id = R.id.button_send_tracie_test_log;
      TextView buttonSendTracieTestLog = ViewBindings.findChildViewById(rootView, id);
      if (buttonSendTracieTestLog == null) {
        break missingId;
      }

      id = R.id.button_start_imported_wav_transcription;
      TextView buttonStartImportedWavTranscription = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartImportedWavTranscription == null) {
        break missingId;
      }

      id = R.id.button_start_stress;
      TextView buttonStartStress = ViewBindings.findChildViewById(rootView, id);
      if (buttonStartStress == null) {
        break missingId;
      }

      id = R.id.button_stop_stress;
      TextView buttonStopStress = ViewBindings.findChildViewById(rootView, id);
      if (buttonStopStress == null) {
        break missingId;
      }

      id = R.id.button_test_crash;
      TextView buttonTestCrash = ViewBindings.findChildViewById(rootView, id);
      if (buttonTestCrash == null) {
        break missingId;
      }

      id = R.id.button_ui_motion_showcase;
      TextView buttonUiMotionShowcase = ViewBindings.findChildViewById(rootView, id);
      if (buttonUiMotionShowcase == null) {
        break missingId;
      }

      id = R.id.category_core_automation;
      TextView categoryCoreAutomation = ViewBindings.findChildViewById(rootView, id);
      if (categoryCoreAutomation == null) {
        break missingId;
      }

      id = R.id.category_device_ids;
      TextView categoryDeviceIds = ViewBindings.findChildViewById(rootView, id);
      if (categoryDeviceIds == null) {
        break missingId;
      }

      id = R.id.category_h5_debug;
      TextView categoryH5Debug = ViewBindings.findChildViewById(rootView, id);
      if (categoryH5Debug == null) {
        break missingId;
      }

      id = R.id.category_logging;
      TextView categoryLogging = ViewBindings.findChildViewById(rootView, id);
      if (categoryLogging == null) {
        break missingId;
      }

      id = R.id.category_recording_audio;
      TextView categoryRecordingAudio = ViewBindings.findChildViewById(rootView, id);
      if (categoryRecordingAudio == null) {
        break missingId;
      }

      id = R.id.category_stress;
      TextView categoryStress = ViewBindings.findChildViewById(rootView, id);
      if (categoryStress == null) {
        break missingId;
      }

      id = R.id.category_test_tools;
      TextView categoryTestTools = ViewBindings.findChildViewById(rootView, id);
      if (categoryTestTools == null) {
        break missingId;
      }

      id = R.id.category_tracie;
      TextView categoryTracie = ViewBindings.findChildViewById(rootView, id);
      if (categoryTracie == null) {
        break missingId;
      }

      // The result type is inferred from the declared variable, so this lookup yields an EditText
      // with no written cast. A view with this id that is not an EditText would throw
      // ClassCastException here instead of taking the missing-view path.
      id = R.id.input_h5_debug_url;
      EditText inputH5DebugUrl = ViewBindings.findChildViewById(rootView, id);
      if (inputH5DebugUrl == null) {
        break missingId;
      }

      id = R.id.input_recording_limit_minutes;
      EditText inputRecordingLimitMinutes = ViewBindings.findChildViewById(rootView, id);
      if (inputRecordingLimitMinutes == null) {
        break missingId;
      }

      id = R.id.row_keep_recording_files;
      LinearLayout rowKeepRecordingFiles = ViewBindings.findChildViewById(rootView, id);
      if (rowKeepRecordingFiles == null) {
        break missingId;
      }

      // ConstraintLayout lookups work the same way as the LinearLayout ones; only the declared
      // type differs, and it must match the class used in the layout.
      id = R.id.row_recording_limit_minutes;
      ConstraintLayout rowRecordingLimitMinutes = ViewBindings.findChildViewById(rootView, id);
      if (rowRecordingLimitMinutes == null) {
        break missingId;
      }

      id = R.id.row_software_speech_enhancement;
      LinearLayout rowSoftwareSpeechEnhancement = ViewBindings.findChildViewById(rootView, id);
      if (rowSoftwareSpeechEnhancement == null) {
        break missingId;
      }

      id = R.id.row_stop_transcript_every_60s;
      LinearLayout rowStopTranscriptEvery60s = ViewBindings.findChildViewById(rootView, id);
      if (rowStopTranscriptEvery60s == null) {
        break missingId;
      }

      id = R.id.row_system_speech_enhancement;
      LinearLayout rowSystemSpeechEnhancement = ViewBindings.findChildViewById(rootView, id);
      if (rowSystemSpeechEnhancement == null) {
        break missingId;
      }

      id = R.id.row_tracie_device_upload;
      ConstraintLayout rowTracieDeviceUpload = ViewBindings.findChildViewById(rootView, id);
      if (rowTracieDeviceUpload == null) {
        break missingId;
      }

      id = R.id.row_voice_detection;
      LinearLayout rowVoiceDetection = ViewBindings.findChildViewById(rootView, id);
      if (rowVoiceDetection == null) {
        break missingId;
      }

      // subtitle uses a short, unprefixed id. Like every other id it must belong to a descendant
      // of the root, because the root itself is not searched.
      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Switch lookups start here. android.widget.Switch is a CompoundButton, so callers can read
      // and set its checked state through the field.
      id = R.id.switch_keep_recording_files;
      Switch switchKeepRecordingFiles = ViewBindings.findChildViewById(rootView, id);
      if (switchKeepRecordingFiles == null) {
        break missingId;
      }

      id = R.id.switch_software_speech_enhancement;
      Switch switchSoftwareSpeechEnhancement = ViewBindings.findChildViewById(rootView, id);
      if (switchSoftwareSpeechEnhancement == null) {
        break missingId;
      }

      id = R.id.switch_stop_transcript_every_60s;
      Switch switchStopTranscriptEvery60s = ViewBindings.findChildViewById(rootView, id);
      if (switchStopTranscriptEvery60s == null) {
        break missingId;
      }

      id = R.id.switch_system_speech_enhancement;
      Switch switchSystemSpeechEnhancement = ViewBindings.findChildViewById(rootView, id);
      if (switchSystemSpeechEnhancement == null) {
        break missingId;
      }

      id = R.id.switch_tracie_device_upload;
      Switch switchTracieDeviceUpload = ViewBindings.findChildViewById(rootView, id);
      if (switchTracieDeviceUpload == null) {
        break missingId;
      }

      id = R.id.switch_voice_detection;
      Switch switchVoiceDetection = ViewBindings.findChildViewById(rootView, id);
      if (switchVoiceDetection == null) {
        break missingId;
      }

      // The text_adb_* views are required like the others, even though they are only plain labels
      // to this class.
      id = R.id.text_adb_export_diagnostic_logs;
      TextView textAdbExportDiagnosticLogs = ViewBindings.findChildViewById(rootView, id);
      if (textAdbExportDiagnosticLogs == null) {
        break missingId;
      }

      id = R.id.text_adb_export_logs;
      TextView textAdbExportLogs = ViewBindings.findChildViewById(rootView, id);
      if (textAdbExportLogs == null) {
        break missingId;
      }

      id = R.id.text_adb_export_recording_audio;
      TextView textAdbExportRecordingAudio = ViewBindings.findChildViewById(rootView, id);
      if (textAdbExportRecordingAudio == null) {
        break missingId;
      }

      id = R.id.text_core_test_results;
      TextView textCoreTestResults = ViewBindings.findChildViewById(rootView, id);
      if (textCoreTestResults == null) {
        break missingId;
      }

      id = R.id.text_current_env;
      TextView textCurrentEnv = ViewBindings.findChildViewById(rootView, id);
      if (textCurrentEnv == null) {
        break missingId;
      }

      id = R.id.text_device_ids;
      TextView textDeviceIds = ViewBindings.findChildViewById(rootView, id);
      if (textDeviceIds == null) {
        break missingId;
      }

      id = R.id.text_imported_wav_file;
      TextView textImportedWavFile = ViewBindings.findChildViewById(rootView, id);
      if (textImportedWavFile == null) {
        break missingId;
      }

      id = R.id.text_keep_recording_files;
      TextView textKeepRecordingFiles = ViewBindings.findChildViewById(rootView, id);
      if (textKeepRecordingFiles == null) {
        break missingId;
      }

      id = R.id.text_recording_limit_minutes;
      TextView textRecordingLimitMinutes = ViewBindings.findChildViewById(rootView, id);
      if (textRecordingLimitMinutes == null) {
        break missingId;
      }

      id = R.id.text_recording_limit_minutes_hint;
      TextView textRecordingLimitMinutesHint = ViewBindings.findChildViewById(rootView, id);
      if (textRecordingLimitMinutesHint == null) {
        break missingId;
      }

      id = R.id.text_software_speech_enhancement;
      TextView textSoftwareSpeechEnhancement = ViewBindings.findChildViewById(rootView, id);
      if (textSoftwareSpeechEnhancement == null) {
        break missingId;
      }

      id = R.id.text_software_speech_enhancement_status;
      TextView textSoftwareSpeechEnhancementStatus = ViewBindings.findChildViewById(rootView, id);
      if (textSoftwareSpeechEnhancementStatus == null) {
        break missingId;
      }

      // text_status sits in the middle of the text_* lookups. A missing text_status stops the
      // search before any of the later text_* ids, title or tool_panel are tried.
      id = R.id.text_status;
      TextView textStatus = ViewBindings.findChildViewById(rootView, id);
      if (textStatus == null) {
        break missingId;
      }

      id = R.id.text_stop_transcript_every_60s;
      TextView textStopTranscriptEvery60s = ViewBindings.findChildViewById(rootView, id);
      if (textStopTranscriptEvery60s == null) {
        break missingId;
      }

      id = R.id.text_system_speech_enhancement;
      TextView textSystemSpeechEnhancement = ViewBindings.findChildViewById(rootView, id);
      if (textSystemSpeechEnhancement == null) {
        break missingId;
      }

      id = R.id.text_system_speech_enhancement_status;
      TextView textSystemSpeechEnhancementStatus = ViewBindings.findChildViewById(rootView, id);
      if (textSystemSpeechEnhancementStatus == null) {
        break missingId;
      }

      id = R.id.text_tracie_device_upload;
      TextView textTracieDeviceUpload = ViewBindings.findChildViewById(rootView, id);
      if (textTracieDeviceUpload == null) {
        break missingId;
      }

      id = R.id.text_tracie_device_upload_subtitle;
      TextView textTracieDeviceUploadSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (textTracieDeviceUploadSubtitle == null) {
        break missingId;
      }

      id = R.id.text_tracie_status;
      TextView textTracieStatus = ViewBindings.findChildViewById(rootView, id);
      if (textTracieStatus == null) {
        break missingId;
      }

      id = R.id.text_voice_detection;
      TextView textVoiceDetection = ViewBindings.findChildViewById(rootView, id);
      if (textVoiceDetection == null) {
        break missingId;
      }

      // Checked next to last. A layout missing both title and tool_panel is reported as missing
      // title, because checking stops at the first failure.
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Last required id. Only after it is found does execution reach the constructor call below.
      id = R.id.tool_panel;
      LinearLayout toolPanel = ViewBindings.findChildViewById(rootView, id);
      if (toolPanel == null) {
        break missingId;
      }

      // Casts the root to ScrollView. Any other root class throws ClassCastException here, after
      // all the child lookups have already succeeded. The arguments are positional and must stay
      // in the constructor's parameter order.
      return new ActivityMonkeyControlBinding((ScrollView) rootView, buttonClearAnonymousSession,
          buttonClearTracieSession, buttonCopyCmasId, buttonCopyDeviceId, buttonCopyPushId,
          buttonCopyUid, buttonEnvPre, buttonEnvProd, buttonExportCoreTestReport,
          buttonExportDiagnosticLogs, buttonExportLogs, buttonExportRecordingAudio,
          buttonImportWavFile, buttonOpenH5Debug, buttonOpenTracieGuide, buttonPasteTracieJoinUrl,
          buttonPlayRecordingAudio, buttonRunCoreTests, buttonScanTracieQr, buttonSendTracieTestLog,
          buttonStartImportedWavTranscription, buttonStartStress, buttonStopStress, buttonTestCrash,
          buttonUiMotionShowcase, categoryCoreAutomation, categoryDeviceIds, categoryH5Debug,
          categoryLogging, categoryRecordingAudio, categoryStress, categoryTestTools,
          categoryTracie, inputH5DebugUrl, inputRecordingLimitMinutes, rowKeepRecordingFiles,
          rowRecordingLimitMinutes, rowSoftwareSpeechEnhancement, rowStopTranscriptEvery60s,
          rowSystemSpeechEnhancement, rowTracieDeviceUpload, rowVoiceDetection, subtitle,
          switchKeepRecordingFiles, switchSoftwareSpeechEnhancement, switchStopTranscriptEvery60s,
          switchSystemSpeechEnhancement, switchTracieDeviceUpload, switchVoiceDetection,
          textAdbExportDiagnosticLogs, textAdbExportLogs, textAdbExportRecordingAudio,
          textCoreTestResults, textCurrentEnv, textDeviceIds, textImportedWavFile,
          textKeepRecordingFiles, textRecordingLimitMinutes, textRecordingLimitMinutesHint,
          textSoftwareSpeechEnhancement, textSoftwareSpeechEnhancementStatus, textStatus,
          textStopTranscriptEvery60s, textSystemSpeechEnhancement,
          textSystemSpeechEnhancementStatus, textTracieDeviceUpload,
          textTracieDeviceUploadSubtitle, textTracieStatus, textVoiceDetection, title, toolPanel);
    }
    // Reached only through a break, so id names the lookup that failed. getResourceName turns it
    // into a full resource name of the form package:type/entry, which for the example above ends
    // in id/button_copy_uid.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException carrying that name instead of returning
    // null, so callers of inflate or bind never receive a partly filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
