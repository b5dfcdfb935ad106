/*
 * Pairs the validation template parameters read from a request with that request's ECID. Identity
 * rests on the parameters alone, because equals and hashCode ignore the ECID. So two requests with
 * the same host and header values match even when their ECIDs differ.
 */
package oracle.dbtools.conf.remote;

import java.util.Map;
import java.util.Objects;

import oracle.dbtools.common.ecid.ECID;

public class RemoteValidationIdentifierImpl implements RemoteValidationIdentifier{
  
  private final Map<String, String> parameters;
  private final ECID ecid;
  
  public RemoteValidationIdentifierImpl(Map<String, String> parameters, ECID ecid) {
    this.parameters = parameters;
    this.ecid = ecid;
  }
  
  /**
   * Behaves like equals, so a null tenant gives false through the instanceof check.
   */
  public boolean matches(RemoteValidationIdentifierImpl tenant) {
    if( this.equals(tenant)) {
      return true;
    }       
    return false;
  }

  @Override
  public Map<String, String> getKey() {
    return parameters;
  }
  
  @Override
  public int hashCode() {
    return Objects.hash(parameters);
  }
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof RemoteValidationIdentifierImpl)) {
      return false;
    }
    RemoteValidationIdentifierImpl other = (RemoteValidationIdentifierImpl) obj;
    return Objects.equals(parameters, other.parameters);
  }

  @Override
  public ECID getECID() {
    return ecid;
  }
}
