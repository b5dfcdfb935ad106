/*
 * Reads and writes Properties to files or paths, choosing XML or the plain key=value format from
 * the ".xml" file-name suffix, with the plain format using Text.defaultCharset. It can also turn
 * Properties or a SecureConfiguration into an in-memory stream, which is always XML. The File and
 * Path load and save methods are static synchronized, so they run one at a time against each
 * other; the InputStream overload is not synchronized.
 */
package oracle.dbtools.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.file.Path;
import java.util.Date;
import java.util.Properties;

import oracle.dbtools.common.SecureConfiguration;

public abstract class ConfigFiles {
    private ConfigFiles() {}

    public static AssociativeArray<String,String> asArray(Properties props) {
        return AssociativeArrays.asArray(props);
    }

    /**
     * A missing file leaves the properties untouched and throws nothing. Loaded entries are added
     * to what the object already holds, and a key that is already present takes the file's value.
     */
    public static synchronized void load(Properties properties, File file) throws IOException {

        if (file.exists()) {
            try (
                InputStream in = Files.inputStream(file);
            ) {
            	load(properties, in, isXml(file));
            }
        }
    }

    public static void load(Properties properties, InputStream in, boolean isXml) throws IOException {
    	if (isXml) {
    		properties.loadFromXML(in);
    	} else {
            properties.load(new InputStreamReader(in, Text.defaultCharset()));
    	}
	}

    public static synchronized void load(Properties properties, Path file) throws IOException {

        if (java.nio.file.Files.exists(file)) {
            try (
                    InputStream in = java.nio.file.Files.newInputStream(file);
                ) {
            	load(properties, in, isXml(file));
                }
        }
    }
    
    public static synchronized void save(Properties properties, File file) throws IOException {
        // Creating the parent folder first lets a save to a new directory open its output stream.
        Files.createParentFolder(file);

        try (
            OutputStream out = Files.outputStream(file);
        ) {
            store(out, properties, isXml(file));
        }
    }

    public static synchronized void save(Properties properties, Path file) throws IOException {

        try (
            OutputStream out = Files.outputStream(file);
        ) {
            store(out, properties, isXml(file));
        }
    }

    public static InputStream toInputStream(SecureConfiguration conf) throws IOException {
        Properties props = PropertiesUtil.from(conf);
    	return toInputStream(props);
    }
    
    /**
     * Always writes XML, so a reader of this stream must call load with isXml set to true.
     */
    public static InputStream toInputStream(Properties properties) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        store(bytes, properties);

        return new ByteArrayInputStream(bytes.toByteArray());        
    }
    
    /**
     * The suffix check is case-sensitive, so "conf.XML" is read and written in the plain format.
     */
    private static boolean isXml(File file) {
        return file.getName().endsWith(".xml");
    }
    
    private static boolean isXml(Path file) {
        String name = file.getFileName().toString();
        return name.endsWith(".xml");
    }
    
    private static void store(OutputStream out, Properties properties, boolean isXml) throws IOException {
        if (isXml) {
            store(out, properties);
        } else {
            properties.store(new OutputStreamWriter(out, Text.defaultCharset()), null);
        }
    }

    private static void store(OutputStream out, Properties properties) throws IOException {
        // Output is always XML here. The timestamp comment makes each save
        // differ even when the properties are unchanged.
        properties.storeToXML(out, "Saved on " + new Date(), Text.defaultEncoding());        
    }
}
