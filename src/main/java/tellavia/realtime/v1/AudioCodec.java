package tellavia.realtime.v1;

/**
 * <pre>
 * Format audio supporté.
 * </pre>
 *
 * Protobuf enum {@code tellavia.realtime.v1.AudioCodec}
 */
public enum AudioCodec
        implements com.google.protobuf.Internal.EnumLite {
    /**
     * <code>AUDIO_CODEC_UNSPECIFIED = 0;</code>
     */
    AUDIO_CODEC_UNSPECIFIED(0),
    /**
     * <code>AUDIO_CODEC_OGG_OPUS = 1;</code>
     */
    AUDIO_CODEC_OGG_OPUS(1),
    /**
     * <code>AUDIO_CODEC_PCM_S16LE = 2;</code>
     */
    AUDIO_CODEC_PCM_S16LE(2),
    /**
     * Stands for any wire number not listed above. getNumber never returns its -1 and throws for
     * this constant instead.
     */
    UNRECOGNIZED(-1),
    ;

    /**
     * <code>AUDIO_CODEC_UNSPECIFIED = 0;</code>
     */
    public static final int AUDIO_CODEC_UNSPECIFIED_VALUE = 0;
    /**
     * <code>AUDIO_CODEC_OGG_OPUS = 1;</code>
     */
    public static final int AUDIO_CODEC_OGG_OPUS_VALUE = 1;
    /**
     * <code>AUDIO_CODEC_PCM_S16LE = 2;</code>
     */
    public static final int AUDIO_CODEC_PCM_S16LE_VALUE = 2;


    @java.lang.Override
    public final int getNumber() {
        if (this == UNRECOGNIZED) {
            throw new java.lang.IllegalArgumentException(
                    "Can't get the number of an unknown enum value.");
        }
        return value;
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     * @deprecated Use {@link #forNumber(int)} instead.
     */
    @java.lang.Deprecated
    public static AudioCodec valueOf(int value) {
        return forNumber(value);
    }

    /**
     * @param value The numeric wire value of the corresponding enum entry.
     * @return The enum associated with the given numeric wire value.
     */
    public static AudioCodec forNumber(int value) {
        // Unknown numbers, including -1, give null rather than UNRECOGNIZED, so callers must check
        // for null. For example, forNumber(3) returns null.
        switch (value) {
            case 0: return AUDIO_CODEC_UNSPECIFIED;
            case 1: return AUDIO_CODEC_OGG_OPUS;
            case 2: return AUDIO_CODEC_PCM_S16LE;
            default: return null;
        }
    }

    public static com.google.protobuf.Internal.EnumLiteMap<AudioCodec>
    internalGetValueMap() {
        return internalValueMap;
    }
    private static final com.google.protobuf.Internal.EnumLiteMap<
            AudioCodec> internalValueMap =
            new com.google.protobuf.Internal.EnumLiteMap<AudioCodec>() {
                @java.lang.Override
                public AudioCodec findValueByNumber(int number) {
                    return AudioCodec.forNumber(number);
                }
            };

    public static com.google.protobuf.Internal.EnumVerifier
    internalGetVerifier() {
        return AudioCodecVerifier.INSTANCE;
    }

    private static final class AudioCodecVerifier implements
            com.google.protobuf.Internal.EnumVerifier {
        static final com.google.protobuf.Internal.EnumVerifier INSTANCE =
                new AudioCodecVerifier();
        @java.lang.Override
        public boolean isInRange(int number) {
            // True only for 0, 1 and 2, the numbers that forNumber maps. Any other number fails
            // this check.
            return AudioCodec.forNumber(number) != null;
        }
    };

    private final int value;

    /**
     * Each constant keeps its wire number here. UNRECOGNIZED stores -1 but never exposes it.
     */
    private AudioCodec(int value) {
        this.value = value;
    }

    // @@protoc_insertion_point(enum_scope:tellavia.realtime.v1.AudioCodec)
}
