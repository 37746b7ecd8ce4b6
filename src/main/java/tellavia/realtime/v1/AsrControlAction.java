package tellavia.realtime.v1;

import com.google.protobuf.Internal;

/**
 * Protobuf enum {@code tellavia.realtime.v1.AsrControlAction}
 */
public enum AsrControlAction
        implements Internal.EnumLite {
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_CONTROL_ACTION_UNSPECIFIED = 0;}
     */
    ASR_CONTROL_ACTION_UNSPECIFIED(0),
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_CONTROL_ACTION_START = 1;}
     */
    ASR_CONTROL_ACTION_START(1),
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_CONTROL_ACTION_STOP = 2;}
     */
    ASR_CONTROL_ACTION_STOP(2),
    /**
     * Stands for any stored number that has no constant here. getAction returns it, while
     * getActionValue still gives the raw number. getNumber refuses it, so it cannot be handed to
     * setAction.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_CONTROL_ACTION_UNSPECIFIED = 0;}
     */
    public static final int ASR_CONTROL_ACTION_UNSPECIFIED_VALUE = 0;
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_CONTROL_ACTION_START = 1;}
     */
    public static final int ASR_CONTROL_ACTION_START_VALUE = 1;
    /**
     * Protobuf enum {@code tellavia.realtime.v1.ASR_CONTROL_ACTION_STOP = 2;}
     */
    public static final int ASR_CONTROL_ACTION_STOP_VALUE = 2;


    @Override
    public final int getNumber() {
        // This throws rather than returning -1. Passing UNRECOGNIZED to a message setter therefore
        // fails with IllegalArgumentException.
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
    public static AsrControlAction valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AsrControlAction forNumber(int value) {
        // Numbers outside 0 to 2, including -1, give null rather than UNRECOGNIZED. Callers that
        // must not see null do that mapping themselves, as getAction does.
        switch (value) {
            case 0:
                return ASR_CONTROL_ACTION_UNSPECIFIED;
            case 1:
                return ASR_CONTROL_ACTION_START;
            case 2:
                return ASR_CONTROL_ACTION_STOP;
            default:
                return null;
        }
    }

    public static Internal.EnumLiteMap<AsrControlAction>
    internalGetValueMap() {
        return internalValueMap;
    }

    private static final Internal.EnumLiteMap<
            AsrControlAction> internalValueMap =
            new Internal.EnumLiteMap<AsrControlAction>() {
                @Override
                public AsrControlAction findValueByNumber(int number) {
                    return AsrControlAction.forNumber(number);
                }
            };

    public static Internal.EnumVerifier
    internalGetVerifier() {
        return AsrControlActionVerifier.INSTANCE;
    }

    private static final class AsrControlActionVerifier implements
            Internal.EnumVerifier {
        static final Internal.EnumVerifier INSTANCE =
                new AsrControlActionVerifier();

        @Override
        public boolean isInRange(int number) {
            // A number counts as known only when forNumber maps it, so each new constant also
            // needs its case in forNumber.
            return AsrControlAction.forNumber(number) != null;
        }
    }

    private final int value;

    private AsrControlAction(int value) {
        this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:tellavia.realtime.v1.AsrControlAction)
}
