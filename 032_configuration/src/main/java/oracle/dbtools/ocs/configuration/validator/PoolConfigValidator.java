/*
 * Validates a PoolConfig. The mapping must match the pool-mapping pattern, the JWT profile
 * settings must appear together, the JWK URL must parse as a URI, pool sizes must not be negative,
 * and advanced properties must use allowed values. Messages build up in one list that is returned
 * to the caller.
 */
package oracle.dbtools.ocs.configuration.validator;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.ocs.configuration.PoolConfig;

public class PoolConfigValidator extends BaseConfigValidator<PoolConfig> implements ConfigValidator<PoolConfig> {
    @Override
    public List<String> validate(PoolConfig config) {
        final List<String> errors = new ArrayList<>();

        CommonValidationHelper.validatePoolMapping(errors, "mapping", config.getMapping());
        String jwtProfileRoleClaimName = config.getJwtProfileRoleClaimName();
        String jwtProfileIssuer = config.getJwtProfileIssuer();
        String jwtprofileJwkUrl = config.getJwtProfileJwkUrl();
        String jwtProfileAudience = config.getJwtProfileAudience();
        // The three JWT checks overlap, so one config can produce several messages. With only the
        // role claim name set, just this check fires. With the issuer and URL set but the audience
        // missing, both of the checks below fire.
        if(jwtProfileRoleClaimName != null && ( jwtprofileJwkUrl == null ||  jwtProfileIssuer == null || jwtProfileAudience == null) ){
            errors.add(String.format("%s , %s ,  %s cannot be null or empty",
                    "jwtProfileJwkUrl",
                    "jwtProfileIssuer",
                    "jwtProfileAudience"));
        }

        if(jwtprofileJwkUrl != null){
            if(jwtProfileIssuer == null || jwtProfileAudience == null){
                errors.add(String.format("%s ,  %s cannot be null or empty",
                            "jwtProfileIssuer",
                            "jwtProfileAudience"));
            }

            try {
                // URI parsing checks syntax only, so a relative string such as "keys" is accepted.
                new URI(jwtprofileJwkUrl);
            } catch (URISyntaxException e) {
                errors.add(String.format("%s is invalid url", "jwtProfileJwkUrl"));
            }
        }

        // None of these checks starts from the audience, so an audience set on its own adds no
        // message.
        if(jwtProfileIssuer != null && ( jwtprofileJwkUrl== null || (jwtProfileAudience == null)) ){
            errors.add(String.format("%s ,  %s cannot be null or empty",
                    "jwtProfileJwkUrl",
                    "jwtProfileAudience"));
        }

        CommonValidationHelper.checkGreaterThanZero(errors, "minPoolSize", config.getMinPoolSize());
        CommonValidationHelper.checkGreaterThanZero(errors, "maxPoolSize", config.getMaxPoolSize());
        CommonValidationHelper.checkGreaterThanZero(errors, "initialPoolSize", config.getInitialPoolSize());
        validateAdvancedPropertiesListOfValues(config.getAdvancedProperties(),errors);

        return errors;
    }
}
