/**
 * Declares an open module, so all its packages allow deep reflection at runtime. It depends on the
 * OCI SDK modules for bastion, database, database tools, identity, secrets, object storage and
 * resource search, and on Apache SSHD and the Oracle JDBC driver. It both uses and provides
 * ConnectionHelperFactory, supplying OCIHelperFactory through the service loader.
 */
open module oracle.dbtools.common.oci {
	
	requires oci.java.sdk.bastion;
	requires oci.java.sdk.common;
	requires oci.java.sdk.common.httpclient;
	requires oci.java.sdk.database;
	requires oci.java.sdk.databasetools;
	requires oci.java.sdk.identity;
	requires oci.java.sdk.secrets;
	requires oci.java.sdk.objectstorage.generated;
	requires oci.java.sdk.resourcesearch;
	requires oracle.dbtools.common.core;
	
	uses oracle.dbtools.core.connections.helpers.ConnectionHelperFactory;

	provides oracle.dbtools.core.connections.helpers.ConnectionHelperFactory with oracle.dbtools.core.oci.connections.OCIHelperFactory;
	
	exports oracle.dbtools.core.oci;
	exports oracle.dbtools.core.oci.connections;
	exports oracle.dbtools.core.oci.objectstorage;
	exports oracle.dbtools.core.oci.search;

	requires org.apache.sshd.osgi;
	requires java.sql;
	requires com.oracle.database.jdbc;
}
