package tellavia.realtime.v1;

/**
 * Read view shared by ResumeStream and its Builder, so callers can read fields from either. Only
 * asr_control tracks presence: getAsrControl never returns null, and gives the default instance
 * when hasAsrControl is false. Unset strings, numbers and flags read as empty, 0 or false,
 * indistinguishable from explicitly set defaults. getResumeMode maps numbers outside ResumeMode to
 * UNRECOGNIZED, while getResumeModeValue keeps the raw number. The Bytes getters encode the stored
 * string as UTF-8 on each call.
 */
public interface ResumeStreamOrBuilder extends
        // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.ResumeStream)
        com.google.protobuf.MessageLiteOrBuilder {
    
    /**
     * <code>string resume_token = 1;</code>
     *
     * @return The resumeToken.
     */
    java.lang.String getResumeToken();
    /**
     * <code>string resume_token = 1;</code>
     *
     * @return The bytes for resumeToken.
     */
    com.google.protobuf.ByteString
    getResumeTokenBytes();
    
    /**
     * <code>string client_connection_id = 2;</code>
     *
     * @return The clientConnectionId.
     */
    java.lang.String getClientConnectionId();
    /**
     * <code>string client_connection_id = 2;</code>
     *
     * @return The bytes for clientConnectionId.
     */
    com.google.protobuf.ByteString
    getClientConnectionIdBytes();
    
    /**
     * <code>int32 resume_attempt = 3;</code>
     *
     * @return The resumeAttempt.
     */
    int getResumeAttempt();
    
    /**
     * <code>int64 client_last_sequence = 4;</code>
     *
     * @return The clientLastSequence.
     */
    long getClientLastSequence();
    
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    java.util.List<SequenceRange>
    getClientCachedRangesList();
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    SequenceRange getClientCachedRanges(int index);
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    int getClientCachedRangesCount();
    
    /**
     * <code>bool local_recording_complete = 6;</code>
     *
     * @return The localRecordingComplete.
     */
    boolean getLocalRecordingComplete();
    
    /**
     * <code>int64 frame_index_version = 7;</code>
     *
     * @return The frameIndexVersion.
     */
    long getFrameIndexVersion();
    
    /**
     * <code>int64 last_known_server_ack = 8;</code>
     *
     * @return The lastKnownServerAck.
     */
    long getLastKnownServerAck();
    
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     *
     * @return The enum numeric value on the wire for resumeMode.
     */
    int getResumeModeValue();
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     *
     * @return The resumeMode.
     */
    ResumeMode getResumeMode();
    
    /**
     * <code>int64 client_epoch_start_sequence = 10;</code>
     *
     * @return The clientEpochStartSequence.
     */
    long getClientEpochStartSequence();
    
    /**
     * <code>bool has_complete_local_audio = 11;</code>
     *
     * @return The hasCompleteLocalAudio.
     */
    boolean getHasCompleteLocalAudio();
    
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    boolean hasAsrControl();
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    AsrControl getAsrControl();
}
