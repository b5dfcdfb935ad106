/*
 * Manages the on-disk store of connections, one subdirectory per connection under a root taken
 * from a HomeFolder, with a shared instance built lazily and separate instances for alternate or
 * prior homes. Construction always yields an object: if the root cannot be verified or created,
 * store is null and the error text is kept, so listing and loading return empty or null results
 * while write operations throw with that text. Reads find connections by listing subdirectories
 * that contain dbtools.properties, repairing folder permissions before loading. Writes resolve an
 * identifier to a folder, create it with secure permissions if needed and stream data into files
 * there.
 */
package oracle.dbtools.core.connections.storage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import oracle.dbtools.core.collections.ConfigurationProperties;
import oracle.dbtools.core.connections.ConnectionIdentifiers;
import oracle.dbtools.core.connections.ConnectionsResources;
import oracle.dbtools.core.connections.api.Connections;
import oracle.dbtools.core.connections.util.ConnectionManagementUtil;
import oracle.dbtools.core.io.file.HomeFolder;
import oracle.dbtools.core.io.file.StandardAccessPermissions;

/**
 * Connections are stored in subdirectories of the connections folder of the dbtools home folder.
 * Each connection subfolder is a "connection" and contains the {@code dbtools.properties} file
 * plus other files and subfolders associated with the connection.
 */
public final class ConnectionStorage {

    static final Logger LOGGER = Logger.getLogger( ConnectionStorage.class.getName() );

    private static final String STORE_DIRECTORY_NAME = "connections";
    private static final String CONFIG_DIRECTORY_WINDOWS = "DBTools";

    /**
     * Home used for the shared instance. It is assigned once, either by configureDBToolsHome or,
     * the first time the shared store path is needed, by defaulting to the system home.
     */
    private static HomeFolder dbtoolsHome;

    /**
     * Root of the connection subdirectories, or null when the root could not be prepared. Write
     * methods check it before touching the disk.
     */
    final Path store;
    /**
     * Text of the failure that left store null, used as the message of
     * UnsupportedStorageOperation. It is null when store is set.
     */
    private final String errorState;

    /**
     * Receives per-file failures from duplicateConnection, so one bad file does not stop the rest
     * of the copy.
     */
    interface CopyErrorHandler {

        public void handleCopyError(IOException ex);

    }

    /**
     * Writes one object to a stream that storeObject opens, closes and guards, with any
     * IOException wrapped there.
     */
    public interface StoreAction<T> {

        void store(T obj, OutputStream out) throws IOException;

    }

    private static class UnsupportedStorageOperation extends StoreException {

        private UnsupportedStorageOperation(String msg) {
            super( msg );
        }

        static UnsupportedStorageOperation create(String msg) {
            return new UnsupportedStorageOperation( msg );
        }

    }

    /**
     * The static block runs only when instance() first touches Holder, so configureDBToolsHome
     * must be called before that first call to take effect.
     */
    private static final class Holder {

        private static final ConnectionStorage INSTANCE;

        static {
            Path store = getConnectionStorageDirectory();
            INSTANCE = createConnectionStorage( store );
        }

    }

    /**
     * Allows a single assignment. A second call, or a call after getConnectionStorageDirectory has
     * already defaulted the home, throws IllegalStateException.
     */
    public static void configureDBToolsHome(HomeFolder dbtoolsHome) {
        if (ConnectionStorage.dbtoolsHome != null) {
            throw new IllegalStateException( "ConnectionStorage home already set" );
        }
        ConnectionStorage.dbtoolsHome = dbtoolsHome;
    }

    private ConnectionStorage(Path store) {
        this.store = store;
        errorState = null;
    }

    private ConnectionStorage(Throwable errorState) {
        store = null;
        this.errorState = errorState.toString();
    }

    /**
     * Builds a new, uncached instance for another home; the shared instance is unaffected.
     */
    public static ConnectionStorage of(HomeFolder alternateHome) {
        return createConnectionStorage( alternateHome.connectionsPath() );
    }

    public static ConnectionStorage instance() {
        return Holder.INSTANCE;
    }

    private static Path getConnectionStorageDirectory() {
        if (dbtoolsHome == null) {
            configureDBToolsHome( HomeFolder.ofSystem() );
        }
        return dbtoolsHome.connectionsPath();
    }

    /**
     * Returns storage for oldRoot/DBTools/connections only if that directory exists and its path
     * differs from the current store path; otherwise it returns null. For example, a null oldRoot
     * gives null, and so does an old store path equal to the current one. The comparison is on the
     * path values as given, not on resolved real paths.
     */
    public static ConnectionStorage getPriorStorage(Path oldRoot) {
        ConnectionStorage storage = null;
        Path store = null;
        if (oldRoot != null) {
            Path config = oldRoot.resolve( CONFIG_DIRECTORY_WINDOWS );
            store = config.resolve( STORE_DIRECTORY_NAME );
        }
        // Calling getConnectionStorageDirectory here defaults the home to the system home if none
        // was configured yet.
        if (store != null && store.compareTo( getConnectionStorageDirectory() ) != 0 && Files.isDirectory( store )) {
            storage = createConnectionStorage( store );
        }
        return storage;
    }

    /**
     * Ensure a directory exists, creating it if necessary.
     *
     * @param path directory to verify or create
     * @throws StoreException - if error verifying or creating the directory
     */
    private static void verifyAndCreateDirectory(Path path) throws StoreException {
        // An existing directory is accepted without changing its permissions. A missing one is
        // created with secure-folder permissions, and a non-directory at the path is rejected.
        if (!Files.exists( path )) {
            try {
                StandardAccessPermissions.SECURE_FOLDER.create( path );
            }
            catch (IOException e) {
                throw new StoreException( ConnectionsResources.getString("ERROR_CREATING_DIRECTORY"), e ); //$NON-NLS-1$
            }
        }
        else if (!Files.isDirectory( path )) {
            throw new StoreException( ConnectionsResources.format("ERROR_BAD_PATH", path )); //$NON-NLS-1$
        }
    }

    /**
     * Create the ConnectionStorage object if at all possible; on failure the instance
     * records the error state.
     *
     * @return instance of ConnectionStorage
     */
    private static ConnectionStorage createConnectionStorage(Path store) {
        // Prefers the underlying cause, such as the IOException from directory creation, over the
        // wrapping StoreException, so errorState names the real problem.
        ConnectionStorage storage;
        try {
            verifyAndCreateDirectory( store );
            storage = new ConnectionStorage( store );
        }
        catch (StoreException e) {
            Throwable cause = e.getCause();
            storage = new ConnectionStorage( cause != null ? cause : e );
        }
        return storage;
    }

    private static boolean hasPropertiesFile(Path dir) {
        return Files.exists( dir.resolve( "dbtools.properties" ) ); //$NON-NLS-1$
    }

    private static boolean validatePermissions(Path dir) {
        try {
            return StandardAccessPermissions.SECURE_FOLDER.verify( dir );
        }
        catch (IOException ex) {
            LOGGER.log( Level.SEVERE,
                    ConnectionsResources.format( "ERROR_FILE_PERMISSIONS_CHECK", dir )); //$NON-NLS-1$
            return false;
        }
    }

    @SuppressWarnings("resource")
    static ConfigurationProperties loadProperties(Path file) {
        LOGGER.finer( ConnectionsResources.format( "STORAGE_LOADFILE_MESSAGE", file )); //$NON-NLS-1$
        // Missing files, non-regular files and read failures all yield empty properties; only a
        // read failure is logged, as a warning.
        if (Files.isRegularFile( file )) {
            try {
                try (InputStream is = Files.newInputStream( file )) {
                    return ConfigurationProperties.read( is );
                }
            }
            catch (IOException ex) {
                LOGGER.log( Level.WARNING,
                        ConnectionsResources.format( "ERROR_STORAGE_FILEREAD", file ), ex ); //$NON-NLS-1$
            }
        }
        return ConfigurationProperties.empty();
    }

    // this implementation assumes one level of directories and that each directory represents a
    // database connection; additional work is required for more complex structures.
    public List<String> listConnectionDirectories() {
        // A store in error state or a missing root yields an empty list rather than an error.
        if (store == null || Files.notExists( store )) {
            return Collections.emptyList();
        }
        List<String> conns = new ArrayList<>();
        // Depth 1 limits the search to the store's direct children. Only directories holding
        // dbtools.properties count as connections, and they are returned as bare folder names.
        try (Stream<Path> dirs = Files
                                       .find( store, 1, (path, attributes) -> attributes.isDirectory() )) {
            dirs.filter( ConnectionStorage::hasPropertiesFile ).forEach( dir -> conns.add( dir
                                                                                                          .getFileName()
                                                                                                          .toString() ) );
        }
        catch (IOException ex) { 
            // After a failure is logged, the names gathered so far are still returned.
            LOGGER.log( Level.SEVERE,
                    ConnectionsResources.format( "ERROR_STORAGE_DIRECTORY_PROCESSING", store ), ex ); //$NON-NLS-1$
        }
        return conns;
    }

    public void renameConnection(String oldName, String newName) {
        try {
            // Each candidate's full definition is loaded to compare names case-insensitively, and
            // the first match in listing order is renamed. If nothing matches, nothing changes.
            Optional<String> directory = listConnectionDirectories().stream()
                                                                     .filter( dir -> {
                                                                         ConnectionDefinition def = loadConnection( dir );
                                                                         return oldName.equalsIgnoreCase( def.getConnectionName() );
                                                                     } )
                                                                     .findFirst();
            if (directory.isPresent()) {
                String dirName = directory.get();

                // if the directory identifier is the same as the identifier of the old name,
                // move the directory to a new unique identifier
                Connections.Identifier connID = ConnectionIdentifiers.createIdentifier( dirName );
                Path folder = resolvePath( connID );
                // Example: a connection first saved as HR, whose folder identifier was created
                // from HR, is moved to a new unique identifier so the folder name no longer
                // derives from the old name. Folders with other identifiers stay in place.
                // ATOMIC_MOVE makes the move fail rather than fall back to copy-and-delete.
                if (Objects.equals( connID, ConnectionIdentifiers.createIdentifier( oldName ) )) {
                    Connections.Identifier newNameIdentifier = ConnectionIdentifiers.createUniqueIdentifier();
                    Path destDir = resolvePath( newNameIdentifier );
                    Files.move( resolvePath( connID ), destDir, StandardCopyOption.ATOMIC_MOVE );
                    // now update identifier/dir used for subsequent update
                    connID = newNameIdentifier;
                    folder = destDir;
                }
                // Existing properties are kept and only name is replaced before the file is
                // rewritten through storeObject.
                Path dbTools = folder.resolve( "dbtools.properties" ); //$NON-NLS-1$
                ConfigurationProperties dbToolsProps = ConfigurationProperties.empty();
                if (Files.exists( dbTools )) {
                    try (InputStream is = Files.newInputStream( dbTools )) {
                        dbToolsProps = ConfigurationProperties.read( is );
                    }
                }
                dbToolsProps = dbToolsProps.withProperty( "name", newName ); //$NON-NLS-1$
                storeObject( connID, "dbtools.properties", dbToolsProps, //$NON-NLS-1$
                        ConnectionDefinition::outputProperties );
            }
        }
        catch (IOException ex) {
            // I/O failures are logged and the method returns normally.
            LOGGER.log( Level.SEVERE,
                    ConnectionsResources.format( "ERROR_STORAGE_DIRECTORY_PROCESSING", store ), ex ); //$NON-NLS-1$
        }
    }

    public void deleteConnection(String connName) {
        if (store == null || Files.notExists( store )) {
            return;
        }
        try (Stream<Path> dirs = Files
                                       .find( store, 1, (path, attributes) -> attributes.isDirectory() )) {
            // Only the first folder whose loaded definition name matches connName
            // case-insensitively is deleted. A missing store or no match deletes nothing.
            Optional<Path> dirToBeDeleted = dirs.filter( ConnectionStorage::hasPropertiesFile )
                                                 .filter( dir -> {
                                                     ConnectionDefinition def = loadConnection( dir.toString() );
                                                     return connName.equalsIgnoreCase( def.getConnectionName() );
                                                 } )
                                                 .findFirst();
            dirToBeDeleted.ifPresent( dir -> {
                Connections.Identifier identifier = ConnectionIdentifiers.createIdentifier( dir.getFileName()
                        .toString() );
                Path path = resolvePath( identifier );
                // Reverse order deletes children, at any depth, before the folders holding them;
                // File.delete failures are ignored.
                try (Stream<Path> paths = Files.walk( path )) {
                    paths.sorted( Comparator.reverseOrder() ).map( Path::toFile ).forEach( File::delete );
                }
                catch (IOException e1) {
                    LOGGER.log( Level.SEVERE,
                            ConnectionsResources.format( "ERROR_STORAGE_DIRECTORY_PROCESSING", store ), e1 ); //$NON-NLS-1$
                }
            } );
        }
        catch (IOException e) {
            LOGGER.log( Level.SEVERE,
                    ConnectionsResources.format( "ERROR_STORAGE_DIRECTORY_PROCESSING", store ), e ); //$NON-NLS-1$
        }
    }

    private <T> T loadFromStorage( String identifier, Function<Path,T> loader ) {
        T result = null;
        // With no store, null is returned and the loader is not called.
        if (store != null) {
            Path dir = store.resolve( identifier );
            // Permission repair is best effort: failures are logged and the loader still runs on
            // the directory.
            if (!validatePermissions( dir )) {
                try {
                    // update permissions so next time around will not be a problem
                    configureDirectories( dir );
                }
                catch (IllegalArgumentException | IOException e) {
                    LOGGER.log( Level.SEVERE,
                            ConnectionsResources.format( "ERROR_INCORRECT_FILE_PERMISSIONS", dir ), e ); //$NON-NLS-1$
                }
            }
            result = loader.apply( dir );
        }
        return result;
    }

    public ConnectionDefinition loadConnection( String identifier ) {
        return loadFromStorage( identifier, ConnectionDefinition::createConnectionDefinition );
    }

    public ConnectionReference loadConnectionReference( String identifier ) {
        return loadFromStorage( identifier, ConnectionReference::of );
    }

    // applies secure permissions recursively; invoked when loading connection settings
    private static void configureDirectories(Path folder) throws IOException {
        // The folder itself is secured before its entries. Subfolders then recurse, and plain
        // files get secure-file permissions.
        StandardAccessPermissions.SECURE_FOLDER.configure( folder );
        try {
            try (DirectoryStream<Path> files = Files.newDirectoryStream( folder )) {
                // forEach cannot throw checked exceptions, so IOException is carried as
                // UncheckedIOException and unwrapped below. Callers therefore see the original
                // IOException, and the first failure stops the walk.
                files.forEach( child -> {
                    try {
                        if (Files.isDirectory( child )) {
                            configureDirectories( child );
                        }
                        else {
                            StandardAccessPermissions.SECURE_FILE.configure( child );
                        }
                    }
                    catch (IOException e1) {
                        throw new UncheckedIOException( e1 );
                    }
                } );
            }
        }
        catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /**
     * Copies one connection's whole tree into a new folder for newIdentifier and returns that
     * folder. The destination must not exist yet, else StoreException is thrown; a store in error
     * state throws UnsupportedStorageOperation.
     */
    Path duplicateConnection( Connections.Identifier identifier, Connections.Identifier newIdentifier, CopyErrorHandler errorHandler )
            throws IOException {
        if (store == null) {
            throw UnsupportedStorageOperation.create( errorState );
        }
        Path origin = resolvePath( identifier );
        Path dest = resolvePath( newIdentifier );
        if (Files.exists( dest )) {
            throw new StoreException( ConnectionsResources.format("ERROR_STORAGE_DIRECTORY_EXISTS", dest )); //$NON-NLS-1$
        }
        verifyAndCreateDirectory( dest );
        // Files.walk is pre-order and starts with origin itself, whose empty relative path maps to
        // dest, so each directory is created before the files inside it. A failed entry goes to
        // errorHandler and the walk moves on. COPY_ATTRIBUTES carries over file attributes such as
        // the last-modified time.
        try (Stream<Path> s = Files.walk( origin )) {
            s.forEach( file -> { // relativize throws IAE if file does not start with origin
                Path rel = origin.relativize( file );
                Path destFile = dest.resolve( rel );
                try {
                    if (Files.isDirectory( file )) {
                        verifyAndCreateDirectory( destFile );
                    }
                    else {
                        Files.copy( file, destFile, StandardCopyOption.COPY_ATTRIBUTES );
                    }
                }
                catch (IOException ex) {
                    errorHandler.handleCopyError( ex );
                }
            } );
        }
        return dest;
    }

    /**
     *
     * @param relativePath - path relative to the connection store
     * @return output stream to the indicated location
     * @throws IOException - if error resolving or creating the file location
     */
    public OutputStream resolve(Path relativePath) throws IOException {
        // The path is taken relative to the store. Only its immediate parent directory is verified
        // or created before opening, and an existing file is truncated by newOutputStream.
        if (store == null) {
            throw UnsupportedStorageOperation.create( errorState );
        }
        Path resolvedPath = store.resolve( relativePath );
        Path connDir = resolvedPath.getParent();
        verifyAndCreateDirectory( connDir );
        return Files.newOutputStream( resolvedPath );
    }

    // save an object to a file in the identified connection (directory)
    public <T> void storeObject( Connections.Identifier identifier, String filename, T data,
            StoreAction<T> action ) throws StoreException {
        if (store == null) {
            throw UnsupportedStorageOperation.create( errorState );
        }
        // The connection folder is created on demand and the file is created or overwritten. The
        // stream is closed before any IOException is rethrown as StoreException naming the file.
        Path conndir = resolvePath( identifier );
        verifyAndCreateDirectory( conndir );
        try (OutputStream out = outputStream( conndir.resolve( filename ))) {
            action.store( data, out );
        }
        catch (IOException ex) {
            throw new StoreException(  ConnectionsResources.format( "ERROR_STORAGE_STORING_PROPERTIES", filename ), ex ); //$NON-NLS-1$
        }
    }

    private static OutputStream outputStream( Path path ) throws IOException {
        // Existing files keep their current permissions and are truncated on open.
        if (Files.exists( path )) {
            return Files.newOutputStream( path );
        }
        // new files are created with secure permissions before being opened
        StandardAccessPermissions.SECURE_FILE.create( path );
        return Files.newOutputStream( path );
    }

    /**
     * Maps an identifier to its folder name through ConnectionManagementUtil. Store must be
     * non-null, which public callers check first.
     */
    Path resolvePath(Connections.Identifier identifier) {
        String dirName = ConnectionManagementUtil.instance().mapDirectoryName( identifier );
        return store.resolve( dirName );
    }

    public void storeDefinition( ConnectionDefinition def ) throws StoreException {
        if (store == null) {
            throw UnsupportedStorageOperation.create( errorState );
        }
        // The definition performs the writing itself, given this storage as its target.
        def.write( this );
    }

    public void createSubdirectory( Connections.Identifier identifier, Path dirname ) throws IOException {
        if (store == null) {
            throw UnsupportedStorageOperation.create( errorState );
        }
        // Both the connection folder and the subfolder are created if missing; a non-directory at
        // either path raises StoreException.
        Path conndir = resolvePath( identifier );
        verifyAndCreateDirectory( conndir );
        Path newDir = conndir.resolve( dirname);
        verifyAndCreateDirectory( newDir );
    }

}
