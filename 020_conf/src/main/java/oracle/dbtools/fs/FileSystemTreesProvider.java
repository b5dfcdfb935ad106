package oracle.dbtools.fs;

/**
 * Listed by {@link oracle.dbtools.conf.ConfModule} among the types of this module. Nothing in the
 * program calls a member of it, so it has none.
 */
public class FileSystemTreesProvider {
}
