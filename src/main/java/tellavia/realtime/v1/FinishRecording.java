package tellavia.realtime.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public final class FinishRecording extends
        GeneratedMessageLite<FinishRecording, FinishRecording.Builder> implements
        FinishRecordingOrBuilder {
  private FinishRecording() {
    finishSource_ = "";
    autoFinishReason_ = "";
    recordBizType_ = "";
  }
  public static final int LAST_FRAME_SEQUENCE_FIELD_NUMBER = 1;
  private long lastFrameSequence_;
  /**
   * <code>int64 last_frame_sequence = 1;</code>
   */
  @Override
  public long getLastFrameSequence() {
    return lastFrameSequence_;
  }
  /**
   * <code>int64 last_frame_sequence = 1;</code>
   */
  private void setLastFrameSequence(long value) {
    
    lastFrameSequence_ = value;
  }
  /**
   * <code>int64 last_frame_sequence = 1;</code>
   */
  private void clearLastFrameSequence() {
    
    lastFrameSequence_ = 0L;
  }

  public static final int LAST_FRAME_ELAPSED_MS_FIELD_NUMBER = 2;
  private long lastFrameElapsedMs_;
  /**
   * <code>int64 last_frame_elapsed_ms = 2;</code>
   */
  @Override
  public long getLastFrameElapsedMs() {
    return lastFrameElapsedMs_;
  }
  /**
   * <code>int64 last_frame_elapsed_ms = 2;</code>
   */
  private void setLastFrameElapsedMs(long value) {
    
    lastFrameElapsedMs_ = value;
  }
  /**
   * <code>int64 last_frame_elapsed_ms = 2;</code>
   */
  private void clearLastFrameElapsedMs() {
    
    lastFrameElapsedMs_ = 0L;
  }

  public static final int CLIENT_ELAPSED_MS_FIELD_NUMBER = 3;
  private long clientElapsedMs_;
  /**
   * <code>int64 client_elapsed_ms = 3;</code>
   */
  @Override
  public long getClientElapsedMs() {
    return clientElapsedMs_;
  }
  /**
   * <code>int64 client_elapsed_ms = 3;</code>
   */
  private void setClientElapsedMs(long value) {
    
    clientElapsedMs_ = value;
  }
  /**
   * <code>int64 client_elapsed_ms = 3;</code>
   */
  private void clearClientElapsedMs() {
    
    clientElapsedMs_ = 0L;
  }

  public static final int OFFLINE_FINISHED_FIELD_NUMBER = 4;
  private boolean offlineFinished_;
  /**
   * <code>bool offline_finished = 4;</code>
   */
  @Override
  public boolean getOfflineFinished() {
    return offlineFinished_;
  }
  /**
   * <code>bool offline_finished = 4;</code>
   */
  private void setOfflineFinished(boolean value) {
    
    offlineFinished_ = value;
  }
  /**
   * <code>bool offline_finished = 4;</code>
   */
  private void clearOfflineFinished() {
    
    offlineFinished_ = false;
  }

  public static final int LOCAL_FINISHED_AT_MS_FIELD_NUMBER = 5;
  private long localFinishedAtMs_;
  /**
   * <code>int64 local_finished_at_ms = 5;</code>
   */
  @Override
  public long getLocalFinishedAtMs() {
    return localFinishedAtMs_;
  }
  /**
   * <code>int64 local_finished_at_ms = 5;</code>
   */
  private void setLocalFinishedAtMs(long value) {
    
    localFinishedAtMs_ = value;
  }
  /**
   * <code>int64 local_finished_at_ms = 5;</code>
   */
  private void clearLocalFinishedAtMs() {
    
    localFinishedAtMs_ = 0L;
  }

  public static final int REPLAY_UNAVAILABLE_FIELD_NUMBER = 6;
  private boolean replayUnavailable_;
  /**
   * <pre>
   * 该 finish 是否表达“本地缓存回放不可用/丢失”。
   * </pre>
   *
   * <code>bool replay_unavailable = 6;</code>
   */
  @Override
  public boolean getReplayUnavailable() {
    return replayUnavailable_;
  }
  /**
   * <pre>
   * 该 finish 是否表达“本地缓存回放不可用/丢失”。
   * </pre>
   *
   * <code>bool replay_unavailable = 6;</code>
   */
  private void setReplayUnavailable(boolean value) {
    
    replayUnavailable_ = value;
  }
  /**
   * <pre>
   * 该 finish 是否表达“本地缓存回放不可用/丢失”。
   * </pre>
   *
   * <code>bool replay_unavailable = 6;</code>
   */
  private void clearReplayUnavailable() {
    
    replayUnavailable_ = false;
  }

  public static final int FINISH_SOURCE_FIELD_NUMBER = 7;
  private String finishSource_;
  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  @Override
  public String getFinishSource() {
    return finishSource_;
  }
  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  @Override
  public ByteString
      getFinishSourceBytes() {
    return ByteString.copyFromUtf8(finishSource_);
  }
  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  private void setFinishSource(
      String value) {
    // rejects null
    value.getClass();
  
    finishSource_ = value;
  }
  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  private void clearFinishSource() {
    
    finishSource_ = getDefaultInstance().getFinishSource();
  }
  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  private void setFinishSourceBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    finishSource_ = value.toStringUtf8();
    
  }

  public static final int AUTO_FINISH_REASON_FIELD_NUMBER = 8;
  private String autoFinishReason_;
  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  @Override
  public String getAutoFinishReason() {
    return autoFinishReason_;
  }
  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  @Override
  public ByteString
      getAutoFinishReasonBytes() {
    return ByteString.copyFromUtf8(autoFinishReason_);
  }
  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  private void setAutoFinishReason(
      String value) {
    // rejects null
    value.getClass();
  
    autoFinishReason_ = value;
  }
  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  private void clearAutoFinishReason() {
    
    autoFinishReason_ = getDefaultInstance().getAutoFinishReason();
  }
  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  private void setAutoFinishReasonBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    autoFinishReason_ = value.toStringUtf8();
    
  }

  public static final int RECORD_BIZ_TYPE_FIELD_NUMBER = 9;
  private String recordBizType_;
  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  @Override
  public String getRecordBizType() {
    return recordBizType_;
  }
  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  @Override
  public ByteString
      getRecordBizTypeBytes() {
    return ByteString.copyFromUtf8(recordBizType_);
  }
  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  private void setRecordBizType(
      String value) {
    // rejects null
    value.getClass();
  
    recordBizType_ = value;
  }
  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  private void clearRecordBizType() {
    
    recordBizType_ = getDefaultInstance().getRecordBizType();
  }
  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  private void setRecordBizTypeBytes(
      ByteString value) {
    checkByteStringIsUtf8(value);
    recordBizType_ = value.toStringUtf8();
    
  }

  public static final int CUSTOMER_ID_FIELD_NUMBER = 10;
  private long customerId_;
  /**
   * <pre>
   * 客户 ID。
   * </pre>
   *
   * <code>int64 customer_id = 10;</code>
   */
  @Override
  public long getCustomerId() {
    return customerId_;
  }
  /**
   * <pre>
   * 客户 ID。
   * </pre>
   *
   * <code>int64 customer_id = 10;</code>
   */
  private void setCustomerId(long value) {
    
    customerId_ = value;
  }
  /**
   * <pre>
   * 客户 ID。
   * </pre>
   *
   * <code>int64 customer_id = 10;</code>
   */
  private void clearCustomerId() {
    
    customerId_ = 0L;
  }

  public static FinishRecording parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static FinishRecording parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FinishRecording parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static FinishRecording parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FinishRecording parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
  }
  public static FinishRecording parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static FinishRecording parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static FinishRecording parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static FinishRecording parseDelimitedFrom(InputStream input)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static FinishRecording parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static FinishRecording parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
  }
  public static FinishRecording parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(FinishRecording prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code tellavia.realtime.v1.FinishRecording}
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<
          FinishRecording, Builder> implements
      // @@protoc_insertion_point(builder_implements:tellavia.realtime.v1.FinishRecording)
      FinishRecordingOrBuilder {
    // Construct using tellavia.realtime.v1.FinishRecording.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <code>int64 last_frame_sequence = 1;</code>
     */
    @Override
    public long getLastFrameSequence() {
      return instance.getLastFrameSequence();
    }
    /**
     * <code>int64 last_frame_sequence = 1;</code>
     */
    public Builder setLastFrameSequence(long value) {
      copyOnWrite();
      instance.setLastFrameSequence(value);
      return this;
    }
    /**
     * <code>int64 last_frame_sequence = 1;</code>
     */
    public Builder clearLastFrameSequence() {
      copyOnWrite();
      instance.clearLastFrameSequence();
      return this;
    }

    /**
     * <code>int64 last_frame_elapsed_ms = 2;</code>
     */
    @Override
    public long getLastFrameElapsedMs() {
      return instance.getLastFrameElapsedMs();
    }
    /**
     * <code>int64 last_frame_elapsed_ms = 2;</code>
     */
    public Builder setLastFrameElapsedMs(long value) {
      copyOnWrite();
      instance.setLastFrameElapsedMs(value);
      return this;
    }
    /**
     * <code>int64 last_frame_elapsed_ms = 2;</code>
     */
    public Builder clearLastFrameElapsedMs() {
      copyOnWrite();
      instance.clearLastFrameElapsedMs();
      return this;
    }

    /**
     * <code>int64 client_elapsed_ms = 3;</code>
     */
    @Override
    public long getClientElapsedMs() {
      return instance.getClientElapsedMs();
    }
    /**
     * <code>int64 client_elapsed_ms = 3;</code>
     */
    public Builder setClientElapsedMs(long value) {
      copyOnWrite();
      instance.setClientElapsedMs(value);
      return this;
    }
    /**
     * <code>int64 client_elapsed_ms = 3;</code>
     */
    public Builder clearClientElapsedMs() {
      copyOnWrite();
      instance.clearClientElapsedMs();
      return this;
    }

    /**
     * <code>bool offline_finished = 4;</code>
     */
    @Override
    public boolean getOfflineFinished() {
      return instance.getOfflineFinished();
    }
    /**
     * <code>bool offline_finished = 4;</code>
     */
    public Builder setOfflineFinished(boolean value) {
      copyOnWrite();
      instance.setOfflineFinished(value);
      return this;
    }
    /**
     * <code>bool offline_finished = 4;</code>
     */
    public Builder clearOfflineFinished() {
      copyOnWrite();
      instance.clearOfflineFinished();
      return this;
    }

    /**
     * <code>int64 local_finished_at_ms = 5;</code>
     */
    @Override
    public long getLocalFinishedAtMs() {
      return instance.getLocalFinishedAtMs();
    }
    /**
     * <code>int64 local_finished_at_ms = 5;</code>
     */
    public Builder setLocalFinishedAtMs(long value) {
      copyOnWrite();
      instance.setLocalFinishedAtMs(value);
      return this;
    }
    /**
     * <code>int64 local_finished_at_ms = 5;</code>
     */
    public Builder clearLocalFinishedAtMs() {
      copyOnWrite();
      instance.clearLocalFinishedAtMs();
      return this;
    }

    /**
     * <pre>
     * 该 finish 是否表达“本地缓存回放不可用/丢失”。
     * </pre>
     *
     * <code>bool replay_unavailable = 6;</code>
     */
    @Override
    public boolean getReplayUnavailable() {
      return instance.getReplayUnavailable();
    }
    /**
     * <pre>
     * 该 finish 是否表达“本地缓存回放不可用/丢失”。
     * </pre>
     *
     * <code>bool replay_unavailable = 6;</code>
     */
    public Builder setReplayUnavailable(boolean value) {
      copyOnWrite();
      instance.setReplayUnavailable(value);
      return this;
    }
    /**
     * <pre>
     * 该 finish 是否表达“本地缓存回放不可用/丢失”。
     * </pre>
     *
     * <code>bool replay_unavailable = 6;</code>
     */
    public Builder clearReplayUnavailable() {
      copyOnWrite();
      instance.clearReplayUnavailable();
      return this;
    }

    /**
     * <pre>
     * 结束来源。
     * </pre>
     *
     * <code>string finish_source = 7;</code>
     */
    @Override
    public String getFinishSource() {
      return instance.getFinishSource();
    }
    /**
     * <pre>
     * 结束来源。
     * </pre>
     *
     * <code>string finish_source = 7;</code>
     */
    @Override
    public ByteString
        getFinishSourceBytes() {
      return instance.getFinishSourceBytes();
    }
    /**
     * <pre>
     * 结束来源。
     * </pre>
     *
     * <code>string finish_source = 7;</code>
     */
    public Builder setFinishSource(
        String value) {
      copyOnWrite();
      instance.setFinishSource(value);
      return this;
    }
    /**
     * <pre>
     * 结束来源。
     * </pre>
     *
     * <code>string finish_source = 7;</code>
     */
    public Builder clearFinishSource() {
      copyOnWrite();
      instance.clearFinishSource();
      return this;
    }
    /**
     * <pre>
     * 结束来源。
     * </pre>
     *
     * <code>string finish_source = 7;</code>
     */
    public Builder setFinishSourceBytes(
        ByteString value) {
      copyOnWrite();
      instance.setFinishSourceBytes(value);
      return this;
    }

    /**
     * <pre>
     * 自动结束原因说明。
     * </pre>
     *
     * <code>string auto_finish_reason = 8;</code>
     */
    @Override
    public String getAutoFinishReason() {
      return instance.getAutoFinishReason();
    }
    /**
     * <pre>
     * 自动结束原因说明。
     * </pre>
     *
     * <code>string auto_finish_reason = 8;</code>
     */
    @Override
    public ByteString
        getAutoFinishReasonBytes() {
      return instance.getAutoFinishReasonBytes();
    }
    /**
     * <pre>
     * 自动结束原因说明。
     * </pre>
     *
     * <code>string auto_finish_reason = 8;</code>
     */
    public Builder setAutoFinishReason(
        String value) {
      copyOnWrite();
      instance.setAutoFinishReason(value);
      return this;
    }
    /**
     * <pre>
     * 自动结束原因说明。
     * </pre>
     *
     * <code>string auto_finish_reason = 8;</code>
     */
    public Builder clearAutoFinishReason() {
      copyOnWrite();
      instance.clearAutoFinishReason();
      return this;
    }
    /**
     * <pre>
     * 自动结束原因说明。
     * </pre>
     *
     * <code>string auto_finish_reason = 8;</code>
     */
    public Builder setAutoFinishReasonBytes(
        ByteString value) {
      copyOnWrite();
      instance.setAutoFinishReasonBytes(value);
      return this;
    }

    /**
     * <pre>
     * 录音业务类型。
     * </pre>
     *
     * <code>string record_biz_type = 9;</code>
     */
    @Override
    public String getRecordBizType() {
      return instance.getRecordBizType();
    }
    /**
     * <pre>
     * 录音业务类型。
     * </pre>
     *
     * <code>string record_biz_type = 9;</code>
     */
    @Override
    public ByteString
        getRecordBizTypeBytes() {
      return instance.getRecordBizTypeBytes();
    }
    /**
     * <pre>
     * 录音业务类型。
     * </pre>
     *
     * <code>string record_biz_type = 9;</code>
     */
    public Builder setRecordBizType(
        String value) {
      copyOnWrite();
      instance.setRecordBizType(value);
      return this;
    }
    /**
     * <pre>
     * 录音业务类型。
     * </pre>
     *
     * <code>string record_biz_type = 9;</code>
     */
    public Builder clearRecordBizType() {
      copyOnWrite();
      instance.clearRecordBizType();
      return this;
    }
    /**
     * <pre>
     * 录音业务类型。
     * </pre>
     *
     * <code>string record_biz_type = 9;</code>
     */
    public Builder setRecordBizTypeBytes(
        ByteString value) {
      copyOnWrite();
      instance.setRecordBizTypeBytes(value);
      return this;
    }

    /**
     * <pre>
     * 客户 ID。
     * </pre>
     *
     * <code>int64 customer_id = 10;</code>
     */
    @Override
    public long getCustomerId() {
      return instance.getCustomerId();
    }
    /**
     * <pre>
     * 客户 ID。
     * </pre>
     *
     * <code>int64 customer_id = 10;</code>
     */
    public Builder setCustomerId(long value) {
      copyOnWrite();
      instance.setCustomerId(value);
      return this;
    }
    /**
     * <pre>
     * 客户 ID。
     * </pre>
     *
     * <code>int64 customer_id = 10;</code>
     */
    public Builder clearCustomerId() {
      copyOnWrite();
      instance.clearCustomerId();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:tellavia.realtime.v1.FinishRecording)
  }
  @Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  protected final Object dynamicMethod(
      MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new FinishRecording();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          Object[] objects = new Object[] {
            "lastFrameSequence_",
            "lastFrameElapsedMs_",
            "clientElapsedMs_",
            "offlineFinished_",
            "localFinishedAtMs_",
            "replayUnavailable_",
            "finishSource_",
            "autoFinishReason_",
            "recordBizType_",
            "customerId_",
          };
          String info =
              "\u0000\n\u0000\u0000\u0001\n\n\u0000\u0000\u0000\u0001\u0002\u0002\u0002\u0003" +
              "\u0002\u0004\u0007\u0005\u0002\u0006\u0007\u0007\u0208\b\u0208\t\u0208\n\u0002";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<FinishRecording> parser = PARSER;
        if (parser == null) {
          synchronized (FinishRecording.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<FinishRecording>(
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


  // @@protoc_insertion_point(class_scope:tellavia.realtime.v1.FinishRecording)
  private static final FinishRecording DEFAULT_INSTANCE;
  static {
    FinishRecording defaultInstance = new FinishRecording();
    DEFAULT_INSTANCE = defaultInstance;
    GeneratedMessageLite.registerDefaultInstance(
      FinishRecording.class, defaultInstance);
  }

  public static FinishRecording getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<FinishRecording> PARSER;

  public static com.google.protobuf.Parser<FinishRecording> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
