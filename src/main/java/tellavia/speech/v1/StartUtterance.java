package tellavia.speech.v1;

/**
 * <pre>
 * 会话开始
 * </pre>
 *
 * Protobuf type {@code tellavia.speech.v1.StartUtterance}
 */
public final class StartUtterance extends
    com.google.protobuf.GeneratedMessageLite<
        StartUtterance, StartUtterance.Builder> implements
    StartUtteranceOrBuilder {
  private StartUtterance() {
    deviceId_ = "";
    traceId_ = "";
    scene_ = "";
  }
  private int bitField0_;
  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   * @return The deviceId.
   */
  @java.lang.Override
  public java.lang.String getDeviceId() {
    return deviceId_;
  }
  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   * @return The bytes for deviceId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getDeviceIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(deviceId_);
  }
  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   * @param value The deviceId to set.
   */
  private void setDeviceId(
      java.lang.String value) {
    value.getClass();
  
    deviceId_ = value;
  }
  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   */
  private void clearDeviceId() {
    
    deviceId_ = getDefaultInstance().getDeviceId();
  }
  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   * @param value The bytes for deviceId to set.
   */
  private void setDeviceIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    deviceId_ = value.toStringUtf8();
  }

  public static final int DEVICE_ID_FIELD_NUMBER = 1;
  private java.lang.String deviceId_;
  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   * @return The traceId.
   */
  @java.lang.Override
  public java.lang.String getTraceId() {
    return traceId_;
  }
  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   * @return The bytes for traceId.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getTraceIdBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(traceId_);
  }
  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   * @param value The traceId to set.
   */
  private void setTraceId(
      java.lang.String value) {
    value.getClass();
  
    traceId_ = value;
  }
  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   */
  private void clearTraceId() {
    
    traceId_ = getDefaultInstance().getTraceId();
  }
  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   * @param value The bytes for traceId to set.
   */
  private void setTraceIdBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    traceId_ = value.toStringUtf8();
  }

  public static final int TRACE_ID_FIELD_NUMBER = 2;
  private java.lang.String traceId_;
  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   * @return The scene.
   */
  @java.lang.Override
  public java.lang.String getScene() {
    return scene_;
  }
  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   * @return The bytes for scene.
   */
  @java.lang.Override
  public com.google.protobuf.ByteString
      getSceneBytes() {
    return com.google.protobuf.ByteString.copyFromUtf8(scene_);
  }
  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   * @param value The scene to set.
   */
  private void setScene(
      java.lang.String value) {
    value.getClass();
  
    scene_ = value;
  }
  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   */
  private void clearScene() {
    
    scene_ = getDefaultInstance().getScene();
  }
  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   * @param value The bytes for scene to set.
   */
  private void setSceneBytes(
      com.google.protobuf.ByteString value) {
    checkByteStringIsUtf8(value);
    scene_ = value.toStringUtf8();
  }

  public static final int SCENE_FIELD_NUMBER = 3;
  private java.lang.String scene_;
  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  @java.lang.Override
  public boolean hasAudio() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  @java.lang.Override
  public tellavia.speech.v1.AudioConfig getAudio() {
    return audio_ == null ? tellavia.speech.v1.AudioConfig.getDefaultInstance() : audio_;
  }
  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  private void setAudio(tellavia.speech.v1.AudioConfig value) {
    value.getClass();
  audio_ = value;
    bitField0_ |= 0x00000001;
    }
  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  private void mergeAudio(tellavia.speech.v1.AudioConfig value) {
    value.getClass();
  if (audio_ != null &&
        audio_ != tellavia.speech.v1.AudioConfig.getDefaultInstance()) {
      audio_ =
        tellavia.speech.v1.AudioConfig.newBuilder(audio_).mergeFrom(value).buildPartial();
    } else {
      audio_ = value;
    }
    bitField0_ |= 0x00000001;
  }
  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  private void clearAudio() {
    audio_ = null;
    bitField0_ = (bitField0_ & ~0x00000001);
  }

  public static final int AUDIO_FIELD_NUMBER = 4;
  private tellavia.speech.v1.AudioConfig audio_;

  public static tellavia.speech.v1.StartUtterance parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, data, extensionRegistry);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static tellavia.speech.v1.StartUtterance parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input);
  }
  public static tellavia.speech.v1.StartUtterance parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input);
  }
  public static tellavia.speech.v1.StartUtterance parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageLite.parseFrom(
        DEFAULT_INSTANCE, input, extensionRegistry);
  }

  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.createBuilder();
  }
  public static Builder newBuilder(tellavia.speech.v1.StartUtterance prototype) {
    return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
  }

  /**
   * <pre>
   * 会话开始
   * </pre>
   *
   * Protobuf type {@code tellavia.speech.v1.StartUtterance}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageLite.Builder<
        tellavia.speech.v1.StartUtterance, Builder> implements
      tellavia.speech.v1.StartUtteranceOrBuilder {
    // Construct using tellavia.speech.v1.StartUtterance.newBuilder()
    private Builder() {
      super(DEFAULT_INSTANCE);
    }


    /**
     * <pre>
     * 设备号
     * </pre>
     *
     * <code>string device_id = 1;</code>
     * @return The deviceId.
     */
    @java.lang.Override
    public java.lang.String getDeviceId() {
      return instance.getDeviceId();
    }
    /**
     * <pre>
     * 设备号
     * </pre>
     *
     * <code>string device_id = 1;</code>
     * @return The bytes for deviceId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getDeviceIdBytes() {
      return instance.getDeviceIdBytes();
    }
    /**
     * <pre>
     * 设备号
     * </pre>
     *
     * <code>string device_id = 1;</code>
     * @param value The deviceId to set.
     * @return This builder for chaining.
     */
    public Builder setDeviceId(
        java.lang.String value) {
      copyOnWrite();
      instance.setDeviceId(value);
      return this;
    }
    /**
     * <pre>
     * 设备号
     * </pre>
     *
     * <code>string device_id = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearDeviceId() {
      copyOnWrite();
      instance.clearDeviceId();
      return this;
    }
    /**
     * <pre>
     * 设备号
     * </pre>
     *
     * <code>string device_id = 1;</code>
     * @param value The bytes for deviceId to set.
     * @return This builder for chaining.
     */
    public Builder setDeviceIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setDeviceIdBytes(value);
      return this;
    }

    /**
     * <pre>
     * 日志追踪id
     * </pre>
     *
     * <code>string trace_id = 2;</code>
     * @return The traceId.
     */
    @java.lang.Override
    public java.lang.String getTraceId() {
      return instance.getTraceId();
    }
    /**
     * <pre>
     * 日志追踪id
     * </pre>
     *
     * <code>string trace_id = 2;</code>
     * @return The bytes for traceId.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getTraceIdBytes() {
      return instance.getTraceIdBytes();
    }
    /**
     * <pre>
     * 日志追踪id
     * </pre>
     *
     * <code>string trace_id = 2;</code>
     * @param value The traceId to set.
     * @return This builder for chaining.
     */
    public Builder setTraceId(
        java.lang.String value) {
      copyOnWrite();
      instance.setTraceId(value);
      return this;
    }
    /**
     * <pre>
     * 日志追踪id
     * </pre>
     *
     * <code>string trace_id = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearTraceId() {
      copyOnWrite();
      instance.clearTraceId();
      return this;
    }
    /**
     * <pre>
     * 日志追踪id
     * </pre>
     *
     * <code>string trace_id = 2;</code>
     * @param value The bytes for traceId to set.
     * @return This builder for chaining.
     */
    public Builder setTraceIdBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setTraceIdBytes(value);
      return this;
    }

    /**
     * <pre>
     * 识别场景
     * </pre>
     *
     * <code>string scene = 3;</code>
     * @return The scene.
     */
    @java.lang.Override
    public java.lang.String getScene() {
      return instance.getScene();
    }
    /**
     * <pre>
     * 识别场景
     * </pre>
     *
     * <code>string scene = 3;</code>
     * @return The bytes for scene.
     */
    @java.lang.Override
    public com.google.protobuf.ByteString
        getSceneBytes() {
      return instance.getSceneBytes();
    }
    /**
     * <pre>
     * 识别场景
     * </pre>
     *
     * <code>string scene = 3;</code>
     * @param value The scene to set.
     * @return This builder for chaining.
     */
    public Builder setScene(
        java.lang.String value) {
      copyOnWrite();
      instance.setScene(value);
      return this;
    }
    /**
     * <pre>
     * 识别场景
     * </pre>
     *
     * <code>string scene = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearScene() {
      copyOnWrite();
      instance.clearScene();
      return this;
    }
    /**
     * <pre>
     * 识别场景
     * </pre>
     *
     * <code>string scene = 3;</code>
     * @param value The bytes for scene to set.
     * @return This builder for chaining.
     */
    public Builder setSceneBytes(
        com.google.protobuf.ByteString value) {
      copyOnWrite();
      instance.setSceneBytes(value);
      return this;
    }

    /**
     * <pre>
     * 音频信息
     * </pre>
     *
     * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
     */
    @java.lang.Override
    public boolean hasAudio() {
      return instance.hasAudio();
    }
    /**
     * <pre>
     * 音频信息
     * </pre>
     *
     * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
     */
    @java.lang.Override
    public tellavia.speech.v1.AudioConfig getAudio() {
      return instance.getAudio();
    }
    /**
     * <pre>
     * 音频信息
     * </pre>
     *
     * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
     */
    public Builder setAudio(tellavia.speech.v1.AudioConfig value) {
      copyOnWrite();
      instance.setAudio(value);
      return this;
      }
    /**
     * <pre>
     * 音频信息
     * </pre>
     *
     * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
     */
    public Builder setAudio(
        tellavia.speech.v1.AudioConfig.Builder builderForValue) {
      copyOnWrite();
      instance.setAudio(builderForValue.build());
      return this;
    }
    /**
     * <pre>
     * 音频信息
     * </pre>
     *
     * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
     */
    public Builder mergeAudio(tellavia.speech.v1.AudioConfig value) {
      copyOnWrite();
      instance.mergeAudio(value);
      return this;
    }
    /**
     * <pre>
     * 音频信息
     * </pre>
     *
     * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
     */
    public Builder clearAudio() {  copyOnWrite();
      instance.clearAudio();
      return this;
    }
  }
  @java.lang.Override
  @java.lang.SuppressWarnings({"unchecked", "fallthrough"})
  protected final java.lang.Object dynamicMethod(
      com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
      java.lang.Object arg0, java.lang.Object arg1) {
    switch (method) {
      case NEW_MUTABLE_INSTANCE: {
        return new tellavia.speech.v1.StartUtterance();
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      case BUILD_MESSAGE_INFO: {
          java.lang.Object[] objects = new java.lang.Object[] {
            "bitField0_",
            "deviceId_",
            "traceId_",
            "scene_",
            "audio_",
          };
          java.lang.String info =
              "\u0000\u0004\u0000\u0001\u0001\u0004\u0004\u0000\u0000\u0000\u0001\u0208\u0002\u0208" +
              "\u0003\u0208\u0004\u1009\u0000";
          return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      }
      case GET_DEFAULT_INSTANCE: {
        return DEFAULT_INSTANCE;
      }
      case GET_PARSER: {
        com.google.protobuf.Parser<tellavia.speech.v1.StartUtterance> parser = PARSER;
        if (parser == null) {
          synchronized (tellavia.speech.v1.StartUtterance.class) {
            parser = PARSER;
            if (parser == null) {
              parser =
                  new DefaultInstanceBasedParser<tellavia.speech.v1.StartUtterance>(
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


  private static final tellavia.speech.v1.StartUtterance DEFAULT_INSTANCE;
  static {
    StartUtterance defaultInstance = new StartUtterance();
    DEFAULT_INSTANCE = defaultInstance;
    com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
      StartUtterance.class, defaultInstance);
  }

  public static tellavia.speech.v1.StartUtterance getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static volatile com.google.protobuf.Parser<StartUtterance> PARSER;

  public static com.google.protobuf.Parser<StartUtterance> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }
}
