/*
 * Parses one access log line into a record using a regular expression. It keeps the time, the
 * request line, the status, the response time and the first label of the host. Any line it cannot
 * read gives null.
 */
package oracle.dbtools.ords.metrics;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One line of the standalone server access log, written with the pattern
 * {@code %{client}a %u %t "%r" %s %{CLF}O "%{Referer}i" "%{User-Agent}i" %{ms}T %{Host}i ...}.
 *
 * @param timestamp    time of the request, in milliseconds since the epoch
 * @param pdb          the database the request was for: the first label of the Host header, or null
 * @param request      the request line, e.g. {@code GET /api/hr/emp/?offset=25 HTTP/1.1}
 * @param statusCode   HTTP status code of the response
 * @param responseTime time taken to answer, in milliseconds
 */
public record AccessLogRecord(
  long timestamp,
  String pdb,
  String request,
  int statusCode,
  double responseTime
) {
  /**
   * Capture groups: 1 is the bracketed time, 2 the quoted request line, 3 the three-digit status,
   * 4 the field after the user agent (response time) and 5 the next field (Host). The response
   * size, referer and user agent are matched but not kept.
   */
  private static final Pattern LINE = Pattern.compile(
          "^\\S+ \\S+ \\[([^\\]]+)\\] \"([^\"]*)\" (\\d{3}) \\S+ \"[^\"]*\" \"[^\"]*\" (\\S+) (\\S+).*$");
  /**
   * English month abbreviations such as Dec parse whatever the host locale is, and Z reads offsets
   * like +0000.
   */
  private static final DateTimeFormatter TIME =
          DateTimeFormatter.ofPattern("dd/MMM/yyyy:HH:mm:ss Z", Locale.ENGLISH);

  /**
   * @param line a line of the access log
   * @return the record, or null when the line is not in the access log format
   */
  static AccessLogRecord parse(String line) {
    Matcher m = LINE.matcher(line);
    if (!m.matches()) {
      return null;
    }
    try {
      long timestamp = ZonedDateTime.parse(m.group(1), TIME).toInstant().toEpochMilli();
      // A dash in place of the response time counts as 0 ms.
      double responseTime = "-".equals(m.group(4)) ? 0 : Double.parseDouble(m.group(4));
      return new AccessLogRecord(timestamp, pdb(m.group(5)), m.group(2),
              Integer.parseInt(m.group(3)), responseTime);
    } catch (DateTimeParseException | NumberFormatException e) {
      return null;
    }
  }

  /**
   * Example: db1.x.y:8443 gives db1, db1:8080 gives db1, and a dash gives null.
   */
  private static String pdb(String host) {
    if (host.equals("-") || host.isEmpty()) {
      return null;
    }
    int dot = host.indexOf('.');
    String label = dot < 0 ? host : host.substring(0, dot);
    int colon = label.indexOf(':');
    return colon < 0 ? label : label.substring(0, colon);
  }

  /**
   * @return the path of the request line, without its query string; null when the line has none
   */
  public String getRequestPath() {
    // Example: GET /api/hr/emp/?offset=25 HTTP/1.1 gives /api/hr/emp/. A request line of one word,
    // such as a dash, has no second part and so gives null.
    String[] parts = request.split(" ");
    if (parts.length < 2) {
      return null;
    }
    String target = parts[1];
    int query = target.indexOf('?');
    return query < 0 ? target : target.substring(0, query);
  }
}
