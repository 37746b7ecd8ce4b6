package tellavia.realtime.v1;

import com.google.protobuf.Internal;

/**
 * <pre>
 * 音频帧来源类型
 * 1. LIVE 表示该帧来自实时推流
 * 2. REPLAY 表示该帧来自中断恢复时的本地缓存回放
 * </pre>
 *
 * Protobuf enum {@code tellavia.realtime.v1.FrameKind}
 */
public enum FrameKind
    implements Internal.EnumLite {
  /**
   * <code>FRAME_KIND_UNSPECIFIED = 0;</code>
   */
  FRAME_KIND_UNSPECIFIED(0),
  /**
   * <code>FRAME_KIND_LIVE = 1;</code>
   */
  FRAME_KIND_LIVE(1),
  /**
   * <code>FRAME_KIND_REPLAY = 2;</code>
   */
  FRAME_KIND_REPLAY(2),
  /**
   * Used for wire numbers not listed here. Its -1 is never returned, since getNumber throws for
   * it.
   */
  UNRECOGNIZED(-1),
  ;

  /**
   * <code>FRAME_KIND_UNSPECIFIED = 0;</code>
   */
  public static final int FRAME_KIND_UNSPECIFIED_VALUE = 0;
  /**
   * <code>FRAME_KIND_LIVE = 1;</code>
   */
  public static final int FRAME_KIND_LIVE_VALUE = 1;
  /**
   * <code>FRAME_KIND_REPLAY = 2;</code>
   */
  public static final int FRAME_KIND_REPLAY_VALUE = 2;


  @Override
  public final int getNumber() {
    // Throwing keeps an unknown value from being written back as if it were a real field number.
    if (this == UNRECOGNIZED) {
      throw new IllegalArgumentException(
          "Can't get the number of an unknown enum value.");
    }
    return value;
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   * @deprecated Use {@link #forNumber(int)} instead.
   */
  @Deprecated
  public static FrameKind valueOf(int value) {
    return forNumber(value);
  }

  /**
   * @param value The numeric wire value of the corresponding enum entry.
   * @return The enum associated with the given numeric wire value.
   */
  public static FrameKind forNumber(int value) {
    // Unknown numbers give null, not UNRECOGNIZED, so callers must check for null; for example,
    // forNumber(3) returns null.
    switch (value) {
      case 0: return FRAME_KIND_UNSPECIFIED;
      case 1: return FRAME_KIND_LIVE;
      case 2: return FRAME_KIND_REPLAY;
      default: return null;
    }
  }

  public static Internal.EnumLiteMap<FrameKind>
      internalGetValueMap() {
    return internalValueMap;
  }
  private static final Internal.EnumLiteMap<
      FrameKind> internalValueMap =
        new Internal.EnumLiteMap<FrameKind>() {
          @Override
          public FrameKind findValueByNumber(int number) {
            return FrameKind.forNumber(number);
          }
        };

  public static Internal.EnumVerifier
      internalGetVerifier() {
    return FrameKindVerifier.INSTANCE;
  }

  private static final class FrameKindVerifier implements
       Internal.EnumVerifier {
    static final Internal.EnumVerifier INSTANCE = new FrameKindVerifier();
    @Override
    public boolean isInRange(int number) {
      // Only 0, 1 and 2 pass; any other number counts as out of range.
      return FrameKind.forNumber(number) != null;
    }
  };

  /**
   * The wire number for this constant.
   */
  private final int value;

  private FrameKind(int value) {
    this.value = value;
  }

  // @@protoc_insertion_point(enum_scope:tellavia.realtime.v1.FrameKind)
}
