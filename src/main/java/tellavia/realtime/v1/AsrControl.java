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

public final class AsrControl extends
        GeneratedMessageLite<AsrControl, AsrControl.Builder> implements
        // @@protoc_insertion_point(message_implements:tellavia.realtime.v1.AsrControl)
        AsrControlOrBuilder {
    private AsrControl() {
        reason_ = "";
    }

    public static final int ACTION_FIELD_NUMBER = 1;
    private int action_;

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    @Override
    public int getActionValue() {
        return action_;
    }

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    @Override
    public AsrControlAction getAction() {
        AsrControlAction result =
                AsrControlAction.forNumber(action_);
        return result == null ? AsrControlAction.UNRECOGNIZED : result;
    }

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    private void setActionValue(int value) {
        action_ = value;
    }

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    private void setAction(AsrControlAction value) {
        action_ = value.getNumber();
    }

    /**
     * <pre>
     *控制动作
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
     */
    private void clearAction() {
        action_ = 0;
    }

    public static final int ASR_MODE_FIELD_NUMBER = 2;
    private int asrMode_;

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    @Override
    public int getAsrModeValue() {
        return asrMode_;
    }

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    @Override
    public AsrMode getAsrMode() {
        AsrMode result = AsrMode.forNumber(asrMode_);
        return result == null ? AsrMode.UNRECOGNIZED : result;
    }

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    private void setAsrModeValue(int value) {
        asrMode_ = value;
    }

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    private void setAsrMode(AsrMode value) {
        asrMode_ = value.getNumber();
    }

    /**
     * <pre>
     *期望的 ASR 模式
     * </pre>
     *
     * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
     */
    private void clearAsrMode() {
        asrMode_ = 0;
    }

    public static final int REASON_FIELD_NUMBER = 3;
    private String reason_;

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    @Override
    public String getReason() {
        return reason_;
    }

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    @Override
    public ByteString
            getReasonBytes() {
        return ByteString.copyFromUtf8(reason_);
    }

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    private void setReason(
            String value) {
        value.getClass();
        reason_ = value;
    }

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    private void clearReason() {

        reason_ = getDefaultInstance().getReason();
    }

    /**
     * <pre>
     *原因
     * </pre>
     *
     * <code>string reason = 3;</code>
     */
    private void setReasonBytes(
            ByteString value) {
        checkByteStringIsUtf8(value);
        reason_ = value.toStringUtf8();
    }

    public static final int CLIENT_ELAPSED_MS_FIELD_NUMBER = 4;
    private long clientElapsedMs_;

    /**
     * <pre>
     *客户端时间
     * </pre>
     *
     * <code>int64 client_elapsed_ms = 4;</code>
     */
    @Override
    public long getClientElapsedMs() {
        return clientElapsedMs_;
    }

    /**
     * <pre>
     *客户端时间
     * </pre>
     *
     * <code>int64 client_elapsed_ms = 4;</code>
     */
    private void setClientElapsedMs(long value) {

        clientElapsedMs_ = value;
    }

    /**
     * <pre>
     *客户端时间
     * </pre>
     *
     * <code>int64 client_elapsed_ms = 4;</code>
     */
    private void clearClientElapsedMs() {

        clientElapsedMs_ = 0L;
    }

    public static AsrControl parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AsrControl parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AsrControl parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AsrControl parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AsrControl parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data);
    }

    public static AsrControl parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static AsrControl parseFrom(InputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AsrControl parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AsrControl parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static AsrControl parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static AsrControl parseFrom(
            CodedInputStream input)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input);
    }

    public static AsrControl parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(AsrControl prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    /**
     * <pre>
     *ASR 控制消息
     * </pre>
     * <p>
     * Protobuf type {@code tellavia.realtime.v1.AsrControl}
     */
    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    AsrControl, Builder> implements
            // @@protoc_insertion_point(builder_implements:tellavia.realtime.v1.AsrControl)
            AsrControlOrBuilder {
        // Construct using tellavia.realtime.v1.AsrControl.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        /**
         * <pre>
         *控制动作
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
         */
        @Override
        public int getActionValue() {
            return instance.getActionValue();
        }

        /**
         * <pre>
         *控制动作
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
         */
        public Builder setActionValue(int value) {
            copyOnWrite();
            instance.setActionValue(value);
            return this;
        }

        /**
         * <pre>
         *控制动作
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
         */
        @Override
        public AsrControlAction getAction() {
            return instance.getAction();
        }

        /**
         * <pre>
         *控制动作
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
         */
        public Builder setAction(AsrControlAction value) {
            copyOnWrite();
            instance.setAction(value);
            return this;
        }

        /**
         * <pre>
         *控制动作
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrControlAction action = 1;</code>
         */
        public Builder clearAction() {
            copyOnWrite();
            instance.clearAction();
            return this;
        }

        /**
         * <pre>
         *期望的 ASR 模式
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
         */
        @Override
        public int getAsrModeValue() {
            return instance.getAsrModeValue();
        }

        /**
         * <pre>
         *期望的 ASR 模式
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
         */
        public Builder setAsrModeValue(int value) {
            copyOnWrite();
            instance.setAsrModeValue(value);
            return this;
        }

        /**
         * <pre>
         *期望的 ASR 模式
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
         */
        @Override
        public AsrMode getAsrMode() {
            return instance.getAsrMode();
        }

        /**
         * <pre>
         *期望的 ASR 模式
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
         */
        public Builder setAsrMode(AsrMode value) {
            copyOnWrite();
            instance.setAsrMode(value);
            return this;
        }

        /**
         * <pre>
         *期望的 ASR 模式
         * </pre>
         *
         * <code>.tellavia.realtime.v1.AsrMode asr_mode = 2;</code>
         */
        public Builder clearAsrMode() {
            copyOnWrite();
            instance.clearAsrMode();
            return this;
        }

        /**
         * <pre>
         *原因
         * </pre>
         *
         * <code>string reason = 3;</code>
         */
        @Override
        public String getReason() {
            return instance.getReason();
        }

        /**
         * <pre>
         *原因
         * </pre>
         *
         * <code>string reason = 3;</code>
         */
        @Override
        public ByteString
                getReasonBytes() {
            return instance.getReasonBytes();
        }

        /**
         * <pre>
         *原因
         * </pre>
         *
         * <code>string reason = 3;</code>
         */
        public Builder setReason(
                String value) {
            copyOnWrite();
            instance.setReason(value);
            return this;
        }

        /**
         * <pre>
         *原因
         * </pre>
         *
         * <code>string reason = 3;</code>
         */
        public Builder clearReason() {
            copyOnWrite();
            instance.clearReason();
            return this;
        }

        /**
         * <pre>
         *原因
         * </pre>
         *
         * <code>string reason = 3;</code>
         */
        public Builder setReasonBytes(
                ByteString value) {
            copyOnWrite();
            instance.setReasonBytes(value);
            return this;
        }

        /**
         * <pre>
         *客户端时间
         * </pre>
         *
         * <code>int64 client_elapsed_ms = 4;</code>
         */
        @Override
        public long getClientElapsedMs() {
            return instance.getClientElapsedMs();
        }

        /**
         * <pre>
         *客户端时间
         * </pre>
         *
         * <code>int64 client_elapsed_ms = 4;</code>
         */
        public Builder setClientElapsedMs(long value) {
            copyOnWrite();
            instance.setClientElapsedMs(value);
            return this;
        }

        /**
         * <pre>
         *客户端时间
         * </pre>
         *
         * <code>int64 client_elapsed_ms = 4;</code>
         */
        public Builder clearClientElapsedMs() {
            copyOnWrite();
            instance.clearClientElapsedMs();
            return this;
        }

        // @@protoc_insertion_point(builder_scope:tellavia.realtime.v1.AsrControl)
    }

    @SuppressWarnings({"unchecked", "fallthrough"})
    @Override
    protected final Object dynamicMethod(
            MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new AsrControl();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "action_",
                        "asrMode_",
                        "reason_",
                        "clientElapsedMs_",
                };
                String info =
                        "\u0000\u0004\u0000\u0000\u0001\u0004\u0004\u0000\u0000\u0000\u0001\f\u0002\f\u0003" +
                                "\u0208\u0004\u0002";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<AsrControl> parser = PARSER;
                if (parser == null) {
                    synchronized (AsrControl.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<AsrControl>(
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


    // @@protoc_insertion_point(class_scope:tellavia.realtime.v1.AsrControl)
    private static final AsrControl DEFAULT_INSTANCE;

    static {
        AsrControl defaultInstance = new AsrControl();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                AsrControl.class, defaultInstance);
    }

    public static AsrControl getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<AsrControl> PARSER;

    public static Parser<AsrControl> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }
}
