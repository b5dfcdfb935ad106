/*
 * Merges identical metric samples, counting repeats, and passes them to a callback as counted
 * batches in first-seen order. An overflow triggers a partial flush of entries older than 3000 ms,
 * and the flush methods drain by cutoff or fully.
 */
package oracle.dbtools.ords.metrics;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricBuffer {
  private static final Logger log = LoggerFactory.getLogger(MetricBuffer.class);
  private static final long FLUSH_THRESHOLD_MIN = 3000;

  private final int capacity;
  private final Consumer<List<MetricDataCount>> cb;
  /**
   * Repeat count per distinct sample; its keys are exactly the entries in the queue.
   */
  private final HashMap<MetricData, Integer> map = new HashMap<>();
  private final Queue<MetricData> queue = new ArrayDeque<>();

  MetricBuffer(int capacity, Consumer<List<MetricDataCount>> cb) {
    this.capacity = capacity;
    this.cb = cb;
  }

  void add(MetricData data) {
    log.debug("adding {}", data);
    if (!map.containsKey(data)) {
      queue.add(data);
    }
    // Record equality covers every field including the timestamp, so only samples with equal
    // timestamps merge.
    map.compute(data, (k, v) -> v == null ? 1 : (v + 1));
    // Capacity limits distinct entries, not total samples.
    if (queue.size() > capacity) {
      flush(System.currentTimeMillis() - FLUSH_THRESHOLD_MIN);
    }
  }

  void flush(long timestamp) {
    List<MetricDataCount> list = new ArrayList<>();
    while (!queue.isEmpty()) {
      MetricData data = queue.peek();
      // Stops at the first entry newer than the cutoff, so older entries queued behind it wait for
      // a later flush.
      if (data == null || data.timestamp() > timestamp) {
        break;
      }
      list.add(new MetricDataCount(data, map.get(data)));
      queue.remove();
      map.remove(data);
    }
    // The callback runs even when the list is empty.
    cb.accept(list);
  }

  void flush() {
    List<MetricDataCount> list = new ArrayList<>();
    while (!queue.isEmpty()) {
      MetricData data = queue.remove();
      list.add(new MetricDataCount(data, map.get(data)));
      map.remove(data);
    }
    cb.accept(list);
  }
}
