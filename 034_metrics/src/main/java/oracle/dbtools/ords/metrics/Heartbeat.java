/*
 * Runs as a thread named metrics-heartbeat. It wakes every interval and emits the Heartbeat name
 * to the reporter, the first one interval after start, until the shared shutdown flag is set.
 */
package oracle.dbtools.ords.metrics;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends a Heartbeat count at a fixed interval until shutdown, so a silent log still shows the
 * metrics agent is alive.
 */
class Heartbeat extends Thread {
    private static final Logger log = LoggerFactory.getLogger(Heartbeat.class);
    static final String HEARTBEAT = "Heartbeat";

    private final MetricReporter reporter;
    private final long intervalMillis;

    Heartbeat(MetricReporter reporter, long intervalMillis) {
        super("metrics-heartbeat");
        this.reporter = reporter;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void run() {
        while (!OrdsMetrics.shuttingDown.get()) {
            try {
                Thread.sleep(intervalMillis);
            } catch (InterruptedException e) {
                return;
            }
            // The flag is checked again after the sleep, so no heartbeat goes out once shutdown
            // has begun; an interrupt ends the thread at once.
            if (!OrdsMetrics.shuttingDown.get()) {
                log.debug("heartbeat");
                reporter.emit(HEARTBEAT);
            }
        }
    }
}
