/*
 * Identifies which database to connect to with a single string. That string is the wallet service
 * lookup key and, for thin-style variants, the tail of a JDBC thin URL. Configuration is resolved
 * in priority order: a wallet service, then a TNS alias, then host, port and service assembled
 * into @//host:port/service. Equality and hashing use only the string, so different subclasses
 * with the same text are equal. The base configure does nothing; thin-style subclasses set the
 * URL.
 */
package oracle.dbtools.common.ucp;

import java.util.Objects;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.common.wallet.ServiceCredentials;
import oracle.dbtools.common.wallet.Wallet;
import oracle.dbtools.core.jdbc.DataSourceBuilder;
import oracle.dbtools.core.jdbc.DataSourceConfigurator;

public abstract class DatabaseSpecifier implements DataSourceConfigurator {

    /**
     * Holds the configured wallet service or TNS alias text verbatim and adds no URL in configure.
     */
    public static final class ExplicitSpecifier extends DatabaseSpecifier {
        private ExplicitSpecifier( String specifier ) {
            super(specifier);
        }
    }

    /**
     * Example: host db1, port 1522, service sales gives specifier @//db1:1522/sales and URL
     * jdbc:oracle:thin:@//db1:1522/sales.
     */
    public static final class HostDatabaseSpecifier extends ThinStyleSpecifier {
        private HostDatabaseSpecifier( String host, int port, String service ) {
            super(toString(host, port, service));
        }

        private static String toString( String host, int port, String service ) {
            StringBuilder b = new StringBuilder();
            b.append(host);
            b.append(':');
            b.append(port);
            b.append('/');
            b.append(service);
            return b.toString();
        }

        public static class Builder {
            private final String host;
            private int port;
            private String service;

            /**
             * Port 1521 and service orcl apply until overridden.
             */
            Builder( String host ) {
                this.host = host;
                port = 1521;
                service = "orcl";
            }

            public DatabaseSpecifier build() {
                return new HostDatabaseSpecifier(host, port, service);
            }

            /**
             * Zero or negative ports fall back to 1521 instead of failing; only values above 65535
             * throw.
             */
            public Builder port( int port ) {
                if ( port <= 0 ) {
                    port = 1521;
                }
                if ( port > 65535 ) {
                    throw new IllegalArgumentException("Port must be in range: 1 - 65535: " + port);
                }
                this.port = port;
                return this;
            }

            /**
             * Null text, or text that Text.isDigits rejects, leaves the current port unchanged. A
             * digit string too large for an int makes parseInt throw NumberFormatException.
             */
            public Builder port( String text ) {
                if ( text != null ) {
                    if ( Text.isDigits(text) ) {
                        int port = Integer.parseInt(text);
                        port(port);
                    }
                }
                return this;
            }

            /**
             * Null keeps the previous value, so a missing service name keeps orcl.
             */
            public Builder service( String service ) {
                if ( service != null ) {
                    this.service = service;
                }
                return this;
            }
        }
    }

    public static abstract class ThinStyleSpecifier extends DatabaseSpecifier {

        protected ThinStyleSpecifier( String suffix ) {
            super(qualify(suffix));
        }

        /**
         * The specifier already starts with @//, so the URL is just the thin prefix followed by
         * it.
         */
        @Override
        public void configure( DataSourceBuilder<?> dataSourceBuilder ) {
            String specifier = specifier();
            StringBuilder url = new StringBuilder(ORACLE_THIN_JDBC_PREFIX.length() + specifier.length());
            url.append(ORACLE_THIN_JDBC_PREFIX);
            url.append(specifier);
            dataSourceBuilder.url(url);
        }

        private static final String qualify( String suffix ) {
            StringBuilder b = new StringBuilder(THIN_STYLE_SERVICE_NAME_PREFIX.length() + suffix.length());
            b.append(THIN_STYLE_SERVICE_NAME_PREFIX);
            b.append(suffix);
            return b.toString();
        }
    }

    /**
     * Computed once in the constructor, since the specifier never changes.
     */
    private final transient int hash;
    private final String specifier;

    private DatabaseSpecifier( String specifier ) {
        this.specifier = specifier;
        this.hash = Objects.hash(specifier);
    }

    @Override
    public void configure( DataSourceBuilder<?> dataSourceBuilder ) {
        // Nothing to do. Subclasses must _override_ if they need to configure a way
        // to establish a connection (_other_ than via Wallet).
    }

    /**
     * Compares only the specifier text and ignores the concrete subclass.
     */
    @Override
    public boolean equals( Object obj ) {
        if ( this == obj ) {
            return true;
        } else if ( obj == null ) {
            return false;
        } else if ( !( obj instanceof DatabaseSpecifier ) ) {
            return false;
        } else {
            DatabaseSpecifier other = (DatabaseSpecifier)obj;
            return Objects.equals(specifier, other.specifier);
        }
    }

    /**
     * Answers the credentials for this specifier using the given wallet.
     * 
     * @param wallet the wallet to look up the service in
     * @return Service credentials.
     */
    public ServiceCredentials getCredentials( Wallet wallet ) {
        return wallet.getService(specifier);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    /**
     * Answers the service name or URL part used to establish a connection.
     * 
     * @return The service name or URL part.
     */
    public String specifier() {
        return specifier;
    }

    @Override
    public String toString() {
        return specifier();
    }

    /**
     * Returns null when none of the wallet service, TNS alias or host settings is present. The
     * port text defaults to "1521", and an unset service name leaves the builder's orcl in place.
     */
    public static DatabaseSpecifier from( SecureConfiguration conf ) {
        String specifier = conf.get(SPECIFIER);
        if ( specifier != null ) {
            return from(specifier);
        }
        String alias = conf.get(TNS_ALIAS);
        if ( alias != null ) {
            return from(alias);
        }
        String host = conf.get(HOST);

        String port = conf.get(PORT, "1521");

        String service = conf.get(SERVICE);

        if ( host != null ) {
            return host(host).port(port).service(service).build();
        }
        return null;
    }

    /**
     * Null text yields null rather than a specifier.
     */
    public static DatabaseSpecifier from( String text ) {
        if ( text == null ) {
            return null;
        } else {
            return new ExplicitSpecifier(text);
        }
    }

    /**
     * Host is mandatory; null throws NullPointerException at once.
     */
    public static HostDatabaseSpecifier.Builder host( String host ) {
        Objects.requireNonNull(host);
        return new HostDatabaseSpecifier.Builder(host);
    }

    public static final String HOST = "db.hostname";

    public static final String PORT = "db.port";
    public static final String SERVICE = "db.servicename";
    public static final String SPECIFIER = "db.wallet.zip.service";
    public static final String TNS_ALIAS = "db.tnsAliasName";
    private static final String ORACLE_THIN_JDBC_PREFIX = "jdbc:oracle:thin:";
    /**
     * qualify prepends this to every thin-style suffix, giving the @//host:port/service form.
     */
    private static final String THIN_STYLE_SERVICE_NAME_PREFIX = "@//";
}
