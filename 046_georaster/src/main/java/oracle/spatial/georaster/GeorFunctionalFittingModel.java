/*
 * Evaluates a rational polynomial fitting model in both directions. The direct transform
 * normalizes the model coordinate with the offsets and scales, evaluates the four coefficient
 * Vectors, divides, and denormalizes to a cell coordinate. The inverse transform runs Newton's
 * method on the direct transform, using a finite-difference Jacobian. All four polynomials must be
 * set before either transform is called.
 */
package oracle.spatial.georaster;

import java.util.Vector;

/**
 * The GeorFunctionalFittingModel class holds a rational polynomial model that
 * maps model coordinates (x, y, z) to cell coordinates (row, column):
 * <pre>
 *   row    = P(X,Y,Z) / Q(X,Y,Z) * rowScale    + rowOff
 *   column = R(X,Y,Z) / S(X,Y,Z) * columnScale + columnOff
 * </pre>
 * where X = (x - xOff) / xScale, and likewise for Y and Z.
 * <p>
 * Each polynomial is a Vector laid out as pType, nVars, order, nCoefficients,
 * followed by the coefficients. The coefficients follow the terms ordered by
 * total degree, and within one degree by descending powers of x, then of y:
 * for two variables of order 2 that is 1, x, y, x^2, xy, y^2. A polynomial of
 * 2 variables uses x and y; one of 3 variables also uses z.
 * An unset offset counts as 0 and an unset scale as 1.
 */
public class GeorFunctionalFittingModel
{
  /**
   * Caps the Newton iterations and sets the strict stopping tolerance in cell units; once the cap
   * is reached, a looser 1e-6 check applies.
   */
  private static final int MAX_ITERATIONS = 50;
  private static final double TOLERANCE = 1e-9;

  private Double m_rowOff;
  private Double m_rowScale;
  private Double m_rowRMS;
  private Double m_columnOff;
  private Double m_columnScale;
  private Double m_columnRMS;
  private Double m_xOff;
  private Double m_xScale;
  private Double m_yOff;
  private Double m_yScale;
  private Double m_zOff;
  private Double m_zScale;
  private Double m_totalRMS;

  /**
   * Held by reference as passed to the setters; a null Vector makes evaluate throw
   * NullPointerException.
   */
  private Vector m_rowNumerator;
  private Vector m_rowDenominator;
  private Vector m_colNumerator;
  private Vector m_colDenominator;

  public GeorFunctionalFittingModel()
  {
  }

  public Double getRowOff() { return m_rowOff; }
  public void setRowOff(Double rowOff) { m_rowOff = rowOff; }
  public Double getRowScale() { return m_rowScale; }
  public void setRowScale(Double rowScale) { m_rowScale = rowScale; }
  public Double getRowRMS() { return m_rowRMS; }
  public void setRowRMS(Double rowRMS) { m_rowRMS = rowRMS; }
  public Double getColumnOff() { return m_columnOff; }
  public void setColumnOff(Double columnOff) { m_columnOff = columnOff; }
  public Double getColumnScale() { return m_columnScale; }
  public void setColumnScale(Double columnScale) { m_columnScale = columnScale; }
  public Double getColumnRMS() { return m_columnRMS; }
  public void setColumnRMS(Double columnRMS) { m_columnRMS = columnRMS; }
  public Double getXOff() { return m_xOff; }
  public void setXOff(Double xOff) { m_xOff = xOff; }
  public Double getXScale() { return m_xScale; }
  public void setXScale(Double xScale) { m_xScale = xScale; }
  public Double getYOff() { return m_yOff; }
  public void setYOff(Double yOff) { m_yOff = yOff; }
  public Double getYScale() { return m_yScale; }
  public void setYScale(Double yScale) { m_yScale = yScale; }
  public Double getZOff() { return m_zOff; }
  public void setZOff(Double zOff) { m_zOff = zOff; }
  public Double getZScale() { return m_zScale; }
  public void setZScale(Double zScale) { m_zScale = zScale; }
  public Double getTotalRMS() { return m_totalRMS; }
  public void setTotalRMS(Double totalRMS) { m_totalRMS = totalRMS; }

  public Vector getRowNumerator() { return m_rowNumerator; }
  public void setRowNumerator(Vector rowNumerator) { m_rowNumerator = rowNumerator; }
  public Vector getRowDenominator() { return m_rowDenominator; }
  public void setRowDenominator(Vector rowDenominator) { m_rowDenominator = rowDenominator; }
  public Vector getColNumerator() { return m_colNumerator; }
  public void setColNumerator(Vector colNumerator) { m_colNumerator = colNumerator; }
  public Vector getColDenominator() { return m_colDenominator; }
  public void setColDenominator(Vector colDenominator) { m_colDenominator = colDenominator; }

  /**
   * Transforms a model coordinate to a cell coordinate, with z taken as 0.
   * @return the row and column
   */
  public double[] directTransform2D(double x, double y)
  {
    // With z = 0 the normalized Z is (0 - zOff) / zScale, which is 0 only when zOff is unset or 0.
    return directTransform(x, y, 0);
  }

  /**
   * Transforms a model coordinate to a cell coordinate.
   * @return the row and column
   */
  public double[] directTransform3D(double x, double y, double z)
  {
    return directTransform(x, y, z);
  }

  /**
   * Transforms a cell coordinate to a model coordinate, with z taken as 0.
   * @return the x and y, or null when the model cannot be inverted there
   */
  public double[] inverseTransform2D(double row, double column)
  {
    return inverseTransform(row, column, 0);
  }

  /**
   * Transforms a cell coordinate to a model coordinate at the given elevation.
   * @return the x and y, or null when the model cannot be inverted there
   */
  public double[] inverseTransform3D(double row, double column, double z)
  {
    return inverseTransform(row, column, z);
  }

  private double[] directTransform(double x, double y, double z)
  {
    // For example, xOff 100, xScale 10 and x 120 give X = (120 - 100) / 10 = 2.
    double nx = (x - off(m_xOff)) / scale(m_xScale);
    double ny = (y - off(m_yOff)) / scale(m_yScale);
    double nz = (z - off(m_zOff)) / scale(m_zScale);
    // A zero denominator yields Infinity or NaN by floating-point rules rather than an exception.
    double row = evaluate(m_rowNumerator, nx, ny, nz) / evaluate(m_rowDenominator, nx, ny, nz);
    double column = evaluate(m_colNumerator, nx, ny, nz) / evaluate(m_colDenominator, nx, ny, nz);
    // For example, a normalized row of 0.5 with rowScale 1000 and rowOff 500 gives row 1000.
    return new double[] { row * scale(m_rowScale) + off(m_rowOff),
                          column * scale(m_columnScale) + off(m_columnOff) };
  }

  /**
   * Solves directTransform(x, y, z) = (row, column) for x and y by Newton's
   * method, starting from the model offsets.
   */
  private double[] inverseTransform(double row, double column, double z)
  {
    // Newton starts from the model offsets, the point whose normalized x and y are 0.
    double x = off(m_xOff);
    double y = off(m_yOff);
    // The difference step is one millionth of the scale, but never below 1e-6, so small or unset
    // scales still give a nonzero step.
    double hx = Math.max(Math.abs(scale(m_xScale)), 1) * 1e-6;
    double hy = Math.max(Math.abs(scale(m_yScale)), 1) * 1e-6;
    for (int i = 0; i < MAX_ITERATIONS; i++)
    {
      double[] f = directTransform(x, y, z);
      double fr = f[0] - row;
      double fc = f[1] - column;
      // Converged when both residuals are under TOLERANCE; the first pass returns at once if the
      // start point already maps to the target.
      if (Math.abs(fr) < TOLERANCE && Math.abs(fc) < TOLERANCE)
        return new double[] { x, y };
      double[] fx = directTransform(x + hx, y, z);
      double[] fy = directTransform(x, y + hy, z);
      // Forward differences: a and b are the row's change per unit x and y, and c and d the
      // column's.
      double a = (fx[0] - f[0]) / hx;
      double b = (fy[0] - f[0]) / hy;
      double c = (fx[1] - f[1]) / hx;
      double d = (fy[1] - f[1]) / hy;
      double det = a * d - b * c;
      // A singular or NaN Jacobian, such as from polynomials with no x or y terms or a zero
      // denominator, ends the search with null.
      if (det == 0 || Double.isNaN(det))
        return null;
      // The Newton step applies the inverse of the 2x2 Jacobian [[a, b], [c, d]] to the residual
      // (fr, fc).
      x -= ( d * fr - b * fc) / det;
      y -= (-c * fr + a * fc) / det;
    }
    // After MAX_ITERATIONS without meeting TOLERANCE, the point is kept only if both residuals are
    // under 1e-6; otherwise the result is null.
    double[] f = directTransform(x, y, z);
    if (Math.abs(f[0] - row) < 1e-6 && Math.abs(f[1] - column) < 1e-6)
      return new double[] { x, y };
    return null;
  }

  /**
   * Evaluates a polynomial laid out as pType, nVars, order, nCoefficients,
   * coefficients.
   */
  private static double evaluate(Vector polynomial, double x, double y, double z)
  {
    // pType at index 0 and nCoefficients at index 3 are never read. The terms follow nVars and
    // order, and the coefficients start at index 4.
    int nVars = ((Number)polynomial.elementAt(1)).intValue();
    int order = ((Number)polynomial.elementAt(2)).intValue();
    double sum = 0;
    int k = 4;
    for (int degree = 0; degree <= order; degree++)
    {
      // For example, the Vector [pType, 2, 1, 3, 1, 2, 3] at x = 2, y = 5 gives 1 + 2*2 + 3*5 =
      // 20.
      for (int i = degree; i >= 0; i--)
      {
        if (nVars < 3)
        {
          // only x and y: one term x^i y^(degree-i)
          if (nVars < 2 && degree - i > 0)
            continue;
          if (nVars < 1 && i > 0)
            continue;
          sum += coefficient(polynomial, k++) * Math.pow(x, i) * Math.pow(y, degree - i);
        }
        else
        {
          // For three variables of order 2 the terms are 1, x, y, z, x^2, xy, xz, y^2, yz, z^2.
          // Math.pow(v, 0) is 1 even when v is 0, so the constant term holds at the origin.
          for (int j = degree - i; j >= 0; j--)
            sum += coefficient(polynomial, k++) * Math.pow(x, i) * Math.pow(y, j)
                   * Math.pow(z, degree - i - j);
        }
      }
    }
    return sum;
  }

  private static double coefficient(Vector polynomial, int index)
  {
    // Missing trailing coefficients count as 0.
    if (index >= polynomial.size() || polynomial.elementAt(index) == null)
      return 0;
    return ((Number)polynomial.elementAt(index)).doubleValue();
  }

  private static double off(Double value)
  {
    return value == null ? 0 : value;
  }

  private static double scale(Double value)
  {
    // A zero scale counts as 1 just as null does, so normalization never divides by zero.
    return value == null || value == 0 ? 1 : value;
  }
}
