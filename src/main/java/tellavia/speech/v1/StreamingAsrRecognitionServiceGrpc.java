/*
 * Wires the speech service's single bidirectional streaming call, StreamRecognition, into gRPC for
 * both clients and servers. One lazily built method descriptor is shared by the client stubs, the
 * server binding and the service descriptor; it pairs the full method name with lite protobuf
 * marshallers for ClientMessage requests and ServerMessage replies. Clients build one of three
 * stub kinds from a Channel, but only the async stub offers streamRecognition. Servers extend the
 * base class or implement AsyncService and bind it, and each incoming call is then routed through
 * MethodHandlers by method id to the implementation's streamRecognition.
 */
package tellavia.speech.v1;

/**
 * <pre>
 * 双向流语音识别服务
 * </pre>
 */
public final class StreamingAsrRecognitionServiceGrpc {

  /**
   * Every member is static, so the class is never instantiated.
   */
  private StreamingAsrRecognitionServiceGrpc() {}

  /**
   * Serves as the service descriptor name and as the prefix of the full method name,
   * "tellavia.speech.v1.StreamingAsrRecognitionService/StreamRecognition"; client and server must
   * agree on it.
   */
  public static final String SERVICE_NAME = "tellavia.speech.v1.StreamingAsrRecognitionService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<ClientMessage,
      ServerMessage> getStreamRecognitionMethod;

  /**
   * Builds the descriptor on first use with double-checked locking on the class; the field is
   * volatile, so other threads see a fully built descriptor.
   */
  public static io.grpc.MethodDescriptor<ClientMessage,
      ServerMessage> getStreamRecognitionMethod() {
    io.grpc.MethodDescriptor<ClientMessage, ServerMessage> getStreamRecognitionMethod;
    // Reads the volatile field once into a local, so a call that finds it set skips the lock.
    if ((getStreamRecognitionMethod = StreamingAsrRecognitionServiceGrpc.getStreamRecognitionMethod) == null) {
      synchronized (StreamingAsrRecognitionServiceGrpc.class) {
        // Checks again under the lock, so threads that raced past the first check build only one
        // descriptor.
        if ((getStreamRecognitionMethod = StreamingAsrRecognitionServiceGrpc.getStreamRecognitionMethod) == null) {
          // BIDI_STREAMING tells gRPC that both sides send any number of messages on one call.
          StreamingAsrRecognitionServiceGrpc.getStreamRecognitionMethod = getStreamRecognitionMethod =
              io.grpc.MethodDescriptor.<ClientMessage, ServerMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(SERVICE_NAME, "StreamRecognition"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  ClientMessage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  ServerMessage.getDefaultInstance()))
              .build();
        }
      }
    }
    // Returns the local copy instead of re-reading the volatile field.
    return getStreamRecognitionMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static StreamingAsrRecognitionServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets AbstractStub make this stub now, and later lets its with-methods make
    // copies that carry changed CallOptions.
    io.grpc.stub.AbstractStub.StubFactory<StreamingAsrRecognitionServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<StreamingAsrRecognitionServiceStub>() {
        @Override
        public StreamingAsrRecognitionServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new StreamingAsrRecognitionServiceStub(channel, callOptions);
        }
      };
    return StreamingAsrRecognitionServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports all types of calls on the service
   */
  public static StreamingAsrRecognitionServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<StreamingAsrRecognitionServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<StreamingAsrRecognitionServiceBlockingStub>() {
        @Override
        public StreamingAsrRecognitionServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new StreamingAsrRecognitionServiceBlockingStub(channel, callOptions);
        }
      };
    // The blocking stub exposes no calls, because a bidirectional stream has no blocking form
    // here.
    return StreamingAsrRecognitionServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static StreamingAsrRecognitionServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    io.grpc.stub.AbstractStub.StubFactory<StreamingAsrRecognitionServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<StreamingAsrRecognitionServiceFutureStub>() {
        @Override
        public StreamingAsrRecognitionServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new StreamingAsrRecognitionServiceFutureStub(channel, callOptions);
        }
      };
    // The future stub likewise exposes no calls, since futures cover only unary calls.
    return StreamingAsrRecognitionServiceFutureStub.newStub(factory, channel);
  }

  /**
   * <pre>
   * 双向流语音识别服务
   * </pre>
   */
  public interface AsyncService {

    /**
     * Unless overridden, this rejects each call by sending UNIMPLEMENTED to the response observer,
     * so a server that binds the base class without overriding it fails every call.
     */
    default io.grpc.stub.StreamObserver<ClientMessage> streamRecognition(
        io.grpc.stub.StreamObserver<ServerMessage> responseObserver) {
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getStreamRecognitionMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service StreamingAsrRecognitionService.
   * <pre>
   * 双向流语音识别服务
   * </pre>
   */
  public static abstract class StreamingAsrRecognitionServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so every subclass binds through the one static path with the shared method
     * descriptor.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return StreamingAsrRecognitionServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service StreamingAsrRecognitionService.
   * <pre>
   * 双向流语音识别服务
   * </pre>
   */
  public static final class StreamingAsrRecognitionServiceStub
      extends io.grpc.stub.AbstractAsyncStub<StreamingAsrRecognitionServiceStub> {
    private StreamingAsrRecognitionServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected StreamingAsrRecognitionServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Called by the stub's with-methods to make a copy on the same channel with new options.
      return new StreamingAsrRecognitionServiceStub(channel, callOptions);
    }

    public io.grpc.stub.StreamObserver<ClientMessage> streamRecognition(
        io.grpc.stub.StreamObserver<ServerMessage> responseObserver) {
      // Each invocation opens a new call on the channel. The returned observer sends
      // ClientMessages and its onCompleted half-closes the stream, while ServerMessages, errors
      // and completion arrive on responseObserver.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getStreamRecognitionMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service StreamingAsrRecognitionService.
   * <pre>
   * 双向流语音识别服务
   * </pre>
   */
  public static final class StreamingAsrRecognitionServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<StreamingAsrRecognitionServiceBlockingStub> {
    private StreamingAsrRecognitionServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected StreamingAsrRecognitionServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new StreamingAsrRecognitionServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service StreamingAsrRecognitionService.
   * <pre>
   * 双向流语音识别服务
   * </pre>
   */
  public static final class StreamingAsrRecognitionServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<StreamingAsrRecognitionServiceFutureStub> {
    private StreamingAsrRecognitionServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected StreamingAsrRecognitionServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new StreamingAsrRecognitionServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * The only id, matched in MethodHandlers' switch; a new method would need its own id and case.
   */
  private static final int METHODID_STREAM_RECOGNITION = 0;

  /**
   * Implements all four handler shapes, though this service registers it only as a bidirectional
   * streaming handler.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final AsyncService serviceImpl;
    private final int methodId;

    MethodHandlers(AsyncService serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // Unreachable: the handler is registered through asyncBidiStreamingCall, which calls only
      // the streaming invoke below.
      throw new AssertionError();
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because the method was registered with ClientMessage and
      // ServerMessage types.
      switch (methodId) {
        case METHODID_STREAM_RECOGNITION:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.streamRecognition(
              (io.grpc.stub.StreamObserver<ServerMessage>) responseObserver);
        default:
          // With 0 as the only id used, this branch is never taken.
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // Uses the same method descriptor that getServiceDescriptor lists, so the definition and the
    // service descriptor agree.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getStreamRecognitionMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<ClientMessage, ServerMessage>(
                service, METHODID_STREAM_RECOGNITION)))
        .build();
  }

  /**
   * Volatile so the lazily built descriptor is published safely to threads that skip the lock.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (StreamingAsrRecognitionServiceGrpc.class) {
        // Re-reads under the lock, so only the first thread to get here builds the descriptor.
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getStreamRecognitionMethod())
              .build();
        }
      }
    }
    // Returns the single shared instance on every later call.
    return result;
  }
}
