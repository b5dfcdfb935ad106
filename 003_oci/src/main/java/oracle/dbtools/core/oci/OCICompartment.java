/*
 * A compartment value object whose state and building come entirely from OCIObject; its
 * package-private builder returns new instances.
 */
package oracle.dbtools.core.oci;

public final class OCICompartment extends OCIObject {

    static class Builder extends OCIObject.Builder<OCICompartment.Builder, OCICompartment> {

        public OCICompartment build() {
            return  new OCICompartment(this);
        }
    }

    static OCICompartment.Builder builder() {
        return new OCICompartment.Builder();
    }

    private OCICompartment(OCICompartment.Builder builder) {
        super(builder);
    }

}
