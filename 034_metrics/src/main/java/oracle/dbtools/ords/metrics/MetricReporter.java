/*
 * Turns access-log records into per-status-code samples and buffers them for merging. Plain
 * counters and JMX group batches go straight to the transmitter, and every name carries the
 * configured prefix.
 */
package oracle.dbtools.ords.metrics;

import java.util.List;

public class MetricReporter {
  static final String HTTP_STATUS_PREFIX = "HttpStatus";
  private static final int DEFAULT_BUFFER_SIZE = 8192;

  private final MetricTransmitter transmitter;
  private final String prefix;
  private final StatusCodeList includeCodes;
  private final List<String> paths;
  private final boolean respTime;
  private final MetricBuffer buf;
  private static final String PATH_DEFAULT = "DEFAULT";

  public MetricReporter(MetricTransmitter transmitter, String prefix,
                        StatusCodeList codes, List<String> paths, boolean respTime) {
    this.transmitter = transmitter;
    this.prefix = prefix == null ? "" : prefix;
    this.includeCodes = codes;
    this.paths = paths;
    this.respTime = respTime;
    // transmitter::send resolves to the List overload, since the buffer callback takes a list.
    buf = new MetricBuffer(DEFAULT_BUFFER_SIZE, transmitter::send);
  }

  MetricReporter(MetricTransmitter transmitter, String prefix) {
    this(transmitter, prefix, new StatusCodeList(), null, false);
  }

  public void emit(AccessLogRecord record) {
    int statusCode = record.statusCode();
    // Records whose status code is not in the list produce no sample.
    if (!includeCodes.contain(statusCode)) {
      return;
    }
    // For example, prefix "ords." and status 404 give "ords.HttpStatus404".
    String name = String.format("%s%s%d", prefix, HTTP_STATUS_PREFIX, statusCode);
    // The value is the response time when respTime is set, otherwise 1.0, so the merged count
    // equals the request count.
    buf.add(new MetricData(record.pdb(),
            getPath(record),
            name,
            respTime ? record.responseTime() : 1.0,
            record.timestamp()
    ));
  }

  /**
   * Skips the buffer and is sent at once with count 1 and the current time.
   */
  public void emit(String key) {
    String name = getName(key);
    transmitter.send(new MetricDataCount(
            new MetricData(null,
                    null, name, 1, System.currentTimeMillis()),
            1));
  }

  public void emit(List<GroupMetricData> metrics) {
    transmitter.sendGroup(metrics);
  }

  public String getName(String key) {
    return prefix.isEmpty() ? key : String.format("%s%s", prefix, key);
  }

  public void flush(long timestamp) {
    buf.flush(timestamp);
  }

  public void flush() {
    buf.flush();
  }

  /**
   * No configured paths give null. An empty request path gives DEFAULT, and an empty list keeps
   * the full path. Otherwise the first matching prefix in list order wins, e.g. ["/hr", "/h"] maps
   * "/hr/emp" to "/hr", and no match gives DEFAULT.
   */
  private String getPath(AccessLogRecord record) {
    if (paths == null) {
      return null;
    }
    String requestPath = record.getRequestPath();
    if (requestPath == null || requestPath.isEmpty()) {
      return PATH_DEFAULT;
    }
    if (paths.isEmpty()) {
      return requestPath;
    }
    return paths.stream()
            .filter(requestPath::startsWith)
            .findFirst()
            .orElse(PATH_DEFAULT);
  }
}
