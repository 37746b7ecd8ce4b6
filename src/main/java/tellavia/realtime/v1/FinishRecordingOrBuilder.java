package tellavia.realtime.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Read side shared by FinishRecording and its Builder, so code can accept either one. Unset
 * numeric and boolean fields read as 0 or false. String fields read as empty rather than null,
 * because the message starts them at "" and its setters reject null. Each *Bytes method returns
 * the same text encoded as UTF-8.
 */
public interface FinishRecordingOrBuilder extends
    // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.FinishRecording)
    MessageLiteOrBuilder {

  /**
   * <code>int64 last_frame_sequence = 1;</code>
   */
  long getLastFrameSequence();

  /**
   * <code>int64 last_frame_elapsed_ms = 2;</code>
   */
  long getLastFrameElapsedMs();

  /**
   * <code>int64 client_elapsed_ms = 3;</code>
   */
  long getClientElapsedMs();

  /**
   * <code>bool offline_finished = 4;</code>
   */
  boolean getOfflineFinished();

  /**
   * <code>int64 local_finished_at_ms = 5;</code>
   */
  long getLocalFinishedAtMs();

  /**
   * <pre>
   * 该 finish 是否表达“本地缓存回放不可用/丢失”。
   * </pre>
   *
   * <code>bool replay_unavailable = 6;</code>
   */
  boolean getReplayUnavailable();

  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  String getFinishSource();
  /**
   * <pre>
   * 结束来源。
   * </pre>
   *
   * <code>string finish_source = 7;</code>
   */
  ByteString
      getFinishSourceBytes();

  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  String getAutoFinishReason();
  /**
   * <pre>
   * 自动结束原因说明。
   * </pre>
   *
   * <code>string auto_finish_reason = 8;</code>
   */
  ByteString
      getAutoFinishReasonBytes();

  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  String getRecordBizType();
  /**
   * <pre>
   * 录音业务类型。
   * </pre>
   *
   * <code>string record_biz_type = 9;</code>
   */
  ByteString
      getRecordBizTypeBytes();

  /**
   * <pre>
   * 客户 ID。
   * </pre>
   *
   * <code>int64 customer_id = 10;</code>
   */
  long getCustomerId();
}
