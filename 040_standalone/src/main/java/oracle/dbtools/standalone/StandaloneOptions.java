/*
 * Holds the option names shared by command-line parsing and config-file keys.
 */
package oracle.dbtools.standalone;

/**
 * Defines fields used for command line and config file options.
 */
public class StandaloneOptions {

    public static final String APEX_IMAGES_CONTEXT_PATH_OPTION = "apex-images-context-path";
    public static final String APEX_IMAGES_OPTION = "apex-images";
    public static final String CERTIFICATE_PATH_OPTION = "certificate";
    public static final String CONFIG = "config";
    public static final String CONTEXT_PATH_OPTION = "context-path";
    public static final String DOCUMENT_ROOT_OPTION = "document-root";
    public static final String IP_ADDRESSES_OPTION = "ip-addresses";
    public static final String KEY_PATH_OPTION = "key";
    public static final String PORT_OPTION = "port";
    public static final String SECURE_OPTION = "secure";
    /**
     * This has the same value as StandaloneProperties.CONFIG_OCID.
     */
    public static final String CONFIG_OCID = "ocid";

}
