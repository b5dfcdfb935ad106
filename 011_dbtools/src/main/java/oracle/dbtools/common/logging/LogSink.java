package oracle.dbtools.common.logging;

/**
 * The destination of the product's log messages, such as the console or a JDK logger.
 */
public interface LogSink extends LogMessage.Sink {
}
