package tellavia.speech.v1;

/**
 * Read-only view shared by ClientMessage and its Builder, so code that only reads fields can take
 * either. The start, audio_chunk, end and cancel getters never return null. When another payload
 * case is set, they return that type's default instance, so check has...() or getPayloadCase()
 * first.
 */
public interface ClientMessageOrBuilder extends
    // @@protoc_insertion_point(interface_extends:tellavia.speech.v1.ClientMessage)
    com.google.protobuf.MessageLiteOrBuilder {

  /**
   * <code>string utterance_id = 1;</code>
   * @return The utteranceId.
   */
  java.lang.String getUtteranceId();
  /**
   * <code>string utterance_id = 1;</code>
   * @return The bytes for utteranceId.
   */
  com.google.protobuf.ByteString
      getUtteranceIdBytes();

  /**
   * <code>string client_message_id = 2;</code>
   * @return The clientMessageId.
   */
  java.lang.String getClientMessageId();
  /**
   * <code>string client_message_id = 2;</code>
   * @return The bytes for clientMessageId.
   */
  com.google.protobuf.ByteString
      getClientMessageIdBytes();

  /**
   * <code>int64 client_time_ms = 3;</code>
   * @return The clientTimeMs.
   */
  long getClientTimeMs();

  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   * @return Whether the start field is set.
   */
  boolean hasStart();
  /**
   * <code>.tellavia.speech.v1.StartUtterance start = 10;</code>
   * @return The start.
   */
  tellavia.speech.v1.StartUtterance getStart();

  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   * @return Whether the audioChunk field is set.
   */
  boolean hasAudioChunk();
  /**
   * <code>.tellavia.speech.v1.AudioChunk audio_chunk = 11;</code>
   * @return The audioChunk.
   */
  tellavia.speech.v1.AudioChunk getAudioChunk();

  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   * @return Whether the end field is set.
   */
  boolean hasEnd();
  /**
   * <code>.tellavia.speech.v1.EndUtterance end = 12;</code>
   * @return The end.
   */
  tellavia.speech.v1.EndUtterance getEnd();

  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   * @return Whether the cancel field is set.
   */
  boolean hasCancel();
  /**
   * <code>.tellavia.speech.v1.CancelUtterance cancel = 13;</code>
   * @return The cancel.
   */
  tellavia.speech.v1.CancelUtterance getCancel();

  /**
   * Only one of start, audio_chunk, end or cancel is held at a time, and setting one replaces
   * whichever was set. PAYLOAD_NOT_SET (0) means none is set.
   */
  tellavia.speech.v1.ClientMessage.PayloadCase getPayloadCase();
}
