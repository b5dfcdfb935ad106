/*
 * Pairs one sample with how many times it was seen, as delivered to the transmitter; only
 * increment changes the count after construction.
 */
package oracle.dbtools.ords.metrics;

public class MetricDataCount {
  private final MetricData data;
  private int count;

  public MetricDataCount(MetricData data, int count) {
    this.data = data;
    this.count = count;
  }

  public String getPDB() {
    return data.pdb();
  }

  public String getPath() {
    return data.path();
  }

  public String getName() {
    return data.name();
  }

  public double getValue() {
    return data.value();
  }

  @SuppressWarnings("unused")
  public long getTimestamp() {
    return data.timestamp();
  }

  int getCount() {
    return count;
  }

  @SuppressWarnings("unused")
  public void increment() {
    count++;
  }
}
