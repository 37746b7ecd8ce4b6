package tellavia.realtime.v1;

/**
 * Protobuf type {@code tellavia.realtime.v1.PauseAccepted}
 */
public final class PauseAccepted extends
    com.google.protobuf.GeneratedMessageLite<
        PauseAccepted, PauseAccepted.Builder> implements
    // @@protoc_insertion_point(message_implements:tellavia.realtime.v1.PauseAccepted)
    PauseAcceptedOrBuilder {
  private PauseAccepted() {
    receivedRanges_ = emptyProtobufList();
    missingRanges_ = emptyProtobufList();
    sessionStatus_ = "";
  }
  public static final int CONTIGUOUS_ACK_SEQUENCE_FIELD_NUMBER = 1;
  private long contiguousAckSequence_;
  /**
   * <code>int64 contiguous_ack_sequence = 1;</code>
   * @return The contiguousAckSequence.
   */
  @java.lang.Override
  public long getContiguousAckSequence() {
    return contiguousAckSequence_;
  }
  /**
   * <code>int64 contiguous_ack_sequence = 1;</code>
   * @param value The contiguousAckSequence to set.
   */
  private void setContiguousAckSequence(long value) {

    contiguousAckSequence_ = value;
  }
  /**
   * <code>int64 contiguous_ack_sequence = 1;</code>
   */
  private void clearContiguousAckSequence() {

    contiguousAckSequence_ = 0L;
  }

  public static final int RECEIVED_RANGES_FIELD_NUMBER = 2;
  private com.google.protobuf.Internal.ProtobufList<SequenceRange> receivedRanges_;
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  @java.lang.Override
  public java.util.List<SequenceRange> getReceivedRangesList() {
    return receivedRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  public java.util.List<? extends SequenceRangeOrBuilder>
      getReceivedRangesOrBuilderList() {
    return receivedRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  @java.lang.Override
  public int getReceivedRangesCount() {
    return receivedRanges_.size();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  @java.lang.Override
  public SequenceRange getReceivedRanges(int index) {
    return receivedRanges_.get(index);
  }
  /**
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
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  private void setReceivedRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureReceivedRangesIsMutable();
    receivedRanges_.set(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  private void addReceivedRanges(SequenceRange value) {
    value.getClass();
  ensureReceivedRangesIsMutable();
    receivedRanges_.add(value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  private void addReceivedRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureReceivedRangesIsMutable();
    receivedRanges_.add(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  private void addAllReceivedRanges(
      Iterable<? extends SequenceRange> values) {
    ensureReceivedRangesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, receivedRanges_);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  private void clearReceivedRanges() {
    receivedRanges_ = emptyProtobufList();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
   */
  private void removeReceivedRanges(int index) {
    ensureReceivedRangesIsMutable();
    receivedRanges_.remove(index);
  }

  public static final int MISSING_RANGES_FIELD_NUMBER = 3;
  private com.google.protobuf.Internal.ProtobufList<SequenceRange> missingRanges_;
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  @java.lang.Override
  public java.util.List<SequenceRange> getMissingRangesList() {
    return missingRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  public java.util.List<? extends SequenceRangeOrBuilder>
      getMissingRangesOrBuilderList() {
    return missingRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  @java.lang.Override
  public int getMissingRangesCount() {
    return missingRanges_.size();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  @java.lang.Override
  public SequenceRange getMissingRanges(int index) {
    return missingRanges_.get(index);
  }
  /**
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
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  private void setMissingRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureMissingRangesIsMutable();
    missingRanges_.set(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  private void addMissingRanges(SequenceRange value) {
    value.getClass();
  ensureMissingRangesIsMutable();
    missingRanges_.add(value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  private void addMissingRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureMissingRangesIsMutable();
    missingRanges_.add(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  private void addAllMissingRanges(
      Iterable<? extends SequenceRange> values) {
    ensureMissingRangesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, missingRanges_);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  private void clearMissingRanges() {
    missingRanges_ = emptyProtobufList();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
   */
  private void removeMissingRanges(int index) {
    ensureMissingRangesIsMutable();
    missingRanges_.remove(index);
  }

  public static final int SESSION_STATUS_FIELD_NUMBER = 4;
  private String sessionStatus_;
  /**
   * <code>string session_status = 4;</code>
   * @return The sessionStatus.
   */
  @java.lang.Override
  public String getSessionStatus() {
    return sessionStatus_;
  }
  /**
   * <code>string session_status = 4;</code>
   * @return The bytes for sessionStatus.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSessionStatusBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(sessionStatus_);
  }
  /**
   * <code>string session_status = 4;</code>
   * @param value The sessionStatus to set.
   */
  private void setSessionStatus(
      String value) {
    value.getClass();
  
    sessionStatus_ = value;
  }
  /**
   * <code>string session_status = 4;</code>
   */
  private void clearSessionStatus() {
    
    sessionStatus_ = getDefaultInstance().getSessionStatus();
  }
  /**
   * <code>string session_status = 4;</code>
   * @param value The bytes for sessionStatus to set.
   */
  private void setSessionStatusBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    sessionStatus_ = value.toStringUtf8();
    
  }

  public static final int ACCEPTED_AT_MS_FIELD_NUMBER = 5;
  private long acceptedAtMs_;
  /**
   * <pre>
   * Time in milliseconds when the pause was accepted.
   * </pre>
   *
   * <code>int64 accepted_at_ms = 5;</code>
   * @return The acceptedAtMs.
   */
  @java.lang.Override
  public long getAcceptedAtMs() {
    return acceptedAtMs_;
  }
  /**
   * <pre>
   * Time in milliseconds when the pause was accepted.
   * </pre>
   *
   * <code>int64 accepted_at_ms = 5;</code>
   * @param value The acceptedAtMs to set.
   */
  private void setAcceptedAtMs(long value) {
    
    acceptedAtMs_ = value;
  }
  /**
   * <pre>
   * Time in milliseconds when the pause was accepted.
   * </pre>
   *
   * <code>int64 accepted_at_ms = 5;</code>
   */
  private void clearAcceptedAtMs() {
    
    acceptedAtMs_ = 0L;
  }

  public static PauseAccepted parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static PauseAccepted parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PauseAccepted parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static PauseAccepted parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PauseAccepted parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static PauseAccepted parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static PauseAccepted parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static PauseAccepted parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static PauseAccepted parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static PauseAccepted parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static PauseAccepted parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static PauseAccepted parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(PauseAccepted prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code tellavia.realtime.v1.PauseAccepted}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        PauseAccepted, Builder> implements
      // @@protoc_insertion_point(builder_implements:tellavia.realtime.v1.PauseAccepted)
      PauseAcceptedOrBuilder {
    // Construct using tellavia.realtime.v1.PauseAccepted.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * Largest contiguous sequence accepted.
     * </pre>
     *
     * <code>int64 contiguous_ack_sequence = 1;</code>
     * @return The contiguousAckSequence.
     */
    @java.lang.Override
    public long getContiguousAckSequence() {
      return instance.getContiguousAckSequence();
    }
    /**
     * <pre>
     * Largest contiguous sequence accepted.
     * </pre>
     *
     * <code>int64 contiguous_ack_sequence = 1;</code>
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
     * Largest contiguous sequence accepted.
     * </pre>
     *
     * <code>int64 contiguous_ack_sequence = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearContiguousAckSequence() {
      copyOnWrite();
      instance.clearContiguousAckSequence();
      return this;
    }

    /**
     * <pre>
     * Received data sequence ranges.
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
     * Received data sequence ranges.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    @java.lang.Override
    public int getReceivedRangesCount() {
      return instance.getReceivedRangesCount();
    }
    /**
     * <pre>
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Received data sequence ranges.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    public Builder addReceivedRanges(
        int index, SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.addReceivedRanges(index, builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Received data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    @java.lang.Override
    public int getMissingRangesCount() {
      return instance.getMissingRangesCount();
    }
    /**
     * <pre>
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    public Builder addMissingRanges(
        int index, SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.addMissingRanges(index, builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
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
     * Missing data sequence ranges.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    public Builder removeMissingRanges(int index) {
      copyOnWrite();
      instance.removeMissingRanges(index);
      return this;
    }

    /**
     * <code>string session_status = 4;</code>
     * @return The sessionStatus.
     */
    @java.lang.Override
    public String getSessionStatus() {
      return instance.getSessionStatus();
    }
    /**
     * <code>string session_status = 4;</code>
     * @return The bytes for sessionStatus.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSessionStatusBytes() {
      return instance.getSessionStatusBytes();
    }
    /**
     * <code>string session_status = 4;</code>
     * @param value The sessionStatus to set.
     * @return This builder for chaining.
     */
    public Builder setSessionStatus(
        String value) {
      copyOnWrite();
      instance.setSessionStatus(value);
      return this;
    }
    /**
     * <code>string session_status = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearSessionStatus() {
      copyOnWrite();
      instance.clearSessionStatus();
      return this;
    }
    /**
     * <code>string session_status = 4;</code>
     * @param value The bytes for sessionStatus to set.
     * @return This builder for chaining.
     */
    public Builder setSessionStatusBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSessionStatusBytes(value);
      return this;
    }

    /**
     * <pre>
     * Time in milliseconds when the pause was accepted.
     * </pre>
     *
     * <code>int64 accepted_at_ms = 5;</code>
     * @return The acceptedAtMs.
     */
    @java.lang.Override
    public long getAcceptedAtMs() {
      return instance.getAcceptedAtMs();
    }
    /**
     * <pre>
     * Time in milliseconds when the pause was accepted.
     * </pre>
     *
     * <code>int64 accepted_at_ms = 5;</code>
     * @param value The acceptedAtMs to set.
     * @return This builder for chaining.
     */
    public Builder setAcceptedAtMs(long value) {
      copyOnWrite();
      instance.setAcceptedAtMs(value);
      return this;
    }
    /**
     * <pre>
     * Time in milliseconds when the pause was accepted.
     * </pre>
     *
     * <code>int64 accepted_at_ms = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearAcceptedAtMs() {
      copyOnWrite();
      instance.clearAcceptedAtMs();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:tellavia.realtime.v1.PauseAccepted)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new PauseAccepted();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "contiguousAckSequence_",
            "receivedRanges_",
            SequenceRange.class,
            "missingRanges_",
            SequenceRange.class,
            "sessionStatus_",
            "acceptedAtMs_",
          };
          String info =
              "\u0000\u0005\u0000\u0000\u0001\u0005\u0005\u0000\u0002\u0000\u0001\u0002\u0002\u001b" +
              "\u0003\u001b\u0004\u0208\u0005\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<PauseAccepted> parser = PARSER;
        if (parser == null) {
          synchronized (PauseAccepted.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<PauseAccepted>(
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


  // @@protoc_insertion_point(class_scope:tellavia.realtime.v1.PauseAccepted)
  private static final PauseAccepted DEFAULT_INSTANCE;
  static {
    PauseAccepted defaultInstance = new PauseAccepted();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      PauseAccepted.class, defaultInstance);
  }

  public static PauseAccepted getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<PauseAccepted> PARSER;

  public static com.google.protobuf.Parser<PauseAccepted> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
