package oracle.dbtools.ords.metrics;

/**
 * One sampled value of a metric group (jvm, ucp, os, thread), with an optional dimension such as
 * a pool or collector name.
 */
public record GroupMetricData(
  String group,
  String dimension,
  String name,
  double value
) {}
