package tellavia.realtime.v1;

/**
 * Read-only view that both AudioAck and its Builder implement, so callers can read fields from
 * either one without building first. Only getters are declared. The Builder's list getters wrap
 * their result in an unmodifiable list, so any change must go through Builder methods.
 */
public interface AudioAckOrBuilder extends
        // @@protoc_insertion_point(interface_extends:tellavia.realtime.v1.AudioAck)
        com.google.protobuf.MessageLiteOrBuilder {

    /**
     * <pre>
     * Dernière séquence contiguë reçue.
     * Si tu reçois 0..12 sans trou, contiguous_ack_sequence = 12.
     * </pre>
     *
     * <code>uint64 contiguous_ack_sequence = 1;</code>
     * @return The contiguousAckSequence.
     */
    long getContiguousAckSequence();

    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    java.util.List<SequenceRange>
    getReceivedRangesList();
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    SequenceRange getReceivedRanges(int index);
    /**
     * <pre>
     * Plages correctement reçues.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange received_ranges = 2;</code>
     */
    int getReceivedRangesCount();

    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    java.util.List<SequenceRange>
    getMissingRangesList();
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    SequenceRange getMissingRanges(int index);
    /**
     * <pre>
     * Plages manquantes.
     * </pre>
     *
     * <code>repeated .tellavia.realtime.v1.SequenceRange missing_ranges = 3;</code>
     */
    int getMissingRangesCount();
}
