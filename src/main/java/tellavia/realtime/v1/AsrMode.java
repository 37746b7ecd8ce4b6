package tellavia.realtime.v1;

import com.google.protobuf.Internal;

/**
 * <pre>
 *
 * ========== ASR 控制 ==========
 * </pre>
 * <p>
 * Protobuf enum {@code tellavia.realtime.v1.AsrMode}
 */
public enum AsrMode
        implements Internal.EnumLite {
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_UNSPECIFIED = 0;}
     */
    ASR_MODE_UNSPECIFIED(0),
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_WARMUP = 1;}
     */
    ASR_MODE_WARMUP(1),
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_PREVIEW = 2;}
     */
    ASR_MODE_PREVIEW(2),
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_OFF = 3;}
     */
    ASR_MODE_OFF(3),
    /**
     * Returned by getAsrMode for any stored number other than 0 to 3, while getAsrModeValue still
     * gives that number, for example 7. getNumber refuses it, so it cannot be handed to
     * setAsrMode.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_UNSPECIFIED = 0;}
     */
    public static final int ASR_MODE_UNSPECIFIED_VALUE = 0;
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_WARMUP = 1;}
     */
    public static final int ASR_MODE_WARMUP_VALUE = 1;
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_PREVIEW = 2;}
     */
    public static final int ASR_MODE_PREVIEW_VALUE = 2;
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_MODE_OFF = 3;}
     */
    public static final int ASR_MODE_OFF_VALUE = 3;


    @Override
    public final int getNumber() {
        // Throwing here keeps -1 from being stored through setAsrMode, and the caller gets
        // IllegalArgumentException instead.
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
    public static AsrMode valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AsrMode forNumber(int value) {
        // Unknown numbers, including -1, give null rather than UNRECOGNIZED. getAsrMode turns that
        // null into UNRECOGNIZED for its callers.
        switch (value) {
            case 0:
                return ASR_MODE_UNSPECIFIED;
            case 1:
                return ASR_MODE_WARMUP;
            case 2:
                return ASR_MODE_PREVIEW;
            case 3:
                return ASR_MODE_OFF;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<AsrMode>
    internalGetValueMap() {
        return internalValueMap;
    }

    private static final Internal.EnumLiteMap<
            AsrMode> internalValueMap =
            new Internal.EnumLiteMap<AsrMode>() {
                @Override
                public AsrMode findValueByNumber(int number) {
                    return AsrMode.forNumber(number);
                }
            };

    public static Internal.EnumVerifier
    internalGetVerifier() {
        return AsrModeVerifier.INSTANCE;
    }

    private static final class AsrModeVerifier implements
            Internal.EnumVerifier {
        static final Internal.EnumVerifier INSTANCE =
                new AsrModeVerifier();

        @Override
        public boolean isInRange(int number) {
            // A number is known only when forNumber maps it, so a new constant without a case
            // there counts as unknown.
            return AsrMode.forNumber(number) != null;
        }
    }

    private final int value;

    private AsrMode(int value) {
        this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:tellavia.realtime.v1.AsrMode)
}
