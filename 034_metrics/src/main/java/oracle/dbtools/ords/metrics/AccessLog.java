/*
 * Turns daily access log files into reporter events. scan reads every file once, oldest first, and
 * tail then follows the newest file. Both go through read, which takes complete lines from the
 * current file at the saved position, and through line, which parses each line and filters it by
 * time. The current file, its position and the latest record time are shared by the two, so
 * calling scan before tail makes tail carry on where scan stopped.
 */
package oracle.dbtools.ords.metrics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the daily access log files of a directory ({@code ords_yyyy_mm_dd.log}) and passes each
 * record after the start and before the end to the reporter.
 */
class AccessLog {
  private static final Logger log = LoggerFactory.getLogger(AccessLog.class);
  static final String FILE_PREFIX = "ords_";
  static final String FILE_SUFFIX = ".log";
  private static final long POLL_MILLIS = 1000;
  /**
   * 1 << 20 is 1,048,576 bytes, the most that one read takes from a file.
   */
  private static final int CHUNK = 1 << 20;

  private final MetricReporter reporter;
  private final File dir;
  private final long start;
  private final long end;
  private final boolean verbose;

  /**
   * Greatest timestamp among the records passed to the reporter, across both scan and tail.
   */
  private long lastRecordTime;
  /** The file read last and how far; tail goes on from there. */
  private File current;
  private long position;

  AccessLog(MetricReporter reporter, File dir, long start, long end, boolean verbose) {
    this.reporter = reporter;
    this.dir = dir;
    this.start = start;
    this.end = end;
    this.verbose = verbose;
  }

  /**
   * Reads every log file to its end, oldest first.
   * @return time of the last record passed on, or 0 if none was
   */
  long scan() {
    File[] files = logFiles();
    for (File file : files) {
      // a daily file whose day ended before the start holds no record to send
      if (file.lastModified() < start) {
        continue;
      }
      current = file;
      // Every file in a scan is read from its first byte, whatever an earlier call left in
      // position.
      position = 0;
      while (read()) {
        // until the end of the file
      }
    }
    reporter.flush();
    return lastRecordTime;
  }

  /**
   * Follows the newest log file, moving on to a newer one when the day changes, until shutdown
   * or the end time is reached.
   * @return time of the last record passed on, or 0 if none was
   */
  long tail() {
    // Runs until the shutdown flag is set or the wall clock reaches the end time. While no file
    // has been read yet, current is null and the newest file is picked up below.
    while (!OrdsMetrics.shuttingDown.get() && System.currentTimeMillis() < end) {
      if (current != null && read()) {
        continue;
      }
      File[] files = logFiles();
      File newest = files.length == 0 ? null : files[files.length - 1];
      if (newest != null && !newest.equals(current)) {
        // the older file was read to its end above
        current = newest;
        position = 0;
        continue;
      }
      // Nothing new in any file: the reporter is flushed before waiting one poll interval for more
      // lines.
      reporter.flush();
      try {
        Thread.sleep(POLL_MILLIS);
      } catch (InterruptedException e) {
        break;
      }
    }
    return lastRecordTime;
  }

  private File[] logFiles() {
    // listFiles returns null for a missing directory or an I/O error, and that case is handled
    // below as no files.
    File[] files = dir.listFiles((d, name) -> name.startsWith(FILE_PREFIX) && name.endsWith(FILE_SUFFIX));
    if (files == null) {
      return new File[0];
    }
    // the date in the name sorts the same as the text
    Arrays.sort(files, Comparator.comparing(File::getName));
    return files;
  }

  /**
   * Reads the complete lines added to the current file since the last read; a line still being
   * written is read once its end is there.
   * @return true if any line was read
   */
  private boolean read() {
    try (RandomAccessFile file = new RandomAccessFile(current, "r")) {
      long length = file.length();
      if (length < position) {
        // the file was truncated or replaced: read it again from its start
        position = 0;
      }
      if (length == position) {
        return false;
      }
      file.seek(position);
      byte[] bytes = new byte[(int) Math.min(length - position, CHUNK)];
      file.readFully(bytes);
      int last = bytes.length - 1;
      // Finds the last newline in the chunk. Example: at position 0, a length of 250 with newlines
      // at indexes 99 and 199 moves the position to 200. The 50 bytes of the unfinished line are
      // left for the next call.
      while (last >= 0 && bytes[last] != '\n') {
        last--;
      }
      if (last < 0) {
        if (bytes.length == CHUNK) {
          // a line longer than a chunk is no access log record: skip it
          position += bytes.length;
          return true;
        }
        // A partial line shorter than a chunk waits here until its newline has been written.
        return false;
      }
      position += last + 1;
      // Decoding stops before the last newline, so split yields only complete lines and never cuts
      // a multi-byte character.
      for (String line : new String(bytes, 0, last, StandardCharsets.UTF_8).split("\n")) {
        line(line);
      }
      return true;
    } catch (IOException e) {
      // A read failure is logged and treated as no new data, so scan moves on to the next file and
      // tail polls again.
      log.warn("Cannot read {}: {}", current, e.getMessage());
      return false;
    }
  }

  private void line(String line) {
    // Stripping removes a trailing carriage return and surrounding spaces before parsing.
    AccessLogRecord record = AccessLogRecord.parse(line.strip());
    if (record == null) {
      if (!line.isBlank()) {
        log.debug("Not an access log record: {}", line);
      }
      return;
    }
    // the start is the time of the last record reported before, as the saved state says
    if (record.timestamp() <= start || record.timestamp() >= end) {
      return;
    }
    if (verbose) {
      log.info("{}", record);
    }
    reporter.emit(record);
    // Taking the maximum keeps this value from going back when records arrive out of time order.
    lastRecordTime = Math.max(lastRecordTime, record.timestamp());
  }
}
