/*
 * Represents an Oracle Cloud Identifier as dot-separated segments: version, resource type, realm,
 * region, an optional reserved segment, and a unique ID. valueOf splits text on dots and feeds the
 * segments through the Builder, which turns each string into its typed wrapper before build calls
 * the private constructor. The constructor caches the hash code and treats a missing reserved
 * segment the same as an empty one. toString joins the stored segments back together with dots.
 */
package oracle.dbtools.common.ocid;

import java.util.Objects;

import oracle.dbtools.common.identifiers.TenantIdentifier;
import oracle.dbtools.common.util.CharSequenceMixin;

/**
 * The Oracle Cloud Identifier.
 */
public class OCID extends CharSequenceMixin implements TenantIdentifier {

    /**
     * A builder for OCIDs.
     */
    public static class Builder {

        /**
         * Left null unless a six-segment identifier is parsed; null means no reserved segment is
         * written by toString.
         */
        private FutureUse futureUse;
        private Realm realm;
        private Region region;
        private ResourceType resourceType;
        private UniqueID uniqueID;
        private Version version;

        {
            // Defaults apply before any setter runs, so a builder that never sets version or realm
            // produces a version-1 identifier in the oc1 realm.
            this.version = VERSION_1;
            this.realm = StandardRealm.OC1;
            this.futureUse = null;
        }

        Builder() {
        }

        public OCID build() {
            return new OCID(this.version, this.resourceType, this.realm, this.region, this.futureUse, this.uniqueID);
        }

        @Override
        public boolean equals(Object obj) {

            if (this == obj) {
                return true;
            }

            if (!(obj instanceof Builder)) {
                return false;
            }

            Builder other = (Builder) obj;

            return Objects.equals(realm, other.realm) && Objects.equals(region, other.region)
                    && Objects.equals(resourceType, other.resourceType) && Objects.equals(uniqueID, other.uniqueID)
                    && Objects.equals(version, other.version);

        }

        @Override
        public int hashCode() {
            return Objects.hash(realm, region, resourceType, uniqueID, version);
        }

        public Builder realm(CharSequence realm) {
            // The cast picks the CharSequence overload of StandardRealm.valueOf, which upper-cases
            // the name, so "oc1" resolves to OC1; a name that matches no constant makes the enum
            // lookup throw IllegalArgumentException.
            return realm(StandardRealm.valueOf((CharSequence) realm.toString()));
        }

        public Builder realm(Realm realm) {
            this.realm = realm;
            return this;
        }

        public Builder region(CharSequence region) {
            return region(Region.valueOf(region));
        }

        public Builder region(Region region) {
            this.region = region;
            return this;
        }

        public Builder resourceType(CharSequence resourceType) {
            return resourceType(ResourceType.valueOf(resourceType));
        }

        public Builder resourceType(ResourceType resourceType) {
            this.resourceType = resourceType;
            return this;
        }

        public Builder uniqueID(CharSequence uniqueID) {
            return uniqueID(UniqueID.valueOf(uniqueID));
        }

        public Builder uniqueID(UniqueID uniqueID) {
            this.uniqueID = uniqueID;
            return this;
        }

        public Builder version(CharSequence version) {
            return version(Version.valueOf(version));
        }

        public Builder version(Version version) {
            this.version = version;
            return this;
        }

        Builder futureUse(CharSequence futureUse) {
            return futureUse(FutureUse.valueOf(futureUse));
        }

        Builder futureUse(FutureUse futureUse) {
            this.futureUse = futureUse;
            return this;
        }

    }

    public interface Realm {
        @Override
        boolean equals(Object obj);

        @Override
        int hashCode();

        @Override
        String toString();
    }

    public static class Region extends CharSequenceMixin {

        private static final long serialVersionUID = 5926493891419133933L;

        private Region(CharSequence value) {
            super(value);
        }

        public static Region valueOf(CharSequence value) {
            // An argument that is already a Region is returned as is rather than wrapped again.
            return value instanceof Region ? (Region) value : new Region(value);
        }

    }

    public static class ResourceType extends CharSequenceMixin {

        private static final long serialVersionUID = -9000540617810590800L;

        private ResourceType(CharSequence value) {
            super(value);
        }

        static ResourceType valueOf(CharSequence resourceType) {
            Objects.requireNonNull(resourceType);
            return resourceType instanceof ResourceType ? (ResourceType) resourceType
                    : new ResourceType(resourceType);
        }

    }

    public enum StandardRealm implements Realm {
        REGION1, OC1, OC2, OC3;

        @Override
        public String toString() {
            // Lower-cases the constant name so OC1 prints as "oc1", matching the form that the
            // CharSequence valueOf accepts.
            return super.toString().toLowerCase();
        }

        public static StandardRealm valueOf(CharSequence name) {
            Objects.requireNonNull(name);
            // Upper-casing lets lookups ignore case; a null name fails fast with
            // NullPointerException.
            return valueOf(name.toString().toUpperCase());
        }

    }

    public static class UniqueID extends CharSequenceMixin {

        private static final long serialVersionUID = -1498467865947052165L;

        private UniqueID(CharSequence value) {
            super(value);
        }

        public static UniqueID valueOf(CharSequence value) {
            return value instanceof UniqueID ? (UniqueID) value : new UniqueID(value);
        }
    }

    public static class Version {

        private final String version;

        private Version(CharSequence version) {
            this.version = version.toString();
        }

        @Override
        public String toString() {
            return this.version;
        }

        static Version valueOf(CharSequence version) {
            Objects.requireNonNull(version);
            // Version has no equals of its own, so OCID equality on version relies on identity;
            // returning the shared constant for "ocid1" makes parsed version-1 identifiers compare
            // equal.
            if (OCID1.contentEquals(version)) {
                return Version.VERSION_1;
            }
            return new Version(version);
        }

        /**
         * Initialised from the inlined string constant OCID1, so it does not depend on OCID's
         * static initialisation order.
         */
        static final Version VERSION_1 = new Version(OCID1);

    }

    static class FutureUse extends CharSequenceMixin {

        private FutureUse(CharSequence value) {
            super(value);
        }

        static FutureUse valueOf(CharSequence futureUse) {
            // An empty segment maps to the shared FUTURE_USE instance, an existing FutureUse is
            // reused, and anything else is wrapped.
            return futureUse.length() == 0 ? OCID.FutureUse.FUTURE_USE
                    : futureUse instanceof FutureUse ? (FutureUse) futureUse : new FutureUse(futureUse);
        }

        private static final FutureUse FUTURE_USE = new FutureUse("");

        private static final long serialVersionUID = 5504159863291033930L;

    }

    /**
     * Creates a builder for an Oracle Cloud Identifier, for example:
     * <code>ocid1.sampleresource.oc1..aaaaaaaam3we6vgnherjq5q2idnccdflvjsnog7mlr6rtdb25gilchfeyjxa</code>
     * 
     * @return a builder with the specified resource type, realm and region.
     */
    public static Builder builder(CharSequence resourceType, CharSequence realm, CharSequence region) {
        // Version and realm keep the builder defaults until a caller sets them; the realm string
        // must name a StandardRealm constant.
        return new Builder().resourceType(resourceType).realm(realm).region(region);
    }

    /**
     * Converts the {@code CharSequence} to an {@link OCID}.
     * 
     * @param ocid a valid Oracle Cloud Identifier.
     * @return an instance of OCID.
     * @throws IllegalArgumentException if the {@link OCID} specification is not
     *                                  adhered to.
     */
    public static OCID valueOf(CharSequence ocid) throws IllegalArgumentException {

        Objects.requireNonNull(ocid);

        if (ocid instanceof OCID) {
            return (OCID) ocid;
        }

        String value = ocid.toString();

        // String.split drops trailing empty strings but keeps inner ones, so
        // "ocid1.sampleresource.oc1..aaaa" yields five segments with an empty region at index 3.
        String[] segments = value.split("\\.");

        // Any count other than five or six throws with the whole input as the message, e.g. a
        // trailing dot that leaves four segments.
        if (segments.length != 5 && segments.length != 6) {
            throw new IllegalArgumentException(value);
        }

        // Five segments: version, type, realm, region, unique ID, in that order.
        if (segments.length == 5) {
            return builder(segments[1], segments[2], segments[3]).version(segments[0]).uniqueID(segments[4]).build();
        }

        // Six segments put the reserved segment at index 4 and move the unique ID to index 5.
        return builder(segments[1], segments[2], segments[3]).version(segments[0]).futureUse(segments[4])
                .uniqueID(segments[5]).build();

    }

    /**
     * Version 1 of the OCID format.
     */
    public static final Version VERSION_1;

    static {
        // Exposes the same instance that Version.valueOf returns for "ocid1", so identity
        // comparison against this constant works for parsed values.
        VERSION_1 = Version.VERSION_1;
    }

    private static final String OCID1 = "ocid1";

    private static final long serialVersionUID = -4040811862304532373L;

    private final FutureUse futureUse;

    /**
     * Computed once in the constructor because every field is final; transient, so it is not
     * written during serialization.
     */
    private final transient int hashCode;

    private final Realm realm;

    private final Region region;

    private final ResourceType resourceType;

    private final UniqueID uniqueID;

    private final Version version;

    private OCID(Version version, ResourceType resourceType, Realm realm, Region region, FutureUse futureUse,
            UniqueID uniqueID) {
        this.version = version;
        this.resourceType = resourceType;
        this.realm = realm;
        this.region = region;
        this.futureUse = futureUse;
        this.uniqueID = uniqueID;
        // Null is replaced by the empty FUTURE_USE before hashing so that the hash agrees with
        // equals, which makes the same substitution.
        this.hashCode = Objects.hash(futureUse == null ? OCID.FutureUse.FUTURE_USE : futureUse, realm, region,
                resourceType, uniqueID, version);
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof OCID)) {
            return false;
        }

        OCID other = (OCID) obj;

        // With this substitution an identifier built without a reserved segment equals one whose
        // reserved segment is empty, though their toString forms differ ("a.b.c.d.e" versus
        // "a.b.c.d..e").
        final FutureUse selfFutureUse = futureUse == null ? OCID.FutureUse.FUTURE_USE : futureUse;

        final FutureUse otherFutureUse = other.futureUse == null ? OCID.FutureUse.FUTURE_USE : other.futureUse;

        return Objects.equals(selfFutureUse, otherFutureUse) && Objects.equals(realm, other.realm)
                && Objects.equals(region, other.region) && Objects.equals(resourceType, other.resourceType)
                && Objects.equals(uniqueID, other.uniqueID) && Objects.equals(version, other.version);

    }

    public CharSequence futureUse() {
        return futureUse;
    }

    @Override
    public int hashCode() {
        return this.hashCode;
    }

    public Realm realm() {
        return realm;
    }

    public Region region() {
        return region;
    }

    public ResourceType resourceType() {
        return resourceType;
    }

    @Override
    public String toString() {

        StringBuilder b = new StringBuilder();

        b.append(this.version);
        b.append('.');
        b.append(this.resourceType);
        b.append('.');
        b.append(this.realm);
        b.append('.');
        b.append(this.region);
        // The reserved segment and its dot are written only when it was set, so a five-segment
        // parse prints back as five segments.
        if (futureUse != null) {
            b.append('.');
            b.append(this.futureUse);
        }
        b.append('.');
        b.append(this.uniqueID);

        return b.toString();

    }

    public UniqueID uniqueID() {
        return uniqueID;
    }

    public Version version() {
        return version;
    }

}
