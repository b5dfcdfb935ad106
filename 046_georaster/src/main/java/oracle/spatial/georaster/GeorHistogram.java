/*
 * Stores a histogram as two parallel arrays of values and counts, which are accepted only together
 * and only when their lengths match.
 */
package oracle.spatial.georaster;

/**
 * The GeorHistogram class holds a histogram of cell values: each value with
 * the count of cells that have it.
 */
public class GeorHistogram
{
  private double[] m_values;
  private long[] m_counts;

  public GeorHistogram()
  {
  }

  /**
   * Sets the values and their counts.
   * @param values the cell values
   * @param counts the count of each value, in the same order
   * @return false, leaving the histogram unchanged, when the arrays are
   *         missing or differ in length; true otherwise
   */
  public boolean setValueAndCount(double[] values, long[] counts)
  {
    if (values == null || counts == null || values.length != counts.length)
      return false;
    // The arrays are kept by reference, not copied, so later changes by the caller show here. Two
    // empty arrays are accepted.
    m_values = values;
    m_counts = counts;
    return true;
  }
}
