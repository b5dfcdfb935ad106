/*
 * Exposes the parser as an iterator of JSON tokens over any Readable, adapting it to a Reader when
 * needed. advance() pulls each token from JSONParserImpl, and close() closes the original source
 * when it is Closeable.
 */
package oracle.dbtools.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.Reader;
import java.nio.CharBuffer;

import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.plugin.api.json.JSONReader;
import oracle.dbtools.plugin.api.json.JSONToken;

public class JSONReaderImpl
  extends AbstractIterator<JSONToken>
  implements JSONReader
{
  public JSONReaderImpl(Readable stream)
  {
    this.stream = stream;
    
    parser = new JSONParserImpl(reader(stream));
    
    return;
  }
  
  
  
  @Override
  public void close()
    throws IOException
  {
    if (stream instanceof Closeable)
      ((Closeable)stream).close();
    
    return;
  }
  
  
  
  /**
   * Delegates to the parser, which returns null once the top-level container has closed.
   */
  @Override
  protected JSONToken advance()
  {
    return parser.next();
  }
  
  
  
  private Reader reader(Readable stream)
  {
    if (stream instanceof Reader)
      return (Reader)stream;
    else
      return new ReadableReader(stream);
  }
  
  
  
  private final JSONParserImpl parser;
  private final Readable stream;
    
  /**
   * Adapts a Readable to Reader. read() wraps the caller's array range in a CharBuffer, so
   * Readable.read fills it directly, and its count, or -1 at end, is returned unchanged.
   */
  private static final class ReadableReader
    extends Reader
  {
    @Override
    public void close()
      throws IOException
    {
      if (stream instanceof Closeable)
        ((Closeable)stream).close();
      
      return;
    }
    
    
    
    @Override
    public int read(char[] cbuf, int off, int len)
      throws IOException
    {
      final CharBuffer buf = CharBuffer.wrap(cbuf, off, len);
      
      return stream.read(buf);
    }
    
    
    
    private ReadableReader(Readable stream)
    {
      this.stream = stream;
      
      return;
    }
    
    
    
    private final Readable stream;
  }
}
