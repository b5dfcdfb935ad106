/*
 * One decoded state entry; getPatternTuple joins prefix and pattern into the full path handed out
 * with alias and method.
 */
package oracle.dbtools.rest.par.state;

public class StateEntity {
  public StateEntity() {};
  public StateEntity(String alias, String type, String prefix, String pattern, String method){
    this.alias = alias;
    this.type = type;
    this.prefix = prefix;
    this.pattern = pattern;
    this.method = method;
  }

  public String getAlias() {
    return alias;
  }
  public PARPatternTuple getPatternTuple() {
    PARPatternTuple tuple = new PARPatternTuple(
            alias,
            getFullPattern(),
            method);

    return tuple;
  }

  public String getType() {
    return type;
  }

  /**
   * Adds a slash only when needed: prefix "api" or "api/" with pattern "items" both give
   * "api/items", an empty prefix gives "items", and a null prefix throws NullPointerException.
   */
  private String getFullPattern() {
    if ("".equals(prefix)) {
      return pattern;
    }

    String path = prefix.endsWith("/")
            ? prefix + pattern
            : prefix + "/" + pattern;

    return path;
  }

  private String alias;
  private String method;
  private String pattern;
  private String prefix;
  private String type;

}
