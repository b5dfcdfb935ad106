/*
 * Empty marker interface; OrdsConfig implements it and no members are required.
 */
package oracle.dbtools.ocs.configuration;

public interface OCIConfig {
}
