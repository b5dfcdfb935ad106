/*
 * Immutable triple of alias, full path pattern and method, built by StateEntity with the prefix
 * already joined onto the pattern.
 */
package oracle.dbtools.rest.par.state;

public class PARPatternTuple {

  public PARPatternTuple(String alias, String pattern, String method) {
    this.alias = alias;
    this.pattern = pattern;
    this.method = method;
  }

  public String getAlias() {
    return alias;
  }

  public String getPattern() {
    return pattern;
  }

  public String getMethod() {
    return method;
  }

  private final String alias;
  private final String pattern;
  private final String method;
}
