package oracle.dbtools.plugin.api.io;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Utility methods useful for dealing with I/O.
 * 
 */
public interface IOStreams {
    
    /**
     * Copies all binary content from an InputStream to an OutputStream.
     * @param in an InputStream to read from.
     * @param out an OutputStream to write to.
     * @return the number of transferred octets.
     * @throws IOException
     */
    long copy(InputStream in, OutputStream out) throws IOException;
    
    /**
     * Copies all character content from an {@link Readable} to an {@link Appendable}.
     * @param in a Readable to read from.
     * @param out an Appendable to write to.
     * @return the number of transferred characters.
     * @throws IOException
     */
    long copy(Readable in, Appendable out) throws IOException;
    
    /**
     * Copies all binary content from an {@link ReadableByteChannel} to an {@link WritableByteChannel}.
     * @param in a ReadableByteChannel to read from.
     * @param out an WritableByteChannel to write to.
     * @return the number of transferred octets.
     * @throws IOException
     */
    long copy(ReadableByteChannel in, WritableByteChannel out) throws IOException;
    
    /**
     * Returns an InputStream that reads no bytes.
     * @return an InputStream that promptly returns an end of file indication.
     */
    InputStream emptyStream();

    /**
     * Returns an OutputStream that discards all content written to it.
     * @return an OutputStream that never throws an IOException.
     */
    OutputStream nullStream();
    
    /**
     * Return a wrapper for the passed-in InputStream that ignores calls to the close() method.
     * @param in an InputStream that will not be closed
     * @return an wrapped InputStream that does not close its underlying stream.
     */
    InputStream uncloseable(final InputStream in);
    
    /**
     * Return true if the passed-in stream will produce no octets.
     * @param in to be considered empty.
     */
    boolean isEmptyStream(InputStream in);
    
    /**
     * Reads all of the content from the passed-in input stream and returns a UTF_8 String result.
     * @param in non-null InputStream to be consumed.
     * @return a String containing the UTF_8-decoded bytes from the stream.
     * @throws IOException
     */
    String asString(InputStream in) throws IOException;

    /**
     * Reads all of the content from the passed-in Readable and returns a String result.
     * @param in non-null Readable to be consumed.
     * @return a String containing the characters from the Readable.
     * @throws IOException
     */
    String asString(Readable in)throws IOException;
    
    /**
     * Reads all of the content from the passed-in Reader line by line and returns a String result.
     * @param reader non-null Reader to be consumed.
     * @return a String containing the content read from the reader.
     * @throws IOException
     */
    String asStringReadByLine(final BufferedReader reader) throws IOException;
    
    /**
     * Returns an InputStream pointing to the UTF_8 bytes of the CharSequence
     * passed in.
     * 
     * @param text text whose octets are to be streamed
     * @return an InputStream that holds the text's UTF_8 octets.
     * @throws IOException
     */
    InputStream asInputStream(CharSequence text) throws IOException;
    
    /**
     * Returns an InputStream pointing to the passed-in byte array.
     * 
     * @param bytes octets to be streamed
     * @return an InputStream that holds the byte array's octets.
     */
    InputStream asInputStream(byte[] bytes);

    /**
     * Returns an SeekableByteChannel pointing to the passed-in byte array.
     * 
     * @param bytes octets to be streamed
     * @return a SeekableByteChannel that holds the byte array's octets.
     */
    SeekableByteChannel asByteChannel(byte[] bytes);

    /**
     * Returns a byte[] copy of the InputStream passed in.
     * 
     * @param in stream whose octets are to be copied
     * @return a byte array holding the stream's octets.
     * @throws IOException
     */
    byte[] asByteArray(InputStream in) throws IOException;
    
    /**
     * Returns a byte[] copy of the Readable passed in.
     * 
     * @param in Readable whose content is to be copied
     * @return a byte array holding the Readable's content.
     * @throws IOException
     */
    byte[] asByteArray(Readable in) throws IOException;
    
    /**
     * Returns a byte[] copy of the CharSequence passed in.
     * 
     * @param in text whose content is to be copied
     * @return a byte array holding the text's content.
     * @throws IOException
     */
    byte[] asByteArray(CharSequence in) throws IOException;
    
    /**
     * Returns a byte[] copy of the ReadableByteChannel passed in.
     * 
     * @param in channel whose octets are to be copied
     * @return a byte array holding the channel's octets.
     * @throws IOException
     */
    byte[] asByteArray(ReadableByteChannel in) throws IOException;
}
