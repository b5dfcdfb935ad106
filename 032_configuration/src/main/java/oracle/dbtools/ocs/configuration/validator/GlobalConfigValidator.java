/*
 * Collects errors for a GlobalConfig. It checks that the HTTP and HTTPS ports are not negative,
 * that the certificate, key and document root paths parse, that the refresh interval is well
 * formed, and that advanced properties hold allowed values. Every check appends to one list, so
 * all problems come back together instead of stopping at the first.
 */
package oracle.dbtools.ocs.configuration.validator;

import java.util.ArrayList;
import java.util.List;

import oracle.dbtools.ocs.configuration.CertificateBundle;
import oracle.dbtools.ocs.configuration.GlobalConfig;

public class GlobalConfigValidator extends BaseConfigValidator<GlobalConfig> implements ConfigValidator<GlobalConfig> {
    @Override
    public List<String> validate(GlobalConfig config) {
        final List<String> errors = new ArrayList<>();

        CommonValidationHelper.checkGreaterThanZero(errors, "httpPort", config.getHttpPort());
        CommonValidationHelper.checkGreaterThanZero(errors, "httpsPort", config.getHttpsPort());

        CertificateBundle certificateBundle = config.getCertificateBundle();
        // The bundle and each of its parts may be absent, and the null guards skip the matching
        // path check in that case.
        if (certificateBundle != null) {
            if(certificateBundle.getCertificatePublic() != null)
                CommonValidationHelper.checkFilePath(errors, "certificatePublicPath", certificateBundle.getCertificatePublic().getPath());
            if(certificateBundle.getCertificateKey() !=null)
                CommonValidationHelper.checkFilePath(errors, "keyPath", certificateBundle.getCertificateKey().getPath());
        }

        CommonValidationHelper.checkFilePath(errors, "documentRoot", config.getDocumentRoot());
        CommonValidationHelper.checkCorrectRefreshDuration(errors,"configRefreshInterval",config.getConfigRefreshInterval());
        // Runs last and uses the descriptions the base class loaded when it was initialized.
        validateAdvancedPropertiesListOfValues(config.getAdvancedProperties(),errors);

        return errors;
    }
}
