/*
 * Target of JSON binding: public fields receive the document properties of the same names, and
 * properties without a matching field are ignored.
 */
package oracle.dbtools.ords.metrics;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The fields of the instance metadata service document that metrics use
 *
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class InstanceInfo {
    public String region;
    public String ociAdName;
    public String faultDomain;
    public String compartmentId;
    public RegionInfo regionInfo;
}
