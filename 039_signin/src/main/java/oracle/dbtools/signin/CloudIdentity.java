/*
 * Reads the cloud_identity JSON of the database from V$PDBS and holds its fields as plain strings
 * plus an array of outbound addresses. The injected constructor runs the query and passes the text
 * to the parsing constructor. An empty result, a null column or an SQLException all fall back to
 * "{}". Missing or JSON-null keys leave a field null, or the address array empty, and malformed
 * JSON resets every field to those defaults.
 */
package oracle.dbtools.signin;

import jakarta.inject.Inject;
import jakarta.inject.Named;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.spi.JsonProvider;
import jakarta.json.stream.JsonParsingException;

import java.io.StringReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * Bean class holding identity details for a cloud hosted database,
 * read from the JSON in the cloud_identity column of V$PDBS.
 */
@Provides
public class CloudIdentity{
    private final String databaseName;
	private final String region;
	private final String tenantOCID;
	private final String databaseOCID;
	private final String compartmentOCID;
	private final String[] outboundIPAddress;
	
	private static final String CLOUD_IDENTITY_STMT = "SELECT cloud_identity FROM v$pdbs";
	private static final String DATABASE_NAME = "DATABASE_NAME"; 
	private static final String REGION = "REGION";
	private static final String OUTBOUND_IP_ADDRESS = "OUTBOUND_IP_ADDRESS";
	private static final String TENANT_OCID = "TENANT_OCID";
	private static final String DATABASE_OCID = "DATABASE_OCID";
	private static final String COMPARTMENT_OCID = "COMPARTMENT_OCID";
	
	@Inject 
	CloudIdentity(@Named("ords") Connection conn, Log log) {
		// Because of the "{}" fallback, a failed query yields an object whose fields are all null
		// with no addresses, not an exception.
		this(cloudIdentity(conn, log), log);
	}

	private static String cloudIdentity(Connection conn, Log log) {
		try (final Statement stmt = conn.createStatement();
			final ResultSet results = stmt.executeQuery(CLOUD_IDENTITY_STMT)) {
			// Only the first row is read; any further rows from the view are ignored.
			if (results.next()) {
				String cloudIdentity = results.getString("cloud_identity");
				if (cloudIdentity != null)
					return cloudIdentity;
			}
		} catch (SQLException e) {
			log.warning("Unable to obtain Cloud Identity for an ORDS Enabled connection - SQLException: " 
					+ e.getMessage());
			log.warning(e);
		}
        // "{}" parses to an empty object, so every field keeps its default.
        return "{}";
	}

    CloudIdentity(String cloudIdentity, Log log) {
		String databaseName = null; 
		String region = null; 
		String tenantOCID = null; 
		String databaseOCID = null; 
		String compartmentOCID = null;
		String[] outboundIPAddress = new String[0]; 

        try  (final JsonReader cloudIdentityReader = JsonProvider.provider()
			    .createReader(new StringReader(cloudIdentity))) {
			final JsonObject cloudIdentityNode = cloudIdentityReader.readObject();
			// Each key must be present and not JSON null before getString is called, since
			// getString rejects a JSON null value.
			if (cloudIdentityNode.containsKey(DATABASE_NAME) && !cloudIdentityNode.isNull(DATABASE_NAME))
				databaseName   = cloudIdentityNode.getString(DATABASE_NAME);
			if (cloudIdentityNode.containsKey(REGION) && !cloudIdentityNode.isNull(REGION))
				region = cloudIdentityNode.getString(REGION);
			if (cloudIdentityNode.containsKey(TENANT_OCID) && !cloudIdentityNode.isNull(TENANT_OCID))
				tenantOCID = cloudIdentityNode.getString(TENANT_OCID);
			if (cloudIdentityNode.containsKey(DATABASE_OCID) && !cloudIdentityNode.isNull(DATABASE_OCID))
				databaseOCID   = cloudIdentityNode.getString(DATABASE_OCID);
			if (cloudIdentityNode.containsKey(COMPARTMENT_OCID) && !cloudIdentityNode.isNull(COMPARTMENT_OCID))
				compartmentOCID  = cloudIdentityNode.getString(COMPARTMENT_OCID);
			if (cloudIdentityNode.containsKey(OUTBOUND_IP_ADDRESS) && !cloudIdentityNode.isNull(OUTBOUND_IP_ADDRESS)) {
				final JsonArray addressArray = cloudIdentityNode.getJsonArray(OUTBOUND_IP_ADDRESS);
				outboundIPAddress = new String[addressArray.size()];
				for (int i=0; i<addressArray.size(); i++) {
					outboundIPAddress[i] = addressArray.getString(i);
				}
			}
		} catch (JsonParsingException e) {
			log.info("CloudIdentity JSON can not be parsed. Is it a valid JSON structure?");
			log.info(e);
			// The defaults are restored here, so a parse failure leaves the same state as an empty
			// identity.
			databaseName = null;
			region = null;
			tenantOCID = null;
			databaseOCID = null;
			compartmentOCID = null;
			outboundIPAddress = new String[0];  
        }
		// The final fields are assigned once from the locals, so the success path and the failure
		// path both end at this single assignment.
		this.databaseName = databaseName;
		this.region = region;
		this.tenantOCID = tenantOCID;
		this.databaseOCID = databaseOCID;
		this.compartmentOCID = compartmentOCID;
		this.outboundIPAddress = outboundIPAddress;  
    }
	
	public String compartmentOCID() { return this.compartmentOCID; }
	public String databaseName() { return this.databaseName; }
	public String databaseOCID() { return this.databaseOCID; }
	/**
	 * Returns the internal array itself, so changes a caller makes to it are seen by every other
	 * user of this object.
	 */
	public String[] outboundIPAddress() { return this.outboundIPAddress; }
	public String region() { return this.region; }
	public String tenantOCID() { return this.tenantOCID; }
}
