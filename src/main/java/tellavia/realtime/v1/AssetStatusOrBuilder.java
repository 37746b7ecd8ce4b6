package tellavia.realtime.v1;

/**
 * Implemented by both AssetStatus and its Builder, so readers can take either one. Adding a getter
 * here means adding it to both classes. Unset strings read as "", the bool as false, and the int64
 * fields as 0. The Bytes getters build a new UTF-8 ByteString on every call. The Builder's
 * getMissingRangesList wraps the list as unmodifiable; the message returns its own list directly.
 */
public interface AssetStatusOrBuilder extends
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <code>string status = 1;</code>
     */
    String getStatus();
    /**
     * <code>string status = 1;</code>
     */
    com.google.protobuf.ByteString
            getStatusBytes();

    /**
     * <code>string manifest_url = 2;</code>
     */
    String getManifestUrl();
    /**
     * <code>string manifest_url = 2;</code>
     */
    com.google.protobuf.ByteString
            getManifestUrlBytes();

    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    String getFastTranscriptUrl();
    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    com.google.protobuf.ByteString
            getFastTranscriptUrlBytes();

    /**
     * <code>string final_audio_url = 4;</code>
     */
    String getFinalAudioUrl();
    /**
     * <code>string final_audio_url = 4;</code>
     */
    com.google.protobuf.ByteString
            getFinalAudioUrlBytes();

    /**
     * <code>string final_transcript_url = 5;</code>
     */
    String getFinalTranscriptUrl();
    /**
     * <code>string final_transcript_url = 5;</code>
     */
    com.google.protobuf.ByteString
            getFinalTranscriptUrlBytes();

    /**
     * <code>bool full_audio_fallback_required = 6;</code>
     */
    boolean getFullAudioFallbackRequired();

    /**
     * <code>string fallback_reason = 7;</code>
     */
    String getFallbackReason();
    /**
     * <code>string fallback_reason = 7;</code>
     */
    com.google.protobuf.ByteString
            getFallbackReasonBytes();

    /**
     * <code>int64 contiguous_ack_sequence = 8;</code>
     */
    long getContiguousAckSequence();

    /**
     * <code>int64 last_frame_sequence = 9;</code>
     */
    long getLastFrameSequence();

    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    java.util.List<SequenceRange>
    getMissingRangesList();
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    SequenceRange getMissingRanges(int index);
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    int getMissingRangesCount();
}
