/*
 * A single metric sample; record equality over all five fields drives merging in the buffer.
 */
package oracle.dbtools.ords.metrics;

@SuppressWarnings("unused")
public record MetricData(
  String pdb,
  String path,
  String name,
  double value,
  long timestamp
) {}
