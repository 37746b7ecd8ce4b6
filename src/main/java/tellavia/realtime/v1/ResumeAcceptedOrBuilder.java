package tellavia.realtime.v1;

/**
 * Read side shared by ResumeAccepted and its Builder, so code can inspect either one without
 * building. Unset fields read as 0, false, an empty string or an empty list. getResumeMode returns
 * UNRECOGNIZED for a wire number with no ResumeMode constant, while getResumeModeValue keeps that
 * number. On a Builder the list getters return unmodifiable views, so the lists change only
 * through Builder methods.
 */
public interface ResumeAcceptedOrBuilder extends
    // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.ResumeAccepted)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>int64 server_generation = 1;</code>
   * @return The serverGeneration.
   */
  long getServerGeneration();

  /**
   * <code>int64 last_durable_sequence = 2;</code>
   * @return The lastDurableSequence.
   */
  long getLastDurableSequence();

  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  java.util.List<SequenceRange> 
      getDurableRangesList();
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  SequenceRange getDurableRanges(int index);
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  int getDurableRangesCount();

  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  java.util.List<SequenceRange> 
      getMissingRangesList();
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  SequenceRange getMissingRanges(int index);
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  int getMissingRangesCount();

  /**
   * <code>string session_status = 5;</code>
   * @return The sessionStatus.
   */
  String getSessionStatus();
  /**
   * <code>string session_status = 5;</code>
   * @return The bytes for sessionStatus.
   */
  com.google.protobuf.ByteString
      getSessionStatusBytes();

  /**
   * <code>bool replay_before_continue = 6;</code>
   * @return The replayBeforeContinue.
   */
  boolean getReplayBeforeContinue();

  /**
   * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 7;</code>
   * @return The enum numeric value on the wire for resumeMode.
   */
  int getResumeModeValue();
  /**
   * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 7;</code>
   * @return The resumeMode.
   */
  ResumeMode getResumeMode();

  /**
   * <code>bool new_epoch_required = 8;</code>
   * @return The newEpochRequired.
   */
  boolean getNewEpochRequired();

  /**
   * <code>bool full_audio_fallback_required = 9;</code>
   * @return The fullAudioFallbackRequired.
   */
  boolean getFullAudioFallbackRequired();
}
