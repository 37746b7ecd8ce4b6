package tellavia.realtime.v1;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.List;

public final class Backpressure extends GeneratedMessageLite<Backpressure, Backpressure.Builder> implements BackpressureOrBuilder {
    private Backpressure() {
    }
    public static final int EVENT_TYPE_FIELD_NUMBER = 1;
    private int eventType_;
    @Override
    public int getEventTypeValue() {
        return eventType_;
    }
    @Override
    public ServerEventType getEventType() {
        ServerEventType result = ServerEventType.forNumber(eventType_);
        return result == null ? ServerEventType.UNRECOGNIZED : result;
    }
    private void setEventTypeValue(int value) {
        eventType_ = value;
    }

    private void setEventType(tellavia.realtime.v1.ServerEventType value) {
        eventType_ = value.getNumber();

    }

    private void clearEventType() {
        eventType_ = 0;
    }

    public static final int REASON_FIELD_NUMBER = 2;
    private String reason_ = "";

    @Override
    public String getReason() {
        return reason_;
    }

    @Override
    public ByteString
    getReasonBytes() {
        return ByteString.copyFromUtf8(reason_);
    }

    private void setReason(String value) {
        value.getClass();
        reason_ = value;
    }

    private void clearReason() {
        reason_ = getDefaultInstance().getReason();
    }

    private void setReasonBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        reason_ = value.toStringUtf8();
    }

    public static final int RETRY_AFTER_MS_FIELD_NUMBER = 3;
    private int retryAfterMs_;

    @Override
    public int getRetryAfterMs() {
        return retryAfterMs_;
    }

    private void setRetryAfterMs(int value) {

        retryAfterMs_ = value;
    }

    private void clearRetryAfterMs() {

        retryAfterMs_ = 0;
    }

    public static final int SERVER_GENERATION_FIELD_NUMBER = 4;
    private long serverGeneration_;

    @Override
    public long getServerGeneration() {
        return serverGeneration_;
    }

    private void setServerGeneration(long value) {

        serverGeneration_ = value;
    }

    private void clearServerGeneration() {

        serverGeneration_ = 0L;
    }

    public static final int LAST_DURABLE_SEQUENCE_FIELD_NUMBER = 5;
    private long lastDurableSequence_;

    @Override
    public long getLastDurableSequence() {
        return lastDurableSequence_;
    }

    private void setLastDurableSequence(long value) {

        lastDurableSequence_ = value;
    }

    private void clearLastDurableSequence() {

        lastDurableSequence_ = 0L;
    }

    public static final int DURABLE_RANGES_FIELD_NUMBER = 6;
    private Internal.ProtobufList<SequenceRange> durableRanges_ = emptyProtobufList();

    @Override
    public List<SequenceRange> getDurableRangesList() {
        return durableRanges_;
    }

    public List<? extends SequenceRangeOrBuilder>
    getDurableRangesOrBuilderList() {
        return durableRanges_;
    }

    @Override
    public int getDurableRangesCount() {
        return durableRanges_.size();
    }

    @Override
    public SequenceRange getDurableRanges(int index) {
        return durableRanges_.get(index);
    }

    public SequenceRangeOrBuilder getDurableRangesOrBuilder(
            int index) {
        return durableRanges_.get(index);
    }

    private void ensureDurableRangesIsMutable() {
        Internal.ProtobufList<SequenceRange> tmp = durableRanges_;
        if (!tmp.isModifiable()) {
            durableRanges_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setDurableRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureDurableRangesIsMutable();
        durableRanges_.set(index, value);
    }

    private void addDurableRanges(SequenceRange value) {
        value.getClass();
        ensureDurableRangesIsMutable();
        durableRanges_.add(value);
    }

    private void addDurableRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureDurableRangesIsMutable();
        durableRanges_.add(index, value);
    }

    private void addAllDurableRanges(
            Iterable<? extends SequenceRange> values) {
        ensureDurableRangesIsMutable();
        AbstractMessageLite.addAll(
                values, durableRanges_);
    }

    private void clearDurableRanges() {
        durableRanges_ = emptyProtobufList();
    }

    private void removeDurableRanges(int index) {
        ensureDurableRangesIsMutable();
        durableRanges_.remove(index);
    }

    public static final int MISSING_RANGES_FIELD_NUMBER = 7;
    private Internal.ProtobufList<SequenceRange> missingRanges_ = emptyProtobufList();

    @Override
    public List<SequenceRange> getMissingRangesList() {
        return missingRanges_;
    }

    public List<? extends SequenceRangeOrBuilder>
    getMissingRangesOrBuilderList() {
        return missingRanges_;
    }

    @Override
    public int getMissingRangesCount() {
        return missingRanges_.size();
    }

    @Override
    public SequenceRange getMissingRanges(int index) {
        return missingRanges_.get(index);
    }

    public SequenceRangeOrBuilder getMissingRangesOrBuilder(
            int index) {
        return missingRanges_.get(index);
    }

    private void ensureMissingRangesIsMutable() {
        Internal.ProtobufList<SequenceRange> tmp = missingRanges_;
        if (!tmp.isModifiable()) {
            missingRanges_ =
                    GeneratedMessageLite.mutableCopy(tmp);
        }
    }

    private void setMissingRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.set(index, value);
    }

    private void addMissingRanges(SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.add(value);
    }

    private void addMissingRanges(
            int index, SequenceRange value) {
        value.getClass();
        ensureMissingRangesIsMutable();
        missingRanges_.add(index, value);
    }

    private void addAllMissingRanges(
            Iterable<? extends SequenceRange> values) {
        ensureMissingRangesIsMutable();
        AbstractMessageLite.addAll(
                values, missingRanges_);
    }

    private void clearMissingRanges() {
        missingRanges_ = emptyProtobufList();
    }

    private void removeMissingRanges(int index) {
        ensureMissingRangesIsMutable();
        missingRanges_.remove(index);
    }

    public static final int SESSION_STATUS_FIELD_NUMBER = 8;
    private String sessionStatus_ = "";

    @Override
    public String getSessionStatus() {
        return sessionStatus_;
    }

    @Override
    public ByteString
    getSessionStatusBytes() {
        return ByteString.copyFromUtf8(sessionStatus_);
    }

    private void setSessionStatus(String value) {
        value.getClass();
        sessionStatus_ = value;
    }

    private void clearSessionStatus() {
        sessionStatus_ = getDefaultInstance().getSessionStatus();
    }

    private void setSessionStatusBytes(ByteString value) {
        checkByteStringIsUtf8(value);
        sessionStatus_ = value.toStringUtf8();
    }

    public static final int REPLAY_BEFORE_CONTINUE_FIELD_NUMBER = 9;
    private boolean replayBeforeContinue_;

    @Override
    public boolean getReplayBeforeContinue() {
        return replayBeforeContinue_;
    }

    private void setReplayBeforeContinue(boolean value) {

        replayBeforeContinue_ = value;
    }

    private void clearReplayBeforeContinue() {

        replayBeforeContinue_ = false;
    }

    public static Backpressure parseFrom(
            ByteBuffer data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Backpressure parseFrom(
            ByteBuffer data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Backpressure parseFrom(
            ByteString data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Backpressure parseFrom(
            ByteString data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Backpressure parseFrom(byte[] data)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static Backpressure parseFrom(
            byte[] data,
            ExtensionRegistryLite extensionRegistry)
            throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
    }

    public static Backpressure parseFrom(InputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Backpressure parseFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Backpressure parseDelimitedFrom(InputStream input)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static Backpressure parseDelimitedFrom(
            InputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Backpressure parseFrom(
            CodedInputStream input)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static Backpressure parseFrom(
            CodedInputStream input,
            ExtensionRegistryLite extensionRegistry)
            throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
    }

    public static Builder newBuilder() {
        return (Builder) DEFAULT_INSTANCE.createBuilder();
    }

    public static Builder newBuilder(Backpressure prototype) {
        return DEFAULT_INSTANCE.createBuilder(prototype);
    }

    @Override
    protected final Object dynamicMethod(
            GeneratedMessageLite.MethodToInvoke method,
            Object arg0, Object arg1) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE: {
                return new Backpressure();
            }
            case NEW_BUILDER: {
                return new Builder();
            }
            case BUILD_MESSAGE_INFO: {
                Object[] objects = new Object[]{
                        "eventType_",
                        "reason_",
                        "retryAfterMs_",
                        "serverGeneration_",
                        "lastDurableSequence_",
                        "durableRanges_",
                        SequenceRange.class,
                        "missingRanges_",
                        SequenceRange.class,
                        "sessionStatus_",
                        "replayBeforeContinue_",
                };
                String info =
                        "\u0000\t\u0000\u0000\u0001\t\t\u0000\u0002\u0000\u0001\f\u0002\u0208\u0003\u0004\u0004\u0002\u0005\u0002\u0006\u001b" +
                                "\u0007\u001b\b\u0208\t\u0007";
                return newMessageInfo(DEFAULT_INSTANCE, info, objects);
            }
            case GET_DEFAULT_INSTANCE: {
                return DEFAULT_INSTANCE;
            }
            case GET_PARSER: {
                Parser<Backpressure> parser = PARSER;
                if (parser == null) {
                    synchronized (Backpressure.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser =
                                    new DefaultInstanceBasedParser<Backpressure>(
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

    private static final Backpressure DEFAULT_INSTANCE;

    static {
        Backpressure defaultInstance = new Backpressure();
        DEFAULT_INSTANCE = defaultInstance;
        GeneratedMessageLite.registerDefaultInstance(
                Backpressure.class, defaultInstance);
    }

    public static Backpressure
    getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private static volatile Parser<Backpressure> PARSER;


    public static Parser<Backpressure> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    public static final class Builder extends
            GeneratedMessageLite.Builder<
                    Backpressure, Builder> implements
            BackpressureOrBuilder {
        private Builder() {
            super(DEFAULT_INSTANCE);
        }


        @Override
        public int getEventTypeValue() {
            return instance.getEventTypeValue();
        }

        public Builder setEventTypeValue(int value) {
            copyOnWrite();
            instance.setEventTypeValue(value);
            return this;
        }

        @Override
        public ServerEventType getEventType() {
            return instance.getEventType();
        }

        public Builder setEventType(ServerEventType value) {
            copyOnWrite();
            instance.setEventType(value);
            return this;
        }

        public Builder clearEventType() {
            copyOnWrite();
            instance.clearEventType();
            return this;
        }

        @Override
        public String getReason() {
            return instance.getReason();
        }

        @Override
        public ByteString
        getReasonBytes() {
            return instance.getReasonBytes();
        }

        public Builder setReason(
                String value) {
            copyOnWrite();
            instance.setReason(value);
            return this;
        }

        public Builder clearReason() {
            copyOnWrite();
            instance.clearReason();
            return this;
        }

        public Builder setReasonBytes(
                ByteString value) {
            copyOnWrite();
            instance.setReasonBytes(value);
            return this;
        }

        @Override
        public int getRetryAfterMs() {
            return instance.getRetryAfterMs();
        }

        public Builder setRetryAfterMs(int value) {
            copyOnWrite();
            instance.setRetryAfterMs(value);
            return this;
        }

        public Builder clearRetryAfterMs() {
            copyOnWrite();
            instance.clearRetryAfterMs();
            return this;
        }

        @Override
        public long getServerGeneration() {
            return instance.getServerGeneration();
        }

        public Builder setServerGeneration(long value) {
            copyOnWrite();
            instance.setServerGeneration(value);
            return this;
        }

        public Builder clearServerGeneration() {
            copyOnWrite();
            instance.clearServerGeneration();
            return this;
        }

        @Override
        public long getLastDurableSequence() {
            return instance.getLastDurableSequence();
        }

        public Builder setLastDurableSequence(long value) {
            copyOnWrite();
            instance.setLastDurableSequence(value);
            return this;
        }

        public Builder clearLastDurableSequence() {
            copyOnWrite();
            instance.clearLastDurableSequence();
            return this;
        }

        @Override
        public List<SequenceRange> getDurableRangesList() {
            return Collections.unmodifiableList(
                    instance.getDurableRangesList());
        }

        @Override
        public int getDurableRangesCount() {
            return instance.getDurableRangesCount();
        }

        @Override
        public SequenceRange getDurableRanges(int index) {
            return instance.getDurableRanges(index);
        }

        public Builder setDurableRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.setDurableRanges(index, value);
            return this;
        }

        public Builder setDurableRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.setDurableRanges(index, builderForValue.build());
            return this;
        }

        public Builder addDurableRanges(SequenceRange value) {
            copyOnWrite();
            instance.addDurableRanges(value);
            return this;
        }

        public Builder addDurableRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.addDurableRanges(index, value);
            return this;
        }

        public Builder addDurableRanges(
                SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addDurableRanges(builderForValue.build());
            return this;
        }

        public Builder addDurableRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addDurableRanges(index, builderForValue.build());
            return this;
        }

        public Builder addAllDurableRanges(
                Iterable<? extends SequenceRange> values) {
            copyOnWrite();
            instance.addAllDurableRanges(values);
            return this;
        }

        public Builder clearDurableRanges() {
            copyOnWrite();
            instance.clearDurableRanges();
            return this;
        }

        public Builder removeDurableRanges(int index) {
            copyOnWrite();
            instance.removeDurableRanges(index);
            return this;
        }

        @Override
        public List<SequenceRange> getMissingRangesList() {
            return Collections.unmodifiableList(
                    instance.getMissingRangesList());
        }

        @Override
        public int getMissingRangesCount() {
            return instance.getMissingRangesCount();
        }

        @Override
        public SequenceRange getMissingRanges(int index) {
            return instance.getMissingRanges(index);
        }

        public Builder setMissingRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.setMissingRanges(index, value);
            return this;
        }

        public Builder setMissingRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.setMissingRanges(index, builderForValue.build());
            return this;
        }

        public Builder addMissingRanges(SequenceRange value) {
            copyOnWrite();
            instance.addMissingRanges(value);
            return this;
        }

        public Builder addMissingRanges(
                int index, SequenceRange value) {
            copyOnWrite();
            instance.addMissingRanges(index, value);
            return this;
        }

        public Builder addMissingRanges(
                SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addMissingRanges(builderForValue.build());
            return this;
        }

        public Builder addMissingRanges(
                int index, SequenceRange.Builder builderForValue) {
            copyOnWrite();
            instance.addMissingRanges(index, builderForValue.build());
            return this;
        }

        public Builder addAllMissingRanges(
                Iterable<? extends SequenceRange> values) {
            copyOnWrite();
            instance.addAllMissingRanges(values);
            return this;
        }

        public Builder clearMissingRanges() {
            copyOnWrite();
            instance.clearMissingRanges();
            return this;
        }

        public Builder removeMissingRanges(int index) {
            copyOnWrite();
            instance.removeMissingRanges(index);
            return this;
        }

        @Override
        public String getSessionStatus() {
            return instance.getSessionStatus();
        }

        @Override
        public ByteString
        getSessionStatusBytes() {
            return instance.getSessionStatusBytes();
        }

        public Builder setSessionStatus(
                String value) {
            copyOnWrite();
            instance.setSessionStatus(value);
            return this;
        }

        public Builder clearSessionStatus() {
            copyOnWrite();
            instance.clearSessionStatus();
            return this;
        }

        public Builder setSessionStatusBytes(
                ByteString value) {
            copyOnWrite();
            instance.setSessionStatusBytes(value);
            return this;
        }

        @Override
        public boolean getReplayBeforeContinue() {
            return instance.getReplayBeforeContinue();
        }

        public Builder setReplayBeforeContinue(boolean value) {
            copyOnWrite();
            instance.setReplayBeforeContinue(value);
            return this;
        }

        public Builder clearReplayBeforeContinue() {
            copyOnWrite();
            instance.clearReplayBeforeContinue();
            return this;
        }

    }
}
