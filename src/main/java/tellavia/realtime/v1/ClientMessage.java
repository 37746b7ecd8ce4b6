package tellavia.realtime.v1;

import com.google.protobuf.Parser;

/**
 * Protobuf type {@code tellavia.realtime.v1.ClientMessage}
 */
public final class ClientMessage extends
        com.google.protobuf.GeneratedMessageLite<
                ClientMessage, ClientMessage.Builder> implements
        ClientMessageOrBuilder {
    private ClientMessage() {
        recordId_ = "";
        sessionId_ = "";
        clientMessageId_ = "";
    }

    private static volatile Parser<ClientMessage> PARSER;

    private int payloadCase_ = 0;
    private java.lang.Object payload_;
    private String recordId_;
    private String sessionId_;
    private String clientMessageId_;
    private long clientTimeMs_;

    public PayloadCase getPayloadCase() {
        return PayloadCase.forNumber(
                payloadCase_);
    }

    private void clearPayload() {
        payloadCase_ = 0;
        payload_ = null;
    }

    public static final int RECORD_ID_FIELD_NUMBER = 1;
    /**
     * <code>string record_id = 1;</code>
     *
     * @return The recordId.
     */
    @Override
    public String getRecordId() {
        return recordId_;
    }

    /**
     * <code>string record_id = 1;</code>
     *
     * @return The bytes for recordId.
     */
    @Override
    public com.google.protobuf.ByteString
    getRecordIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(recordId_);
    }

    /**
     * <code>string record_id = 1;</code>
     *
     * @param value The recordId to set.
     */
    private void setRecordId(
            String value) {
        value.getClass();

        recordId_ = value;
    }

    /**
     * <code>string record_id = 1;</code>
     */
    private void clearRecordId() {

        recordId_ = getDefaultInstance().getRecordId();
    }

    /**
     * <code>string record_id = 1;</code>
     *
     * @param value The bytes for recordId to set.
     */
    private void setRecordIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        recordId_ = value.toStringUtf8();

    }

    public static final int SESSION_ID_FIELD_NUMBER = 2;
    /**
     * <code>string session_id = 2;</code>
     *
     * @return The sessionId.
     */
    @Override
    public String getSessionId() {
        return sessionId_;
    }

    /**
     * <code>string session_id = 2;</code>
     *
     * @return The bytes for sessionId.
     */
    @Override
    public com.google.protobuf.ByteString
    getSessionIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(sessionId_);
    }

    /**
     * <code>string session_id = 2;</code>
     *
     * @param value The sessionId to set.
     */
    private void setSessionId(
            String value) {
        value.getClass();

        sessionId_ = value;
    }

    /**
     * <code>string session_id = 2;</code>
     */
    private void clearSessionId() {

        sessionId_ = getDefaultInstance().getSessionId();
    }

    /**
     * <code>string session_id = 2;</code>
     *
     * @param value The bytes for sessionId to set.
     */
    private void setSessionIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        sessionId_ = value.toStringUtf8();

    }

    public static final int CLIENT_MESSAGE_ID_FIELD_NUMBER = 3;
    /**
     * <code>string client_message_id = 3;</code>
     *
     * @return The clientMessageId.
     */
    @Override
    public String getClientMessageId() {
        return clientMessageId_;
    }

    /**
     * <code>string client_message_id = 3;</code>
     *
     * @return The bytes for clientMessageId.
     */
    @Override
    public com.google.protobuf.ByteString
    getClientMessageIdBytes() {
        return com.google.protobuf.ByteString.copyFromUtf8(clientMessageId_);
    }

    /**
     * <code>string client_message_id = 3;</code>
     *
     * @param value The clientMessageId to set.
     */
    private void setClientMessageId(
            String value) {
        value.getClass();

        clientMessageId_ = value;
    }

    /**
     * <code>string client_message_id = 3;</code>
     */
    private void clearClientMessageId() {

        clientMessageId_ = getDefaultInstance().getClientMessageId();
    }

    /**
     * <code>string client_message_id = 3;</code>
     *
     * @param value The bytes for clientMessageId to set.
     */
    private void setClientMessageIdBytes(
            com.google.protobuf.ByteString value) {
        checkByteStringIsUtf8(value);
        clientMessageId_ = value.toStringUtf8();

    }

    public static final int CLIENT_TIME_MS_FIELD_NUMBER = 4;
    /**
     * <code>int64 client_time_ms = 4;</code>
     *
     * @return The clientTimeMs.
     */
    @Override
    public long getClientTimeMs() {
        return clientTimeMs_;
    }

    /**
     * <code>int64 client_time_ms = 4;</code>
     *
     * @param value The clientTimeMs to set.
     */
    private void setClientTimeMs(long value) {

        clientTimeMs_ = value;
    }

    /**
     * <code>int64 client_time_ms = 4;</code>
     */
    private void clearClientTimeMs() {

        clientTimeMs_ = 0L;
    }

    public static final int START_FIELD_NUMBER = 10;

    /**
     * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
     */
    @Override
    public boolean hasStart() {
        return payloadCase_ == 10;
    }

    /**
     * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
     */
    @Override
    public StartStream getStart() {
        if (payloadCase_ == 10) {
            return (StartStream) payload_;
        }
        return StartStream.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
     */
    @SuppressWarnings("unchecked")
    private void setStart(StartStream value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 10;
    }

    /**
     * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeStart(StartStream value) {
        value.getClass();
        if (payloadCase_ == 10 &&
                payload_ != StartStream.getDefaultInstance()) {
            payload_ = StartStream.newBuilder((StartStream) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 10;
    }

    /**
     * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
     */
    private void clearStart() {
        if (payloadCase_ == 10) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int AUDIO_FRAME_FIELD_NUMBER = 11;

    /**
     * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
     */
    @Override
    public boolean hasAudioFrame() {
        return payloadCase_ == 11;
    }

    /**
     * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
     */
    @Override
    public AudioFrame getAudioFrame() {
        if (payloadCase_ == 11) {
            return (AudioFrame) payload_;
        }
        return AudioFrame.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
     */
    @SuppressWarnings("unchecked")
    private void setAudioFrame(AudioFrame value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 11;
    }

    /**
     * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeAudioFrame(AudioFrame value) {
        value.getClass();
        if (payloadCase_ == 11 &&
                payload_ != AudioFrame.getDefaultInstance()) {
            payload_ = AudioFrame.newBuilder((AudioFrame) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 11;
    }

    /**
     * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
     */
    private void clearAudioFrame() {
        if (payloadCase_ == 11) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int REPLAY_BEGIN_FIELD_NUMBER = 12;

    /**
     * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
     */
    @Override
    public boolean hasReplayBegin() {
        return payloadCase_ == 12;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
     */
    @Override
    public ReplayBegin getReplayBegin() {
        if (payloadCase_ == 12) {
            return (ReplayBegin) payload_;
        }
        return ReplayBegin.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
     */
    @SuppressWarnings("unchecked")
    private void setReplayBegin(ReplayBegin value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 12;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeReplayBegin(ReplayBegin value) {
        value.getClass();
        if (payloadCase_ == 12 &&
                payload_ != ReplayBegin.getDefaultInstance()) {
            payload_ = ReplayBegin.newBuilder((ReplayBegin) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 12;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
     */
    private void clearReplayBegin() {
        if (payloadCase_ == 12) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int REPLAY_END_FIELD_NUMBER = 13;

    /**
     * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
     */
    @Override
    public boolean hasReplayEnd() {
        return payloadCase_ == 13;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
     */
    @Override
    public ReplayEnd getReplayEnd() {
        if (payloadCase_ == 13) {
            return (ReplayEnd) payload_;
        }
        return ReplayEnd.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
     */
    @SuppressWarnings("unchecked")
    private void setReplayEnd(ReplayEnd value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 13;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeReplayEnd(ReplayEnd value) {
        value.getClass();
        if (payloadCase_ == 13 &&
                payload_ != ReplayEnd.getDefaultInstance()) {
            payload_ = ReplayEnd.newBuilder((ReplayEnd) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 13;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
     */
    private void clearReplayEnd() {
        if (payloadCase_ == 13) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int REPLAY_UNAVAILABLE_FIELD_NUMBER = 14;

    /**
     * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
     */
    @Override
    public boolean hasReplayUnavailable() {
        return payloadCase_ == 14;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
     */
    @Override
    public ReplayUnavailable getReplayUnavailable() {
        if (payloadCase_ == 14) {
            return (ReplayUnavailable) payload_;
        }
        return ReplayUnavailable.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
     */
    @SuppressWarnings("unchecked")
    private void setReplayUnavailable(ReplayUnavailable value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 14;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeReplayUnavailable(ReplayUnavailable value) {
        value.getClass();
        if (payloadCase_ == 14 &&
                payload_ != ReplayUnavailable.getDefaultInstance()) {
            payload_ = ReplayUnavailable.newBuilder((ReplayUnavailable) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 14;
    }

    /**
     * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
     */
    private void clearReplayUnavailable() {
        if (payloadCase_ == 14) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int FINISH_FIELD_NUMBER = 15;

    /**
     * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
     */
    @Override
    public boolean hasFinish() {
        return payloadCase_ == 15;
    }

    /**
     * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
     */
    @Override
    public FinishRecording getFinish() {
        if (payloadCase_ == 15) {
            return (FinishRecording) payload_;
        }
        return FinishRecording.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
     */
    @SuppressWarnings("unchecked")
    private void setFinish(FinishRecording value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 15;
    }

    /**
     * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeFinish(FinishRecording value) {
        value.getClass();
        if (payloadCase_ == 15 &&
                payload_ != FinishRecording.getDefaultInstance()) {
            payload_ = FinishRecording.newBuilder((FinishRecording) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 15;
    }

    /**
     * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
     */
    private void clearFinish() {
        if (payloadCase_ == 15) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int CANCEL_FIELD_NUMBER = 16;

    /**
     * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
     */
    @Override
    public boolean hasCancel() {
        return payloadCase_ == 16;
    }

    /**
     * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
     */
    @Override
    public CancelRecording getCancel() {
        if (payloadCase_ == 16) {
            return (CancelRecording) payload_;
        }
        return CancelRecording.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
     */
    @SuppressWarnings("unchecked")
    private void setCancel(CancelRecording value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 16;
    }

    /**
     * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeCancel(CancelRecording value) {
        value.getClass();
        if (payloadCase_ == 16 &&
                payload_ != CancelRecording.getDefaultInstance()) {
            payload_ = CancelRecording.newBuilder((CancelRecording) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 16;
    }

    /**
     * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
     */
    private void clearCancel() {
        if (payloadCase_ == 16) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int PING_FIELD_NUMBER = 17;

    /**
     * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
     */
    @Override
    public boolean hasPing() {
        return payloadCase_ == 17;
    }

    /**
     * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
     */
    @Override
    public Ping getPing() {
        if (payloadCase_ == 17) {
            return (Ping) payload_;
        }
        return Ping.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
     */
    @SuppressWarnings("unchecked")
    private void setPing(Ping value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 17;
    }

    /**
     * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergePing(Ping value) {
        value.getClass();
        if (payloadCase_ == 17 &&
                payload_ != Ping.getDefaultInstance()) {
            payload_ = Ping.newBuilder((Ping) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 17;
    }

    /**
     * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
     */
    private void clearPing() {
        if (payloadCase_ == 17) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int RESUME_FIELD_NUMBER = 18;

    /**
     * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
     */
    @Override
    public boolean hasResume() {
        return payloadCase_ == 18;
    }

    /**
     * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
     */
    @Override
    public ResumeStream getResume() {
        if (payloadCase_ == 18) {
            return (ResumeStream) payload_;
        }
        return ResumeStream.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
     */
    @SuppressWarnings("unchecked")
    private void setResume(ResumeStream value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 18;
    }

    /**
     * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeResume(ResumeStream value) {
        value.getClass();
        if (payloadCase_ == 18 &&
                payload_ != ResumeStream.getDefaultInstance()) {
            payload_ = ResumeStream.newBuilder((ResumeStream) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 18;
    }

    /**
     * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
     */
    private void clearResume() {
        if (payloadCase_ == 18) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int PAUSE_FIELD_NUMBER = 19;

    /**
     * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
     */
    @Override
    public boolean hasPause() {
        return payloadCase_ == 19;
    }

    /**
     * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
     */
    @Override
    public PauseStream getPause() {
        if (payloadCase_ == 19) {
            return (PauseStream) payload_;
        }
        return PauseStream.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
     */
    @SuppressWarnings("unchecked")
    private void setPause(PauseStream value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 19;
    }

    /**
     * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergePause(PauseStream value) {
        value.getClass();
        if (payloadCase_ == 19 &&
                payload_ != PauseStream.getDefaultInstance()) {
            payload_ = PauseStream.newBuilder((PauseStream) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 19;
    }

    /**
     * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
     */
    private void clearPause() {
        if (payloadCase_ == 19) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static final int ASR_CONTROL_FIELD_NUMBER = 20;

    /**
     * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
     */
    @Override
    public boolean hasAsrControl() {
        return payloadCase_ == 20;
    }

    /**
     * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
     */
    @Override
    public AsrControl getAsrControl() {
        if (payloadCase_ == 20) {
            return (AsrControl) payload_;
        }
        return AsrControl.getDefaultInstance();
    }

    /**
     * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
     */
    @SuppressWarnings("unchecked")
    private void setAsrControl(AsrControl value) {
        value.getClass();
        payload_ = value;
        payloadCase_ = 20;
    }

    /**
     * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
     */
    @SuppressWarnings("unchecked")
    private void mergeAsrControl(AsrControl value) {
        value.getClass();
        if (payloadCase_ == 20 &&
                payload_ != AsrControl.getDefaultInstance()) {
            payload_ = AsrControl.newBuilder((AsrControl) payload_)
                    .mergeFrom(value).buildPartial();
        } else {
            payload_ = value;
        }
        payloadCase_ = 20;
    }

    /**
     * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
     */
    private void clearAsrControl() {
        if (payloadCase_ == 20) {
            payloadCase_ = 0;
            payload_ = null;
        }
    }

    public static ClientMessage parseFrom(
            java.nio.ByteBuffer data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static ClientMessage parseFrom(
            java.nio.ByteBuffer data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ClientMessage parseFrom(
            com.google.protobuf.ByteString data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static ClientMessage parseFrom(
            com.google.protobuf.ByteString data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ClientMessage parseFrom(byte[] data)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data);
    }

    public static ClientMessage parseFrom(
            byte[] data,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws com.google.protobuf.InvalidProtocolBufferException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static ClientMessage parseFrom(java.io.InputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static ClientMessage parseFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ClientMessage parseDelimitedFrom(java.io.InputStream input)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static ClientMessage parseDelimitedFrom(
            java.io.InputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static ClientMessage parseFrom(
            com.google.protobuf.CodedInputStream input)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input);
    }

    public static ClientMessage parseFrom(
            com.google.protobuf.CodedInputStream input,
            com.google.protobuf.ExtensionRegistryLite extensionRegistry)
            throws java.io.IOException {
        return com.google.protobuf.GeneratedMessageLite.parseFrom(
                DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(ClientMessage prototype) {
        return (Builder) DEFAULT_INSTANCE.createBuilder(prototype);
    }

    public static ClientMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Parser<ClientMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private static final ClientMessage DEFAULT_INSTANCE;

    static {
        ClientMessage defaultInstance = new ClientMessage();
        DEFAULT_INSTANCE = defaultInstance;
        com.google.protobuf.GeneratedMessageLite.registerDefaultInstance(
                ClientMessage.class, defaultInstance);
    }

    @Override
    protected final Object dynamicMethod(
            com.google.protobuf.GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new ClientMessage();
            case NEW_BUILDER:
                return new Builder();
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "payload_",
                        "payloadCase_",
                        "recordId_",
                        "sessionId_",
                        "clientMessageId_",
                        "clientTimeMs_",
                        StartStream.class,
                        AudioFrame.class,
                        ReplayBegin.class,
                        ReplayEnd.class,
                        ReplayUnavailable.class,
                        FinishRecording.class,
                        CancelRecording.class,
                        Ping.class,
                        ResumeStream.class,
                        PauseStream.class,
                        AsrControl.class,
                };
                String info =
                        "\u0000\u000f\u0001\u0000\u0001\u0014\u000f\u0000\u0000\u0000\u0001\u0208\u0002\u0208" +
                                "\u0003\u0208\u0004\u0002\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f<" +
                                "\u0000\u0010<\u0000\u0011<\u0000\u0012<\u0000\u0013<\u0000\u0014<\u0000";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER: {
                Parser<ClientMessage> parser = PARSER;
                if (parser == null) {
                    synchronized (ClientMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<ClientMessage>(
                                            DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            }
            case GET_MEMOIZED_IS_INITIALIZED:
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                return null;
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Protobuf type {@code tellavia.realtime.v1.ClientMessage}
     */
    public static final class Builder extends
            com.google.protobuf.GeneratedMessageLite.Builder<
                    ClientMessage, Builder> implements
            ClientMessageOrBuilder {
        // Construct using tellavia.realtime.v1.ClientMessage.newBuilder()
        private Builder() {
            super(DEFAULT_INSTANCE);
        }

        @Override
        public PayloadCase getPayloadCase() {
            return instance.getPayloadCase();
        }

        public Builder clearPayload() {
            copyOnWrite();
            instance.clearPayload();
            return this;
        }


        /**
         * <code>string record_id = 1;</code>
         *
         * @return The recordId.
         */
        @Override
        public String getRecordId() {
            return instance.getRecordId();
        }

        /**
         * <code>string record_id = 1;</code>
         *
         * @return The bytes for recordId.
         */
        @Override
        public com.google.protobuf.ByteString
        getRecordIdBytes() {
            return instance.getRecordIdBytes();
        }

        /**
         * <code>string record_id = 1;</code>
         *
         * @param value The recordId to set.
         * @return This builder for chaining.
         */
        public Builder setRecordId(
                String value) {
            copyOnWrite();
            instance.setRecordId(value);
            return this;
        }

        /**
         * <code>string record_id = 1;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearRecordId() {
            copyOnWrite();
            instance.clearRecordId();
            return this;
        }

        /**
         * <code>string record_id = 1;</code>
         *
         * @param value The bytes for recordId to set.
         * @return This builder for chaining.
         */
        public Builder setRecordIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setRecordIdBytes(value);
            return this;
        }


        /**
         * <code>string session_id = 2;</code>
         *
         * @return The sessionId.
         */
        @Override
        public String getSessionId() {
            return instance.getSessionId();
        }

        /**
         * <code>string session_id = 2;</code>
         *
         * @return The bytes for sessionId.
         */
        @Override
        public com.google.protobuf.ByteString
        getSessionIdBytes() {
            return instance.getSessionIdBytes();
        }

        /**
         * <code>string session_id = 2;</code>
         *
         * @param value The sessionId to set.
         * @return This builder for chaining.
         */
        public Builder setSessionId(
                String value) {
            copyOnWrite();
            instance.setSessionId(value);
            return this;
        }

        /**
         * <code>string session_id = 2;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearSessionId() {
            copyOnWrite();
            instance.clearSessionId();
            return this;
        }

        /**
         * <code>string session_id = 2;</code>
         *
         * @param value The bytes for sessionId to set.
         * @return This builder for chaining.
         */
        public Builder setSessionIdBytes(
                com.google.protobuf.ByteString value) {
            copyOnWrite();
            instance.setSessionIdBytes(value);
            return this;
        }


        /**
         * <code>string client_message_id = 3;</code>
         *
         * @return The clientMessageId.
         */
        @Override
        public String getClientMessageId() {
            return instance.getClientMessageId();
        }

        /**
         * <code>string client_message_id = 3;</code>
         *
         * @return The bytes for clientMessageId.
         */
        @Override
        public com.google.protobuf.ByteString
        getClientMessageIdBytes() {
            return instance.getClientMessageIdBytes();
        }

        /**
         * <code>string client_message_id = 3;</code>
         *
         * @param value The clientMessageId to set.
         * @return This builder for chaining.
         */
        public Builder setClientMessageId(
                String value) {
            copyOnWrite();
            instance.setClientMessageId(value);
            return this;
        }

        /**
         * <code>string client_message_id = 3;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearClientMessageId() {
            copyOnWrite();
            instance.clearClientMessageId();
            return this;
        }

        /**
         * <code>string client_message_id = 3;</code>
         *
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
         * <code>int64 client_time_ms = 4;</code>
         *
         * @return The clientTimeMs.
         */
        @Override
        public long getClientTimeMs() {
            return instance.getClientTimeMs();
        }

        /**
         * <code>int64 client_time_ms = 4;</code>
         *
         * @param value The clientTimeMs to set.
         * @return This builder for chaining.
         */
        public Builder setClientTimeMs(long value) {
            copyOnWrite();
            instance.setClientTimeMs(value);
            return this;
        }

        /**
         * <code>int64 client_time_ms = 4;</code>
         *
         * @return This builder for chaining.
         */
        public Builder clearClientTimeMs() {
            copyOnWrite();
            instance.clearClientTimeMs();
            return this;
        }


        /**
         * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
         */
        @Override
        public boolean hasStart() {
            return instance.hasStart();
        }

        /**
         * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
         */
        @Override
        public StartStream getStart() {
            return instance.getStart();
        }

        /**
         * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
         */
        public Builder setStart(StartStream value) {
            copyOnWrite();
            instance.setStart(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
         */
        public Builder setStart(
                StartStream.Builder builderForValue) {
            copyOnWrite();
            instance.setStart(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
         */
        public Builder mergeStart(StartStream value) {
            copyOnWrite();
            instance.mergeStart(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.StartStream start = 10;</code>
         */
        public Builder clearStart() {
            copyOnWrite();
            instance.clearStart();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
         */
        @Override
        public boolean hasAudioFrame() {
            return instance.hasAudioFrame();
        }

        /**
         * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
         */
        @Override
        public AudioFrame getAudioFrame() {
            return instance.getAudioFrame();
        }

        /**
         * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
         */
        public Builder setAudioFrame(AudioFrame value) {
            copyOnWrite();
            instance.setAudioFrame(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
         */
        public Builder setAudioFrame(
                AudioFrame.Builder builderForValue) {
            copyOnWrite();
            instance.setAudioFrame(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
         */
        public Builder mergeAudioFrame(AudioFrame value) {
            copyOnWrite();
            instance.mergeAudioFrame(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AudioFrame audio_frame = 11;</code>
         */
        public Builder clearAudioFrame() {
            copyOnWrite();
            instance.clearAudioFrame();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
         */
        @Override
        public boolean hasReplayBegin() {
            return instance.hasReplayBegin();
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
         */
        @Override
        public ReplayBegin getReplayBegin() {
            return instance.getReplayBegin();
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
         */
        public Builder setReplayBegin(ReplayBegin value) {
            copyOnWrite();
            instance.setReplayBegin(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
         */
        public Builder setReplayBegin(
                ReplayBegin.Builder builderForValue) {
            copyOnWrite();
            instance.setReplayBegin(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
         */
        public Builder mergeReplayBegin(ReplayBegin value) {
            copyOnWrite();
            instance.mergeReplayBegin(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayBegin replay_begin = 12;</code>
         */
        public Builder clearReplayBegin() {
            copyOnWrite();
            instance.clearReplayBegin();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
         */
        @Override
        public boolean hasReplayEnd() {
            return instance.hasReplayEnd();
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
         */
        @Override
        public ReplayEnd getReplayEnd() {
            return instance.getReplayEnd();
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
         */
        public Builder setReplayEnd(ReplayEnd value) {
            copyOnWrite();
            instance.setReplayEnd(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
         */
        public Builder setReplayEnd(
                ReplayEnd.Builder builderForValue) {
            copyOnWrite();
            instance.setReplayEnd(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
         */
        public Builder mergeReplayEnd(ReplayEnd value) {
            copyOnWrite();
            instance.mergeReplayEnd(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayEnd replay_end = 13;</code>
         */
        public Builder clearReplayEnd() {
            copyOnWrite();
            instance.clearReplayEnd();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
         */
        @Override
        public boolean hasReplayUnavailable() {
            return instance.hasReplayUnavailable();
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
         */
        @Override
        public ReplayUnavailable getReplayUnavailable() {
            return instance.getReplayUnavailable();
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
         */
        public Builder setReplayUnavailable(ReplayUnavailable value) {
            copyOnWrite();
            instance.setReplayUnavailable(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
         */
        public Builder setReplayUnavailable(
                ReplayUnavailable.Builder builderForValue) {
            copyOnWrite();
            instance.setReplayUnavailable(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
         */
        public Builder mergeReplayUnavailable(ReplayUnavailable value) {
            copyOnWrite();
            instance.mergeReplayUnavailable(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ReplayUnavailable replay_unavailable = 14;</code>
         */
        public Builder clearReplayUnavailable() {
            copyOnWrite();
            instance.clearReplayUnavailable();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
         */
        @Override
        public boolean hasFinish() {
            return instance.hasFinish();
        }

        /**
         * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
         */
        @Override
        public FinishRecording getFinish() {
            return instance.getFinish();
        }

        /**
         * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
         */
        public Builder setFinish(FinishRecording value) {
            copyOnWrite();
            instance.setFinish(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
         */
        public Builder setFinish(
                FinishRecording.Builder builderForValue) {
            copyOnWrite();
            instance.setFinish(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
         */
        public Builder mergeFinish(FinishRecording value) {
            copyOnWrite();
            instance.mergeFinish(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.FinishRecording finish = 15;</code>
         */
        public Builder clearFinish() {
            copyOnWrite();
            instance.clearFinish();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
         */
        @Override
        public boolean hasCancel() {
            return instance.hasCancel();
        }

        /**
         * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
         */
        @Override
        public CancelRecording getCancel() {
            return instance.getCancel();
        }

        /**
         * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
         */
        public Builder setCancel(CancelRecording value) {
            copyOnWrite();
            instance.setCancel(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
         */
        public Builder setCancel(
                CancelRecording.Builder builderForValue) {
            copyOnWrite();
            instance.setCancel(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
         */
        public Builder mergeCancel(CancelRecording value) {
            copyOnWrite();
            instance.mergeCancel(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.CancelRecording cancel = 16;</code>
         */
        public Builder clearCancel() {
            copyOnWrite();
            instance.clearCancel();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
         */
        @Override
        public boolean hasPing() {
            return instance.hasPing();
        }

        /**
         * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
         */
        @Override
        public Ping getPing() {
            return instance.getPing();
        }

        /**
         * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
         */
        public Builder setPing(Ping value) {
            copyOnWrite();
            instance.setPing(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
         */
        public Builder setPing(
                Ping.Builder builderForValue) {
            copyOnWrite();
            instance.setPing(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
         */
        public Builder mergePing(Ping value) {
            copyOnWrite();
            instance.mergePing(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.Ping ping = 17;</code>
         */
        public Builder clearPing() {
            copyOnWrite();
            instance.clearPing();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
         */
        @Override
        public boolean hasResume() {
            return instance.hasResume();
        }

        /**
         * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
         */
        @Override
        public ResumeStream getResume() {
            return instance.getResume();
        }

        /**
         * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
         */
        public Builder setResume(ResumeStream value) {
            copyOnWrite();
            instance.setResume(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
         */
        public Builder setResume(
                ResumeStream.Builder builderForValue) {
            copyOnWrite();
            instance.setResume(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
         */
        public Builder mergeResume(ResumeStream value) {
            copyOnWrite();
            instance.mergeResume(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.ResumeStream resume = 18;</code>
         */
        public Builder clearResume() {
            copyOnWrite();
            instance.clearResume();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
         */
        @Override
        public boolean hasPause() {
            return instance.hasPause();
        }

        /**
         * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
         */
        @Override
        public PauseStream getPause() {
            return instance.getPause();
        }

        /**
         * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
         */
        public Builder setPause(PauseStream value) {
            copyOnWrite();
            instance.setPause(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
         */
        public Builder setPause(
                PauseStream.Builder builderForValue) {
            copyOnWrite();
            instance.setPause(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
         */
        public Builder mergePause(PauseStream value) {
            copyOnWrite();
            instance.mergePause(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.PauseStream pause = 19;</code>
         */
        public Builder clearPause() {
            copyOnWrite();
            instance.clearPause();
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
         */
        @Override
        public boolean hasAsrControl() {
            return instance.hasAsrControl();
        }

        /**
         * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
         */
        @Override
        public AsrControl getAsrControl() {
            return instance.getAsrControl();
        }

        /**
         * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
         */
        public Builder setAsrControl(AsrControl value) {
            copyOnWrite();
            instance.setAsrControl(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
         */
        public Builder setAsrControl(
                AsrControl.Builder builderForValue) {
            copyOnWrite();
            instance.setAsrControl(builderForValue.build());
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
         */
        public Builder mergeAsrControl(AsrControl value) {
            copyOnWrite();
            instance.mergeAsrControl(value);
            return this;
        }

        /**
         * <code>.tellavia.realtime.v1.AsrControl asr_control = 20;</code>
         */
        public Builder clearAsrControl() {
            copyOnWrite();
            instance.clearAsrControl();
            return this;
        }
    }

    public enum PayloadCase {
        START(10),
        AUDIO_FRAME(11),
        REPLAY_BEGIN(12),
        REPLAY_END(13),
        REPLAY_UNAVAILABLE(14),
        FINISH(15),
        CANCEL(16),
        PING(17),
        RESUME(18),
        PAUSE(19),
        ASR_CONTROL(20),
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
        @Deprecated
        public static PayloadCase valueOf(int value) {
            return forNumber(value);
        }

        public static PayloadCase forNumber(int value) {
            switch (value) {
                case 10:
                    return START;
                case 11:
                    return AUDIO_FRAME;
                case 12:
                    return REPLAY_BEGIN;
                case 13:
                    return REPLAY_END;
                case 14:
                    return REPLAY_UNAVAILABLE;
                case 15:
                    return FINISH;
                case 16:
                    return CANCEL;
                case 17:
                    return PING;
                case 18:
                    return RESUME;
                case 19:
                    return PAUSE;
                case 20:
                    return ASR_CONTROL;
                case 0:
                    return PAYLOAD_NOT_SET;
                default:
                    return null;
            }
        }

        public int getNumber() {
            return this.value;
        }
    }

}
