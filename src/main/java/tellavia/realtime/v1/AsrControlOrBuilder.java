package tellavia.realtime.v1;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

/**
 * Both the message and its Builder implement this, so reading code can take either. The enum
 * getters give UNRECOGNIZED for unknown numbers, while the Value getters return the stored int
 * unchanged.
 */
public interface AsrControlOrBuilder extends
        // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.AsrControl)
        MessageLiteOrBuilder {

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    int getActionValue();

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    AsrControlAction getAction();

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    int getAsrModeValue();

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    AsrMode getAsrMode();

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    String getReason();

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    ByteString
    getReasonBytes();

    /**
     * <pre>
     *客户端时间
     * </pre>
     *
     * <code>int64 client_elapsed_ms = 4;</code>
     */
    long getClientElapsedMs();
}
