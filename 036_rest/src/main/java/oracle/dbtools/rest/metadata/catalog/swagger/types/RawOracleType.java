package oracle.dbtools.rest.metadata.catalog.swagger.types;

import oracle.dbtools.rest.metadata.catalog.swagger.model.Parameter;

/**
 * A distinct database type that needs to be mapped to a Java type.
 *
 */
public class RawOracleType implements Comparable<RawOracleType>{
  private final String type;
  private final Parameter parameter;

  public RawOracleType(final String type, Parameter parameter) {
    this.type = type;
    this.parameter = parameter;
  }

  public String getType() {
    return type;
  }
  
  public Parameter getParameter() {
    return parameter;
  }

  @Override
  public int compareTo(RawOracleType e) {
    // Ordering uses only the type name, while equality also compares the parameter, so two
    // instances can compare as 0 yet not be equal.
    return type.compareTo(e.getType());
  }
  
  @Override
  public boolean equals(Object e) {
    if (e == null) return false;
    if (!(e instanceof RawOracleType)) return false;
    RawOracleType r = (RawOracleType)e;
    // A null parameter on this instance throws a NullPointerException here; hashCode uses only
    // the type, so it stays consistent with this equals.
    return parameter.equals(r.getParameter()) && type.equals(r.getType());
  }

  @Override
  public int hashCode() {
    return type == null ? 0 : type.hashCode();
  }


}
