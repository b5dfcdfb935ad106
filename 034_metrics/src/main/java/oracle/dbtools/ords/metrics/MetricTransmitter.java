/*
 * Receives counted samples, singly or in batches, and JMX group samples.
 */
package oracle.dbtools.ords.metrics;

import java.util.List;

public interface MetricTransmitter {
  void send(MetricDataCount metric);
  void send(List<MetricDataCount> metrics);
  void sendGroup(List<GroupMetricData> metrics);
}
