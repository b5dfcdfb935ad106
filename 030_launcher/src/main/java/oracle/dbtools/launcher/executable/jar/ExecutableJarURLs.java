/*
 * Answers the JVM's handler lookup for the nested-jar scheme with the shared handler of
 * NestedJarClassLoader. It returns null for every other protocol so the default handlers apply.
 */
package oracle.dbtools.launcher.executable.jar;

import java.net.URLStreamHandler;
import java.net.spi.URLStreamHandlerProvider;

/**
 * Makes the URLs of resources in nested jars readable wherever they are made from their text, such
 * as by Jetty's URL resources: the JVM finds this provider through the system class loader.
 */
public class ExecutableJarURLs extends URLStreamHandlerProvider {

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return NestedJarClassLoader.SCHEME.equals(protocol) ? NestedJarClassLoader.HANDLER : null;
	}
}
