/*
 * Collects running request statistics for a server and renders them as a report or an
 * HTML-flavoured text summary. A request is registered with addRequest and later folded in by
 * finishRequest, which updates totals and optional sample, error and log lists while holding the
 * lock on the active-request list. getReport freezes the current values into a Report whose
 * Timings derive minimum, average, median and maximum from sorted copies of the samples. toString
 * builds the summary, including connection counts for each UCP pool. One shared instance comes
 * from getInstance, and every thousandth finished request logs the summary at INFO.
 */
package oracle.dbtools.apex.statistics;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import oracle.dbtools.common.util.Log;
import oracle.ucp.UniversalConnectionPool;
import oracle.ucp.UniversalConnectionPoolException;
import oracle.ucp.UniversalConnectionPoolStatistics;
import oracle.ucp.admin.UniversalConnectionPoolManager;
import oracle.ucp.admin.UniversalConnectionPoolManagerImpl;

@SuppressWarnings("boxing")
public class Statistics {

    /**
     *
     * Snapshot of the statistics taken when the report is created
     *
     */
    public static class Report {
        private final long activeRequests;
        private final long bytesSent;
        private final long cacheMaxEntries;
        private final long cacheSize;
        private final Timings dbTimes;
        private final List<ErrorMessage> errors;
        private final List<String> logs;
        private final long pagesServed;
        /**
         * Field initializers run before the constructor body, so this timestamp is already set
         * when uptime is computed from it.
         */
        private final long reportTime = System.currentTimeMillis();
        private final long securityCacheMaxEntries;
        private final long securityCacheSize;
        private final long totalErrors;
        private final long totalFiles;
        private final Timings totalTimes;
        private final long uptime;

        /*
         * Create a new report from the current values of the given statistics.
         * @param statistics the statistics to copy
         */

        Report(final Statistics statistics) {
            // Milliseconds since the Statistics object was created; created at 1000 and reported
            // at 61000 gives 60000.
            uptime = reportTime - statistics._uptimeMS;
            // The source counters are doubles, so the casts truncate any fraction.
            pagesServed = (long) statistics._pagesServed;
            bytesSent = (long) statistics._bytesSent;
            totalErrors = statistics._totalErrors;
            totalFiles = statistics._totalFiles;
            // Average divides the running total by pagesServed, but minimum, median and maximum
            // come from the sample list, which only fills when debug.debugger is on; without
            // samples those three are 0 while the average is not.
            totalTimes = new Timings(statistics._totalTimes, statistics._totalProcessingTime, pagesServed);
            dbTimes = new Timings(statistics._dbTimes, statistics._totalDBTime, pagesServed);
            // Security cache figures are fixed at zero and file cache figures at -1 in every
            // report.
            securityCacheSize = 0;
            securityCacheMaxEntries = 0;
            cacheSize = -1;
            cacheMaxEntries = -1;

            // Counts requests registered by addRequest that finishRequest has not yet removed.
            activeRequests = statistics._activeRequests.size();
            // Copies the lists, so later trimming or clearing in the parent does not change this
            // report.
            errors = new ArrayList<>(statistics.getErrors());
            logs = new ArrayList<>(statistics.getMonitorInfo());
            
        }

        public long getActiveRequests() {
            return activeRequests;
        }

        public long getBytesSent() {
            return bytesSent;
        }

        public long getCacheMaxEntries() {
            return cacheMaxEntries;
        }

        public long getCacheSize() {
            return cacheSize;
        }

        public Timings getDbTimes() {
            return dbTimes;
        }

        public List<ErrorMessage> getErrors() {
            return errors;
        }

        public List<String> getLogs() {
            return logs;
        }

        public long getPagesServed() {
            return pagesServed;
        }

        public long getReportTime() {
            return reportTime;
        }

        public long getSecurityCacheMaxEntries() {
            return securityCacheMaxEntries;
        }

        public long getSecurityCacheSize() {
            return securityCacheSize;
        }

        public long getTotalErrors() {
            return totalErrors;
        }

        public long getTotalFiles() {
            return totalFiles;
        }

        public Timings getTotalTimes() {
            return totalTimes;
        }

        public long getUptime() {
            return uptime;
        }
    }

    /**
     * Summary of one list of millisecond durations plus their running total.
     */
    public static class Timings {
        private final BigDecimal average;
        private final long maximum;
        private final BigDecimal median;
        private final long minimum;
        private final long total;

        Timings(final List<Long> times, final long totalTime, final long count) {
            // Sorts a copy so the caller's list keeps its order; min, median and max then read
            // positions in the sorted copy.
            final List<Long> sorted = new ArrayList<>(times);
            Collections.sort(sorted);
            minimum = min(sorted);
            average = avg(totalTime, count);
            median = median(sorted);
            maximum = max(sorted);
            total = totalTime;
        }

        public BigDecimal getAverage() {
            return average;
        }

        public long getMaximum() {
            return maximum;
        }

        public BigDecimal getMedian() {
            return median;
        }

        public long getMinimum() {
            return minimum;
        }

        public long getTotal() {
            return total;
        }

        private BigDecimal avg(final long totalTime, final long count) {
            return divide(totalTime, count);
        }

        /**
         * A BigDecimal built from a long has scale 0, so the quotient is rounded HALF_UP to a
         * whole number: 7 / 2 gives 4. A zero divisor yields ZERO instead of throwing.
         */
        private BigDecimal divide(long number, long divisor) {
            if (divisor == 0) {
                return BigDecimal.ZERO;
            }
            final BigDecimal total = new BigDecimal(number);
            final BigDecimal size = new BigDecimal(divisor);
            return total.divide(size, RoundingMode.HALF_UP);
        }

        private long max(final List<Long> sorted) {
            // An empty list yields 0.
            if (sorted.isEmpty()) {
                return 0;
            }
            return sorted.get(sorted.size() - 1);
        }

        /**
         * An even count averages the two middle values through divide, so the result is a rounded
         * integer: [10, 20, 30, 45] gives (20 + 30) / 2 = 25, and [1, 2, 3, 4] gives 2.5, rounded
         * to 3. An odd count takes the middle element: sorted [1, 5, 9] gives 5.
         */
        private BigDecimal median(final List<Long> sorted) {
            if (sorted.isEmpty()) {
                return BigDecimal.ZERO;
            }
            final int size = sorted.size();
            final boolean even = ((size % 2) == 0);
            if (even) {
                final int midpoint = size / 2;
                final long left = sorted.get(midpoint - 1);
                final long right = sorted.get(midpoint);
                return divide(left + right, 2);
            }
            return new BigDecimal(sorted.get((size - 1) / 2));
        }

        private long min(final List<Long> sorted) {
            // An empty list yields 0.
            if (sorted.isEmpty()) {
                return 0;
            }
            return sorted.get(0);
        }
    }

    /**
     * Its monitor also guards the totals and the sample lists in finishRequest and toString.
     */
    private final ArrayList<Request> _activeRequests = new ArrayList<Request>();
    /**
     * Held as doubles; Report truncates them to long.
     */
    private double _bytesSent = 0;
    private final ArrayList<Long> _dbTimes = new ArrayList<Long>();
    private final ArrayList<ErrorMessage> _errorMessages = new ArrayList<ErrorMessage>();
    private final ArrayList<String> _monitorInfo = new ArrayList<String>();
    private double _pagesServed = 0;
    private long _totalDBTime = 0l;
    private int _totalErrors = 0;
    private long _totalFiles = 0;
    private long _totalProcessingTime = 0l;
    private final ArrayList<Long> _totalTimes = new ArrayList<Long>();
    private final long _uptimeMS = System.currentTimeMillis();
    /**
     * Caps for the kept error messages and log lines. They apply on the next add, when the oldest
     * entries are dropped.
     */
    private int ERROR_MAXENTRIES = 50;
    private int LOG_MAXENTRIES = 50;

    /**
     * Created lazily by getInstance.
     */
    private static Statistics _statistics;

    /**
     * Prints at most two fraction digits with no grouping, so 1.5 prints as "1.5".
     */
    private static final DecimalFormat FORMATER = new DecimalFormat("####.##");
    /**
     * Binary units: each step is 1024 times the previous one.
     */
    private static final double GIGA = Math.pow(2.0, 30.0); // 1073741824
    private static final double KILO = Math.pow(2.0, 10.0); // 1024
    private static final Log LOG = Log.get(Statistics.class);
    private static final double MEGA = Math.pow(2.0, 20.0); // 1048576
    private static final double PETA = Math.pow(2.0, 50.0); // 1125899906842624
    private static final double TERA = Math.pow(2.0, 40.0); // 1099511627776

    /**
     *
     * Adds a request to the list of active requests
     *
     */
    public void addRequest(final Request req) {
        // Tracking depends on the same status.statistics check as finishRequest, so a request that
        // is not added is never counted either.
        if (req.getConf("status.statistics", "false").equalsIgnoreCase("true")) {
            synchronized (_activeRequests) {
                _activeRequests.add(req);
            }
        }
    }

    /**
     *
     * Keeps track of errors per request
     *
     */
    public void cacheError(final Request req) {
        // A message is kept only when the request's error count is exactly one. The oldest entries
        // are then removed from the front until the size fits the cap; with a cap of 50, the 51st
        // message evicts the first. This is called from finishRequest while the _activeRequests
        // lock is held.
        if (Boolean.parseBoolean(req.getConf("error.keepErrorMessages", "false")) && req.getErrorCount() == 1) {
            _errorMessages.add(req.getErrorMessage());
            if (_errorMessages.size() > getErrorMaxEntries()) {
                while (_errorMessages.size() > getErrorMaxEntries()) {
                    _errorMessages.remove(0);
                }
            }
        }
    }

    /**
     * Adds an additional log entry
     * 
     */
    public void cacheLogging(final Request req, final long processingTime) {
        if (Boolean.parseBoolean(req.getConf("log.logging", "false")) && _monitorInfo != null) {
            // Adds the DB and processing times to the request's own monitor info before its whole
            // text is stored with a "<br />" suffix.
            req.setMonitorInfo("DBTime " + req.getDBTime() + " ms");
            req.setMonitorInfo("ProcessingTime " + processingTime + " ms");
            _monitorInfo.add(req.getMonitorInfo() + "<br />");
            // Trims from the front, so only the most recent getLogMaxEntries lines remain.
            if (_monitorInfo.size() > getLogMaxEntries()) {
                while (_monitorInfo.size() > getLogMaxEntries()) {
                    _monitorInfo.remove(0);
                }
            }
        }
    }

    public void clearErrorMessages() {
        synchronized (_errorMessages) {
            _errorMessages.clear();
        }
    }

    public void clearLogging() {
        synchronized (_monitorInfo) {
            _monitorInfo.clear();
        }
    }

    /**
     *
     * Update Statistics after processing a request
     *
     * @param req the local request that finished
     */
    public void finishRequest(final Request req) {
        // Stays 0 when statistics are off, so nothing is recorded.
        long processingTime = 0l;

        if (req.getConf("status.statistics", "false").equalsIgnoreCase("true")) {
            synchronized (_activeRequests) {
                processingTime = req.getElapsedTime();
                _bytesSent += req.getBytesWritten();
                _totalProcessingTime += processingTime;
                _totalDBTime += req.getDBTime();
                // Per-request samples are kept only when debug.debugger is true as well. Otherwise
                // the sample lists stay empty, and toString prints "No Requests Yet" even though
                // the totals keep growing.
                if (req.getConf("debug.debugger", "false").equalsIgnoreCase("true")) {
                    _totalTimes.add(processingTime);
                    _dbTimes.add(req.getDBTime());
                }
                _pagesServed++;
                // Stops listing the request as active. Any later error and log caching for it uses
                // the request object it was given.
                _activeRequests.remove(req);
                _totalFiles = _totalFiles + req.getFile();
                _totalErrors = _totalErrors + req.getErrorCount();

                // #### Cache any errors
                cacheError(req);
                // ## Additional Logging info
                cacheLogging(req, processingTime);
            }
            // Checked after the lock is released. With the double counter this fires at 1000, 2000
            // and so on, writing the full summary to the log.
            if (_pagesServed % 1000 == 0) {
                print();
            }
        }
    }

    public int getErrorMaxEntries() {
        return ERROR_MAXENTRIES;
    }

    /**
     * Returns the live list, not a copy, so callers see later additions and evictions.
     */
    public ArrayList<ErrorMessage> getErrors() {
        return _errorMessages;
    }

    public int getLogMaxEntries() {
        return LOG_MAXENTRIES;
    }

    /**
     * Returns the live list; Report copies it.
     */
    public ArrayList<String> getMonitorInfo() {
        return _monitorInfo;
    }

    /**
     *
     * Create a report of the current statistics
     *
     * @return the report
     */
    public Report getReport() {
        return new Report(this);
    }

    public void print() {
        if (LOG.isLoggable(Log.INFO)) {
            LOG.info(this.toString());
        }
    }
    
    
    public void setErrorMaxEntries(final int maxEntries) {
        // Lowering the cap does not trim existing entries until the next message is cached.
        ERROR_MAXENTRIES = maxEntries;
    }

    /**
     * Like the error cap, the new size is enforced only on the next added log line.
     */
    public void setLogMaxEntries(final int maxEntries) {
        LOG_MAXENTRIES = maxEntries;
    }

    /**
     * Appends one block for each pool known to the UCP manager, giving its borrowed and available
     * connection counts. A UniversalConnectionPoolException is logged at FINE, and whatever text
     * was already built is returned.
     */
    private static String getCacheInfos() {
        final StringBuilder b = new StringBuilder();
        try {
            UniversalConnectionPoolManager mgr = UniversalConnectionPoolManagerImpl.getUniversalConnectionPoolManager();
            for (String poolName : mgr.getConnectionPoolNames()) {
                final UniversalConnectionPool pool = mgr.getConnectionPool(poolName);
                final UniversalConnectionPoolStatistics stats = pool.getStatistics();
                int usedCount = stats.getBorrowedConnectionsCount();
                int availableCount = stats.getAvailableConnectionsCount();
                b.append("Connections in the pool ");
                b.append(poolName);
                b.append(":\n\tActive: ");
                b.append(usedCount);
                b.append("\n\tAvailable: ");
                b.append(availableCount);
                b.append("\n");
            }
        } catch (UniversalConnectionPoolException e) {
            LOG.fine(e);
        }
        return b.toString();
    }

    /**
     *
     * Builds a simple HTML status summary of the server activity,
     * including request timings and connection pool usage.
     *
     */
    @Override
    public String toString() {
        // #### Sort the recorded times for each Request
        synchronized (_activeRequests) {
            // Sorts the live sample lists in place under the lock, so the index-based minimum,
            // median and maximum below read ordered values.
            Collections.sort(_dbTimes);
            Collections.sort(_totalTimes);
        }
        final StringBuilder sb = new StringBuilder();

        // #### Status info
        sb.append("Current Time:\t").append(Calendar.getInstance().getTime());
        sb.append("<br />\n");
        // Uptime runs from the moment this object was constructed, formatted by formatTime.
        sb.append("Server Uptime:\t").append(formatTime(System.currentTimeMillis() - _uptimeMS));
        sb.append("<br />\n");
        sb.append("Total Accesses:\t").append(_pagesServed);
        sb.append("<br />\n");
        sb.append("Total Traffic:\t").append(formatBytes(_bytesSent));
        sb.append("<br />\n");
        sb.append("Total Errors:\t").append(_totalErrors);
        sb.append("<br />\n");
        sb.append("Total File Downloads:\t").append(_totalFiles);
        sb.append("<br />\n");
        sb.append("Total Processing Time:\t").append(formatTime(_totalProcessingTime));
        sb.append("<br />\n");

        // #### Request info
        if (_totalTimes.size() > 0) {
            sb.append("Processing Time in milliseconds:").append("<br />");
            sb.append("\t");
            sb.append("Minimum: ").append(Math.round(_totalTimes.get(0)));
            // A long divided by a double gives a double that Math.round turns back to a long; 1500
            // ms over 4 pages gives 375.
            sb.append("   Average: ").append(Math.round(_totalProcessingTime / _pagesServed));
            // The median here is the element at index size / 2, so an even count takes the upper
            // middle value: [10, 20, 30, 40] gives 30, where Timings gives 25.
            sb.append("   Median: ").append(Math.round((_totalTimes.get(Math.round((_totalTimes.size() / 2))))));
            sb.append("   Maximum: ").append(Math.round(_totalTimes.get(_totalTimes.size() - 1)));
            sb.append("<br />\n");

            sb.append("Database Time in milliseconds:").append("<br />");
            sb.append("\t");
            sb.append("Minimum: ").append(Math.round(_dbTimes.get(0)));
            sb.append("   Average: ").append(Math.round(_totalDBTime / _pagesServed));
            sb.append("   Median: ").append(Math.round((_dbTimes.get(Math.round((_dbTimes.size() / 2))))));
            sb.append("   Maximum: ").append(Math.round(_dbTimes.get(_dbTimes.size() - 1)));
            sb.append("<br />\n");
            sb.append("Active Requests:\t").append(_activeRequests.size());
            sb.append("<br />\n");
            // Pool details appear only once samples exist.
            sb.append(getCacheInfos());
        } else {
            sb.append("No Requests Yet");
        }
        sb.append("<br />\n");
        sb.append("Security:<br />");
        // Security and file caching lines are fixed text with zero counts.
        sb.append("\t").append("Total Entries: ").append(0).append("   Maximum Entries Allowed: ").append(0);
        sb.append("<br />\n");
        sb.append("Caching Files:<br />");
        sb.append("\t").append("Caching file is disabled.");
        sb.append("<br />\n");
        return sb.toString();
    }

    /**
     * A worked value: 90061001 ms gives 90061 seconds and 1 ms, which is 1 day, 25 - 24 = 1 hour,
     * 61 / 60 = 1 minute and 1 second, printed as "1 Days 01:01:01.1". Milliseconds are not
     * zero-padded, so 1 ms shows as ".1" and 100 ms as ".100".
     */
    private String formatTime(final long millis) {
        final long elapsedSeconds = millis / 1000l;
        final long mills = millis % 1000l;
        final long days = ((long) Math.floor(elapsedSeconds / 3600l / 24l));
        final long hours = (long) Math.floor(elapsedSeconds / 3600l) - (24l * days);
        final long minutes = ((long) Math.floor((elapsedSeconds % 3600l) / 60l));
        final long seconds = ((long) Math.floor(elapsedSeconds % 60l));
        final String time =
                        String.format("%d Days %02d:%02d:%02d.%d", days, hours, minutes, seconds, mills);
        return time;
    }

    /**
     * Synchronized on the class, so concurrent first callers share one instance.
     */
    public static synchronized Statistics getInstance() {
        if (_statistics == null) {
            _statistics = new Statistics();
        }
        return _statistics;
    }

    /**
     * Formats the absolute epoch time in milliseconds every half second, so it prints days since
     * 1970 followed by the UTC time of day.
     */
    public static void main(final String[] args) throws InterruptedException {
        final Statistics s = new Statistics();

        for (int i = 0; i < 1000; i++) {
            System.out.println(s.formatTime(System.currentTimeMillis()));
            Thread.sleep(500l);
        }
    }

    /**
     * Format Bytes
     * @param sent bytes sent
     * @return formatted string
     */
    private static String formatBytes(double sent) {
        String ret = null;
        // The comparisons are strict, so exactly 1024 bytes prints as "1024" without a unit, and
        // 1536 prints as "1.5K".
        if (sent > PETA) {
            double temp = sent / PETA;
            ret = FORMATER.format(temp) + "P";
        } else if (sent > TERA) {
            double temp = sent / TERA;
            ret = FORMATER.format(temp) + "T";
        } else if (sent > GIGA) {
            double temp = sent / GIGA;
            ret = FORMATER.format(temp) + "G";
        } else if (sent > MEGA) {
            double temp = sent / MEGA;
            ret = FORMATER.format(temp) + "M";
        } else if (sent > KILO) {
            double temp = sent / KILO;
            ret = FORMATER.format(temp) + "K";
        } else {
            ret = FORMATER.format(sent);
        }
        return ret;
    }
}
