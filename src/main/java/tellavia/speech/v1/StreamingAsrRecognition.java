/*
 * Holds no extensions, so registering with any registry adds nothing.
 */
package tellavia.speech.v1;

public final class StreamingAsrRecognition {
  private StreamingAsrRecognition() {}
  public static void registerAllExtensions(
      com.google.protobuf.ExtensionRegistryLite registry) {
  }
}
