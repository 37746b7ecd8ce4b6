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

public final class ServerMessage extends GeneratedMessageLite<ServerMessage, ServerMessage.Builder> implements ServerMessageOrBuilder {
   private int payloadCase_ = 0;
   private Object payload_;
   public static final int RECORD_ID_FIELD_NUMBER = 1;
   private String recordId_ = "";
   public static final int SESSION_ID_FIELD_NUMBER = 2;
   private String sessionId_ = "";
   public static final int SERVER_MESSAGE_ID_FIELD_NUMBER = 3;
   private String serverMessageId_ = "";
   public static final int SERVER_TIME_MS_FIELD_NUMBER = 4;
   private long serverTimeMs_;
   public static final int READY_FIELD_NUMBER = 10;
   public static final int AUDIO_ACK_FIELD_NUMBER = 11;
   public static final int RESUME_REQUIRED_FIELD_NUMBER = 12;
   public static final int TRANSCRIPT_PARTIAL_FIELD_NUMBER = 13;
   public static final int TRANSCRIPT_FINAL_FIELD_NUMBER = 14;
   public static final int THROTTLE_FIELD_NUMBER = 15;
   public static final int ASSET_STATUS_FIELD_NUMBER = 16;
   public static final int ERROR_FIELD_NUMBER = 17;
   public static final int PONG_FIELD_NUMBER = 18;
   public static final int RESUME_ACCEPTED_FIELD_NUMBER = 19;
   public static final int REPLAY_REQUIRED_FIELD_NUMBER = 20;
   public static final int BACKPRESSURE_FIELD_NUMBER = 21;
   public static final int PAUSE_ACCEPTED_FIELD_NUMBER = 22;
   private static final ServerMessage DEFAULT_INSTANCE;
   private static volatile Parser<ServerMessage> PARSER;

   private ServerMessage() {
   }

   public ServerMessage.PayloadCase getPayloadCase() {
      return ServerMessage.PayloadCase.forNumber(this.payloadCase_);
   }

   private void clearPayload() {
      this.payloadCase_ = 0;
      this.payload_ = null;
   }

   @Override
   public String getRecordId() {
      return this.recordId_;
   }

   @Override
   public ByteString getRecordIdBytes() {
      return ByteString.copyFromUtf8(this.recordId_);
   }

   private void setRecordId(String value) {
      value.getClass();
      this.recordId_ = value;
   }

   private void clearRecordId() {
      this.recordId_ = getDefaultInstance().getRecordId();
   }

   private void setRecordIdBytes(ByteString value) {
      checkByteStringIsUtf8(value);
      this.recordId_ = value.toStringUtf8();
   }

   @Override
   public String getSessionId() {
      return this.sessionId_;
   }

   @Override
   public ByteString getSessionIdBytes() {
      return ByteString.copyFromUtf8(this.sessionId_);
   }

   private void setSessionId(String value) {
      value.getClass();
      this.sessionId_ = value;
   }

   private void clearSessionId() {
      this.sessionId_ = getDefaultInstance().getSessionId();
   }

   private void setSessionIdBytes(ByteString value) {
      checkByteStringIsUtf8(value);
      this.sessionId_ = value.toStringUtf8();
   }

   @Override
   public String getServerMessageId() {
      return this.serverMessageId_;
   }

   @Override
   public ByteString getServerMessageIdBytes() {
      return ByteString.copyFromUtf8(this.serverMessageId_);
   }

   private void setServerMessageId(String value) {
      value.getClass();
      this.serverMessageId_ = value;
   }

   private void clearServerMessageId() {
      this.serverMessageId_ = getDefaultInstance().getServerMessageId();
   }

   private void setServerMessageIdBytes(ByteString value) {
      checkByteStringIsUtf8(value);
      this.serverMessageId_ = value.toStringUtf8();
   }

   @Override
   public long getServerTimeMs() {
      return this.serverTimeMs_;
   }

   private void setServerTimeMs(long value) {
      this.serverTimeMs_ = value;
   }

   private void clearServerTimeMs() {
      this.serverTimeMs_ = 0L;
   }

   @Override
   public boolean hasReady() {
      return this.payloadCase_ == 10;
   }

   @Override
   public StreamReady getReady() {
      return this.payloadCase_ == 10 ? (StreamReady)this.payload_ : StreamReady.getDefaultInstance();
   }

   private void setReady(StreamReady value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 10;
   }

   private void mergeReady(StreamReady value) {
      value.getClass();
      if (this.payloadCase_ == 10 && this.payload_ != StreamReady.getDefaultInstance()) {
         this.payload_ = StreamReady.newBuilder((StreamReady)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 10;
   }

   private void clearReady() {
      if (this.payloadCase_ == 10) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasAudioAck() {
      return this.payloadCase_ == 11;
   }

   @Override
   public AudioAck getAudioAck() {
      return this.payloadCase_ == 11 ? (AudioAck)this.payload_ : AudioAck.getDefaultInstance();
   }

   private void setAudioAck(AudioAck value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 11;
   }

   private void mergeAudioAck(AudioAck value) {
      value.getClass();
      if (this.payloadCase_ == 11 && this.payload_ != AudioAck.getDefaultInstance()) {
         this.payload_ = AudioAck.newBuilder((AudioAck)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 11;
   }

   private void clearAudioAck() {
      if (this.payloadCase_ == 11) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasResumeRequired() {
      return this.payloadCase_ == 12;
   }

   @Override
   public ResumeRequired getResumeRequired() {
      return this.payloadCase_ == 12 ? (ResumeRequired)this.payload_ : ResumeRequired.getDefaultInstance();
   }

   private void setResumeRequired(ResumeRequired value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 12;
   }

   private void mergeResumeRequired(ResumeRequired value) {
      value.getClass();
      if (this.payloadCase_ == 12 && this.payload_ != ResumeRequired.getDefaultInstance()) {
         this.payload_ = ResumeRequired.newBuilder((ResumeRequired)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 12;
   }

   private void clearResumeRequired() {
      if (this.payloadCase_ == 12) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasTranscriptPartial() {
      return this.payloadCase_ == 13;
   }

   @Override
   public TranscriptPartial getTranscriptPartial() {
      return this.payloadCase_ == 13 ? (TranscriptPartial)this.payload_ : TranscriptPartial.getDefaultInstance();
   }

   private void setTranscriptPartial(TranscriptPartial value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 13;
   }

   private void mergeTranscriptPartial(TranscriptPartial value) {
      value.getClass();
      if (this.payloadCase_ == 13 && this.payload_ != TranscriptPartial.getDefaultInstance()) {
         this.payload_ = TranscriptPartial.newBuilder((TranscriptPartial)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 13;
   }

   private void clearTranscriptPartial() {
      if (this.payloadCase_ == 13) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasTranscriptFinal() {
      return this.payloadCase_ == 14;
   }

   @Override
   public TranscriptFinal getTranscriptFinal() {
      return this.payloadCase_ == 14 ? (TranscriptFinal)this.payload_ : TranscriptFinal.getDefaultInstance();
   }

   private void setTranscriptFinal(TranscriptFinal value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 14;
   }

   private void mergeTranscriptFinal(TranscriptFinal value) {
      value.getClass();
      if (this.payloadCase_ == 14 && this.payload_ != TranscriptFinal.getDefaultInstance()) {
         this.payload_ = TranscriptFinal.newBuilder((TranscriptFinal)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 14;
   }

   private void clearTranscriptFinal() {
      if (this.payloadCase_ == 14) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasThrottle() {
      return this.payloadCase_ == 15;
   }

   @Override
   public Throttle getThrottle() {
      return this.payloadCase_ == 15 ? (Throttle)this.payload_ : Throttle.getDefaultInstance();
   }

   private void setThrottle(Throttle value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 15;
   }

   private void mergeThrottle(Throttle value) {
      value.getClass();
      if (this.payloadCase_ == 15 && this.payload_ != Throttle.getDefaultInstance()) {
         this.payload_ = Throttle.newBuilder((Throttle)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 15;
   }

   private void clearThrottle() {
      if (this.payloadCase_ == 15) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasAssetStatus() {
      return this.payloadCase_ == 16;
   }

   @Override
   public AssetStatus getAssetStatus() {
      return this.payloadCase_ == 16 ? (AssetStatus)this.payload_ : AssetStatus.getDefaultInstance();
   }

   private void setAssetStatus(AssetStatus value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 16;
   }

   private void mergeAssetStatus(AssetStatus value) {
      value.getClass();
      if (this.payloadCase_ == 16 && this.payload_ != AssetStatus.getDefaultInstance()) {
         this.payload_ = AssetStatus.newBuilder((AssetStatus)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 16;
   }

   private void clearAssetStatus() {
      if (this.payloadCase_ == 16) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasError() {
      return this.payloadCase_ == 17;
   }

   @Override
   public ErrorMessage getError() {
      return this.payloadCase_ == 17 ? (ErrorMessage)this.payload_ : ErrorMessage.getDefaultInstance();
   }

   private void setError(ErrorMessage value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 17;
   }

   private void mergeError(ErrorMessage value) {
      value.getClass();
      if (this.payloadCase_ == 17 && this.payload_ != ErrorMessage.getDefaultInstance()) {
         this.payload_ = ErrorMessage.newBuilder((ErrorMessage)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 17;
   }

   private void clearError() {
      if (this.payloadCase_ == 17) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasPong() {
      return this.payloadCase_ == 18;
   }

   @Override
   public Pong getPong() {
      return this.payloadCase_ == 18 ? (Pong)this.payload_ : Pong.getDefaultInstance();
   }

   private void setPong(Pong value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 18;
   }

   private void mergePong(Pong value) {
      value.getClass();
      if (this.payloadCase_ == 18 && this.payload_ != Pong.getDefaultInstance()) {
         this.payload_ = Pong.newBuilder((Pong)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 18;
   }

   private void clearPong() {
      if (this.payloadCase_ == 18) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasResumeAccepted() {
      return this.payloadCase_ == 19;
   }

   @Override
   public ResumeAccepted getResumeAccepted() {
      return this.payloadCase_ == 19 ? (ResumeAccepted)this.payload_ : ResumeAccepted.getDefaultInstance();
   }

   private void setResumeAccepted(ResumeAccepted value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 19;
   }

   private void mergeResumeAccepted(ResumeAccepted value) {
      value.getClass();
      if (this.payloadCase_ == 19 && this.payload_ != ResumeAccepted.getDefaultInstance()) {
         this.payload_ = ResumeAccepted.newBuilder((ResumeAccepted)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 19;
   }

   private void clearResumeAccepted() {
      if (this.payloadCase_ == 19) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasReplayRequired() {
      return this.payloadCase_ == 20;
   }

   @Override
   public ReplayRequired getReplayRequired() {
      return this.payloadCase_ == 20 ? (ReplayRequired)this.payload_ : ReplayRequired.getDefaultInstance();
   }

   private void setReplayRequired(ReplayRequired value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 20;
   }

   private void mergeReplayRequired(ReplayRequired value) {
      value.getClass();
      if (this.payloadCase_ == 20 && this.payload_ != ReplayRequired.getDefaultInstance()) {
         this.payload_ = ReplayRequired.newBuilder((ReplayRequired)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 20;
   }

   private void clearReplayRequired() {
      if (this.payloadCase_ == 20) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasBackpressure() {
      return this.payloadCase_ == 21;
   }

   @Override
   public Backpressure getBackpressure() {
      return this.payloadCase_ == 21 ? (Backpressure)this.payload_ : Backpressure.getDefaultInstance();
   }

   private void setBackpressure(Backpressure value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 21;
   }

   private void mergeBackpressure(Backpressure value) {
      value.getClass();
      if (this.payloadCase_ == 21 && this.payload_ != Backpressure.getDefaultInstance()) {
         this.payload_ = Backpressure.newBuilder((Backpressure)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 21;
   }

   private void clearBackpressure() {
      if (this.payloadCase_ == 21) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   @Override
   public boolean hasPauseAccepted() {
      return this.payloadCase_ == 22;
   }

   @Override
   public PauseAccepted getPauseAccepted() {
      return this.payloadCase_ == 22 ? (PauseAccepted)this.payload_ : PauseAccepted.getDefaultInstance();
   }

   private void setPauseAccepted(PauseAccepted value) {
      value.getClass();
      this.payload_ = value;
      this.payloadCase_ = 22;
   }

   private void mergePauseAccepted(PauseAccepted value) {
      value.getClass();
      if (this.payloadCase_ == 22 && this.payload_ != PauseAccepted.getDefaultInstance()) {
         this.payload_ = PauseAccepted.newBuilder((PauseAccepted)this.payload_).mergeFrom(value).buildPartial();
      } else {
         this.payload_ = value;
      }

      this.payloadCase_ = 22;
   }

   private void clearPauseAccepted() {
      if (this.payloadCase_ == 22) {
         this.payloadCase_ = 0;
         this.payload_ = null;
      }
   }

   public static ServerMessage parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static ServerMessage parseFrom(ByteBuffer data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static ServerMessage parseFrom(ByteString data) throws InvalidProtocolBufferException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static ServerMessage parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static ServerMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
   }

   public static ServerMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistry);
   }

   public static ServerMessage parseFrom(InputStream input) throws IOException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static ServerMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static ServerMessage parseDelimitedFrom(InputStream input) throws IOException {
      return (ServerMessage)parseDelimitedFrom(DEFAULT_INSTANCE, input);
   }

   public static ServerMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ServerMessage)parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static ServerMessage parseFrom(CodedInputStream input) throws IOException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
   }

   public static ServerMessage parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
      return (ServerMessage)GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistry);
   }

   public static ServerMessage.Builder newBuilder() {
      return (ServerMessage.Builder)DEFAULT_INSTANCE.createBuilder();
   }

   public static ServerMessage.Builder newBuilder(ServerMessage prototype) {
      return (ServerMessage.Builder)DEFAULT_INSTANCE.createBuilder(prototype);
   }

   protected final Object dynamicMethod(MethodToInvoke method, Object arg0, Object arg1) {
      switch(method) {
      case NEW_MUTABLE_INSTANCE:
         return new ServerMessage();
      case NEW_BUILDER:
         return new ServerMessage.Builder();
      case BUILD_MESSAGE_INFO:
         Object[] objects = new Object[]{"payload_", "payloadCase_", "recordId_", "sessionId_", "serverMessageId_", "serverTimeMs_", StreamReady.class, AudioAck.class, ResumeRequired.class, TranscriptPartial.class, TranscriptFinal.class, Throttle.class, AssetStatus.class, ErrorMessage.class, Pong.class, ResumeAccepted.class, ReplayRequired.class, Backpressure.class, PauseAccepted.class};
         String info = "\u0000\u0011\u0001\u0000\u0001\u0016\u0011\u0000\u0000\u0000\u0001\u0208\u0002\u0208\u0003\u0208\u0004\u0002\n<\u0000\u000b<\u0000\f<\u0000\r<\u0000\u000e<\u0000\u000f<\u0000\u0010<\u0000\u0011<\u0000\u0012<\u0000\u0013<\u0000\u0014<\u0000\u0015<\u0000\u0016<\u0000";
         return newMessageInfo(DEFAULT_INSTANCE, info, objects);
      case GET_DEFAULT_INSTANCE:
         return DEFAULT_INSTANCE;
      case GET_PARSER:
         Parser<ServerMessage> parser = PARSER;
         if (parser == null) {
            synchronized(ServerMessage.class) {
               parser = PARSER;
               if (parser == null) {
                  parser = new DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                  PARSER = parser;
               }
            }
         }

         return parser;
      case GET_MEMOIZED_IS_INITIALIZED:
         return (byte)1;
      case SET_MEMOIZED_IS_INITIALIZED:
         return null;
      default:
         throw new UnsupportedOperationException();
      }
   }

   public static ServerMessage getDefaultInstance() {
      return DEFAULT_INSTANCE;
   }

   public static Parser<ServerMessage> parser() {
      return DEFAULT_INSTANCE.getParserForType();
   }

   static {
      DEFAULT_INSTANCE = new ServerMessage();
      GeneratedMessageLite.registerDefaultInstance(ServerMessage.class, DEFAULT_INSTANCE);
   }

   public static final class Builder extends GeneratedMessageLite.Builder<ServerMessage, ServerMessage.Builder> implements ServerMessageOrBuilder {
      private Builder() {
         super(ServerMessage.DEFAULT_INSTANCE);
      }

      @Override
      public ServerMessage.PayloadCase getPayloadCase() {
         return ((ServerMessage)this.instance).getPayloadCase();
      }

      public ServerMessage.Builder clearPayload() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearPayload();
         return this;
      }

      @Override
      public String getRecordId() {
         return ((ServerMessage)this.instance).getRecordId();
      }

      @Override
      public ByteString getRecordIdBytes() {
         return ((ServerMessage)this.instance).getRecordIdBytes();
      }

      public ServerMessage.Builder setRecordId(String value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setRecordId(value);
         return this;
      }

      public ServerMessage.Builder clearRecordId() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearRecordId();
         return this;
      }

      public ServerMessage.Builder setRecordIdBytes(ByteString value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setRecordIdBytes(value);
         return this;
      }

      @Override
      public String getSessionId() {
         return ((ServerMessage)this.instance).getSessionId();
      }

      @Override
      public ByteString getSessionIdBytes() {
         return ((ServerMessage)this.instance).getSessionIdBytes();
      }

      public ServerMessage.Builder setSessionId(String value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setSessionId(value);
         return this;
      }

      public ServerMessage.Builder clearSessionId() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearSessionId();
         return this;
      }

      public ServerMessage.Builder setSessionIdBytes(ByteString value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setSessionIdBytes(value);
         return this;
      }

      @Override
      public String getServerMessageId() {
         return ((ServerMessage)this.instance).getServerMessageId();
      }

      @Override
      public ByteString getServerMessageIdBytes() {
         return ((ServerMessage)this.instance).getServerMessageIdBytes();
      }

      public ServerMessage.Builder setServerMessageId(String value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setServerMessageId(value);
         return this;
      }

      public ServerMessage.Builder clearServerMessageId() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearServerMessageId();
         return this;
      }

      public ServerMessage.Builder setServerMessageIdBytes(ByteString value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setServerMessageIdBytes(value);
         return this;
      }

      @Override
      public long getServerTimeMs() {
         return ((ServerMessage)this.instance).getServerTimeMs();
      }

      public ServerMessage.Builder setServerTimeMs(long value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setServerTimeMs(value);
         return this;
      }

      public ServerMessage.Builder clearServerTimeMs() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearServerTimeMs();
         return this;
      }

      @Override
      public boolean hasReady() {
         return ((ServerMessage)this.instance).hasReady();
      }

      @Override
      public StreamReady getReady() {
         return ((ServerMessage)this.instance).getReady();
      }

      public ServerMessage.Builder setReady(StreamReady value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setReady(value);
         return this;
      }

      public ServerMessage.Builder setReady(StreamReady.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setReady(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeReady(StreamReady value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeReady(value);
         return this;
      }

      public ServerMessage.Builder clearReady() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearReady();
         return this;
      }

      @Override
      public boolean hasAudioAck() {
         return ((ServerMessage)this.instance).hasAudioAck();
      }

      @Override
      public AudioAck getAudioAck() {
         return ((ServerMessage)this.instance).getAudioAck();
      }

      public ServerMessage.Builder setAudioAck(AudioAck value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setAudioAck(value);
         return this;
      }

      public ServerMessage.Builder setAudioAck(AudioAck.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setAudioAck(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeAudioAck(AudioAck value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeAudioAck(value);
         return this;
      }

      public ServerMessage.Builder clearAudioAck() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearAudioAck();
         return this;
      }

      @Override
      public boolean hasResumeRequired() {
         return ((ServerMessage)this.instance).hasResumeRequired();
      }

      @Override
      public ResumeRequired getResumeRequired() {
         return ((ServerMessage)this.instance).getResumeRequired();
      }

      public ServerMessage.Builder setResumeRequired(ResumeRequired value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setResumeRequired(value);
         return this;
      }

      public ServerMessage.Builder setResumeRequired(ResumeRequired.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setResumeRequired(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeResumeRequired(ResumeRequired value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeResumeRequired(value);
         return this;
      }

      public ServerMessage.Builder clearResumeRequired() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearResumeRequired();
         return this;
      }

      @Override
      public boolean hasTranscriptPartial() {
         return ((ServerMessage)this.instance).hasTranscriptPartial();
      }

      @Override
      public TranscriptPartial getTranscriptPartial() {
         return ((ServerMessage)this.instance).getTranscriptPartial();
      }

      public ServerMessage.Builder setTranscriptPartial(TranscriptPartial value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setTranscriptPartial(value);
         return this;
      }

      public ServerMessage.Builder setTranscriptPartial(TranscriptPartial.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setTranscriptPartial(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeTranscriptPartial(TranscriptPartial value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeTranscriptPartial(value);
         return this;
      }

      public ServerMessage.Builder clearTranscriptPartial() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearTranscriptPartial();
         return this;
      }

      @Override
      public boolean hasTranscriptFinal() {
         return ((ServerMessage)this.instance).hasTranscriptFinal();
      }

      @Override
      public TranscriptFinal getTranscriptFinal() {
         return ((ServerMessage)this.instance).getTranscriptFinal();
      }

      public ServerMessage.Builder setTranscriptFinal(TranscriptFinal value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setTranscriptFinal(value);
         return this;
      }

      public ServerMessage.Builder setTranscriptFinal(TranscriptFinal.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setTranscriptFinal(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeTranscriptFinal(TranscriptFinal value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeTranscriptFinal(value);
         return this;
      }

      public ServerMessage.Builder clearTranscriptFinal() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearTranscriptFinal();
         return this;
      }

      @Override
      public boolean hasThrottle() {
         return ((ServerMessage)this.instance).hasThrottle();
      }

      @Override
      public Throttle getThrottle() {
         return ((ServerMessage)this.instance).getThrottle();
      }

      public ServerMessage.Builder setThrottle(Throttle value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setThrottle(value);
         return this;
      }

      public ServerMessage.Builder setThrottle(Throttle.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setThrottle(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeThrottle(Throttle value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeThrottle(value);
         return this;
      }

      public ServerMessage.Builder clearThrottle() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearThrottle();
         return this;
      }

      @Override
      public boolean hasAssetStatus() {
         return ((ServerMessage)this.instance).hasAssetStatus();
      }

      @Override
      public AssetStatus getAssetStatus() {
         return ((ServerMessage)this.instance).getAssetStatus();
      }

      public ServerMessage.Builder setAssetStatus(AssetStatus value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setAssetStatus(value);
         return this;
      }

      public ServerMessage.Builder setAssetStatus(AssetStatus.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setAssetStatus(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeAssetStatus(AssetStatus value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeAssetStatus(value);
         return this;
      }

      public ServerMessage.Builder clearAssetStatus() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearAssetStatus();
         return this;
      }

      @Override
      public boolean hasError() {
         return ((ServerMessage)this.instance).hasError();
      }

      @Override
      public ErrorMessage getError() {
         return ((ServerMessage)this.instance).getError();
      }

      public ServerMessage.Builder setError(ErrorMessage value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setError(value);
         return this;
      }

      public ServerMessage.Builder setError(ErrorMessage.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setError(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeError(ErrorMessage value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeError(value);
         return this;
      }

      public ServerMessage.Builder clearError() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearError();
         return this;
      }

      @Override
      public boolean hasPong() {
         return ((ServerMessage)this.instance).hasPong();
      }

      @Override
      public Pong getPong() {
         return ((ServerMessage)this.instance).getPong();
      }

      public ServerMessage.Builder setPong(Pong value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setPong(value);
         return this;
      }

      public ServerMessage.Builder setPong(Pong.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setPong(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergePong(Pong value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergePong(value);
         return this;
      }

      public ServerMessage.Builder clearPong() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearPong();
         return this;
      }

      @Override
      public boolean hasResumeAccepted() {
         return ((ServerMessage)this.instance).hasResumeAccepted();
      }

      @Override
      public ResumeAccepted getResumeAccepted() {
         return ((ServerMessage)this.instance).getResumeAccepted();
      }

      public ServerMessage.Builder setResumeAccepted(ResumeAccepted value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setResumeAccepted(value);
         return this;
      }

      public ServerMessage.Builder setResumeAccepted(ResumeAccepted.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setResumeAccepted(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeResumeAccepted(ResumeAccepted value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeResumeAccepted(value);
         return this;
      }

      public ServerMessage.Builder clearResumeAccepted() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearResumeAccepted();
         return this;
      }

      @Override
      public boolean hasReplayRequired() {
         return ((ServerMessage)this.instance).hasReplayRequired();
      }

      @Override
      public ReplayRequired getReplayRequired() {
         return ((ServerMessage)this.instance).getReplayRequired();
      }

      public ServerMessage.Builder setReplayRequired(ReplayRequired value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setReplayRequired(value);
         return this;
      }

      public ServerMessage.Builder setReplayRequired(ReplayRequired.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setReplayRequired(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeReplayRequired(ReplayRequired value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeReplayRequired(value);
         return this;
      }

      public ServerMessage.Builder clearReplayRequired() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearReplayRequired();
         return this;
      }

      @Override
      public boolean hasBackpressure() {
         return ((ServerMessage)this.instance).hasBackpressure();
      }

      @Override
      public Backpressure getBackpressure() {
         return ((ServerMessage)this.instance).getBackpressure();
      }

      public ServerMessage.Builder setBackpressure(Backpressure value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setBackpressure(value);
         return this;
      }

      public ServerMessage.Builder setBackpressure(Backpressure.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setBackpressure(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergeBackpressure(Backpressure value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergeBackpressure(value);
         return this;
      }

      public ServerMessage.Builder clearBackpressure() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearBackpressure();
         return this;
      }

      @Override
      public boolean hasPauseAccepted() {
         return ((ServerMessage)this.instance).hasPauseAccepted();
      }

      @Override
      public PauseAccepted getPauseAccepted() {
         return ((ServerMessage)this.instance).getPauseAccepted();
      }

      public ServerMessage.Builder setPauseAccepted(PauseAccepted value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setPauseAccepted(value);
         return this;
      }

      public ServerMessage.Builder setPauseAccepted(PauseAccepted.Builder builderForValue) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).setPauseAccepted(builderForValue.build());
         return this;
      }

      public ServerMessage.Builder mergePauseAccepted(PauseAccepted value) {
         this.copyOnWrite();
         ((ServerMessage)this.instance).mergePauseAccepted(value);
         return this;
      }

      public ServerMessage.Builder clearPauseAccepted() {
         this.copyOnWrite();
         ((ServerMessage)this.instance).clearPauseAccepted();
         return this;
      }
   }

   public static enum PayloadCase {
      READY(10),
      AUDIO_ACK(11),
      RESUME_REQUIRED(12),
      TRANSCRIPT_PARTIAL(13),
      TRANSCRIPT_FINAL(14),
      THROTTLE(15),
      ASSET_STATUS(16),
      ERROR(17),
      PONG(18),
      RESUME_ACCEPTED(19),
      REPLAY_REQUIRED(20),
      BACKPRESSURE(21),
      PAUSE_ACCEPTED(22),
      PAYLOAD_NOT_SET(0);

      private final int value;

      private PayloadCase(int value) {
         this.value = value;
      }

      @Deprecated
      public static ServerMessage.PayloadCase valueOf(int value) {
         return forNumber(value);
      }

      public static ServerMessage.PayloadCase forNumber(int value) {
         switch(value) {
         case 0:
            return PAYLOAD_NOT_SET;
         case 10:
            return READY;
         case 11:
            return AUDIO_ACK;
         case 12:
            return RESUME_REQUIRED;
         case 13:
            return TRANSCRIPT_PARTIAL;
         case 14:
            return TRANSCRIPT_FINAL;
         case 15:
            return THROTTLE;
         case 16:
            return ASSET_STATUS;
         case 17:
            return ERROR;
         case 18:
            return PONG;
         case 19:
            return RESUME_ACCEPTED;
         case 20:
            return REPLAY_REQUIRED;
         case 21:
            return BACKPRESSURE;
         case 22:
            return PAUSE_ACCEPTED;
         default:
            return null;
         }
      }

      public int getNumber() {
         return this.value;
      }
   }
}
