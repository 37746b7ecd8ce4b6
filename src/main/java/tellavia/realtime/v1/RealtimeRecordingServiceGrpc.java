/*
 * Describes the tellavia.realtime.v1.RealtimeRecordingService gRPC service for client and server
 * use. It has a single method, StreamRecording, a bidirectional stream of ClientMessage requests
 * and ServerMessage responses, whose descriptor is built lazily with protobuf-lite marshallers.
 * Clients get async, blocking or future stubs from a Channel, and only the async stub can open the
 * stream. Servers implement AsyncService and register it through bindService, which routes the
 * call to the implementation via MethodHandlers and method id 0.
 */
package tellavia.realtime.v1;

import static io.grpc.MethodDescriptor.generateFullMethodName;

/**
 */
@io.grpc.stub.annotations.GrpcGenerated
public final class RealtimeRecordingServiceGrpc {

  /**
   * Holds only static members and nested types, so it is never instantiated.
   */
  private RealtimeRecordingServiceGrpc() {}

  /**
   * Fully qualified proto service name; it prefixes every full method name, so StreamRecording
   * becomes "tellavia.realtime.v1.RealtimeRecordingService/StreamRecording".
   */
  public static final java.lang.String SERVICE_NAME = "tellavia.realtime.v1.RealtimeRecordingService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<tellavia.realtime.v1.ClientMessage,
      tellavia.realtime.v1.ServerMessage> getStreamRecordingMethod;

  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "StreamRecording",
      requestType = tellavia.realtime.v1.ClientMessage.class,
      responseType = tellavia.realtime.v1.ServerMessage.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<tellavia.realtime.v1.ClientMessage,
      tellavia.realtime.v1.ServerMessage> getStreamRecordingMethod() {
    io.grpc.MethodDescriptor<tellavia.realtime.v1.ClientMessage, tellavia.realtime.v1.ServerMessage> getStreamRecordingMethod;
    // Double-checked locking on the class lock: the volatile field is read into a local so the
    // common path returns without locking, and the descriptor is built only once.
    if ((getStreamRecordingMethod = RealtimeRecordingServiceGrpc.getStreamRecordingMethod) == null) {
      synchronized (RealtimeRecordingServiceGrpc.class) {
        if ((getStreamRecordingMethod = RealtimeRecordingServiceGrpc.getStreamRecordingMethod) == null) {
          // The marshallers parse incoming bytes with each message type's default instance, using
          // protobuf-lite and not full reflection-based protobuf.
          RealtimeRecordingServiceGrpc.getStreamRecordingMethod = getStreamRecordingMethod =
              io.grpc.MethodDescriptor.<tellavia.realtime.v1.ClientMessage, tellavia.realtime.v1.ServerMessage>newBuilder()
              .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
              .setFullMethodName(generateFullMethodName(SERVICE_NAME, "StreamRecording"))
              .setSampledToLocalTracing(true)
              .setRequestMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  tellavia.realtime.v1.ClientMessage.getDefaultInstance()))
              .setResponseMarshaller(io.grpc.protobuf.lite.ProtoLiteUtils.marshaller(
                  tellavia.realtime.v1.ServerMessage.getDefaultInstance()))
              .build();
        }
      }
    }
    return getStreamRecordingMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static RealtimeRecordingServiceStub newStub(io.grpc.Channel channel) {
    // The factory tells AbstractStub how to build this stub type; the helper then creates it with
    // default call options.
    io.grpc.stub.AbstractStub.StubFactory<RealtimeRecordingServiceStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RealtimeRecordingServiceStub>() {
        @java.lang.Override
        public RealtimeRecordingServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RealtimeRecordingServiceStub(channel, callOptions);
        }
      };
    return RealtimeRecordingServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static RealtimeRecordingServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // The blocking stub declares no call, because a bidirectional stream cannot be made as a
    // single blocking call.
    io.grpc.stub.AbstractStub.StubFactory<RealtimeRecordingServiceBlockingStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RealtimeRecordingServiceBlockingStub>() {
        @java.lang.Override
        public RealtimeRecordingServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RealtimeRecordingServiceBlockingStub(channel, callOptions);
        }
      };
    return RealtimeRecordingServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static RealtimeRecordingServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // The future stub also declares no call, because the service has no unary method.
    io.grpc.stub.AbstractStub.StubFactory<RealtimeRecordingServiceFutureStub> factory =
      new io.grpc.stub.AbstractStub.StubFactory<RealtimeRecordingServiceFutureStub>() {
        @java.lang.Override
        public RealtimeRecordingServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new RealtimeRecordingServiceFutureStub(channel, callOptions);
        }
      };
    return RealtimeRecordingServiceFutureStub.newStub(factory, channel);
  }

  /**
   */
  public interface AsyncService {

    /**
     */
    default io.grpc.stub.StreamObserver<tellavia.realtime.v1.ClientMessage> streamRecording(
        io.grpc.stub.StreamObserver<tellavia.realtime.v1.ServerMessage> responseObserver) {
      // An implementation that does not override this gets the default behaviour, which ends the
      // call with UNIMPLEMENTED status.
      return io.grpc.stub.ServerCalls.asyncUnimplementedStreamingCall(getStreamRecordingMethod(), responseObserver);
    }
  }

  /**
   * Base class for the server implementation of the service RealtimeRecordingService.
   */
  public static abstract class RealtimeRecordingServiceImplBase
      implements io.grpc.BindableService, AsyncService {

    /**
     * Final, so a subclass cannot change how it is registered; it always goes through the static
     * bindService.
     */
    @java.lang.Override public final io.grpc.ServerServiceDefinition bindService() {
      return RealtimeRecordingServiceGrpc.bindService(this);
    }
  }

  /**
   * A stub to allow clients to do asynchronous rpc calls to service RealtimeRecordingService.
   */
  public static final class RealtimeRecordingServiceStub
      extends io.grpc.stub.AbstractAsyncStub<RealtimeRecordingServiceStub> {
    private RealtimeRecordingServiceStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RealtimeRecordingServiceStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      // Used by withDeadline, withInterceptors and similar calls, which return a copy of the stub
      // with new call options.
      return new RealtimeRecordingServiceStub(channel, callOptions);
    }

    /**
     */
    public io.grpc.stub.StreamObserver<tellavia.realtime.v1.ClientMessage> streamRecording(
        io.grpc.stub.StreamObserver<tellavia.realtime.v1.ServerMessage> responseObserver) {
      // Opens the stream on the stub's channel with its current call options. Requests are sent
      // through the returned observer, and the server's ServerMessages arrive in responseObserver.
      return io.grpc.stub.ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getStreamRecordingMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * A stub to allow clients to do synchronous rpc calls to service RealtimeRecordingService.
   */
  public static final class RealtimeRecordingServiceBlockingStub
      extends io.grpc.stub.AbstractBlockingStub<RealtimeRecordingServiceBlockingStub> {
    private RealtimeRecordingServiceBlockingStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RealtimeRecordingServiceBlockingStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RealtimeRecordingServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * A stub to allow clients to do ListenableFuture-style rpc calls to service RealtimeRecordingService.
   */
  public static final class RealtimeRecordingServiceFutureStub
      extends io.grpc.stub.AbstractFutureStub<RealtimeRecordingServiceFutureStub> {
    private RealtimeRecordingServiceFutureStub(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      super(channel, callOptions);
    }

    @java.lang.Override
    protected RealtimeRecordingServiceFutureStub build(
        io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
      return new RealtimeRecordingServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * The only method id; MethodHandlers switches on it to find the implementation method to call.
   */
  private static final int METHODID_STREAM_RECORDING = 0;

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
      // The only method is bidirectional streaming, so this single-request entry point has no
      // valid id and always throws.
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @java.lang.Override
    @java.lang.SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        case METHODID_STREAM_RECORDING:
          // The casts are sound because bindService creates this handler only with ClientMessage
          // and ServerMessage as Req and Resp.
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.streamRecording(
              (io.grpc.stub.StreamObserver<tellavia.realtime.v1.ServerMessage>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  public static final io.grpc.ServerServiceDefinition bindService(AsyncService service) {
    // The definition is built from getServiceDescriptor(), so the method added here must be the
    // same descriptor that the service descriptor lists.
    return io.grpc.ServerServiceDefinition.builder(getServiceDescriptor())
        .addMethod(
          getStreamRecordingMethod(),
          io.grpc.stub.ServerCalls.asyncBidiStreamingCall(
            new MethodHandlers<
              tellavia.realtime.v1.ClientMessage,
              tellavia.realtime.v1.ServerMessage>(
                service, METHODID_STREAM_RECORDING)))
        .build();
  }

  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (RealtimeRecordingServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          // Built once under the class lock; getStreamRecordingMethod() takes the same lock again,
          // which Java allows because the lock is re-entrant.
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .addMethod(getStreamRecordingMethod())
              .build();
        }
      }
    }
    return result;
  }
}
