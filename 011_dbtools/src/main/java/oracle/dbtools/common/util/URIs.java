/*
 * Turns text into java.net.URI values after a normalization pass and answers questions about them:
 * whether they point into the file system, a jar or zip archive, or a remote resource, whether one
 * lies under another, and what path is left relative to a base. create is used wherever this code
 * parses text, so each parsed string is first rewritten by normalize. Archive URIs, recognised by
 * scheme, are split at the first '!' into the archive URI and the inner path; resolution,
 * containment and existence checks work on those two halves and rebuild the result. Existence is
 * checked through File for file URIs and through URL connections otherwise, with I/O failures
 * reported as DOES_NOT_EXIST.
 */
package oracle.dbtools.common.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.util.jar.JarEntry;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.CommonMessages;
import oracle.dbtools.common.TranslatableExceptionBase;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.uri.WebURI;

/**
 * Utility methods for operating on URIs in the context of the (web server)
 * file system.
 * 
 */
public abstract class URIs
{
    /**
     * Carries the offending URI text and a translatable message; the position is folded into the
     * message and not kept as a field.
     */
    public static class IllegalURIException extends TranslatableExceptionBase
    {
        private IllegalURIException(String reason, String uri)
        {
            this(reason, uri, -1, null);
        }
        
        /**
         * A negative position selects the message form without a position.
         */
        private IllegalURIException(String reason, String uri, int position, Throwable cause)
        {
            super(message(reason, position), cause);            
            this.uri = uri;
        }
        
        /**
         * Takes reason, input and index from the syntax error and keeps the error as the cause.
         */
        private IllegalURIException(URISyntaxException e)
        {
            this(e.getReason(), e.getInput(), e.getIndex(), e);
        }

        public String uri()
        {
            return uri;
        }
        
        /**
         * Key URIs.0 is used when position is negative, such as the -1 from the two-argument
         * constructor; otherwise URIs.1 also reports the position.
         */
        private static TranslatableMessage message(String reason, final int position)
        {
            if(position < 0)
            {
                return new TranslatableMessage(CommonMessages.class, "URIs.0", "The URI is not well-formed, reason: {0}", reason);
            }
            else
            {
                return new TranslatableMessage(CommonMessages.class, "URIs.1", "The URI is not well-formed, reason: {0} at position: {1}", reason, position);
            }
        }
        
        private final String uri;
        
        private static final long serialVersionUID = -2655880863766154319L;
    }
    
    public enum Status {DOES_NOT_EXIST, FILE, FOLDER};
    
    /**
     * Null text gives null. The text is normalized (backslashes, doubled slashes, escaping, drive
     * letters) before parsing, so the returned URI can differ from the input; syntax errors are
     * rethrown as IllegalURIException.
     */
    public static URI create(String text)
    throws IllegalURIException
    {
        if(text == null)
        {
            return null;
        }
        
        try
        {
            String normalized = normalize(text);
            URI uri = new URI(normalized);
            return uri;
        }
        catch(URISyntaxException e)
        {
            throw illegalUri(e);
        }
    }
    
    /**
     * Returns whether or not a file exists for the specified URI.
     * 
     * @param uri 
     * 
     * @return A boolean indicating the existence of a file for the
     * specified URI
     */
    public static boolean exists(URI uri)
    {
        // Any status other than DOES_NOT_EXIST, FOLDER included, counts as existing.
        return status(uri) != Status.DOES_NOT_EXIST;
    }
    
    public static IllegalURIException illegalUri(URISyntaxException e)
    {
        return new IllegalURIException(e);
    }
    
    public static InputStream inputStream(URI uri) 
    throws IOException
    {
        // The scheme is compared case-sensitively with "file" here; other schemes, archive ones
        // included, are opened through URL.openStream.
        if(FILE_SCHEME.equals(uri.getScheme()))
        {
            return Files.inputStream(Files.file(uri));
        }
        else
        {
            URL url = uri.toURL();
            return url.openStream();
        }
    }
        
    /**
     * Returns whether or not the specified URI refers to a
     * file on a file system.
     * 
     * @param uri 
     * 
     * @return a boolean indicating if the specified URI refers
     * to a file on a file system
     */
    public static boolean isFile(URI uri)
    {
        String scheme = uri.getScheme();
        String pathText = uri.getPath();
        
        if(!"file".equalsIgnoreCase(scheme) &&
          (scheme != null || pathText == null))
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    
    /**
     * Judged only by a trailing '/', without touching the file system. Opaque URIs such as
     * "jar:file:/a.jar!/dir/" have no path, so their scheme-specific part is tested instead.
     */
    public static boolean isFolder(URI uri)
    {
        if(uri != null)
        {
            if(uri.isOpaque())
            {
                return uri.getSchemeSpecificPart().endsWith(PATH_SEPARATOR);
            }
            else
            {
                return uri.getPath().endsWith(PATH_SEPARATOR);
            }
        }
        else
        {
            return false;
        }
    }
    
    /**
     * Returns the path portion of the specified URI.
     * 
     * @param uri 
     * 
     * @return the path portion of the specified URI
     */
    public static String path(URI uri)
    {
        // For archive URIs the path after '!' is returned, e.g. "/x/y" for "jar:file:/a.jar!/x/y".
        if(isJarUri(uri))
        {
            Pair<URI,URI> parsed = parseJarUri(uri);
            return parsed.second().getPath();
        }
        else
        {
            return uri.getPath();
        }
    }
    
    public static String pathInfo(String contextPath, String uri)
    {
        return pathInfo(contextPath, create(uri));
    }
    
    /**
     * Matches the raw, still percent-encoded path against contextPath and decodes only the rest,
     * so "/ords/a%20b" under "/ords" gives "/a b". Opaque URIs and paths that do not start with
     * the context give null.
     */
    public static String pathInfo(String contextPath, URI uri)
    {
        if(uri == null || uri.isOpaque())
        {
            return null;
        }
        
        String path = uri.getRawPath();
        
        if(path.startsWith(contextPath))
        {
            path = path.substring(contextPath.length());
            return URLEncoding.decode(path);
        }
        else
        {
            return null;
        }
    }
    
    public static String relativeTo(String base, String path)
    {
        return relativeTo(create(base), create(path));
    }

    /**
     * Resolves path against base first, then relativizes; the result is null when it falls outside
     * base or ends in two or more slashes. With base "file:/a/" and path "b/c" the result is
     * "b/c".
     */
    public static String relativeTo(URI base, URI path)
    {
        URI resolved = URIs.resolve(base, path);
        
        if(within(base, resolved) && !endsWithRepeatedTrailingSlashes(resolved))
        {
            URI relativePath = base.relativize(resolved);
            return relativePath.toASCIIString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Counts slashes backwards from the end and stops at the first other character; "x//" returns
     * true at the second slash, while "x/" returns false.
     */
    private static boolean endsWithRepeatedTrailingSlashes(URI resolved)
    {
        char[] path = resolved.toASCIIString().toCharArray();
        
        int repeatedTrailingSlashesCount = 0;
        
        for(int i = path.length - 1; i >= 0; i--)
        {
            if(path[i] != PATH_SEPARATOR.charAt(0))
            {
                break;
            }
            
            if(++repeatedTrailingSlashesCount > 1)
            {
                return true;
            }
        }
        
        return false;
    }
    
    public static URI resolve(URI base, String path)
    {
        URI pathUri = create(normalize(path));
        return resolve(base, pathUri);
    }
    
    /**
     * An empty path yields the normalized base itself. Archive URIs are opaque, and URI.resolve
     * returns its argument unchanged for an opaque base, so they go through resolveJarUri instead.
     */
    public static URI resolve(URI base, URI path)
    {
        URI normalizedBase = normalizeBase(base);
        
        if(NullOrEmpty.nullOrEmpty(path))
        {
            return normalizedBase;
        }
        else if(isJarUri(normalizedBase))
        {
            return resolveJarUri(normalizedBase, path);
        }
        else
        {
            return normalizedBase.resolve(path);
        }
    }
    
    /**
     * Returns a Status for the specified URI. A return
     * value of DOES_NOT_EXIST indicates that there is no 
     * file identified at the specified URI.  A return 
     * value of FILE indicates that a file exists at the
     * specified URI.  A return value of FOLDER indicates
     * that it has been determined that a file exists at
     * the specified URI and that it is a directory on the
     * file system.
     * @param uri 
     * 
     * @return a Status value indicating the status
     * of the file identified at the specified URI
     */
    public static Status status(URI uri)
    {
        try
        {
            // The scheme is lowercased so that "FILE:" or "Jar:" still reach the file and archive
            // branches.
            String scheme = uri.getScheme();

            if (scheme != null)
            {
                scheme = scheme.toLowerCase();
            }

            if(FILE_SCHEME.equals(scheme))
            {
                return fileExists(uri);
            }
            else if(isJarUri(uri))
            {
                return jarExists(uri);
            }
            else
            {
                // Other schemes are probed by opening an input stream; getting one means the
                // resource exists, and FOLDER is decided only by a trailing '/' in the URI text.
                // Any IOException, including one from opening the connection, falls through to
                // DOES_NOT_EXIST.
                URLConnection conn = uri.toURL().openConnection();

                if(conn != null)
                {
                    try(InputStream in = conn.getInputStream())
                    {
                        if(in != null)
                        {
                            if(uri.toString().endsWith(PATH_SEPARATOR))
                            {
                                return Status.FOLDER;
                            }
                            else
                            {
                                return Status.FILE;
                            }
                        }
                    }
                }
            }
        }
        catch(IOException e)
        {}
        
        return Status.DOES_NOT_EXIST;
    }

    /**
     * Reconstructs the full URI of an HTTP servlet request, omitting the
     * default port of the scheme.
     * 
     * @param req a HTTP servlet request
     * @return the request URI
     * 
     * @throws IllegalURIException
     */
    public static URI uri(HttpServletRequest req)
    {
        StringBuilder builder = new StringBuilder();

        builder.append(req.getScheme());
        builder.append("://");
        builder.append(req.getServerName());

        int port = serverPort(req);

        if(port != -1)
        {
            builder.append(":");
            builder.append(port);
        }

        builder.append(req.getRequestURI());

        String query = req.getQueryString();

        if(query != null)
        {
            builder.append('?');
            builder.append(query);
        }

        return create(builder.toString());
    }
    
    public static boolean within(URI uri, URI candidate)
    {
        boolean withinJarUri = isJarUri(uri) && isJarUri(candidate);
        
        if(withinJarUri)
        {
            return withinJarUri(uri, candidate);
        }
        
        boolean withinPathUri = isPathUri(uri) && isPathUri(candidate);
        
        if(withinPathUri)
        {
            return withinPathUri(uri, candidate);
        }
        
        if(uri.isAbsolute() && candidate.isAbsolute())
        {
            return (!uri.relativize(candidate).isAbsolute());
        }
        else
        {
            return false;
        }
    }
    
    private static String escapeUnwiseCharacters(String text)
    {
        /*
         *  Applies encoding to unwise characters in query
         *  parameters, among other parts.
         */
        WebURI uri = WebURI.from(text);
        String normalized = uri.toASCIIString();
        return normalized;
    }
    
    private static Status fileExists(URI uri)
    {
        // Asks the file system; a directory gives FOLDER and any other existing entry FILE.
        File f = Files.file(uri);

        if(f.exists())
        {
            if(f.isDirectory())
            {
                return Status.FOLDER;
            }
            else
            {
                return Status.FILE;
            }
        }
        
        return Status.DOES_NOT_EXIST;
    }
    
    /**
     * The jar, zip and exejar schemes, in any case, mark an archive URI.
     */
    private static boolean isJarUri(URI uri)
    {
        String scheme = uri.getScheme();

        if (scheme != null)
        {
            scheme = scheme.toLowerCase();
        }

        return JAR_SCHEME.equals(scheme)
        ||     ZIP_SCHEME.equals(scheme)
        ||     EXECUTABLE_JAR_SCHEME.equals(scheme);
    }
    
    private static boolean isPathUri(URI uri)
    {
        return uri.getScheme() == null && uri.getPath() != null;
    }

    /**
     * An inner path without a trailing '/' is first tried as a folder, so for "!/dir" the entry
     * "/dir/" is checked before "/dir", and a folder result wins.
     */
    private static Status jarExists(URI jarUri)
    throws IOException
    {
        Pair<URI, URI> parsed = parseJarUri(jarUri);
        URI jarPath = parsed.first();
        URI withinJarPath = parsed.second();
        
        if(withinJarPath.toString().endsWith(PATH_SEPARATOR))
        {
            return jarExists(jarPath, withinJarPath);
        }
        else
        {
            Status status = jarExists(jarPath, create(withinJarPath.toASCIIString() + PATH_SEPARATOR));
            
            if(Status.DOES_NOT_EXIST == status)
            {
                status = jarExists(jarPath, withinJarPath);
            }

            return status;
        }
    }

    private static Status jarExists(URI jarPath, URI withinJarPath)
            throws IOException
    {
        // The inner path is resolved and rebuilt into one archive URI before connecting.
        URI uri = resolveJarUri(jarPath, withinJarPath);
        URLConnection conn = null;

        try
        {
            conn = uri.toURL().openConnection();
        }
        catch(FileNotFoundException e)
        {
            return Status.DOES_NOT_EXIST;
        }

        if(conn != null)
        {
            // A JarURLConnection answers from the jar entry itself; other connection types are
            // probed by reading, with folders judged by isFolder.
            if(conn instanceof JarURLConnection)
            {
                JarURLConnection jar = (JarURLConnection)conn;
                JarEntry entry = null;

                try
                {
                    // An IOException while reading the entry counts as not existing.
                    entry = jar.getJarEntry();
                }
                catch(IOException e)
                {
                    return Status.DOES_NOT_EXIST;
                }

                if(entry == null)
                {
                    // No such jar entry
                    return Status.DOES_NOT_EXIST;
                }
                else if(entry.isDirectory())
                {
                    return Status.FOLDER;
                }
                else
                {
                    return Status.FILE;
                }
            }
            else
            {
                try(InputStream in = conn.getInputStream())
                {
                    if(in != null)
                    {
                        if(isFolder(uri))
                        {
                            return Status.FOLDER;
                        }
                        else
                        {
                            return Status.FILE;
                        }
                    }
                }
                catch(IOException e)
                {
                    return Status.DOES_NOT_EXIST;
                }
            }
        }

        return Status.DOES_NOT_EXIST;
    }

    /**
     * Order matters: backslashes become '/' before doubled slashes are collapsed, and drive
     * letters are rewritten last, after escaping.
     */
    private static String normalize(String text)
    {
        text = normalizeBackslashes(text);
        text = normalizePathSeparators(text);
        text = escapeUnwiseCharacters(text);
        text = normalizeDriveLetters(text);

        return text;
    }

    /**
     * Only the part before the first '?' (or, without one, the first '#') is changed, so
     * "a\b?x=\y" becomes "a/b?x=\y".
     */
    private static String normalizeBackslashes(String text)
    {
        int end = text.indexOf('?');
        
        if(end == -1)
        {
            end = text.indexOf('#');
        }
        
        if(end == -1)
        {
            String normalized = text.replace('\\', '/');
            return normalized;
        }
        
        StringBuilder b = new StringBuilder(text.length());
        
        b.append(text.substring(0, end).replace('\\', '/'));
        b.append(text.substring(end));

        return b.toString();
    }
    
    private static URI normalizeBase(URI base)
    {
        // Opaque bases are returned as they are, since they have no path to fill in.
        if(base.isOpaque())
        {
            return base;
        }
        else if(base.getPath() == null || base.getPath().isEmpty())
        {
            return base.resolve("/");
        }
        else
        {
            return base;
        }
    }
    
    /**
     * Both "c:/dir" and "/c:/dir" become "file:/C:/dir": the letter is upper-cased and the text
     * from the colon on is appended to "file:/" plus the letter. Other text, or a non-letter
     * before the colon, is returned unchanged.
     */
    private static String normalizeDriveLetters(String text)
    {
        if(    text.length() >= 3
            && text.charAt(1) == ':'
            && text.charAt(2) == '/')
        {
            char driveLetter = Character.toUpperCase(text.charAt(0));
            
            if(driveLetter >= 'A' && driveLetter <= 'Z')
            {
                StringBuilder b = new StringBuilder(text.length() + 1);
                
                b.append("file:/");
                b.append(driveLetter);
                b.append(text.substring(1));

                text = b.toString();
            }
        }
        else if(    text.length() >= 4
                 && text.charAt(0) == '/'
                 && text.charAt(2) == ':'
                 && text.charAt(3) == '/')
        {
            char driveLetter = Character.toUpperCase(text.charAt(1));
            
            if(driveLetter >= 'A' && driveLetter <= 'Z')
            {
                StringBuilder b = new StringBuilder(text.length() + 1);
                
                b.append("file:/");
                b.append(driveLetter);
                b.append(text.substring(2));

                text = b.toString();
            }
        }
        
        return text;
    }
    
    private static String normalizePathSeparators(String text)
    {
        if(text.length() < 2)
        {
            return text;
        }
        
        int pathEnd = text.indexOf('?');
        
        if(pathEnd == -1)
        {
            pathEnd = text.indexOf('#');
        }
        
        if(pathEnd == -1)
        {
            pathEnd = text.length();
        }
        
        StringBuilder b = new StringBuilder(text.length());
        
        // The first character is always kept, since the loop starts at index 1 and looks back.
        b.append(text.charAt(0));

        for(int i = 1; i < pathEnd; i++)
        {
            char ch = text.charAt(i);
            boolean duplicateSlash = ch == '/' && text.charAt(i - 1) == '/' && (i - 2 < 0 || text.charAt(i - 2) != ':')
                    && !(i >= 3 && text.charAt(i - 2) == '/' && text.charAt(i - 3) == ':');
            
            if(!duplicateSlash)
            {
                b.append(ch);
            }
        }
        
        if(pathEnd < text.length())
        {
            b.append(text.substring(pathEnd));
        }
        
        return b.toString();
    }
    
    /**
     * Splits at the first '!': "jar:file:/a.jar!/x/y" gives "jar:file:/a.jar" and "/x/y". With no
     * '!' or only a trailing one, the inner path is "/" and the prefix is the text without the
     * '!'.
     */
    private static Pair<URI,URI> parseJarUri(URI jarUri)
    {
        String text = jarUri.toASCIIString();

        int bang =  text.indexOf("!");
        
        String prefix = null;
        String path = null;
        
        if(bang == -1 || bang == text.length() - 1)
        {
            path = PATH_SEPARATOR;
            
            if(bang == -1)
            {
                prefix = text;
            }
            else
            {
                prefix = Text.stripSuffix(text, "!");
            }
        }
        else
        {
            path = text.substring(bang + 1);
            prefix = text.substring(0, bang);
        }
        
        return Pair.pair(create(prefix), create(path));
    }
    
    /**
     * The inner path is resolved as an ordinary hierarchical URI and then joined back, so base
     * "jar:file:/a.jar!/x/" with "y" gives "jar:file:/a.jar!/x/y".
     */
    private static URI resolveJarUri(URI jarUri, URI path)
    {
        Pair<URI, URI> jar = parseJarUri(jarUri);
        URI prefix = jar.first();
        URI basePath = jar.second();
        URI pathResolved = resolve(basePath, path);

        StringBuilder b = new StringBuilder();

        b.append(prefix);
        b.append("!");
        b.append(pathResolved.toString());

        return URIs.create(b.toString());
    }
    
    private static int serverPort(HttpServletRequest req)
    {
        int serverPort = req.getServerPort();
        
        if("http".equalsIgnoreCase(req.getScheme()) && 80 == serverPort
        || "https".equalsIgnoreCase(req.getScheme()) && 443 == serverPort)
        {
            serverPort = -1;
        }

        return serverPort;
    }
    
    /**
     * The archive parts must be equal before the inner paths are compared with within.
     */
    private static boolean withinJarUri(URI uri, URI candidate)
    {
        Pair<URI, URI> j1 = parseJarUri(uri);
        Pair<URI, URI> j2 = parseJarUri(candidate);

        if (j1.first().equals(j2.first()))
        {
            return within(j1.second(), j2.second());
        }
        else
        {
            return false;
        }
    }

    /**
     * The added slash keeps "/a" from containing "/ab", since the prefix becomes "/a/"; for the
     * same reason a candidate "/a" is not within "/a".
     */
    private static boolean withinPathUri(URI uri, URI candidate)
    {
        String prefix = uri.getPath();
        
        if(!prefix.endsWith(PATH_SEPARATOR))
        {
            prefix +=PATH_SEPARATOR;
        }

        return candidate.getPath().startsWith(prefix);
    }
    
    /**
     * Not instantiable; every member is static.
     */
    private URIs()
    {
        
    }

    /**
     * Compared with the lowercased scheme in status, but case-sensitively in inputStream.
     */
    private static final String FILE_SCHEME = "file";
    private static final String JAR_SCHEME = "jar";
    private static final String EXECUTABLE_JAR_SCHEME = "exejar";
    private static final String PATH_SEPARATOR = "/";
    private static final String ZIP_SCHEME = "zip";
}
