package tellavia.realtime.v1;

/**
 * Read-only view shared by ReplayRequired and its Builder, so callers can inspect fields without
 * knowing which one they hold. Unset fields read as 0, false, an empty string or an empty list,
 * never null. Indexed getters throw for an index outside 0 to count minus one. Builder list
 * getters return unmodifiable views.
 */
public interface ReplayRequiredOrBuilder extends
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
   * <code>string reason = 7;</code>
   * @return The reason.
   */
  String getReason();
  /**
   * <code>string reason = 7;</code>
   * @return The bytes for reason.
   */
  com.google.protobuf.ByteString
      getReasonBytes();
}
