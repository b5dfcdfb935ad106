/*
 * Pool-level advanced properties: adds one value, read from the JSON key db.cdb.adminUserOCID, to
 * the shared base set.
 */
package oracle.dbtools.ocs.configuration;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PoolAdvancedProperties extends BaseAdvancedProperties {
  @JsonProperty("db.cdb.adminUserOCID")
  private String cdbAdminUserOCID;

  public String getCdbAdminUserOCID() {
    return cdbAdminUserOCID;
  }

  public void setCdbAdminUserOCID(String cdbAdminUserOCID) {
    this.cdbAdminUserOCID = cdbAdminUserOCID;
  }
}
