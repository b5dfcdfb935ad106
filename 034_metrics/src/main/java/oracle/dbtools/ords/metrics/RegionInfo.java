package oracle.dbtools.ords.metrics;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Region information data from instance metadata service
 *
 */
@JsonSerialize
public class RegionInfo {
    public String realmDomainComponent;
    public String realmKey;
    public String regionIdentifier;
    public String regionKey;
}
