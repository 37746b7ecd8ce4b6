package tellavia.realtime.v1;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;

public final class ReplayRequired extends
    GeneratedMessageLite<ReplayRequired, ReplayRequired.Builder> implements
    ReplayRequiredOrBuilder {
  private ReplayRequired() {
    durableRanges_ = emptyProtobufList();
    missingRanges_ = emptyProtobufList();
    sessionStatus_ = "";
    reason_ = "";
  }
  public static final int SERVER_GENERATION_FIELD_NUMBER = 1;
  private long serverGeneration_;
  /**
   * <code>int64 server_generation = 1;</code>
   * @return The serverGeneration.
   */
  @java.lang.Override
  public long getServerGeneration() {
    return serverGeneration_;
  }
  /**
   * <code>int64 server_generation = 1;</code>
   * @param value The serverGeneration to set.
   */
  private void setServerGeneration(long value) {
    
    serverGeneration_ = value;
  }
  /**
   * <code>int64 server_generation = 1;</code>
   */
  private void clearServerGeneration() {
    
    serverGeneration_ = 0L;
  }

  public static final int LAST_DURABLE_SEQUENCE_FIELD_NUMBER = 2;
  private long lastDurableSequence_;
  /**
   * <code>int64 last_durable_sequence = 2;</code>
   * @return The lastDurableSequence.
   */
  @java.lang.Override
  public long getLastDurableSequence() {
    return lastDurableSequence_;
  }
  /**
   * <code>int64 last_durable_sequence = 2;</code>
   * @param value The lastDurableSequence to set.
   */
  private void setLastDurableSequence(long value) {
    
    lastDurableSequence_ = value;
  }
  /**
   * <code>int64 last_durable_sequence = 2;</code>
   */
  private void clearLastDurableSequence() {
    
    lastDurableSequence_ = 0L;
  }

  public static final int DURABLE_RANGES_FIELD_NUMBER = 3;
  private Internal.ProtobufList<SequenceRange> durableRanges_;
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  @java.lang.Override
  public java.util.List<SequenceRange> getDurableRangesList() {
    return durableRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  public java.util.List<? extends SequenceRangeOrBuilder> 
      getDurableRangesOrBuilderList() {
    return durableRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  @java.lang.Override
  public int getDurableRangesCount() {
    return durableRanges_.size();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  @java.lang.Override
  public SequenceRange getDurableRanges(int index) {
    return durableRanges_.get(index);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  public SequenceRangeOrBuilder getDurableRangesOrBuilder(
      int index) {
    return durableRanges_.get(index);
  }
  private void ensureDurableRangesIsMutable() {
    Internal.ProtobufList<SequenceRange> tmp = durableRanges_;
    if (!tmp.isModifiable()) {
      durableRanges_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
    }
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  private void setDurableRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureDurableRangesIsMutable();
    durableRanges_.set(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  private void addDurableRanges(SequenceRange value) {
    value.getClass();
  ensureDurableRangesIsMutable();
    durableRanges_.add(value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  private void addDurableRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureDurableRangesIsMutable();
    durableRanges_.add(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  private void addAllDurableRanges(
      Iterable<? extends SequenceRange> values) {
    ensureDurableRangesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, durableRanges_);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  private void clearDurableRanges() {
    durableRanges_ = emptyProtobufList();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
   */
  private void removeDurableRanges(int index) {
    ensureDurableRangesIsMutable();
    durableRanges_.remove(index);
  }

  public static final int MISSING_RANGES_FIELD_NUMBER = 4;
  private Internal.ProtobufList<SequenceRange> missingRanges_;
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  @java.lang.Override
  public java.util.List<SequenceRange> getMissingRangesList() {
    return missingRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  public java.util.List<? extends SequenceRangeOrBuilder> 
      getMissingRangesOrBuilderList() {
    return missingRanges_;
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  @java.lang.Override
  public int getMissingRangesCount() {
    return missingRanges_.size();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  @java.lang.Override
  public SequenceRange getMissingRanges(int index) {
    return missingRanges_.get(index);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  public SequenceRangeOrBuilder getMissingRangesOrBuilder(
      int index) {
    return missingRanges_.get(index);
  }
  private void ensureMissingRangesIsMutable() {
    Internal.ProtobufList<SequenceRange> tmp = missingRanges_;
    if (!tmp.isModifiable()) {
      missingRanges_ =
          com.google.protobuf.GeneratedMessageLite.mutableCopy(tmp);
    }
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  private void setMissingRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureMissingRangesIsMutable();
    missingRanges_.set(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  private void addMissingRanges(SequenceRange value) {
    value.getClass();
  ensureMissingRangesIsMutable();
    missingRanges_.add(value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  private void addMissingRanges(
      int index, SequenceRange value) {
    value.getClass();
  ensureMissingRangesIsMutable();
    missingRanges_.add(index, value);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  private void addAllMissingRanges(
      Iterable<? extends SequenceRange> values) {
    ensureMissingRangesIsMutable();
    com.google.protobuf.AbstractMessageLite.addAll(
        values, missingRanges_);
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  private void clearMissingRanges() {
    missingRanges_ = emptyProtobufList();
  }
  /**
   * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
   */
  private void removeMissingRanges(int index) {
    ensureMissingRangesIsMutable();
    missingRanges_.remove(index);
  }

  public static final int SESSION_STATUS_FIELD_NUMBER = 5;
  private String sessionStatus_;
  /**
   * <code>string session_status = 5;</code>
   * @return The sessionStatus.
   */
  @java.lang.Override
  public String getSessionStatus() {
    return sessionStatus_;
  }
  /**
   * <code>string session_status = 5;</code>
   * @return The bytes for sessionStatus.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSessionStatusBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(sessionStatus_);
  }
  /**
   * <code>string session_status = 5;</code>
   * @param value The sessionStatus to set.
   */
  private void setSessionStatus(
      String value) {
    value.getClass();
  
    sessionStatus_ = value;
  }
  /**
   * <code>string session_status = 5;</code>
   */
  private void clearSessionStatus() {
    
    sessionStatus_ = getDefaultInstance().getSessionStatus();
  }
  /**
   * <code>string session_status = 5;</code>
   * @param value The bytes for sessionStatus to set.
   */
  private void setSessionStatusBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    sessionStatus_ = value.toStringUtf8();
    
  }

  public static final int REPLAY_BEFORE_CONTINUE_FIELD_NUMBER = 6;
  private boolean replayBeforeContinue_;
  /**
   * <code>bool replay_before_continue = 6;</code>
   * @return The replayBeforeContinue.
   */
  @java.lang.Override
  public boolean getReplayBeforeContinue() {
    return replayBeforeContinue_;
  }
  /**
   * <code>bool replay_before_continue = 6;</code>
   * @param value The replayBeforeContinue to set.
   */
  private void setReplayBeforeContinue(boolean value) {
    
    replayBeforeContinue_ = value;
  }
  /**
   * <code>bool replay_before_continue = 6;</code>
   */
  private void clearReplayBeforeContinue() {
    
    replayBeforeContinue_ = false;
  }

  public static final int REASON_FIELD_NUMBER = 7;
  private String reason_;
  /**
   * <code>string reason = 7;</code>
   * @return The reason.
   */
  @java.lang.Override
  public String getReason() {
    return reason_;
  }
  /**
   * <code>string reason = 7;</code>
   * @return The bytes for reason.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getReasonBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(reason_);
  }
  /**
   * <code>string reason = 7;</code>
   * @param value The reason to set.
   */
  private void setReason(
      String value) {
    value.getClass();
  
    reason_ = value;
  }
  /**
   * <code>string reason = 7;</code>
   */
  private void clearReason() {
    
    reason_ = getDefaultInstance().getReason();
  }
  /**
   * <code>string reason = 7;</code>
   * @param value The bytes for reason to set.
   */
  private void setReasonBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    reason_ = value.toStringUtf8();
    
  }

  public static ReplayRequired parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static ReplayRequired parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ReplayRequired parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static ReplayRequired parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ReplayRequired parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static ReplayRequired parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static ReplayRequired parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static ReplayRequired parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ReplayRequired parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static ReplayRequired parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static ReplayRequired parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static ReplayRequired parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(ReplayRequired prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code tellavia.realtime.v1.ReplayRequired}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        ReplayRequired, Builder> implements
      ReplayRequiredOrBuilder {
    // Construct using tellavia.realtime.v1.ReplayRequired.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>int64 server_generation = 1;</code>
     * @return The serverGeneration.
     */
    @java.lang.Override
    public long getServerGeneration() {
      return instance.getServerGeneration();
    }
    /**
     * <code>int64 server_generation = 1;</code>
     * @param value The serverGeneration to set.
     * @return This builder for chaining.
     */
    public Builder setServerGeneration(long value) {
      copyOnWrite();
      instance.setServerGeneration(value);
      return this;
    }
    /**
     * <code>int64 server_generation = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearServerGeneration() {
      copyOnWrite();
      instance.clearServerGeneration();
      return this;
    }

    /**
     * <code>int64 last_durable_sequence = 2;</code>
     * @return The lastDurableSequence.
     */
    @java.lang.Override
    public long getLastDurableSequence() {
      return instance.getLastDurableSequence();
    }
    /**
     * <code>int64 last_durable_sequence = 2;</code>
     * @param value The lastDurableSequence to set.
     * @return This builder for chaining.
     */
    public Builder setLastDurableSequence(long value) {
      copyOnWrite();
      instance.setLastDurableSequence(value);
      return this;
    }
    /**
     * <code>int64 last_durable_sequence = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearLastDurableSequence() {
      copyOnWrite();
      instance.clearLastDurableSequence();
      return this;
    }

    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    @java.lang.Override
    public java.util.List<SequenceRange> getDurableRangesList() {
      return java.util.Collections.unmodifiableList(
          instance.getDurableRangesList());
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    @java.lang.Override
    public int getDurableRangesCount() {
      return instance.getDurableRangesCount();
    }/**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    @java.lang.Override
    public SequenceRange getDurableRanges(int index) {
      return instance.getDurableRanges(index);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder setDurableRanges(
        int index, SequenceRange value) {
      copyOnWrite();
      instance.setDurableRanges(index, value);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder setDurableRanges(
        int index, SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.setDurableRanges(index,
        builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder addDurableRanges(SequenceRange value) {
      copyOnWrite();
      instance.addDurableRanges(value);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder addDurableRanges(
        int index, SequenceRange value) {
      copyOnWrite();
      instance.addDurableRanges(index, value);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder addDurableRanges(
        SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.addDurableRanges(builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder addDurableRanges(
        int index, SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.addDurableRanges(index, builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder addAllDurableRanges(
        Iterable<? extends SequenceRange> values) {
      copyOnWrite();
      instance.addAllDurableRanges(values);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder clearDurableRanges() {
      copyOnWrite();
      instance.clearDurableRanges();
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange durable_ranges = 3;</code>
     */
    public Builder removeDurableRanges(int index) {
      copyOnWrite();
      instance.removeDurableRanges(index);
      return this;
    }

    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    @java.lang.Override
    public java.util.List<SequenceRange> getMissingRangesList() {
      return java.util.Collections.unmodifiableList(
          instance.getMissingRangesList());
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    @java.lang.Override
    public int getMissingRangesCount() {
      return instance.getMissingRangesCount();
    }/**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    @java.lang.Override
    public SequenceRange getMissingRanges(int index) {
      return instance.getMissingRanges(index);
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder setMissingRanges(
        int index, SequenceRange value) {
      copyOnWrite();
      instance.setMissingRanges(index, value);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder setMissingRanges(
        int index, SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.setMissingRanges(index,
        builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder addMissingRanges(SequenceRange value) {
      copyOnWrite();
      instance.addMissingRanges(value);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder addMissingRanges(
        int index, SequenceRange value) {
      copyOnWrite();
      instance.addMissingRanges(index, value);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder addMissingRanges(
        SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.addMissingRanges(builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder addMissingRanges(
        int index, SequenceRange.Builder builderForValue) {
      copyOnWrite();
      instance.addMissingRanges(index, builderForValue.build());
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder addAllMissingRanges(
        Iterable<? extends SequenceRange> values) {
      copyOnWrite();
      instance.addAllMissingRanges(values);
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder clearMissingRanges() {
      copyOnWrite();
      instance.clearMissingRanges();
      return this;
    }
    /**
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 4;</code>
     */
    public Builder removeMissingRanges(int index) {
      copyOnWrite();
      instance.removeMissingRanges(index);
      return this;
    }

    /**
     * <code>string session_status = 5;</code>
     * @return The sessionStatus.
     */
    @java.lang.Override
    public String getSessionStatus() {
      return instance.getSessionStatus();
    }
    /**
     * <code>string session_status = 5;</code>
     * @return The bytes for sessionStatus.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSessionStatusBytes() {
      return instance.getSessionStatusBytes();
    }
    /**
     * <code>string session_status = 5;</code>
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
     * <code>string session_status = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearSessionStatus() {
      copyOnWrite();
      instance.clearSessionStatus();
      return this;
    }
    /**
     * <code>string session_status = 5;</code>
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
     * <code>bool replay_before_continue = 6;</code>
     * @return The replayBeforeContinue.
     */
    @java.lang.Override
    public boolean getReplayBeforeContinue() {
      return instance.getReplayBeforeContinue();
    }
    /**
     * <code>bool replay_before_continue = 6;</code>
     * @param value The replayBeforeContinue to set.
     * @return This builder for chaining.
     */
    public Builder setReplayBeforeContinue(boolean value) {
      copyOnWrite();
      instance.setReplayBeforeContinue(value);
      return this;
    }
    /**
     * <code>bool replay_before_continue = 6;</code>
     * @return This builder for chaining.
     */
    public Builder clearReplayBeforeContinue() {
      copyOnWrite();
      instance.clearReplayBeforeContinue();
      return this;
    }

    /**
     * <code>string reason = 7;</code>
     * @return The reason.
     */
    @java.lang.Override
    public String getReason() {
      return instance.getReason();
    }
    /**
     * <code>string reason = 7;</code>
     * @return The bytes for reason.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getReasonBytes() {
      return instance.getReasonBytes();
    }
    /**
     * <code>string reason = 7;</code>
     * @param value The reason to set.
     * @return This builder for chaining.
     */
    public Builder setReason(
        String value) {
      copyOnWrite();
      instance.setReason(value);
      return this;
    }
    /**
     * <code>string reason = 7;</code>
     * @return This builder for chaining.
     */
    public Builder clearReason() {
      copyOnWrite();
      instance.clearReason();
      return this;
    }
    /**
     * <code>string reason = 7;</code>
     * @param value The bytes for reason to set.
     * @return This builder for chaining.
     */
    public Builder setReasonBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setReasonBytes(value);
      return this;
    }

  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new ReplayRequired();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "serverGeneration_",
            "lastDurableSequence_",
            "durableRanges_",
            SequenceRange.class,
            "missingRanges_",
            SequenceRange.class,
            "sessionStatus_",
            "replayBeforeContinue_",
            "reason_",
          };
          String info =
              "\u0000\u0007\u0000\u0000\u0001\u0007\u0007\u0000\u0002\u0000\u0001\u0002\u0002\u0002" +
              "\u0003\u001b\u0004\u001b\u0005\u0208\u0006\u0007\u0007\u0208";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<ReplayRequired> parser = PARSER;
        if (parser == null) {
          synchronized (ReplayRequired.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<ReplayRequired>(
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


  private static final ReplayRequired DEFAULT_INSTANCE;
  static {
    ReplayRequired defaultInstance = new ReplayRequired();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      ReplayRequired.class, defaultInstance);
  }

  public static ReplayRequired getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<ReplayRequired> PARSER;

  public static com.google.protobuf.Parser<ReplayRequired> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
