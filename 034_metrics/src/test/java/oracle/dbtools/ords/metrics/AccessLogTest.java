/*
 * Runs AccessLog.scan over a temporary directory holding one daily file and checks what reaches a
 * recording transmitter. It covers the time filter, the skipping of unreadable lines, the counts
 * by status, path and database, and the per-record log line written in verbose mode.
 */
package oracle.dbtools.ords.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AccessLogTest {

	/** Keeps what the reporter sends. */
	static class Recorder implements MetricTransmitter {
		final List<MetricDataCount> sent = new ArrayList<>();

		@Override
		public void send(MetricDataCount metric) {
			sent.add(metric);
		}

		@Override
		public void send(List<MetricDataCount> metrics) {
			sent.addAll(metrics);
		}

		/**
		 * Group metrics play no part in these tests and are dropped.
		 */
		@Override
		public void sendGroup(List<GroupMetricData> metrics) {
		}
	}

	@Test
	void scanCountsTheStatusCodesOfTheRecordsInTheTimeRange(@TempDir Path dir) throws IOException {
		// Seconds, path and status are filled in per record. The Host field yields the database
		// db1, and the response time is 12 ms.
		String line = "127.0.0.1 - [14/Dec/2026:10:00:%02d +0000] \"GET /api/hr/%s?offset=1 HTTP/1.1\" %d 120 \"-\" \"curl/8\" 12 db1.example.com - -\n";
		Files.writeString(dir.resolve("ords_2026_12_14.log"),
				String.format(line, 1, "emp/", 200) + String.format(line, 2, "emp/", 200)
						+ String.format(line, 3, "dept/", 404) + "not a record\n"
						+ String.format(line, 59, "emp/", 500));
		long start = java.time.Instant.parse("2026-12-14T10:00:01Z").toEpochMilli();
		long end = java.time.Instant.parse("2026-12-14T10:00:30Z").toEpochMilli();

		Recorder recorder = new Recorder();
		MetricReporter reporter = new MetricReporter(recorder, "backend", new StatusCodeList("200-499"),
				List.of("/api/hr/emp"), false);
		long last = new AccessLog(reporter, dir.toFile(), start, end, false).scan();

		// The last record passed on is the 404 at second 3, so its time is the value returned.
		assertEquals(java.time.Instant.parse("2026-12-14T10:00:03Z").toEpochMilli(), last);
		TreeMap<String, Integer> counts = new TreeMap<>();
		for (MetricDataCount m : recorder.sent) {
			// Sums counts per metric name, path and database; TreeMap sorts the keys so the
			// expected text is stable.
			counts.merge(m.getName() + " " + m.getPath() + " " + m.getPDB(), m.getCount(), Integer::sum);
		}
		// the record at the start was reported before, the 500 is after the end time; the unreadable line is skipped
		assertEquals("{backendHttpStatus200 /api/hr/emp db1=1, backendHttpStatus404 DEFAULT db1=1}", counts.toString());
	}

	@Test
	void verboseScanLogsEachRecordToTheJdkLog(@TempDir Path dir) throws IOException {
		Files.writeString(dir.resolve("ords_2026_12_14.log"),
				"127.0.0.1 - [14/Dec/2026:10:00:01 +0000] \"GET /api/x HTTP/1.1\" 200 1 \"-\" \"curl/8\" 1 db1 - -\n");
		List<String> logged = new ArrayList<>();
		// The handler is added to the JDK logger of AccessLog's name, so it sees the messages only
		// when SLF4J logs through java.util.logging.
		Logger logger = Logger.getLogger(AccessLog.class.getName());
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		logger.addHandler(handler);
		try {
			new AccessLog(new MetricReporter(new Recorder(), "b", new StatusCodeList("100-599"), List.of(), false), dir.toFile(), 0,
					Long.MAX_VALUE, true).scan();
		} finally {
			// Removing the handler in finally keeps it off the shared logger for later tests.
			logger.removeHandler(handler);
		}
		// Exactly one message is expected: the info line logged for the one record.
		assertEquals(1, logged.size(), logged.toString());
	}
}
