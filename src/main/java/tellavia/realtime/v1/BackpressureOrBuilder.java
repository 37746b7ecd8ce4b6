package tellavia.realtime.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

/**
 * Read-only view shared by Backpressure and its Builder, so code can read either without knowing
 * which it holds. getEventType maps a wire number with no known constant to UNRECOGNIZED, while
 * getEventTypeValue keeps the raw number. Unset fields read as 0, false, "" or an empty list, so
 * an absent field looks the same as one set to its default. The Builder's list getters return
 * unmodifiable views, and each bytes getter builds a fresh UTF-8 encoding of the string.
 */
public interface BackpressureOrBuilder extends
        // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.Backpressure)
        MessageLiteOrBuilder {

    /**
     * <code>.tellavia.realtime.v1.ServerEventType event_type = 1;</code>
     *
     * @return The enum numeric value on the wire for eventType.
     */
    int getEventTypeValue();
    /**
     * <code>.tellavia.realtime.v1.ServerEventType event_type = 1;</code>
     *
     * @return The eventType.
     */
    ServerEventType getEventType();

    /**
     * <code>string reason = 2;</code>
     *
     * @return The reason.
     */
    String getReason();
    /**
     * <code>string reason = 2;</code>
     *
     * @return The bytes for reason.
     */
    ByteString
    getReasonBytes();

    /**
     * <pre>
     * retry hint, in milliseconds
     * </pre>
     *
     * <code>int32 retry_after_ms = 3;</code>
     *
     * @return The retryAfterMs.
     */
    int getRetryAfterMs();

    /**
     * <code>int64 server_generation = 4;</code>
     *
     * @return The serverGeneration.
     */
    long getServerGeneration();

    /**
     * <code>int64 last_durable_sequence = 5;</code>
     *
     * @return The lastDurableSequence.
     */
    long getLastDurableSequence();

    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 6;</code>
     */
    List<SequenceRange> 
        getDurableRangesList();
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 6;</code>
     */
    SequenceRange getDurableRanges(int index);
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 6;</code>
     */
    int getDurableRangesCount();

    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 7;</code>
     */
    List<SequenceRange> 
        getMissingRangesList();
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 7;</code>
     */
    SequenceRange getMissingRanges(int index);
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 7;</code>
     */
    int getMissingRangesCount();

    /**
     * <code>string session_status = 8;</code>
     *
     * @return The sessionStatus.
     */
    String getSessionStatus();
    /**
     * <code>string session_status = 8;</code>
     *
     * @return The bytes for sessionStatus.
     */
    ByteString
    getSessionStatusBytes();

    /**
     * <code>bool replay_before_continue = 9;</code>
     *
     * @return The replayBeforeContinue.
     */
    boolean getReplayBeforeContinue();
}
