/*
 * Attaches to a local JVM by process id, opens a JMX connection through the attach API, and reads
 * platform and connection-pool MBeans into a list of group samples. The list is handed to the
 * reporter in one batch. The constructor fixes which groups are read. Each collect call clears the
 * list, sets the shared server connection, runs the collectors for the enabled groups in a fixed
 * order, then emits. Every collector appends through addMetric, which capitalizes and prefixes
 * each raw name once and caches the result.
 */
package oracle.dbtools.ords.metrics;

import com.sun.management.OperatingSystemMXBean;
import com.sun.tools.attach.VirtualMachine;

import java.io.IOException;
import java.lang.management.BufferPoolMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JmxMetrics {
  private static final Logger log = LoggerFactory.getLogger(JmxMetrics.class);

  private final MetricReporter reporter;
  /**
   * Parsed once from the configuration string; collect runs only the collectors whose group is in
   * this set.
   */
  private final EnumSet<GROUP> groups;

  public enum GROUP {
    jvm, ucp, os, thread
  }
  /**
   * Holds the samples of the current collect call: cleared at its start and passed whole to the
   * reporter at its end. Concurrent collect calls on one instance would therefore mix their
   * samples.
   */
  private final List<GroupMetricData> metrics = new ArrayList<>();
  /**
   * Maps a raw metric name to its reported name; entries are never removed, so it grows with the
   * number of distinct names seen.
   */
  private final HashMap<String, String> nameCache = new HashMap<>();

  /**
   * Set in collect before any collector runs; every collector and getNumValue read the target JVM
   * through it.
   */
  private MBeanServerConnection mbsc;

  public JmxMetrics(MetricReporter reporter, String jmxGroups) {
    this.reporter = reporter;
    groups = resourceStringToGroups(jmxGroups);
  }

  public void collect(String pid) {
    // A null pid only logs and returns, leaving the previous call's samples in the list.
    if (pid == null) {
      log.info("ORDS JVM metrics not collected: pid not available");
      return;
    }
    metrics.clear();
    try {
      VirtualMachine vm = VirtualMachine.attach(pid);
      try {
      // Try-with-resources closes the connector before the enclosing finally detaches the VM, so
      // the connection is closed while the attachment still exists.
      try(JMXConnector connector = getJMXConnector(vm)) {
        mbsc = connector.getMBeanServerConnection();
        if (groups.contains(GROUP.thread)) {
          collectThreadMetrics();
        }
        if (groups.contains(GROUP.jvm)) {
          collectMemoryMetrics();
          collectMemoryPoolMetrics();
          collectGCMetrics();
          collectBufferPoolMetrics();
        }
        if (groups.contains(GROUP.ucp)) {
          collectUcpMetrics();
        }
        if (groups.contains(GROUP.os)) {
          collectSystemMetrics();
        }
        // Emits once, after all enabled groups have run, so a failure in any collector means
        // nothing from this call is emitted.
        reporter.emit(metrics);
        log.debug("Collected {} JVM metrics for ORDS with PID:{}", metrics.size(), pid);
      }
      } finally {
        vm.detach();
      }
    } catch (Exception e) {
      // Attach, connection and collector failures all end here as a warning; collect itself never
      // throws.
      log.warn("Failed to collect JMX metrics for {}: {}", pid, e.toString());
    }
  }

  private void collectSystemMetrics() throws IOException {
    OperatingSystemMXBean bean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
            "java.lang:type=OperatingSystem", OperatingSystemMXBean.class);
    addMetric(GROUP.os, "FreeMemorySize", bean.getFreeMemorySize());
    addMetric(GROUP.os, "FreeSwapSpaceSize", bean.getFreeSwapSpaceSize());
    // Load values are passed through as returned, including a negative value when the platform
    // cannot supply one.
    addMetric(GROUP.os, "CpuLoad", bean.getCpuLoad());
    addMetric(GROUP.os, "ProcessCpuLoad", bean.getProcessCpuLoad());
    addMetric(GROUP.os, "SystemLoadAverage", bean.getSystemLoadAverage());
  }

  private void collectThreadMetrics() throws IOException {
    ThreadMXBean bean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
            "java.lang:type=Threading", ThreadMXBean.class);
    addMetric(GROUP.thread, "ThreadCount", bean.getThreadCount());
    addMetric(GROUP.thread, "DaemonThreadCount", bean.getDaemonThreadCount());
    addMetric(GROUP.thread, "TotalStartedThreadCount", bean.getTotalStartedThreadCount());
    addMetric(GROUP.thread, "PeakThreadCount", bean.getPeakThreadCount());
    long[] deadlockedThreads = bean.findDeadlockedThreads();
    // findDeadlockedThreads returns null when no thread is deadlocked, so null maps to a count of
    // zero.
    addMetric(GROUP.thread, "DeadlockedThreads", deadlockedThreads == null ? 0 : deadlockedThreads.length);
    long[] deadLockedMonitorThreads = bean.findMonitorDeadlockedThreads();
    addMetric(GROUP.thread, "DeadlockedMonitorThreads", deadLockedMonitorThreads == null ? 0 : deadLockedMonitorThreads.length);

    // Each of the six states is seeded with zero so every state is reported on each call, even
    // states with no threads.
    Map<Thread.State, Integer> stateCounts = new EnumMap<>(Thread.State.class);
    for (Thread.State state : Thread.State.values()) {
      stateCounts.put(state, 0);
    }
    // With no monitors, no synchronizers and stack depth zero, the dump carries little beyond the
    // thread states needed here; null entries are skipped below.
    ThreadInfo[] threadInfo = bean.dumpAllThreads(false, false, 0);
    for (ThreadInfo info : threadInfo) {
      if (info != null) {
        Thread.State state = info.getThreadState();
        stateCounts.merge(state, 1, Integer::sum);
      }
    }
    // The state name becomes the dimension and the metric name is JvmThreadState, e.g. twelve
    // RUNNABLE threads give dimension RUNNABLE with value 12.0.
    for (Map.Entry<Thread.State, Integer> entry : stateCounts.entrySet()) {
      addMetric(GROUP.thread, entry.getKey().name(), "JvmThreadState",
              entry.getValue().doubleValue());
    }
  }


  private void collectMemoryMetrics() throws IOException {
    MemoryMXBean bean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
            "java.lang:type=Memory", MemoryMXBean.class);

    addMemoryMetrics("Memory", "Heap", bean.getHeapMemoryUsage());
    addMemoryMetrics("Memory", "NonHeap", bean.getNonHeapMemoryUsage());
    addMetric(GROUP.jvm, "ObjectPendingFinalizationCount", bean.getObjectPendingFinalizationCount());
  }

  private void collectMemoryPoolMetrics() throws IOException, MalformedObjectNameException {
    // Pool names come from the target JVM's registry, so the set of pools reported depends on that
    // JVM.
    Set<ObjectName> names = mbsc.queryNames(new ObjectName("java.lang:type=MemoryPool,*"), null);
    for (ObjectName name : names) {
      MemoryPoolMXBean bean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
              name.getCanonicalName(), MemoryPoolMXBean.class);
      String dimension = name.getKeyProperty("name");
      // getCollectionUsage returns null for pools that do not support it, and addMemoryMetrics
      // skips null usage.
      addMemoryMetrics("MemoryPoolCollection", dimension, bean.getCollectionUsage());
      addMemoryMetrics("MemoryPool", dimension, bean.getUsage());
    }
  }

  private void collectGCMetrics() throws IOException, MalformedObjectNameException {
    Set<ObjectName> names = mbsc.queryNames(new ObjectName("java.lang:type=GarbageCollector,*"), null);
    for (ObjectName name : names) {
      GarbageCollectorMXBean bean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
              name.getCanonicalName(), GarbageCollectorMXBean.class);
      String dimension = name.getKeyProperty("name");
      addMetric(GROUP.jvm, dimension, "GarbageCollectionCount", bean.getCollectionCount());
      addMetric(GROUP.jvm, dimension, "GarbageCollectionTime", bean.getCollectionTime());
    }
  }

  private void collectBufferPoolMetrics() throws IOException, MalformedObjectNameException {
    // The two pool names are fixed; each yields a count, a total capacity and bytes used, with the
    // pool name as dimension.
    List<String> bufferPools = Arrays.asList("direct", "mapped");
    for (String pool : bufferPools) {
      ObjectName name = new ObjectName("java.nio:type=BufferPool,name=%s".formatted(pool));
      BufferPoolMXBean bean = ManagementFactory.newPlatformMXBeanProxy(mbsc,
              name.getCanonicalName(), BufferPoolMXBean.class);
      addMetric(GROUP.jvm, pool, "BufferPoolCount", bean.getCount());
      addMetric(GROUP.jvm, pool, "BufferPoolTotalCapacity", bean.getTotalCapacity());
      addMetric(GROUP.jvm, pool, "BufferPoolMemoryUsed", bean.getMemoryUsed());
    }
  }

  private void collectUcpMetrics() throws IOException, MalformedObjectNameException {
    Set<ObjectName> names = mbsc.queryNames(new ObjectName(
            "oracle.ucp.admin.UniversalConnectionPoolMBean:*"), null);
    for (ObjectName name : names) {
      // Splits the pool name on the pipe character and keeps the second piece, e.g. "a|hr|b" gives
      // "hr"; a name with no pipe gives "unknown".
      String[] poolName = name.getKeyProperty("poolName").split("\\|");
      String pool = poolName.length > 1 ? poolName[1] : "unknown";
      // Each attribute is read separately, and a failed read is reported as 0 rather than aborting
      // the pool.
      addUcpMetric(name, pool, "averageConnectionWaitTime");
      addUcpMetric(name, pool, "borrowedConnectionsCount");
      addUcpMetric(name, pool, "totalConnectionsCount");
      addUcpMetric(name, pool, "availableConnectionsCount");
      addUcpMetric(name, pool, "remainingPoolCapacityCount");
    }
  }

  /**
   * The type prefixes four names under one dimension, e.g. "Memory" with "Heap" gives MemoryInit,
   * MemoryCommitted, MemoryUsed and MemoryMax. Values pass through unchanged, including -1 for an
   * undefined maximum.
   */
  private void addMemoryMetrics(String type, String dimension, MemoryUsage usage) {
    if (usage != null) {
      addMetric(GROUP.jvm, dimension, "%sInit".formatted(type), usage.getInit());
      addMetric(GROUP.jvm, dimension, "%sCommitted".formatted(type), usage.getCommitted());
      addMetric(GROUP.jvm, dimension, "%sUsed".formatted(type), usage.getUsed());
      addMetric(GROUP.jvm, dimension, "%sMax".formatted(type), usage.getMax());
    }
  }

  private void addMetric(GROUP group, String name, double value) {
    // The sample carries a null dimension.
    addMetric(group, null, name, value);
  }

  private void addMetric(GROUP group, String dimension, String name, double value) {
    metrics.add(new GroupMetricData(group.name(), dimension, getNormalizedName(name), value));
  }

  private void addUcpMetric(ObjectName objectName, String dimension, String attribute) {
    addMetric(GROUP.ucp, dimension, attribute, getNumValue(objectName, attribute));
  }

  /**
   * Returns 0 both when the read fails and when the attribute is not a Number, so a reported 0 may
   * mean the value was missing.
   */
  private double getNumValue(ObjectName name, String attribute) {
    try {
      Object value = mbsc.getAttribute(name, attribute);
      if (value instanceof Number) {
        return ((Number) value).doubleValue();
      }
    } catch (Exception e) {
      log.info("Cannot get {} from {}: {}", attribute, name, e.getMessage());
    }
    return 0;
  }

  /**
   * Upper-cases the first letter only if it is lower-case, then lets the reporter add its prefix.
   * For example, with prefix "ords." the name "borrowedConnectionsCount" becomes
   * "ords.BorrowedConnectionsCount". The cache is keyed by the unconverted name.
   */
  private String getNormalizedName(String name) {
    if (!nameCache.containsKey(name)) {
      String metricName = Character.isLowerCase(name.charAt(0))
              ? "%s%s".formatted(name.substring(0, 1).toUpperCase(), name.substring(1))
              : name;
      nameCache.put(name, reporter.getName(metricName));
    }
    return nameCache.get(name);
  }

  /**
   * Reads the local connector address from the agent properties. If the target has no local
   * management agent yet, it starts one and reads the address again.
   */
  private static JMXConnector getJMXConnector(VirtualMachine vm) throws IOException {
    String connectorAddress =
            vm.getAgentProperties().getProperty("com.sun.management.jmxremote.localConnectorAddress");
    if (connectorAddress == null) {
      vm.startLocalManagementAgent();
      connectorAddress =
              vm.getAgentProperties().getProperty("com.sun.management.jmxremote.localConnectorAddress");
    }
    JMXServiceURL url = new JMXServiceURL(connectorAddress);
    return JMXConnectorFactory.connect(url);
  }

  /**
   * Splits on commas, then trims and lower-cases each entry, keeping only exact group names.
   * Unknown entries are dropped, e.g. " JVM, os ,foo" gives {jvm, os}. With no match the set is
   * empty, and collect still attaches and emits an empty list.
   */
  private static EnumSet<GROUP> resourceStringToGroups(String jmxGroups) {
    EnumSet<GROUP> result = EnumSet.noneOf(GROUP.class);
    String[] groupList = jmxGroups.split(",");
    for (String groupString : groupList) {
      String gs = groupString.trim().toLowerCase();
      for (GROUP g : GROUP.values()) {
        if (g.name().equals(gs)) {
          result.add(g);
        }
      }
    }
    return result;
  }
}
