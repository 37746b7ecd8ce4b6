package tellavia.speech.v1;

public final class ClientMessage extends
    com.google.protobuf.GeneratedMessageLite<
        ClientMessage, ClientMessage.Builder> implements
    // @@protoc_insertion_point(message_implements:tellavia.speech.v1.ClientMessage)
    ClientMessageOrBuilder {
  private ClientMessage() {
    utteranceId_ = "";
    clientMessageId_ = "";
  }
  private int payloadCase_ = 0;
  private java.lang.Object payload_;
  public enum PayloadCase {
    START(10),
    AUDIO_CHUNK(11),
    END(12),
    CANCEL(13),
    PAYLOAD_NOT_SET(0);
    private final int value;
    private PayloadCase(int value) {
      this.value = value;
    }
    /**
     * @param value The number of the enum to look for.
     * @return The enum associated with the given number.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static PayloadCase valueOf(int value) {
      return forNumber(value);
    }

    public static PayloadCase forNumber(int value) {
      switch (value) {
        case 10: return START;
        case 11: return AUDIO_CHUNK;
        case 12: return END;
        case 13: return CANCEL;
        case 0: return PAYLOAD_NOT_SET;
        default: return null;
      }
    }
    public int getNumber() {
      return this.value;
    }
  };

  @java.lang.Override
  public PayloadCase
  getPayloadCase() {
    return PayloadCase.forNumber(
        payloadCase_);
  }

  private void clearPayload() {
    payloadCase_ = 0;
    payload_ = null;
  }

  public static final int UTTERANCE_ID_FIELD_NUMBER = 1;
  private java.lang.String utteranceId_;
  /**
   * <code>string utterance_id = 1;</code>
   * @return The utteranceId.
   */
  @java.lang.Override
  public java.lang.String getUtteranceId() {
    return utteranceId_;
  }
  /**
   * <code>string utterance_id = 1;</code>
   * @return The bytes for utteranceId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getUtteranceIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(utteranceId_);
  }
  /**
   * <code>string utterance_id = 1;</code>
   * @param value The utteranceId to set.
   */
  private void setUtteranceId(
      java.lang.String value) {
    value.getClass();
  
    utteranceId_ = value;
  }
  /**
   * <code>string utterance_id = 1;</code>
   */
  private void clearUtteranceId() {

    utteranceId_ = getDefaultInstance().getUtteranceId();
  }
  /**
   * <code>string utterance_id = 1;</code>
   * @param value The bytes for utteranceId to set.
   */
  private void setUtteranceIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    utteranceId_ = value.toStringUtf8();

  }

  public static final int CLIENT_MESSAGE_ID_FIELD_NUMBER = 2;
  private java.lang.String clientMessageId_;
  /**
   * <code>string client_message_id = 2;</code>
   * @return The clientMessageId.
   */
  @java.lang.Override
  public java.lang.String getClientMessageId() {
    return clientMessageId_;
  }
  /**
   * <code>string client_message_id = 2;</code>
   * @return The bytes for clientMessageId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getClientMessageIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(clientMessageId_);
  }
  /**
   * <code>string client_message_id = 2;</code>
   * @param value The clientMessageId to set.
   */
  private void setClientMessageId(
      java.lang.String value) {
    value.getClass();
  
    clientMessageId_ = value;
  }
  /**
   * <code>string client_message_id = 2;</code>
   */
  private void clearClientMessageId() {

    clientMessageId_ = getDefaultInstance().getClientMessageId();
  }
  /**
   * <code>string client_message_id = 2;</code>
   * @param value The bytes for clientMessageId to set.
   */
  private void setClientMessageIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    clientMessageId_ = value.toStringUtf8();

  }

  public static final int CLIENT_TIME_MS_FIELD_NUMBER = 3;
  private long clientTimeMs_;
  /**
   * <code>int64 client_time_ms = 3;</code>
   * @return The clientTimeMs.
   */
  @java.lang.Override
  public long getClientTimeMs() {
    return clientTimeMs_;
  }
  /**
   * <code>int64 client_time_ms = 3;</code>
   * @param value The clientTimeMs to set.
   */
  private void setClientTimeMs(long value) {
    
    clientTimeMs_ = value;
  }
  /**
   * <code>int64 client_time_ms = 3;</code>
   */
  private void clearClientTimeMs() {
    
    clientTimeMs_ = 0L;
  }

  public static final int START_FIELD_NUMBER = 10;
  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   * @return Whether the start field is set.
   */
  @java.lang.Override
  public boolean hasStart() {
    return payloadCase_ == 10;
  }
  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   * @return The start.
   */
  @java.lang.Override
  public tellavia.speech.v1.StartUtterance getStart() {
    if (payloadCase_ == 10) {
       return (tellavia.speech.v1.StartUtterance) payload_;
    }
    return tellavia.speech.v1.StartUtterance.getDefaultInstance();
  }
  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   */
  private void setStart(tellavia.speech.v1.StartUtterance value) {
    value.getClass();
  payload_ = value;
    payloadCase_ = 10;
  }
  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeStart(tellavia.speech.v1.StartUtterance value) {
    value.getClass();
  if (payloadCase_ == 10 &&
        payload_ != tellavia.speech.v1.StartUtterance.getDefaultInstance()) {
      payload_ = tellavia.speech.v1.StartUtterance.newBuilder((tellavia.speech.v1.StartUtterance) payload_)
          .mergeFrom(value).buildPartial();
    } else {
      payload_ = value;
    }
    payloadCase_ = 10;
  }
  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   */
  private void clearStart() {
    if (payloadCase_ == 10) {
      payloadCase_ = 0;
      payload_ = null;
    }
  }

  public static final int AUDIO_CHUNK_FIELD_NUMBER = 11;
  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   * @return Whether the audioChunk field is set.
   */
  @java.lang.Override
  public boolean hasAudioChunk() {
    return payloadCase_ == 11;
  }
  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   * @return The audioChunk.
   */
  @java.lang.Override
  public tellavia.speech.v1.AudioChunk getAudioChunk() {
    if (payloadCase_ == 11) {
       return (tellavia.speech.v1.AudioChunk) payload_;
    }
    return tellavia.speech.v1.AudioChunk.getDefaultInstance();
  }
  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   */
  private void setAudioChunk(tellavia.speech.v1.AudioChunk value) {
    value.getClass();
  payload_ = value;
    payloadCase_ = 11;
  }
  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeAudioChunk(tellavia.speech.v1.AudioChunk value) {
    value.getClass();
  if (payloadCase_ == 11 &&
        payload_ != tellavia.speech.v1.AudioChunk.getDefaultInstance()) {
      payload_ = tellavia.speech.v1.AudioChunk.newBuilder((tellavia.speech.v1.AudioChunk) payload_)
          .mergeFrom(value).buildPartial();
    } else {
      payload_ = value;
    }
    payloadCase_ = 11;
  }
  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   */
  private void clearAudioChunk() {
    if (payloadCase_ == 11) {
      payloadCase_ = 0;
      payload_ = null;
    }
  }

  public static final int END_FIELD_NUMBER = 12;
  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   * @return Whether the end field is set.
   */
  @java.lang.Override
  public boolean hasEnd() {
    return payloadCase_ == 12;
  }
  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   * @return The end.
   */
  @java.lang.Override
  public tellavia.speech.v1.EndUtterance getEnd() {
    if (payloadCase_ == 12) {
       return (tellavia.speech.v1.EndUtterance) payload_;
    }
    return tellavia.speech.v1.EndUtterance.getDefaultInstance();
  }
  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   */
  private void setEnd(tellavia.speech.v1.EndUtterance value) {
    value.getClass();
  payload_ = value;
    payloadCase_ = 12;
  }
  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeEnd(tellavia.speech.v1.EndUtterance value) {
    value.getClass();
  if (payloadCase_ == 12 &&
        payload_ != tellavia.speech.v1.EndUtterance.getDefaultInstance()) {
      payload_ = tellavia.speech.v1.EndUtterance.newBuilder((tellavia.speech.v1.EndUtterance) payload_)
          .mergeFrom(value).buildPartial();
    } else {
      payload_ = value;
    }
    payloadCase_ = 12;
  }
  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   */
  private void clearEnd() {
    if (payloadCase_ == 12) {
      payloadCase_ = 0;
      payload_ = null;
    }
  }

  public static final int CANCEL_FIELD_NUMBER = 13;
  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   * @return Whether the cancel field is set.
   */
  @java.lang.Override
  public boolean hasCancel() {
    return payloadCase_ == 13;
  }
  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   * @return The cancel.
   */
  @java.lang.Override
  public tellavia.speech.v1.CancelUtterance getCancel() {
    if (payloadCase_ == 13) {
       return (tellavia.speech.v1.CancelUtterance) payload_;
    }
    return tellavia.speech.v1.CancelUtterance.getDefaultInstance();
  }
  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   */
  private void setCancel(tellavia.speech.v1.CancelUtterance value) {
    value.getClass();
  payload_ = value;
    payloadCase_ = 13;
  }
  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   */
  @SuppressWarnings("ReferenceEquality")
  private void mergeCancel(tellavia.speech.v1.CancelUtterance value) {
    value.getClass();
  if (payloadCase_ == 13 &&
        payload_ != tellavia.speech.v1.CancelUtterance.getDefaultInstance()) {
      payload_ = tellavia.speech.v1.CancelUtterance.newBuilder((tellavia.speech.v1.CancelUtterance) payload_)
          .mergeFrom(value).buildPartial();
    } else {
      payload_ = value;
    }
    payloadCase_ = 13;
  }
  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   */
  private void clearCancel() {
    if (payloadCase_ == 13) {
      payloadCase_ = 0;
      payload_ = null;
    }
  }

  public static tellavia.speech.v1.ClientMessage parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static tellavia.speech.v1.ClientMessage parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static tellavia.speech.v1.ClientMessage parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static tellavia.speech.v1.ClientMessage parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(tellavia.speech.v1.ClientMessage prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * Protobuf type {@code tellavia.speech.v1.ClientMessage}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        tellavia.speech.v1.ClientMessage, Builder> implements
      // @@protoc_insertion_point(builder_implements:tellavia.speech.v1.ClientMessage)
      tellavia.speech.v1.ClientMessageOrBuilder {
    // Construct using tellavia.speech.v1.ClientMessage.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }

    @java.lang.Override
    public PayloadCase
        getPayloadCase() {
      return instance.getPayloadCase();
    }

    public Builder clearPayload() {
      copyOnWrite();
      instance.clearPayload();
      return this;
    }


    /**
     * <code>string utterance_id = 1;</code>
     * @return The utteranceId.
     */
    @java.lang.Override
    public java.lang.String getUtteranceId() {
      return instance.getUtteranceId();
    }
    /**
     * <code>string utterance_id = 1;</code>
     * @return The bytes for utteranceId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getUtteranceIdBytes() {
      return instance.getUtteranceIdBytes();
    }
    /**
     * <code>string utterance_id = 1;</code>
     * @param value The utteranceId to set.
     * @return This builder for chaining.
     */
    public Builder setUtteranceId(
        java.lang.String value) {
      copyOnWrite();
      instance.setUtteranceId(value);
      return this;
    }
    /**
     * <code>string utterance_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearUtteranceId() {
      copyOnWrite();
      instance.clearUtteranceId();
      return this;
    }
    /**
     * <code>string utterance_id = 1;</code>
     * @param value The bytes for utteranceId to set.
     * @return This builder for chaining.
     */
    public Builder setUtteranceIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setUtteranceIdBytes(value);
      return this;
    }

    /**
     * <code>string client_message_id = 2;</code>
     * @return The clientMessageId.
     */
    @java.lang.Override
    public java.lang.String getClientMessageId() {
      return instance.getClientMessageId();
    }
    /**
     * <code>string client_message_id = 2;</code>
     * @return The bytes for clientMessageId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getClientMessageIdBytes() {
      return instance.getClientMessageIdBytes();
    }
    /**
     * <code>string client_message_id = 2;</code>
     * @param value The clientMessageId to set.
     * @return This builder for chaining.
     */
    public Builder setClientMessageId(
        java.lang.String value) {
      copyOnWrite();
      instance.setClientMessageId(value);
      return this;
    }
    /**
     * <code>string client_message_id = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearClientMessageId() {
      copyOnWrite();
      instance.clearClientMessageId();
      return this;
    }
    /**
     * <code>string client_message_id = 2;</code>
     * @param value The bytes for clientMessageId to set.
     * @return This builder for chaining.
     */
    public Builder setClientMessageIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setClientMessageIdBytes(value);
      return this;
    }

    /**
     * <code>int64 client_time_ms = 3;</code>
     * @return The clientTimeMs.
     */
    @java.lang.Override
    public long getClientTimeMs() {
      return instance.getClientTimeMs();
    }
    /**
     * <code>int64 client_time_ms = 3;</code>
     * @param value The clientTimeMs to set.
     * @return This builder for chaining.
     */
    public Builder setClientTimeMs(long value) {
      copyOnWrite();
      instance.setClientTimeMs(value);
      return this;
    }
    /**
     * <code>int64 client_time_ms = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearClientTimeMs() {
      copyOnWrite();
      instance.clearClientTimeMs();
      return this;
    }

    /**
     * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
     * @return Whether the start field is set.
     */
    @java.lang.Override
    public boolean hasStart() {
      return instance.hasStart();
    }
    /**
     * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
     * @return The start.
     */
    @java.lang.Override
    public tellavia.speech.v1.StartUtterance getStart() {
      return instance.getStart();
    }
    /**
     * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
     */
    public Builder setStart(tellavia.speech.v1.StartUtterance value) {
      copyOnWrite();
      instance.setStart(value);
      return this;
      }
    /**
     * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
     */
    public Builder setStart(
        tellavia.speech.v1.StartUtterance.Builder builderForValue) {
      copyOnWrite();
      instance.setStart(builderForValue.build());
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
     */
    public Builder mergeStart(tellavia.speech.v1.StartUtterance value) {
      copyOnWrite();
      instance.mergeStart(value);
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
     */
    public Builder clearStart() {
      copyOnWrite();
      instance.clearStart();
      return this;
    }

    /**
     * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
     * @return Whether the audioChunk field is set.
     */
    @java.lang.Override
    public boolean hasAudioChunk() {
      return instance.hasAudioChunk();
    }
    /**
     * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
     * @return The audioChunk.
     */
    @java.lang.Override
    public tellavia.speech.v1.AudioChunk getAudioChunk() {
      return instance.getAudioChunk();
    }
    /**
     * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
     */
    public Builder setAudioChunk(tellavia.speech.v1.AudioChunk value) {
      copyOnWrite();
      instance.setAudioChunk(value);
      return this;
      }
    /**
     * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
     */
    public Builder setAudioChunk(
        tellavia.speech.v1.AudioChunk.Builder builderForValue) {
      copyOnWrite();
      instance.setAudioChunk(builderForValue.build());
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
     */
    public Builder mergeAudioChunk(tellavia.speech.v1.AudioChunk value) {
      copyOnWrite();
      instance.mergeAudioChunk(value);
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
     */
    public Builder clearAudioChunk() {
      copyOnWrite();
      instance.clearAudioChunk();
      return this;
    }

    /**
     * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
     * @return Whether the end field is set.
     */
    @java.lang.Override
    public boolean hasEnd() {
      return instance.hasEnd();
    }
    /**
     * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
     * @return The end.
     */
    @java.lang.Override
    public tellavia.speech.v1.EndUtterance getEnd() {
      return instance.getEnd();
    }
    /**
     * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
     */
    public Builder setEnd(tellavia.speech.v1.EndUtterance value) {
      copyOnWrite();
      instance.setEnd(value);
      return this;
      }
    /**
     * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
     */
    public Builder setEnd(
        tellavia.speech.v1.EndUtterance.Builder builderForValue) {
      copyOnWrite();
      instance.setEnd(builderForValue.build());
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
     */
    public Builder mergeEnd(tellavia.speech.v1.EndUtterance value) {
      copyOnWrite();
      instance.mergeEnd(value);
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
     */
    public Builder clearEnd() {
      copyOnWrite();
      instance.clearEnd();
      return this;
    }

    /**
     * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
     * @return Whether the cancel field is set.
     */
    @java.lang.Override
    public boolean hasCancel() {
      return instance.hasCancel();
    }
    /**
     * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
     * @return The cancel.
     */
    @java.lang.Override
    public tellavia.speech.v1.CancelUtterance getCancel() {
      return instance.getCancel();
    }
    /**
     * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
     */
    public Builder setCancel(tellavia.speech.v1.CancelUtterance value) {
      copyOnWrite();
      instance.setCancel(value);
      return this;
      }
    /**
     * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
     */
    public Builder setCancel(
        tellavia.speech.v1.CancelUtterance.Builder builderForValue) {
      copyOnWrite();
      instance.setCancel(builderForValue.build());
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
     */
    public Builder mergeCancel(tellavia.speech.v1.CancelUtterance value) {
      copyOnWrite();
      instance.mergeCancel(value);
      return this;
    }
    /**
     * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
     */
    public Builder clearCancel() {
      copyOnWrite();
      instance.clearCancel();
      return this;
    }

    // @@protoc_insertion_point(builder_scope:tellavia.speech.v1.ClientMessage)
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new tellavia.speech.v1.ClientMessage();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "payload_",
            "payloadCase_",
            "utteranceId_",
            "clientMessageId_",
            "clientTimeMs_",
            tellavia.speech.v1.StartUtterance.class,
            tellavia.speech.v1.AudioChunk.class,
            tellavia.speech.v1.EndUtterance.class,
            tellavia.speech.v1.CancelUtterance.class,
          };
          java.lang.String info =
              "\u0000\u0007\u0001\u0000\u0001\r\u0007\u0000\u0000\u0000\u0001Ȉ\u0002Ȉ\u0003\u0002" +
              "\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<tellavia.speech.v1.ClientMessage> parser = PARSER;
        if (parser == null) {
          synchronized (tellavia.speech.v1.ClientMessage.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<tellavia.speech.v1.ClientMessage>(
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


  // @@protoc_insertion_point(class_scope:tellavia.speech.v1.ClientMessage)
  private static final tellavia.speech.v1.ClientMessage DEFAULT_INSTANCE;
  static {
    ClientMessage defaultInstance = new ClientMessage();
    // New instances are implicitly immutable so no need to make
    // immutable.
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      ClientMessage.class, defaultInstance);
  }

  public static tellavia.speech.v1.ClientMessage getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<ClientMessage> PARSER;

  public static com.google.protobuf.Parser<ClientMessage> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
