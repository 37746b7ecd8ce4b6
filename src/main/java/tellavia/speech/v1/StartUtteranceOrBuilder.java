package tellavia.speech.v1;

/**
 * Implemented by both StartUtterance and its Builder, so fields can be read from either without
 * building. Only audio has a presence check; an unset string field and one set to an empty string
 * read the same.
 */
public interface StartUtteranceOrBuilder extends
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   * @return The deviceId.
   */
  java.lang.String getDeviceId();
  /**
   * <pre>
   * 设备号
   * </pre>
   *
   * <code>string device_id = 1;</code>
   * @return The bytes for deviceId.
   */
  com.google.protobuf.ByteString
      getDeviceIdBytes();

  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   * @return The traceId.
   */
  java.lang.String getTraceId();
  /**
   * <pre>
   * 日志追踪id
   * </pre>
   *
   * <code>string trace_id = 2;</code>
   * @return The bytes for traceId.
   */
  com.google.protobuf.ByteString
      getTraceIdBytes();

  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   * @return The scene.
   */
  java.lang.String getScene();
  /**
   * <pre>
   * 识别场景
   * </pre>
   *
   * <code>string scene = 3;</code>
   * @return The bytes for scene.
   */
  com.google.protobuf.ByteString
      getSceneBytes();

  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  boolean hasAudio();
  /**
   * <pre>
   * 音频信息
   * </pre>
   *
   * <code>.tellavia.speech.v1.AudioConfig audio = 4;</code>
   */
  tellavia.speech.v1.AudioConfig getAudio();
}
