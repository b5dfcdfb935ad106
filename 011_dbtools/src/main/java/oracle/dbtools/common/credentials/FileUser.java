/*
 * Holds one user of the file realm: a name, a role array, and a salted SHA-512 hash together with
 * its salt, all set once through the Builder. validate() checks a secret by having SSHA recompute
 * the hash with the stored salt. equals and hashCode compare all four fields by content, so two
 * records parsed from the same line are equal.
 */
package oracle.dbtools.common.credentials;

import java.io.Serializable;
import java.security.Principal;
import java.util.Arrays;

import oracle.dbtools.core.secrets.TextSecret;

 public class FileUser implements Principal, User, Serializable {
        /**
         * Stored as passed to the Builder, without copying; getRoles and getGroups return this
         * same array.
         */
        private final String[] groups;
        private final byte[] hash;
        private final String name;
        private final byte[] salt;
        
        private static final long serialVersionUID = -5857954926615464169L;

        @Override
        public boolean equals(final Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            final FileUser other = (FileUser)obj;
            // Arrays.equals compares contents in order, so the role arrays [a,b] and [b,a] make
            // two users unequal.
            if (!Arrays.equals(groups, other.groups))
                return false;
            if (!Arrays.equals(hash, other.hash))
                return false;
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (!Arrays.equals(salt, other.salt))
                return false;
            return true;
        }
        
        @Override
        public String getName() {
            return this.name;
        }

        /**
         * Uses the same four fields and the same content-based array hashing as equals, which
         * keeps the two methods consistent.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + Arrays.hashCode(groups);
            result = prime * result + Arrays.hashCode(hash);
            result = prime * result + ((name == null) ? 0 : name.hashCode());
            result = prime * result + Arrays.hashCode(salt);
            return result;
        }

        @Override
        public boolean isInRole(final String role) {
            boolean result = false;
            // Linear scan with an exact, case-sensitive match; a null role never matches.
            for (final String group : groups) {
                if (group.equals(role)) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        @Override
        public String toString() {
            return getName();
        }

        @Override
        public boolean validate(final TextSecret credentials) {
            // Recomputes SHA-512 over the secret's UTF-8 bytes followed by the stored salt and
            // compares the result with the stored hash.
            return SSHA.verify(salt, hash, credentials);
        }
        
        /**
         * Returns the roles (defaults to none) for this user.
         */
        public String[] getRoles() {
            return this.getGroups();
        }

        String[] getGroups() {
            return this.groups;
        }
        
        byte[] getHash() {
            return this.hash;
        }
        
        byte[] getSalt() {
            return this.salt;
        }

        public static Builder builder() {
            return new Builder();
        }
        
        private FileUser(final String name, final byte[] salt, final byte[] hash, final String... groups) {
            this.name = name;
            this.salt = salt;
            this.hash = hash;
            this.groups = groups;
        }
        
        public static class Builder {
            private String name;
            private String[] roles;
            private byte[] hash;
            private byte[] salt;
            
            /**
             * Any field left unset reaches the constructor as null; FileCredentialsStore calls all
             * four setters.
             */
            public FileUser build() {
                return new FileUser(name, salt, hash, roles);
            }
            
            public Builder name(final String name) {
                this.name = name;
               return this;
            }
            
            public Builder hash(final byte[] hash) {
                this.hash = hash;
                return this;
            }
            
            public Builder roles(final String[] roles) {
                this.roles = roles;
                return this;
            }
            
            public Builder salt(final byte[] salt) {
                this.salt = salt;
                return this;
            }
        }

    }
