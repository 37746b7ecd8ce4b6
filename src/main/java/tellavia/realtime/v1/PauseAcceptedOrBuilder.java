package tellavia.realtime.v1;

/**
 * Read-only view shared by PauseAccepted and its Builder, so code that only reads can take either.
 * Unset fields read as defaults: 0 for the int64 fields, an empty string for session_status and
 * empty lists for the ranges. Range lists read through a Builder cannot be modified, and
 * getSessionStatusBytes encodes the string as UTF-8 anew on each call.
 */
public interface PauseAcceptedOrBuilder extends
    // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.PauseAccepted)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre>
   * Largest contiguous sequence accepted.
   * </pre>
   *
   * <code>int64 contiguous_ack_sequence = 1;</code>
   * @return The contiguousAckSequence.
   */
  long getContiguousAckSequence();

  /**
   * <pre>
   * Received data sequence ranges.
   * </pre>
   *
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  java.util.List<SequenceRange> 
      getReceivedRangesList();
  /**
   * <pre>
   * Received data sequence ranges.
   * </pre>
   *
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  SequenceRange getReceivedRanges(int index);
  /**
   * <pre>
   * Received data sequence ranges.
   * </pre>
   *
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  int getReceivedRangesCount();

  /**
   * <pre>
   * Missing data sequence ranges.
   * </pre>
   *
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  java.util.List<SequenceRange> 
      getMissingRangesList();
  /**
   * <pre>
   * Missing data sequence ranges.
   * </pre>
   *
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  SequenceRange getMissingRanges(int index);
  /**
   * <pre>
   * Missing data sequence ranges.
   * </pre>
   *
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  int getMissingRangesCount();

  /**
   * <code>string session_status = 4;</code>
   * @return The sessionStatus.
   */
  String getSessionStatus();
  /**
   * <code>string session_status = 4;</code>
   * @return The bytes for sessionStatus.
   */
  com.google.protobuf.ByteString
      getSessionStatusBytes();

  /**
   * <pre>
   * Time in milliseconds when the pause was accepted.
   * </pre>
   *
   * <code>int64 accepted_at_ms = 5;</code>
   * @return The acceptedAtMs.
   */
  long getAcceptedAtMs();
}
