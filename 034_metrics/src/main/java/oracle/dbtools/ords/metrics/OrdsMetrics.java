package oracle.dbtools.ords.metrics;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ORDS User metrics on Oracle Cloud Infrastructure: Entry point to send metrics<br>
 * <br>
 * Extract metrics including the count of requests, the response time for each request,
 * the pool stats and other performance information from ORDS access log and JMX and post them to OCI Monitoring service.
 * <br>
 * Usage
 * ```
 * usage: OrdsMetrics
 *  -a,--prefix <PREFIX>         Metrics name prefix
 *  -b,--heartbeat <SECOND>      Heartbeat interval in second, 0 to disable (default is 60)
 *  -c,--compartment <OCID>      OCI metrics compartment
 *  -d,--logdir <DIR>            Log directory (default is /var/log/ords/access)
 *  -n,--namespace <NS>          OCI metrics namespace (default is dbtools_ords)
 *  -e,--end <DATETIME>          Scan log files with end time
 *  -f,--pidfile <FILE>          ORDS PID file path
 *  -r,--resource <RESOURCE>     OCI metrics resource group
 *  -H,--hostname <HOSTNAME>     Hostname (default is FQDN of the local host)
 *  -i,--include <CODE-LIST>     A comma separated list of status code or
 *                               range of code to include, eg 200,500-599 (default is 100-599)
 *  -m,--jmx <METRICS>           A comma separated list of JMX metrics to collect, eg jvm,os,thread,ucp
 *  -o,--paths <PATH,...>        Comma separated list of request path to use in metrics dimension
 *  -p,--profile <PROFILE>       OCI profile
 *  -P,--project <PROJECT>       OCI project, must use with --fleet
 *  -F,--fleet <FLEET>           OCI fleet, must use with --project
 *  -q,--nowait                  Exit after processing existing records
 *  -s,--start <DATETIME>        Scan log files with start time
 *  -t,--time                    Send response time metrics (in milliseconds)
 *  -v,--verbose                 Verbose mode
 * ```
 * Compartment option "-c" is required unless both project and fleet are given.
 * <br>
 * The authentication method can be set explicitly through auth option "-p" with a profile name or will
 * use instance principals authentication provider otherwise.
 * <br>
 */
public class OrdsMetrics
{
    private static final Logger log = LoggerFactory.getLogger(OrdsMetrics.class);

    private static final String ORDS_METRICS_STATE_FILE = ".ords-metric";
    private static final String ORDS_METRICS_CONF_FILE = "/etc/ords-metrics.conf";
    private static final String DEFAULT_LOG_DIR = "/var/log/ords/access";
    static final String DEFAULT_NAMESPACE = "dbtools_ords";
    private static final int DEFAULT_HEARTBEAT_INTERVAL = 60;

    private static final String DEFAULT_CODE_LIST = "100-599";

    // Short name for options
    private static final char OPT_LOGDIR = 'd';
    private static final char OPT_NAMESPACE = 'n';
    private static final char OPT_RESOURCE = 'r';
    private static final char OPT_COMPARTMENT = 'c';
    private static final char OPT_PROFILE = 'p';
    private static final char OPT_PROJECT = 'P';
    private static final char OPT_FLEET = 'F';
    private static final char OPT_START = 's';
    private static final char OPT_END = 'e';
    private static final char OPT_HEARTBEAT = 'b';
    private static final char OPT_HOSTNAME = 'H';
    private static final char OPT_VERBOSE = 'v';
    private static final char OPT_PREFIX = 'a';
    private static final char OPT_NOWAIT = 'q';
    private static final char OPT_INCLUDE = 'i';
    private static final char OPT_TIME = 't';
    private static final char OPT_JMX = 'm';
    private static final char OPT_PIDFILE = 'f';
    private static final char OPT_PATHS = 'o';

    private static long recordTime = 0;
    static final AtomicBoolean shuttingDown = new AtomicBoolean(false);

    /**
     * Main entry point of ORDS metrics
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        Config opt = new Config("OrdsMetrics");
        opt.addOption(OPT_LOGDIR, "logdir", "Log directory", true, DEFAULT_LOG_DIR, false);
        opt.addOption(OPT_NAMESPACE, "namespace", "OCI metrics namespace", true, DEFAULT_NAMESPACE, false);
        opt.addOption(OPT_RESOURCE, "resource", "OCI metrics resource group", true, null, false);
        opt.addOption(OPT_COMPARTMENT, "compartment", "OCI metrics compartment", true);
        opt.addOption(OPT_PROFILE, "profile", "OCI profile", true);
        opt.addOption(OPT_PROJECT, "project", "OCI project", true, null,false, true);
        opt.addOption(OPT_FLEET, "fleet", "OCI fleet", true, null,false, true);
        opt.addOption(OPT_PREFIX, "prefix", "Metrics name prefix", true);
        opt.addOption(OPT_START, "start", "Scan log files with start time", true, null, false, true);
        opt.addOption(OPT_END, "end", "Scan log files with end time", true, null, false, true);
        opt.addOption(OPT_HEARTBEAT, "heartbeat", "Heartbeat interval in second, 0 to disable", true, String.valueOf(DEFAULT_HEARTBEAT_INTERVAL), false);
        opt.addOption(OPT_HOSTNAME, "hostname", "Hostname (default is FQDN of the local host)", true);
        opt.addOption(OPT_INCLUDE, "include", "A comma separated list of status code or range of code to include, eg 200,500-599", true, DEFAULT_CODE_LIST, false);
        opt.addOption(OPT_VERBOSE, "verbose", "Verbose mode");
        opt.addOption(OPT_NOWAIT, "nowait", "Exit after processing existing records");
        opt.addOption(OPT_TIME, "time", "Send response time metrics (in milliseconds)");
        opt.addOption(OPT_JMX, "jmx", "A comma separated list of JMX metrics to collect, eg jvm,os,thread,ucp", true, null, false);
        opt.addOption(OPT_PIDFILE, "pidfile", "ORDS PID file path", true, null, false);
        opt.addOption(OPT_PATHS, "paths", "Comma separated list of request path to use in metrics dimension", true, null, false);

        try {
            // Values from the config file are loaded first so that command line arguments can
            // override them.
            if (Files.exists(Path.of(ORDS_METRICS_CONF_FILE))) {
                opt.load(ORDS_METRICS_CONF_FILE);
            }
        } catch (IOException e) {
            log.warn("Cannot load {}: {}", ORDS_METRICS_CONF_FILE, e.getMessage());
        }
        try {
            opt.load(args);
        } catch (IllegalArgumentException e) {
            // Help requests exit with status 0; any other argument error exits with status 2.
            if (e.getMessage().contains("-h") || e.getMessage().contains("-?")) {
                System.out.println(opt.usage());
                System.exit(0);
            }
            System.err.println(e.getMessage());
            System.err.println(opt.usage());
            System.exit(2);
        }
        opt.logOptions();
        File logDir = Path.of(opt.getString(OPT_LOGDIR)).toFile();
        String project = opt.getString(OPT_PROJECT);
        String fleet = opt.getString(OPT_FLEET);
        long startDate = opt.getDate(OPT_START, 0);
        long endDate = opt.getDate(OPT_END, Long.MAX_VALUE);
        int heartbeatSec = opt.getInt(OPT_HEARTBEAT, DEFAULT_HEARTBEAT_INTERVAL);
        boolean verbose = opt.getSwitch(OPT_VERBOSE);

        // The state file lives in the log directory and both records the last processed timestamp
        // and serves as a single-instance lock.
        Path stateFile = Path.of(logDir.getPath(), ORDS_METRICS_STATE_FILE);
        // Left open for the life of the process so the lock stays held.
        RandomAccessFile file = null; // Keep open to file handle
        FileLock lock = null;

        try {
            Files.createDirectories(stateFile.getParent());
            file = new RandomAccessFile(stateFile.toFile(), "rw");
            // tryLock returns null when another process holds the lock, which is handled below.
            lock = file.getChannel().tryLock();
            // An explicit start time wins; otherwise resume from the timestamp saved by the
            // previous run.
            if (startDate == 0 && file.length() > 0) {
                try {
                    recordTime = Long.parseLong(file.readLine());
                    startDate = recordTime;
                } catch (Exception e) {
                    log.warn("Cannot read timestamp from state file: {}", e.getMessage());
                }
            }
        } catch (FileNotFoundException e) {
            log.error("Cannot create state file under log directory {}: {}", logDir, e.getMessage());
            System.exit(3);
        } catch (Exception e) {
            log.error("Cannot lock state file: {}", e.getMessage());
            System.exit(4);
        }

        if (lock == null) {
            // Existing program running
            log.error("Another instance of ords-metrics is running. Existing.");
            System.exit(5);
        }
        // Start is never more than two hours in the past (7,200,000 ms), whatever the option or
        // state file says.
        final long twoHoursAgo = System.currentTimeMillis() - 2 * 3600000;
        if (startDate < twoHoursAgo) {
            startDate = twoHoursAgo;
        }

        String hostname = opt.getString(OPT_HOSTNAME, getHostName());
        String compartment = opt.getString(OPT_COMPARTMENT);
        String namespace = opt.getString(OPT_NAMESPACE);
        String resource = opt.getString(OPT_RESOURCE, null);

        // Project and fleet together replace namespace and resource group and clear the
        // compartment, which switches the transmitter to instance metadata.
        if (project != null && fleet != null) {
            namespace = project;
            resource = fleet;
            compartment = null;
        } else if (compartment == null) {
            System.err.println("-c compartment option is required on this host");
            System.exit(1);
        }

        OCIMetricTransmitter transmitter = null;
        try {
            transmitter = new OCIMetricTransmitter(compartment, namespace, resource, hostname, opt.getString(OPT_PROFILE));
        } catch (IOException e) {
            log.error("OCI metrics initialization failed: {}", e.getMessage());
            System.exit(2);
        }

        MetricReporter reporter = new MetricReporter(transmitter, opt.getString(OPT_PREFIX),
            new StatusCodeList(opt.getString(OPT_INCLUDE)), getPaths(opt.getString(OPT_PATHS)),
            opt.getSwitch(OPT_TIME));

        String jmx = opt.getString(OPT_JMX);
        ScheduledExecutorService jmxExecutor = Executors.newSingleThreadScheduledExecutor();
        String ordsPidFile = opt.getString(OPT_PIDFILE);
        if (jmx != null) {
            JmxMetrics jmxMetrics = new JmxMetrics(reporter, opt.getString(OPT_JMX));
            // The PID is looked up on every run, so a restarted server is picked up; collection
            // starts after one minute and repeats each minute.
            jmxExecutor.scheduleAtFixedRate(() -> jmxMetrics.collect(getOrdsPid(ordsPidFile)),
                1, 1, TimeUnit.MINUTES);
        }

        Thread mainThread = Thread.currentThread();
        // The hook waits for the main thread so the final flush and state file write finish before
        // the JVM exits.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            log.info("shutting down");
            shuttingDown.set(true);
            jmxExecutor.shutdown();
            try {
                mainThread.join();
            } catch (InterruptedException e) {
                log.warn("main thread join interrupted");
            }
        }));

        if (heartbeatSec != 0) {
            // Interval in seconds is converted to milliseconds; the daemon flag keeps it from
            // holding the JVM open.
            Heartbeat heartbeat = new Heartbeat(reporter, heartbeatSec * 1000);
            heartbeat.setDaemon(true);
            heartbeat.start();
        }

        log.info("start timestamp: {}", startDate);

        AccessLog accessLog = new AccessLog(reporter, logDir, startDate, endDate, verbose);
        long lastRecordTime = accessLog.scan();
        if (!opt.getSwitch(OPT_NOWAIT)) {
            // Without nowait, tail keeps following the logs until shutdown and returns the latest
            // record time seen.
            lastRecordTime = accessLog.tail();
        }
        jmxExecutor.shutdown();
        // Flushed before saving the timestamp so the saved position never gets ahead of what was
        // sent.
        reporter.flush();
        // Only advances the state file; an older or equal time leaves it unchanged.
        if (lastRecordTime > recordTime) {
            try {
                file.setLength(0);
                file.writeBytes(String.valueOf(lastRecordTime));
                file.close();
            } catch (IOException e) {
                log.warn("Cannot write timestamp to state file");
            }
        }
        log.info("Ords metrics completed");
    }

    /**
     * Tries to get the canonical host name, throws RuntimeException if it is unable to do so
     * @return canonical host name (FQDN)
     */
    static String getHostName() {
        try {
            return InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when no live server process is found, either through the PID file or by
     * scanning processes.
     */
    static String getOrdsPid(String ordsPidFile) {
        if (ordsPidFile != null) {
            // Get pid from PID file
            Path pidFile = Path.of(ordsPidFile);
            if (!Files.exists(pidFile)) {
                log.warn("PID file does not exist: {}", ordsPidFile);
                return null;
            }
            long pid;
            try {
                pid = Long.parseLong(Files.readString(pidFile).trim());
            } catch (NumberFormatException | IOException e) {
                log.warn("Cannot get pid from pid file {}: {}", ordsPidFile, e.getMessage());
                return null;
            }
            Optional<ProcessHandle> handle = ProcessHandle.of(pid);
            // A stale PID file pointing at a dead process yields null.
            return handle.isPresent() && handle.get().isAlive() ? Long.toString(pid) : null;
        } else {
            // Get pid from process list
            return ProcessHandle.allProcesses().filter(OrdsMetrics::isOrdsServer)
                .map(ph -> Long.toString(ph.pid())).findFirst().orElse(null);
        }
    }

    /**
     * Split a comma separated path list, a backslash escapes the next character
     * @param paths comma separated paths
     * @return null for a null or blank value, an empty list for "*", otherwise the trimmed non-empty paths
     */
    static List<String> getPaths(String paths) {
        if (paths == null || paths.isBlank()) {
            return null;
        }
        List<String> result = new ArrayList<>();
        // "*" gives an empty list, distinct from null returned for no value.
        if (paths.equals("*")) {
            return result;
        }
        StringBuilder current = new StringBuilder();
        boolean escaping = false;
        for (int i = 0; i < paths.length(); i++) {
            char c = paths.charAt(i);
            if (escaping) {
                current.append(c);
                escaping = false;
            } else if (c == '\\') {
                escaping = true;
            } else if (c == ',') {
                addPathToList(result, current);
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        addPathToList(result, current);
        return result;
    }

    /**
     * Add a trimmed and non-empty string to list
     * @param list a list of string
     * @param sb contain string to add
     */
    private static void addPathToList(List<String> list, StringBuilder sb) {
        String s = sb.toString().trim();
        if (!s.isEmpty()) {
            list.add(s);
        }
    }

    private static boolean isOrdsServer(ProcessHandle ph) {
        String cmd = ph.info().commandLine().orElse(null);
        // A process is taken as the server only if its command line contains both "ords.war" and
        // "serve".
        return cmd != null && ph.isAlive() && cmd.contains("ords.war") && cmd.contains("serve");
    }
}
