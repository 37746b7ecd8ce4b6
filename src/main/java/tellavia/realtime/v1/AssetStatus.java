package tellavia.realtime.v1;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class AssetStatus extends
        com.google.protobuf.GeneratedMessageLite<
                AssetStatus, AssetStatus.Builder> implements
        AssetStatusOrBuilder {
    private AssetStatus() {
        status_ = "";
        manifestUrl_ = "";
        fastTranscriptUrl_ = "";
        finalAudioUrl_ = "";
        finalTranscriptUrl_ = "";
        fallbackReason_ = "";
        missingRanges_ = emptyProtobufList();
    }

    public static final int STATUS_FIELD_NUMBER = 1;
    private String status_;
    /**
     * <code>string status = 1;</code>
     */
    public String getStatus() {
        return status_;
    }
    /**
     * <code>string status = 1;</code>
     */
    public com.google.protobuf.ByteString
            getStatusBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(status_);
    }
    /**
     * <code>string status = 1;</code>
     */
    private void setStatus(
            String value) {
        value.getClass();
        status_ = value;
    }
    /**
     * <code>string status = 1;</code>
     */
    private void clearStatus() {

        status_ = getDefaultInstance().getStatus();
    }
    /**
     * <code>string status = 1;</code>
     */
    private void setStatusBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        status_ = value.toStringUtf8();

    }

    public static final int MANIFEST_URL_FIELD_NUMBER = 2;
    private String manifestUrl_;
    /**
     * <code>string manifest_url = 2;</code>
     */
    public String getManifestUrl() {
        return manifestUrl_;
    }
    /**
     * <code>string manifest_url = 2;</code>
     */
    public com.google.protobuf.ByteString
            getManifestUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(manifestUrl_);
    }
    /**
     * <code>string manifest_url = 2;</code>
     */
    private void setManifestUrl(
            String value) {
        value.getClass();
        manifestUrl_ = value;
    }
    /**
     * <code>string manifest_url = 2;</code>
     */
    private void clearManifestUrl() {

        manifestUrl_ = getDefaultInstance().getManifestUrl();
    }
    /**
     * <code>string manifest_url = 2;</code>
     */
    private void setManifestUrlBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        manifestUrl_ = value.toStringUtf8();

    }

    public static final int FAST_TRANSCRIPT_URL_FIELD_NUMBER = 3;
    private String fastTranscriptUrl_;
    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    public String getFastTranscriptUrl() {
        return fastTranscriptUrl_;
    }
    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    public com.google.protobuf.ByteString
            getFastTranscriptUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(fastTranscriptUrl_);
    }
    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    private void setFastTranscriptUrl(
            String value) {
        value.getClass();
        fastTranscriptUrl_ = value;
    }
    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    private void clearFastTranscriptUrl() {

        fastTranscriptUrl_ = getDefaultInstance().getFastTranscriptUrl();
    }
    /**
     * <code>string fast_transcript_url = 3;</code>
     */
    private void setFastTranscriptUrlBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        fastTranscriptUrl_ = value.toStringUtf8();

    }

    public static final int FINAL_AUDIO_URL_FIELD_NUMBER = 4;
    private String finalAudioUrl_;
    /**
     * <code>string final_audio_url = 4;</code>
     */
    public String getFinalAudioUrl() {
        return finalAudioUrl_;
    }
    /**
     * <code>string final_audio_url = 4;</code>
     */
    public com.google.protobuf.ByteString
            getFinalAudioUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(finalAudioUrl_);
    }
    /**
     * <code>string final_audio_url = 4;</code>
     */
    private void setFinalAudioUrl(
            String value) {
        value.getClass();
        finalAudioUrl_ = value;
    }
    /**
     * <code>string final_audio_url = 4;</code>
     */
    private void clearFinalAudioUrl() {

        finalAudioUrl_ = getDefaultInstance().getFinalAudioUrl();
    }
    /**
     * <code>string final_audio_url = 4;</code>
     */
    private void setFinalAudioUrlBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        finalAudioUrl_ = value.toStringUtf8();

    }

    public static final int FINAL_TRANSCRIPT_URL_FIELD_NUMBER = 5;
    private String finalTranscriptUrl_;
    /**
     * <code>string final_transcript_url = 5;</code>
     */
    public String getFinalTranscriptUrl() {
        return finalTranscriptUrl_;
    }
    /**
     * <code>string final_transcript_url = 5;</code>
     */
    public com.google.protobuf.ByteString
            getFinalTranscriptUrlBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(finalTranscriptUrl_);
    }
    /**
     * <code>string final_transcript_url = 5;</code>
     */
    private void setFinalTranscriptUrl(
            String value) {
        value.getClass();
        finalTranscriptUrl_ = value;
    }
    /**
     * <code>string final_transcript_url = 5;</code>
     */
    private void clearFinalTranscriptUrl() {

        finalTranscriptUrl_ = getDefaultInstance().getFinalTranscriptUrl();
    }
    /**
     * <code>string final_transcript_url = 5;</code>
     */
    private void setFinalTranscriptUrlBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        finalTranscriptUrl_ = value.toStringUtf8();

    }

    public static final int FULL_AUDIO_FALLBACK_REQUIRED_FIELD_NUMBER = 6;
    private boolean fullAudioFallbackRequired_;
    /**
     * <code>bool full_audio_fallback_required = 6;</code>
     */
    public boolean getFullAudioFallbackRequired() {
        return fullAudioFallbackRequired_;
    }
    /**
     * <code>bool full_audio_fallback_required = 6;</code>
     */
    private void setFullAudioFallbackRequired(boolean value) {

        fullAudioFallbackRequired_ = value;
    }
    /**
     * <code>bool full_audio_fallback_required = 6;</code>
     */
    private void clearFullAudioFallbackRequired() {

        fullAudioFallbackRequired_ = false;
    }

    public static final int FALLBACK_REASON_FIELD_NUMBER = 7;
    private String fallbackReason_;
    /**
     * <code>string fallback_reason = 7;</code>
     */
    public String getFallbackReason() {
        return fallbackReason_;
    }
    /**
     * <code>string fallback_reason = 7;</code>
     */
    public com.google.protobuf.ByteString
            getFallbackReasonBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(fallbackReason_);
    }
    /**
     * <code>string fallback_reason = 7;</code>
     */
    private void setFallbackReason(
            String value) {
        value.getClass();
        fallbackReason_ = value;
    }
    /**
     * <code>string fallback_reason = 7;</code>
     */
    private void clearFallbackReason() {

        fallbackReason_ = getDefaultInstance().getFallbackReason();
    }
    /**
     * <code>string fallback_reason = 7;</code>
     */
    private void setFallbackReasonBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        fallbackReason_ = value.toStringUtf8();

    }

    public static final int CONTIGUOUS_ACK_SEQUENCE_FIELD_NUMBER = 8;
    private long contiguousAckSequence_;
    /**
     * <code>int64 contiguous_ack_sequence = 8;</code>
     */
    public long getContiguousAckSequence() {
        return contiguousAckSequence_;
    }
    /**
     * <code>int64 contiguous_ack_sequence = 8;</code>
     */
    private void setContiguousAckSequence(long value) {

        contiguousAckSequence_ = value;
    }
    /**
     * <code>int64 contiguous_ack_sequence = 8;</code>
     */
    private void clearContiguousAckSequence() {

        contiguousAckSequence_ = 0L;
    }

    public static final int LAST_FRAME_SEQUENCE_FIELD_NUMBER = 9;
    private long lastFrameSequence_;
    /**
     * <code>int64 last_frame_sequence = 9;</code>
     */
    public long getLastFrameSequence() {
        return lastFrameSequence_;
    }
    /**
     * <code>int64 last_frame_sequence = 9;</code>
     */
    private void setLastFrameSequence(long value) {

        lastFrameSequence_ = value;
    }
    /**
     * <code>int64 last_frame_sequence = 9;</code>
     */
    private void clearLastFrameSequence() {

        lastFrameSequence_ = 0L;
    }

    public static final int MISSING_RANGES_FIELD_NUMBER = 10;
    private com.google.protobuf.Internal.ProtobufList<SequenceRange> missingRanges_;
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    public java.util.List<SequenceRange> getMissingRangesList() {
        return missingRanges_;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    public java.util.List<? extends SequenceRangeOrBuilder>
            getMissingRangesOrBuilderList() {
        return missingRanges_;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    public int getMissingRangesCount() {
        return missingRanges_.size();
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    public SequenceRange getMissingRanges(int index) {
        return missingRanges_.get(index);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    public SequenceRangeOrBuilder getMissingRangesOrBuilder(
            int index) {
        return missingRanges_.get(index);
    }
    private void ensureMissingRangesIsMutable() {
        com.google.protobuf.Internal.ProtobufList<SequenceRange> tmp = missingRanges_;
        if (!tmp.isModifiable()) {
            missingRanges_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    private void setMissingRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.set(index, value);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    private void addMissingRanges(SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.add(value);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    private void addMissingRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.add(index, value);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    private void addAllMissingRanges(
            Iterable<? extends SequenceRange> values) {
        ensureMissingRangesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, missingRanges_);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    private void clearMissingRanges() {
        missingRanges_ = emptyProtobufList();
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
     */
    private void removeMissingRanges(int index) {
        ensureMissingRangesIsMutable();
        missingRanges_.remove(index);
    }

    public static AssetStatus parseFrom(
            ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AssetStatus parseFrom(
            ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetStatus parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AssetStatus parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetStatus parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AssetStatus parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AssetStatus parseFrom(InputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static AssetStatus parseFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AssetStatus parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AssetStatus parseDelimitedFrom(
            InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AssetStatus parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static AssetStatus parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AssetStatus prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * Protobuf type {@code tellavia.realtime.v1.AssetStatus}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    AssetStatus, Builder> implements
            AssetStatusOrBuilder {
        // Construct using tellavia.realtime.v1.AssetStatus.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        /**
         * <code>string status = 1;</code>
         */
        public String getStatus() {
            return instance.getStatus();
        }
        /**
         * <code>string status = 1;</code>
         */
        public com.google.protobuf.ByteString
                getStatusBytes() {
            return instance.getStatusBytes();
        }
        /**
         * <code>string status = 1;</code>
         */
        public Builder setStatus(
                String value) {
            copyOnWrite();
            instance.setStatus(value);
            return this;
        }
        /**
         * <code>string status = 1;</code>
         */
        public Builder clearStatus() {
            copyOnWrite();
            instance.clearStatus();
            return this;
        }
        /**
         * <code>string status = 1;</code>
         */
        public Builder setStatusBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setStatusBytes(value);
            return this;
        }

        /**
         * <code>string manifest_url = 2;</code>
         */
        public String getManifestUrl() {
            return instance.getManifestUrl();
        }
        /**
         * <code>string manifest_url = 2;</code>
         */
        public com.google.protobuf.ByteString
                getManifestUrlBytes() {
            return instance.getManifestUrlBytes();
        }
        /**
         * <code>string manifest_url = 2;</code>
         */
        public Builder setManifestUrl(
                String value) {
            copyOnWrite();
            instance.setManifestUrl(value);
            return this;
        }
        /**
         * <code>string manifest_url = 2;</code>
         */
        public Builder clearManifestUrl() {
            copyOnWrite();
            instance.clearManifestUrl();
            return this;
        }
        /**
         * <code>string manifest_url = 2;</code>
         */
        public Builder setManifestUrlBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setManifestUrlBytes(value);
            return this;
        }

        /**
         * <code>string fast_transcript_url = 3;</code>
         */
        public String getFastTranscriptUrl() {
            return instance.getFastTranscriptUrl();
        }
        /**
         * <code>string fast_transcript_url = 3;</code>
         */
        public com.google.protobuf.ByteString
                getFastTranscriptUrlBytes() {
            return instance.getFastTranscriptUrlBytes();
        }
        /**
         * <code>string fast_transcript_url = 3;</code>
         */
        public Builder setFastTranscriptUrl(
                String value) {
            copyOnWrite();
            instance.setFastTranscriptUrl(value);
            return this;
        }
        /**
         * <code>string fast_transcript_url = 3;</code>
         */
        public Builder clearFastTranscriptUrl() {
            copyOnWrite();
            instance.clearFastTranscriptUrl();
            return this;
        }
        /**
         * <code>string fast_transcript_url = 3;</code>
         */
        public Builder setFastTranscriptUrlBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFastTranscriptUrlBytes(value);
            return this;
        }

        /**
         * <code>string final_audio_url = 4;</code>
         */
        public String getFinalAudioUrl() {
            return instance.getFinalAudioUrl();
        }
        /**
         * <code>string final_audio_url = 4;</code>
         */
        public com.google.protobuf.ByteString
                getFinalAudioUrlBytes() {
            return instance.getFinalAudioUrlBytes();
        }
        /**
         * <code>string final_audio_url = 4;</code>
         */
        public Builder setFinalAudioUrl(
                String value) {
            copyOnWrite();
            instance.setFinalAudioUrl(value);
            return this;
        }
        /**
         * <code>string final_audio_url = 4;</code>
         */
        public Builder clearFinalAudioUrl() {
            copyOnWrite();
            instance.clearFinalAudioUrl();
            return this;
        }
        /**
         * <code>string final_audio_url = 4;</code>
         */
        public Builder setFinalAudioUrlBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFinalAudioUrlBytes(value);
            return this;
        }

        /**
         * <code>string final_transcript_url = 5;</code>
         */
        public String getFinalTranscriptUrl() {
            return instance.getFinalTranscriptUrl();
        }
        /**
         * <code>string final_transcript_url = 5;</code>
         */
        public com.google.protobuf.ByteString
                getFinalTranscriptUrlBytes() {
            return instance.getFinalTranscriptUrlBytes();
        }
        /**
         * <code>string final_transcript_url = 5;</code>
         */
        public Builder setFinalTranscriptUrl(
                String value) {
            copyOnWrite();
            instance.setFinalTranscriptUrl(value);
            return this;
        }
        /**
         * <code>string final_transcript_url = 5;</code>
         */
        public Builder clearFinalTranscriptUrl() {
            copyOnWrite();
            instance.clearFinalTranscriptUrl();
            return this;
        }
        /**
         * <code>string final_transcript_url = 5;</code>
         */
        public Builder setFinalTranscriptUrlBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFinalTranscriptUrlBytes(value);
            return this;
        }

        /**
         * <code>bool full_audio_fallback_required = 6;</code>
         */
        public boolean getFullAudioFallbackRequired() {
            return instance.getFullAudioFallbackRequired();
        }
        /**
         * <code>bool full_audio_fallback_required = 6;</code>
         */
        public Builder setFullAudioFallbackRequired(boolean value) {
            copyOnWrite();
            instance.setFullAudioFallbackRequired(value);
            return this;
        }
        /**
         * <code>bool full_audio_fallback_required = 6;</code>
         */
        public Builder clearFullAudioFallbackRequired() {
            copyOnWrite();
            instance.clearFullAudioFallbackRequired();
            return this;
        }

        /**
         * <code>string fallback_reason = 7;</code>
         */
        public String getFallbackReason() {
            return instance.getFallbackReason();
        }
        /**
         * <code>string fallback_reason = 7;</code>
         */
        public com.google.protobuf.ByteString
                getFallbackReasonBytes() {
            return instance.getFallbackReasonBytes();
        }
        /**
         * <code>string fallback_reason = 7;</code>
         */
        public Builder setFallbackReason(
                String value) {
            copyOnWrite();
            instance.setFallbackReason(value);
            return this;
        }
        /**
         * <code>string fallback_reason = 7;</code>
         */
        public Builder clearFallbackReason() {
            copyOnWrite();
            instance.clearFallbackReason();
            return this;
        }
        /**
         * <code>string fallback_reason = 7;</code>
         */
        public Builder setFallbackReasonBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setFallbackReasonBytes(value);
            return this;
        }

        /**
         * <code>int64 contiguous_ack_sequence = 8;</code>
         */
        public long getContiguousAckSequence() {
            return instance.getContiguousAckSequence();
        }
        /**
         * <code>int64 contiguous_ack_sequence = 8;</code>
         */
        public Builder setContiguousAckSequence(long value) {
            copyOnWrite();
            instance.setContiguousAckSequence(value);
            return this;
        }
        /**
         * <code>int64 contiguous_ack_sequence = 8;</code>
         */
        public Builder clearContiguousAckSequence() {
            copyOnWrite();
            instance.clearContiguousAckSequence();
            return this;
        }

        /**
         * <code>int64 last_frame_sequence = 9;</code>
         */
        public long getLastFrameSequence() {
            return instance.getLastFrameSequence();
        }
        /**
         * <code>int64 last_frame_sequence = 9;</code>
         */
        public Builder setLastFrameSequence(long value) {
            copyOnWrite();
            instance.setLastFrameSequence(value);
            return this;
        }
        /**
         * <code>int64 last_frame_sequence = 9;</code>
         */
        public Builder clearLastFrameSequence() {
            copyOnWrite();
            instance.clearLastFrameSequence();
            return this;
        }

        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public java.util.List<SequenceRange> getMissingRangesList() {
            return java.util.Collections.unmodifiableList(
                    instance.getMissingRangesList());
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public int getMissingRangesCount() {
            return instance.getMissingRangesCount();
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public SequenceRange getMissingRanges(int index) {
            return instance.getMissingRanges(index);
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder setMissingRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.setMissingRanges(index, value);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder setMissingRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.setMissingRanges(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder addMissingRanges(SequenceRange value) {
            copyOnWrite();
            instance.addMissingRanges(value);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder addMissingRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.addMissingRanges(index, value);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder addMissingRanges(
                SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addMissingRanges(builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder addMissingRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addMissingRanges(index, builderForValue.build());
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder addAllMissingRanges(
                Iterable<? extends SequenceRange> values) {
            copyOnWrite();
            instance.addAllMissingRanges(values);
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder clearMissingRanges() {
            copyOnWrite();
            instance.clearMissingRanges();
            return this;
        }
        /**
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 10;</code>
         */
        public Builder removeMissingRanges(int index) {
            copyOnWrite();
            instance.removeMissingRanges(index);
            return this;
        }
    }
    @Override
    @SuppressWarnings({"unchecked", "fallthrough"})
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AssetStatus();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[] {
                        "status_",
                        "manifestUrl_",
                        "fastTranscriptUrl_",
                        "finalAudioUrl_",
                        "finalTranscriptUrl_",
                        "fullAudioFallbackRequired_",
                        "fallbackReason_",
                        "contiguousAckSequence_",
                        "lastFrameSequence_",
                        "missingRanges_",
                        SequenceRange.class,
                };
                String info =
                        "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0001\u0000\u0001Ȉ\u0002Ȉ\u0003Ȉ\u0004Ȉ\u0005Ȉ\u0006\u0007\u0007Ȉ\b\u0002\t\u0002\n" +
                                "\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<AssetStatus> parser = PARSER;
                if (parser == null) {
                    synchronized (AssetStatus.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AssetStatus>(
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


    private static final AssetStatus DEFAULT_INSTANCE;
    static {
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = new AssetStatus();
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                AssetStatus.class, DEFAULT_INSTANCE);
    }

    public static AssetStatus getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AssetStatus> PARSER;

    public static com.google.protobuf.Parser<AssetStatus> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
