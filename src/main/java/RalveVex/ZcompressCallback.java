package RalveVex;

/**
 * The archive event set under the name that one component implements.
 */
public interface ZcompressCallback extends ArchiveEventSink {
}
