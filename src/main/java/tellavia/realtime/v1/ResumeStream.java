package tellavia.realtime.v1;

/**
 * Protobuf type {@code tellavia.realtime.v1.ResumeStream}
 */
public final class ResumeStream extends
        com.google.protobuf.GeneratedMessageLite<
                ResumeStream, ResumeStream.Builder> implements
        // @@protoc_insertion_point(message_implements:tellavia.realtime.v1.ResumeStream)
        ResumeStreamOrBuilder {
    private ResumeStream() {
        resumeToken_ = "";
        clientConnectionId_ = "";
        clientCachedRanges_ = emptyProtobufList();
    }
    private int bitField0_;
    public static final int RESUME_TOKEN_FIELD_NUMBER = 1;
    private java.lang.String resumeToken_;
    /**
     * <code>string resume_token = 1;</code>
     *
     * @return The resumeToken.
     */
    @java.lang.Override
    public java.lang.String getResumeToken() {
        return resumeToken_;
    }
    /**
     * <code>string resume_token = 1;</code>
     *
     * @return The bytes for resumeToken.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getResumeTokenBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(resumeToken_);
    }
    /**
     * <code>string resume_token = 1;</code>
     *
     * @param value The resumeToken to set.
     */
    private void setResumeToken(
            java.lang.String value) {
        value.getClass();
        resumeToken_ = value;
    }
    /**
     * <code>string resume_token = 1;</code>
     */
    private void clearResumeToken() {
        
        resumeToken_ = getDefaultInstance().getResumeToken();
    }
    /**
     * <code>string resume_token = 1;</code>
     *
     * @param value The bytes for resumeToken to set.
     */
    private void setResumeTokenBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        resumeToken_ = value.toStringUtf8();
        
    }
    public static final int CLIENT_CONNECTION_ID_FIELD_NUMBER = 2;
    private java.lang.String clientConnectionId_;
    /**
     * <code>string client_connection_id = 2;</code>
     *
     * @return The clientConnectionId.
     */
    @java.lang.Override
    public java.lang.String getClientConnectionId() {
        return clientConnectionId_;
    }
    /**
     * <code>string client_connection_id = 2;</code>
     *
     * @return The bytes for clientConnectionId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
    getClientConnectionIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(clientConnectionId_);
    }
    /**
     * <code>string client_connection_id = 2;</code>
     *
     * @param value The clientConnectionId to set.
     */
    private void setClientConnectionId(
            java.lang.String value) {
        value.getClass();
        clientConnectionId_ = value;
    }
    /**
     * <code>string client_connection_id = 2;</code>
     */
    private void clearClientConnectionId() {
        
        clientConnectionId_ = getDefaultInstance().getClientConnectionId();
    }
    /**
     * <code>string client_connection_id = 2;</code>
     *
     * @param value The bytes for clientConnectionId to set.
     */
    private void setClientConnectionIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        clientConnectionId_ = value.toStringUtf8();
        
    }
    public static final int RESUME_ATTEMPT_FIELD_NUMBER = 3;
    private int resumeAttempt_;
    /**
     * <code>int32 resume_attempt = 3;</code>
     *
     * @return The resumeAttempt.
     */
    @java.lang.Override
    public int getResumeAttempt() {
        return resumeAttempt_;
    }
    /**
     * <code>int32 resume_attempt = 3;</code>
     *
     * @param value The resumeAttempt to set.
     */
    private void setResumeAttempt(int value) {
        
        resumeAttempt_ = value;
    }
    /**
     * <code>int32 resume_attempt = 3;</code>
     */
    private void clearResumeAttempt() {
        
        resumeAttempt_ = 0;
    }
    public static final int CLIENT_LAST_SEQUENCE_FIELD_NUMBER = 4;
    private long clientLastSequence_;
    /**
     * <code>int64 client_last_sequence = 4;</code>
     *
     * @return The clientLastSequence.
     */
    @java.lang.Override
    public long getClientLastSequence() {
        return clientLastSequence_;
    }
    /**
     * <code>int64 client_last_sequence = 4;</code>
     *
     * @param value The clientLastSequence to set.
     */
    private void setClientLastSequence(long value) {
        
        clientLastSequence_ = value;
    }
    /**
     * <code>int64 client_last_sequence = 4;</code>
     */
    private void clearClientLastSequence() {
        
        clientLastSequence_ = 0L;
    }
    public static final int CLIENT_CACHED_RANGES_FIELD_NUMBER = 5;
    private com.google.protobuf.Internal.ProtobufList<SequenceRange> clientCachedRanges_;
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    @java.lang.Override
    public java.util.List<SequenceRange> getClientCachedRangesList() {
        return clientCachedRanges_;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    public java.util.List<? extends SequenceRangeOrBuilder>
    getClientCachedRangesOrBuilderList() {
        return clientCachedRanges_;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    @java.lang.Override
    public int getClientCachedRangesCount() {
        return clientCachedRanges_.size();
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    @java.lang.Override
    public SequenceRange getClientCachedRanges(int index) {
        return clientCachedRanges_.get(index);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    public SequenceRangeOrBuilder getClientCachedRangesOrBuilder(
            int index) {
        return clientCachedRanges_.get(index);
    }
    private void ensureClientCachedRangesIsMutable() {
        com.google.protobuf.Internal.ProtobufList<SequenceRange> tmp = clientCachedRanges_;
        if (!tmp.isModifiable()) {
            clientCachedRanges_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    private void setClientCachedRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureClientCachedRangesIsMutable();
        clientCachedRanges_.set(index, value);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    private void addClientCachedRanges(SequenceRange value) {
        value.getClass();
        ensureClientCachedRangesIsMutable();
        clientCachedRanges_.add(value);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    private void addClientCachedRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureClientCachedRangesIsMutable();
        clientCachedRanges_.add(index, value);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    private void addAllClientCachedRanges(
            java.lang.Iterable<? extends SequenceRange> values) {
        ensureClientCachedRangesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, clientCachedRanges_);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    private void clearClientCachedRanges() {
        clientCachedRanges_ = emptyProtobufList();
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
     */
    private void removeClientCachedRanges(int index) {
        ensureClientCachedRangesIsMutable();
        clientCachedRanges_.remove(index);
    }
    public static final int LOCAL_RECORDING_COMPLETE_FIELD_NUMBER = 6;
    private boolean localRecordingComplete_;
    /**
     * <code>bool local_recording_complete = 6;</code>
     *
     * @return The localRecordingComplete.
     */
    @java.lang.Override
    public boolean getLocalRecordingComplete() {
        return localRecordingComplete_;
    }
    /**
     * <code>bool local_recording_complete = 6;</code>
     *
     * @param value The localRecordingComplete to set.
     */
    private void setLocalRecordingComplete(boolean value) {
        
        localRecordingComplete_ = value;
    }
    /**
     * <code>bool local_recording_complete = 6;</code>
     */
    private void clearLocalRecordingComplete() {
        
        localRecordingComplete_ = false;
    }
    public static final int FRAME_INDEX_VERSION_FIELD_NUMBER = 7;
    private long frameIndexVersion_;
    /**
     * <code>int64 frame_index_version = 7;</code>
     *
     * @return The frameIndexVersion.
     */
    @java.lang.Override
    public long getFrameIndexVersion() {
        return frameIndexVersion_;
    }
    /**
     * <code>int64 frame_index_version = 7;</code>
     *
     * @param value The frameIndexVersion to set.
     */
    private void setFrameIndexVersion(long value) {
        
        frameIndexVersion_ = value;
    }
    /**
     * <code>int64 frame_index_version = 7;</code>
     */
    private void clearFrameIndexVersion() {
        
        frameIndexVersion_ = 0L;
    }
    public static final int LAST_KNOWN_SERVER_ACK_FIELD_NUMBER = 8;
    private long lastKnownServerAck_;
    /**
     * <code>int64 last_known_server_ack = 8;</code>
     *
     * @return The lastKnownServerAck.
     */
    @java.lang.Override
    public long getLastKnownServerAck() {
        return lastKnownServerAck_;
    }
    /**
     * <code>int64 last_known_server_ack = 8;</code>
     *
     * @param value The lastKnownServerAck to set.
     */
    private void setLastKnownServerAck(long value) {
        
        lastKnownServerAck_ = value;
    }
    /**
     * <code>int64 last_known_server_ack = 8;</code>
     */
    private void clearLastKnownServerAck() {
        
        lastKnownServerAck_ = 0L;
    }
    public static final int RESUME_MODE_FIELD_NUMBER = 9;
    private int resumeMode_;
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     *
     * @return The enum numeric value on the wire for resumeMode.
     */
    @java.lang.Override
    public int getResumeModeValue() {
        return resumeMode_;
    }
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     *
     * @return The resumeMode.
     */
    @java.lang.Override
    public ResumeMode getResumeMode() {
        ResumeMode result = ResumeMode.forNumber(resumeMode_);
        return result == null ? ResumeMode.UNRECOGNIZED : result;
    }
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     *
     * @param value The enum numeric value on the wire for resumeMode to set.
     */
    private void setResumeModeValue(int value) {
        resumeMode_ = value;
    }
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     *
     * @param value The resumeMode to set.
     */
    private void setResumeMode(ResumeMode value) {
        resumeMode_ = value.getNumber();
        
    }
    /**
     * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
     */
    private void clearResumeMode() {
        
        resumeMode_ = 0;
    }
    public static final int CLIENT_EPOCH_START_SEQUENCE_FIELD_NUMBER = 10;
    private long clientEpochStartSequence_;
    /**
     * <code>int64 client_epoch_start_sequence = 10;</code>
     *
     * @return The clientEpochStartSequence.
     */
    @java.lang.Override
    public long getClientEpochStartSequence() {
        return clientEpochStartSequence_;
    }
    /**
     * <code>int64 client_epoch_start_sequence = 10;</code>
     *
     * @param value The clientEpochStartSequence to set.
     */
    private void setClientEpochStartSequence(long value) {
        
        clientEpochStartSequence_ = value;
    }
    /**
     * <code>int64 client_epoch_start_sequence = 10;</code>
     */
    private void clearClientEpochStartSequence() {
        
        clientEpochStartSequence_ = 0L;
    }
    public static final int HAS_COMPLETE_LOCAL_AUDIO_FIELD_NUMBER = 11;
    private boolean hasCompleteLocalAudio_;
    /**
     * <code>bool has_complete_local_audio = 11;</code>
     *
     * @return The hasCompleteLocalAudio.
     */
    @java.lang.Override
    public boolean getHasCompleteLocalAudio() {
        return hasCompleteLocalAudio_;
    }
    /**
     * <code>bool has_complete_local_audio = 11;</code>
     *
     * @param value The hasCompleteLocalAudio to set.
     */
    private void setHasCompleteLocalAudio(boolean value) {
        
        hasCompleteLocalAudio_ = value;
    }
    /**
     * <code>bool has_complete_local_audio = 11;</code>
     */
    private void clearHasCompleteLocalAudio() {
        
        hasCompleteLocalAudio_ = false;
    }
    public static final int ASR_CONTROL_FIELD_NUMBER = 12;
    private AsrControl asrControl_;
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    @java.lang.Override
    public boolean hasAsrControl() {
        return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    @java.lang.Override
    public AsrControl getAsrControl() {
        return asrControl_ == null ? AsrControl.getDefaultInstance() : asrControl_;
    }
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    private void setAsrControl(AsrControl value) {
        value.getClass();
        asrControl_ = value;
        bitField0_ |= 0x00000001;
    }
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    private void mergeAsrControl(AsrControl value) {
        value.getClass();
        if (asrControl_ != null &&
                asrControl_ != AsrControl.getDefaultInstance()) {
            asrControl_ =
                    AsrControl.newBuilder(asrControl_).mergeFrom(value).buildPartial();
        } else {
            asrControl_ = value;
        }
        bitField0_ |= 0x00000001;
    }
    /**
     * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
     */
    private void clearAsrControl() {
        asrControl_ = null;
        bitField0_ &= ~0x00000001;
    }
    
    public static ResumeStream parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static ResumeStream parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResumeStream parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static ResumeStream parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResumeStream parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static ResumeStream parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static ResumeStream parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static ResumeStream parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ResumeStream parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static ResumeStream parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static ResumeStream parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static ResumeStream parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    
    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(ResumeStream prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }
    
    /**
     * Protobuf type {@code tellavia.realtime.v1.ResumeStream}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    ResumeStream, Builder> implements
            // @@protoc_insertion_point(builder_implements:tellavia.realtime.v1.ResumeStream)
            ResumeStreamOrBuilder {
        // Construct using tellavia.realtime.v1.ResumeStream.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }
        
        
        @java.lang.Override
        public java.lang.String getResumeToken() {
            return instance.getResumeToken();
        }
        /**
         * <code>string resume_token = 1;</code>
         *
         * @return The bytes for resumeToken.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getResumeTokenBytes() {
            return instance.getResumeTokenBytes();
        }
        /**
         * <code>string resume_token = 1;</code>
         *
         * @param value The resumeToken to set.
         * @return This builder for chaining.
         */
        public Builder setResumeToken(
                java.lang.String value) {
            copyOnWrite();
            instance.setResumeToken(value);
            return this;
        }
        /**
         * <code>string resume_token = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearResumeToken() {
            copyOnWrite();
            instance.clearResumeToken();
            return this;
        }
        /**
         * <code>string resume_token = 1;</code>
         *
         * @param value The bytes for resumeToken to set.
         * @return This builder for chaining.
         */
        public Builder setResumeTokenBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setResumeTokenBytes(value);
            return this;
        }
        /**
         * <code>string client_connection_id = 2;</code>
         *
         * @return The clientConnectionId.
         */
        @java.lang.Override
        public java.lang.String getClientConnectionId() {
            return instance.getClientConnectionId();
        }
        /**
         * <code>string client_connection_id = 2;</code>
         *
         * @return The bytes for clientConnectionId.
         */
        @java.lang.Override
        public com.google.protobuf.ByteString
        getClientConnectionIdBytes() {
            return instance.getClientConnectionIdBytes();
        }
        /**
         * <code>string client_connection_id = 2;</code>
         *
         * @param value The clientConnectionId to set.
         * @return This builder for chaining.
         */
        public Builder setClientConnectionId(
                java.lang.String value) {
            copyOnWrite();
            instance.setClientConnectionId(value);
            return this;
        }
        /**
         * <code>string client_connection_id = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearClientConnectionId() {
            copyOnWrite();
            instance.clearClientConnectionId();
            return this;
        }
        /**
         * <code>string client_connection_id = 2;</code>
         *
         * @param value The bytes for clientConnectionId to set.
         * @return This builder for chaining.
         */
        public Builder setClientConnectionIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setClientConnectionIdBytes(value);
            return this;
        }
        /**
         * <code>int32 resume_attempt = 3;</code>
         *
         * @return The resumeAttempt.
         */
        @java.lang.Override
        public int getResumeAttempt() {
            return instance.getResumeAttempt();
        }
        /**
         * <code>int32 resume_attempt = 3;</code>
         *
         * @param value The resumeAttempt to set.
         * @return This builder for chaining.
         */
        public Builder setResumeAttempt(int value) {
            copyOnWrite();
            instance.setResumeAttempt(value);
            return this;
        }
        /**
         * <code>int32 resume_attempt = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearResumeAttempt() {
            copyOnWrite();
            instance.clearResumeAttempt();
            return this;
        }
        /**
         * <code>int64 client_last_sequence = 4;</code>
         *
         * @return The clientLastSequence.
         */
        @java.lang.Override
        public long getClientLastSequence() {
            return instance.getClientLastSequence();
        }
        /**
         * <code>int64 client_last_sequence = 4;</code>
         *
         * @param value The clientLastSequence to set.
         * @return This builder for chaining.
         */
        public Builder setClientLastSequence(long value) {
            copyOnWrite();
            instance.setClientLastSequence(value);
            return this;
        }
        /**
         * <code>int64 client_last_sequence = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearClientLastSequence() {
            copyOnWrite();
            instance.clearClientLastSequence();
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        @java.lang.Override
        public java.util.List<SequenceRange> getClientCachedRangesList() {
            return java.util.Collections.unmodifiableList(
                    instance.getClientCachedRangesList());
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        @java.lang.Override
        public int getClientCachedRangesCount() {
            return instance.getClientCachedRangesCount();
        }/**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        @java.lang.Override
        public SequenceRange getClientCachedRanges(int index) {
            return instance.getClientCachedRanges(index);
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder setClientCachedRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.setClientCachedRanges(index, value);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder setClientCachedRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.setClientCachedRanges(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder addClientCachedRanges(SequenceRange value) {
            copyOnWrite();
            instance.addClientCachedRanges(value);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder addClientCachedRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.addClientCachedRanges(index, value);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder addClientCachedRanges(
                SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addClientCachedRanges(builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder addClientCachedRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addClientCachedRanges(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder addAllClientCachedRanges(
                java.lang.Iterable<? extends SequenceRange> values) {
            copyOnWrite();
            instance.addAllClientCachedRanges(values);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder clearClientCachedRanges() {
            copyOnWrite();
            instance.clearClientCachedRanges();
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange client_cached_ranges = 5;</code>
         */
        public Builder removeClientCachedRanges(int index) {
            copyOnWrite();
            instance.removeClientCachedRanges(index);
            return this;
        }
        /**
         * <code>bool local_recording_complete = 6;</code>
         *
         * @return The localRecordingComplete.
         */
        @java.lang.Override
        public boolean getLocalRecordingComplete() {
            return instance.getLocalRecordingComplete();
        }
        /**
         * <code>bool local_recording_complete = 6;</code>
         *
         * @param value The localRecordingComplete to set.
         * @return This builder for chaining.
         */
        public Builder setLocalRecordingComplete(boolean value) {
            copyOnWrite();
            instance.setLocalRecordingComplete(value);
            return this;
        }
        /**
         * <code>bool local_recording_complete = 6;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearLocalRecordingComplete() {
            copyOnWrite();
            instance.clearLocalRecordingComplete();
            return this;
        }
        /**
         * <code>int64 frame_index_version = 7;</code>
         *
         * @return The frameIndexVersion.
         */
        @java.lang.Override
        public long getFrameIndexVersion() {
            return instance.getFrameIndexVersion();
        }
        /**
         * <code>int64 frame_index_version = 7;</code>
         *
         * @param value The frameIndexVersion to set.
         * @return This builder for chaining.
         */
        public Builder setFrameIndexVersion(long value) {
            copyOnWrite();
            instance.setFrameIndexVersion(value);
            return this;
        }
        /**
         * <code>int64 frame_index_version = 7;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearFrameIndexVersion() {
            copyOnWrite();
            instance.clearFrameIndexVersion();
            return this;
        }
        /**
         * <code>int64 last_known_server_ack = 8;</code>
         *
         * @return The lastKnownServerAck.
         */
        @java.lang.Override
        public long getLastKnownServerAck() {
            return instance.getLastKnownServerAck();
        }
        /**
         * <code>int64 last_known_server_ack = 8;</code>
         *
         * @param value The lastKnownServerAck to set.
         * @return This builder for chaining.
         */
        public Builder setLastKnownServerAck(long value) {
            copyOnWrite();
            instance.setLastKnownServerAck(value);
            return this;
        }
        /**
         * <code>int64 last_known_server_ack = 8;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearLastKnownServerAck() {
            copyOnWrite();
            instance.clearLastKnownServerAck();
            return this;
        }
        /**
         * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
         *
         * @return The enum numeric value on the wire for resumeMode.
         */
        @java.lang.Override
        public int getResumeModeValue() {
            return instance.getResumeModeValue();
        }
        /**
         * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
         *
         * @param value The enum numeric value on the wire for resumeMode to set.
         * @return This builder for chaining.
         */
        public Builder setResumeModeValue(int value) {
            copyOnWrite();
            instance.setResumeModeValue(value);
            return this;
        }
        /**
         * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
         *
         * @return The resumeMode.
         */
        @java.lang.Override
        public ResumeMode getResumeMode() {
            return instance.getResumeMode();
        }
        /**
         * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
         *
         * @param value The resumeMode to set.
         * @return This builder for chaining.
         */
        public Builder setResumeMode(ResumeMode value) {
            copyOnWrite();
            instance.setResumeMode(value);
            return this;
        }
        /**
         * <code>.tellavia.realtime.v1.ResumeMode resume_mode = 9;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearResumeMode() {
            copyOnWrite();
            instance.clearResumeMode();
            return this;
        }
        /**
         * <code>int64 client_epoch_start_sequence = 10;</code>
         *
         * @return The clientEpochStartSequence.
         */
        @java.lang.Override
        public long getClientEpochStartSequence() {
            return instance.getClientEpochStartSequence();
        }
        /**
         * <code>int64 client_epoch_start_sequence = 10;</code>
         *
         * @param value The clientEpochStartSequence to set.
         * @return This builder for chaining.
         */
        public Builder setClientEpochStartSequence(long value) {
            copyOnWrite();
            instance.setClientEpochStartSequence(value);
            return this;
        }
        /**
         * <code>int64 client_epoch_start_sequence = 10;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearClientEpochStartSequence() {
            copyOnWrite();
            instance.clearClientEpochStartSequence();
            return this;
        }
        /**
         * <code>bool has_complete_local_audio = 11;</code>
         *
         * @return The hasCompleteLocalAudio.
         */
        @java.lang.Override
        public boolean getHasCompleteLocalAudio() {
            return instance.getHasCompleteLocalAudio();
        }
        /**
         * <code>bool has_complete_local_audio = 11;</code>
         *
         * @param value The hasCompleteLocalAudio to set.
         * @return This builder for chaining.
         */
        public Builder setHasCompleteLocalAudio(boolean value) {
            copyOnWrite();
            instance.setHasCompleteLocalAudio(value);
            return this;
        }
        /**
         * <code>bool has_complete_local_audio = 11;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearHasCompleteLocalAudio() {
            copyOnWrite();
            instance.clearHasCompleteLocalAudio();
            return this;
        }
        /**
         * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
         */
        @java.lang.Override
        public boolean hasAsrControl() {
            return instance.hasAsrControl();
        }
        /**
         * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
         */
        @java.lang.Override
        public AsrControl getAsrControl() {
            return instance.getAsrControl();
        }
        /**
         * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
         */
        public Builder setAsrControl(AsrControl value) {
            copyOnWrite();
            instance.setAsrControl(value);
            return this;
        }
        /**
         * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
         */
        public Builder setAsrControl(
                AsrControl.Builder builderForValue) {
            copyOnWrite();
            instance.setAsrControl(builderForValue.build());
            return this;
        }
        /**
         * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
         */
        public Builder mergeAsrControl(AsrControl value) {
            copyOnWrite();
            instance.mergeAsrControl(value);
            return this;
        }
        /**
         * <code>optional .tellavia.realtime.v1.AsrControl asr_control = 12;</code>
         */
        public Builder clearAsrControl() {  copyOnWrite();
            instance.clearAsrControl();
            return this;
        }
        
        // @@protoc_insertion_point(builder_scope:tellavia.realtime.v1.ResumeStream)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new ResumeStream();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "bitField0_",
                        "resumeToken_",
                        "clientConnectionId_",
                        "resumeAttempt_",
                        "clientLastSequence_",
                        "clientCachedRanges_",
                        SequenceRange.class,
                        "localRecordingComplete_",
                        "frameIndexVersion_",
                        "lastKnownServerAck_",
                        "resumeMode_",
                        "clientEpochStartSequence_",
                        "hasCompleteLocalAudio_",
                        "asrControl_",
                };
                java.lang.String info =
                        "\u0000\f\u0000\u0001\u0001\f\f\u0000\u0001\u0000\u0001\u0208\u0002\u0208\u0003\u0004" +
                                "\u0004\u0002\u0005\u001b\u0006\u0007\u0007\u0002\b\u0002\t\f\n\u0002\u000b" +
                                "\u0007\f\u1009\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<ResumeStream> parser = PARSER;
                if (parser == null) {
                    synchronized (ResumeStream.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ResumeStream>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED: {
                return (byte) 1;
            }
            case SET_MEMOIZED_IS_INITIALIZED: {
                return null;
            }
        }
        throw new UnsupportedOperationException();
    }
    
    
    // @@protoc_insertion_point(class_scope:tellavia.realtime.v1.ResumeStream)
    private static final ResumeStream DEFAULT_INSTANCE;
    static {
        ResumeStream defaultInstance = new ResumeStream();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ResumeStream.class, defaultInstance);
    }
    
    public static ResumeStream getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }
    
    private static volatile com.google.protobuf.Parser<ResumeStream> PARSER;
    
    public static com.google.protobuf.Parser<ResumeStream> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
