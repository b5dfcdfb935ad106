/*
 * Tells whether the metadata source setting is the API value by comparing its name as a string; a
 * missing or differently spelled setting yields false.
 */
package oracle.dbtools.url.mapping.metadata;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.ocs.configuration.ConfigEnums;

public class MetadataLoaderHelper {

    public static boolean isConfigMetadata(final SecureConfiguration configuration) {
        return ConfigEnums.MetaDataSource.API.name().equals(configuration.get("metadataSource"));
    }

    public static boolean isConfigMetadata(String metadataSource) {
        return ConfigEnums.MetaDataSource.API.name().equals(metadataSource);
    }

}
