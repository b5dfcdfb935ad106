/*
 * Reads the switch again on every isEnabled call, so a system property changed at run time takes
 * effect at once.
 */
package oracle.dbtools.core.feature.flags;

import java.util.Locale;

/**
 * A named feature of a product that may be switched on. A feature is on when the system property
 * {@code <product>.feature.<feature>} is {@code true}, else when the environment variable
 * {@code <PRODUCT>_FEATURE_<FEATURE>} is {@code true}.
 */
public final class FeatureFlag {

    private final String product;
    private final String feature;

    private FeatureFlag(String product, String feature) {
        this.product = product;
        this.feature = feature;
    }

    public static FeatureFlag of(String product, String feature) {
        return new FeatureFlag(product, feature);
    }

    public boolean isEnabled() {
        String property = System.getProperty(product + ".feature." + feature);
        if (property != null) {
            // A property that is set decides alone, even when it is not "true": p.feature.x=false
            // turns the feature off whatever the environment says.
            return Boolean.parseBoolean(property);
        }
        // Characters outside A-Z, 0-9 and _ become _, so product "app" and feature "new-ui" give
        // APP_FEATURE_NEW_UI; an unset variable gives null, which parseBoolean reads as false.
        String variable = (product + "_feature_" + feature).toUpperCase(Locale.ROOT).replaceAll("[^A-Z0-9_]", "_");
        return Boolean.parseBoolean(System.getenv(variable));
    }
}
