/*
 * Resolves an include file name to its parsed entries; IncludeFiles closes each returned stream.
 */
package oracle.dbtools.core.tns;

import java.io.IOException;

interface FileResolver {
	
	EntryStream resolve(String filename) throws IOException;
	
}
