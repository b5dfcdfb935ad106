/*
 * Loads every META-INF/manifest.json that the class loader can find and merges the enabled ones
 * into single sets of module names, privileges and static resource paths. The constructor runs the
 * whole scan once, since the class is provided application-scoped through injection. Each manifest
 * is parsed as a StaticManifest and checked against the SecureConfiguration, and only enabled ones
 * feed the shared builders. The sets are frozen after the last manifest, so the getters never
 * change afterwards.
 */
package oracle.dbtools.rest.resource.modules.xml;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Set;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.UnrecoverableException;
import oracle.dbtools.common.immutables.ImmutableSet;
import oracle.dbtools.common.immutables.Sets;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;

@Provides
@ApplicationScoped
public class StaticManifests {

    private final Set<String>  modules;
    private final Set<String>  privileges;
    private final Set<String>  staticResourcePaths;

    private static final String MANIFEST = "META-INF/manifest.json";

    @Inject
    StaticManifests(
            final SecureConfiguration conf,
            final ClassLoaderResources classLoaderResources,
            JSONStreams json,
            Sets sets) {
        super();
        final ImmutableSet.Builder<String> modules             = sets.<String>builder();
        final ImmutableSet.Builder<String> privileges          = sets.<String>builder();
        final ImmutableSet.Builder<String> staticResourcePaths = sets.<String>builder();

        Iterable<Resource> manifests = classLoaderResources.getAll( MANIFEST );

        // The stream is closed after each manifest, even when parsing fails.
        for( final Resource manifest : manifests )
            try( final InputStream in = manifest.inputStream() ) {
                read( conf, in, modules, privileges, staticResourcePaths );
            } catch (IOException e) {
                // Any I/O or parse failure in one manifest aborts construction of the whole object
                // instead of skipping that manifest.
                throw UnrecoverableException.unrecoverable( e );
            }
        // Building happens only after every manifest has been read, so each set holds the union
        // across all enabled manifests.
        this.modules             = modules.build();
        this.privileges          = privileges.build();
        this.staticResourcePaths = staticResourcePaths.build();
    }

    private void read(
            final SecureConfiguration conf,
            final InputStream in,
            final ImmutableSet.Builder<String> modules,
            final ImmutableSet.Builder<String> privileges,
            final ImmutableSet.Builder<String> staticResourcePaths)
            throws IOException {
        final StaticManifest manifest = StaticManifest.read( in );
        final boolean        enabled  = manifest.isEnabled( conf );
        // For example, a manifest without an enable property always contributes, while one whose
        // property is missing or false in the configuration adds nothing.
        if( enabled ) {
            // Whole collections are added, so a name declared by several manifests lands in one
            // set entry rather than repeating.
            modules.add( manifest.modules() );
            privileges.add( manifest.privileges() );
            staticResourcePaths.add( manifest.builtInResourcePaths() );
        }
    }

    Iterable<String> modules() {
        return modules;
    }

    Iterable<String> privileges() {
        return privileges;
    }

    Iterable<String> staticResourcePaths() {
        return staticResourcePaths;
    }

}
