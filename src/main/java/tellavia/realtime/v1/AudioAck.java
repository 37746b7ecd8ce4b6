package tellavia.realtime.v1;

/**
 * <pre>
 * Tu renvoies les plages reçues et les plages manquantes.
 * Exemple : reçu 0-99 + 120-140, manquant 100-119.
 * </pre>
 *
 * Protobuf type {@code tellavia.realtime.v1.AudioAck}
 */
public final class AudioAck extends
        com.google.protobuf.GeneratedMessageLite<
                AudioAck, AudioAck.Builder> implements
        // @@protoc_insertion_point(message_implements:tellavia.realtime.v1.AudioAck)
        AudioAckOrBuilder {
    private AudioAck() {
        receivedRanges_ = emptyProtobufList();
        missingRanges_ = emptyProtobufList();
    }
    public static final int CONTIGUOUS_ACK_SEQUENCE_FIELD_NUMBER = 1;
    private long contiguousAckSequence_;
    /**
     * <pre>
     * Dernière séquence contiguë reçue.
     * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
     * </pre>
     *
     * <code>uint64 contiguous_ack_sequence = 1;</code>
     * @return The contiguousAckSequence.
     */
    @java.lang.Override
    public long getContiguousAckSequence() {
        return contiguousAckSequence_;
    }
    /**
     * <pre>
     * Dernière séquence contiguë reçue.
     * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
     * </pre>
     *
     * <code>uint64 contiguous_ack_sequence = 1;</code>
     * @param value The contiguousAckSequence to set.
     */
    private void setContiguousAckSequence(long value) {

        contiguousAckSequence_ = value;
    }
    /**
     * <pre>
     * Dernière séquence contiguë reçue.
     * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
     * </pre>
     *
     * <code>uint64 contiguous_ack_sequence = 1;</code>
     */
    private void clearContiguousAckSequence() {

        contiguousAckSequence_ = 0L;
    }

    public static final int RECEIVED_RANGES_FIELD_NUMBER = 2;
    private com.google.protobuf.Internal.ProtobufList<SequenceRange> receivedRanges_;
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    @java.lang.Override
    public java.util.List<SequenceRange> getReceivedRangesList() {
        return receivedRanges_;
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    public java.util.List<? extends SequenceRangeOrBuilder>
    getReceivedRangesOrBuilderList() {
        return receivedRanges_;
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    @java.lang.Override
    public int getReceivedRangesCount() {
        return receivedRanges_.size();
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    @java.lang.Override
    public SequenceRange getReceivedRanges(int index) {
        return receivedRanges_.get(index);
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    public SequenceRangeOrBuilder getReceivedRangesOrBuilder(
            int index) {
        return receivedRanges_.get(index);
    }
    private void ensureReceivedRangesIsMutable() {
        com.google.protobuf.Internal.ProtobufList<SequenceRange> tmp = receivedRanges_;
        if (!tmp.isModifiable()) {
            receivedRanges_ =
                    com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    private void setReceivedRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureReceivedRangesIsMutable();
        receivedRanges_.set(index, value);
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    private void addReceivedRanges(SequenceRange value) {
        value.getClass();
        ensureReceivedRangesIsMutable();
        receivedRanges_.add(value);
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    private void addReceivedRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureReceivedRangesIsMutable();
        receivedRanges_.add(index, value);
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    private void addAllReceivedRanges(
            Iterable<? extends SequenceRange> values) {
        ensureReceivedRangesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, receivedRanges_);
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    private void clearReceivedRanges() {
        receivedRanges_ = emptyProtobufList();
    }
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    private void removeReceivedRanges(int index) {
        ensureReceivedRangesIsMutable();
        receivedRanges_.remove(index);
    }

    public static final int MISSING_RANGES_FIELD_NUMBER = 3;
    private com.google.protobuf.Internal.ProtobufList<SequenceRange> missingRanges_;
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    @java.lang.Override
    public java.util.List<SequenceRange> getMissingRangesList() {
        return missingRanges_;
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    public java.util.List<? extends SequenceRangeOrBuilder>
    getMissingRangesOrBuilderList() {
        return missingRanges_;
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    @java.lang.Override
    public int getMissingRangesCount() {
        return missingRanges_.size();
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    @java.lang.Override
    public SequenceRange getMissingRanges(int index) {
        return missingRanges_.get(index);
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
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
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    private void setMissingRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.set(index, value);
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    private void addMissingRanges(SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.add(value);
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    private void addMissingRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.add(index, value);
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    private void addAllMissingRanges(
            Iterable<? extends SequenceRange> values) {
        ensureMissingRangesIsMutable();
        com.google.protobuf.AbstractMessageLite.addAll(
                values, missingRanges_);
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    private void clearMissingRanges() {
        missingRanges_ = emptyProtobufList();
    }
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    private void removeMissingRanges(int index) {
        ensureMissingRangesIsMutable();
        missingRanges_.remove(index);
    }

    public static AudioAck parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AudioAck parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AudioAck parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AudioAck parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AudioAck parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }
    public static AudioAck parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }
    public static AudioAck parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static AudioAck parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AudioAck parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }
    public static AudioAck parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }
    public static AudioAck parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }
    public static AudioAck parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }
    public static Builder newBuilder(AudioAck prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     * Tu renvoies les plages reçues et les plages manquantes.
     * Exemple : reçu 0-99 + 120-140, manquant 100-119.
     * </pre>
     *
     * Protobuf type {@code tellavia.realtime.v1.AudioAck}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    AudioAck, Builder> implements
            // @@protoc_insertion_point(builder_implements:tellavia.realtime.v1.AudioAck)
            AudioAckOrBuilder {
        // Construct using tellavia.realtime.v1.AudioAck.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         * Dernière séquence contiguë reçue.
         * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
         * </pre>
         *
         * <code>uint64 contiguous_ack_sequence = 1;</code>
         * @return The contiguousAckSequence.
         */
        @java.lang.Override
        public long getContiguousAckSequence() {
            return instance.getContiguousAckSequence();
        }
        /**
         * <pre>
         * Dernière séquence contiguë reçue.
         * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
         * </pre>
         *
         * <code>uint64 contiguous_ack_sequence = 1;</code>
         * @param value The contiguousAckSequence to set.
         * @return This builder for chaining.
         */
        public Builder setContiguousAckSequence(long value) {
            copyOnWrite();
            instance.setContiguousAckSequence(value);
            return this;
        }
        /**
         * <pre>
         * Dernière séquence contiguë reçue.
         * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
         * </pre>
         *
         * <code>uint64 contiguous_ack_sequence = 1;</code>
         * @return This builder for chaining.
         */
        public Builder clearContiguousAckSequence() {
            copyOnWrite();
            instance.clearContiguousAckSequence();
            return this;
        }

        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        @java.lang.Override
        public java.util.List<SequenceRange> getReceivedRangesList() {
            return java.util.Collections.unmodifiableList(
                    instance.getReceivedRangesList());
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        @java.lang.Override
        public int getReceivedRangesCount() {
            return instance.getReceivedRangesCount();
        }/**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        @java.lang.Override
        public SequenceRange getReceivedRanges(int index) {
            return instance.getReceivedRanges(index);
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder setReceivedRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.setReceivedRanges(index, value);
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder setReceivedRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.setReceivedRanges(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder addReceivedRanges(SequenceRange value) {
            copyOnWrite();
            instance.addReceivedRanges(value);
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder addReceivedRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.addReceivedRanges(index, value);
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder addReceivedRanges(
                SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addReceivedRanges(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder addReceivedRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addReceivedRanges(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder addAllReceivedRanges(
                Iterable<? extends SequenceRange> values) {
            copyOnWrite();
            instance.addAllReceivedRanges(values);
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder clearReceivedRanges() {
            copyOnWrite();
            instance.clearReceivedRanges();
            return this;
        }
        /**
         * <pre>
         * Plages correctement reçues.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
         */
        public Builder removeReceivedRanges(int index) {
            copyOnWrite();
            instance.removeReceivedRanges(index);
            return this;
        }

        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        @java.lang.Override
        public java.util.List<SequenceRange> getMissingRangesList() {
            return java.util.Collections.unmodifiableList(
                    instance.getMissingRangesList());
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        @java.lang.Override
        public int getMissingRangesCount() {
            return instance.getMissingRangesCount();
        }/**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        @java.lang.Override
        public SequenceRange getMissingRanges(int index) {
            return instance.getMissingRanges(index);
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder setMissingRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.setMissingRanges(index, value);
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder setMissingRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.setMissingRanges(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder addMissingRanges(SequenceRange value) {
            copyOnWrite();
            instance.addMissingRanges(value);
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder addMissingRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.addMissingRanges(index, value);
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder addMissingRanges(
                SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addMissingRanges(builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder addMissingRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addMissingRanges(index,
                    builderForValue.build());
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder addAllMissingRanges(
                Iterable<? extends SequenceRange> values) {
            copyOnWrite();
            instance.addAllMissingRanges(values);
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder clearMissingRanges() {
            copyOnWrite();
            instance.clearMissingRanges();
            return this;
        }
        /**
         * <pre>
         * Plages manquantes.
         * </pre>
         *
         * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
         */
        public Builder removeMissingRanges(int index) {
            copyOnWrite();
            instance.removeMissingRanges(index);
            return this;
        }

        // @@protoc_insertion_point(builder_scope:tellavia.realtime.v1.AudioAck)
    }
    @java.lang.Override
    @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
    protected final java.lang.Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            java.lang.Object arg0, java.lang.Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AudioAck();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                java.lang.Object[] objects = new java.lang.Object[] {
                        "contiguousAckSequence_",
                        "receivedRanges_",
                        SequenceRange.class,
                        "missingRanges_",
                        SequenceRange.class,
                };
                java.lang.String info =
                        "\u0000\u0003\u0000\u0000\u0001\u0003\u0003\u0000\u0002\u0000\u0001\u0002\u0002" +
                                "\u001b\u0003\u001b";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                com.google.protobuf.Parser<AudioAck> parser = PARSER;
                if (parser == null) {
                    synchronized (AudioAck.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AudioAck>(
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


    // @@protoc_insertion_point(class_scope:tellavia.realtime.v1.AudioAck)
    private static final AudioAck DEFAULT_INSTANCE;
    static {
        AudioAck defaultInstance = new AudioAck();
        // New instances are implicitly immutable so no need to make
        // immutable.
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                AudioAck.class, defaultInstance);
    }

    public static AudioAck getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile com.google.protobuf.Parser<AudioAck> PARSER;

    public static com.google.protobuf.Parser<AudioAck> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
