/*
 * Reads JSON text one token at a time as a pull parser, and the document must start with an object
 * or array. next() picks what may come next from the type of the previous token. After a value or
 * a closing bracket, it also uses the innermost open container, kept on the scope stack. The
 * helpers share one PushbackReader: read() skips whitespace, delimiters() consumes the comma or
 * colon that must separate items, and readNumber() pushes back the one character that ends a
 * number. Calls must be made one after another on one instance, because previous, scope and the
 * pushback buffer carry state between calls.
 */
package oracle.dbtools.json;

import static oracle.dbtools.json.JSONParser.eof;
import static oracle.dbtools.json.JSONParser.error;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.Stack;

import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.plugin.api.json.JSONToken;
import oracle.dbtools.plugin.api.json.JSONToken.Type;

final class JSONParserImpl
{
  /**
   * The one-argument PushbackReader has a pushback buffer of one character, which is all that
   * readNumber needs.
   */
  JSONParserImpl(
    Reader stream)
  {
    r = new PushbackReader(stream);
    
    return;
  }
  
  
  
  /**
   * Returns the next token, or null once the outermost container has closed; I/O failures are
   * rethrown unchecked. For {"a":1} the calls yield START_OBJECT, PROPERTY_NAME "a", NUMERIC_VALUE
   * 1, END_OBJECT, then null.
   */
  JSONToken next()
  {
    JSONToken event = null;
    
    try
    {
      if (previous == null)
      {
        event = objectOrArray(r);
      }
      else if (previous == Type.START_OBJECT)
      {
        event = nameOrEndObject(r);
      }
      else if (previous == Type.START_ARRAY)
      {
        event = valueOrEndArray(r);
      }
      else if (previous == Type.PROPERTY_NAME)
      {
        // After a property name the next non-blank character must be the colon, which value()
        // consumes through delimiters().
        int c = read(r);
        
        event = value(c, r);
      }
      else
        event = valueOrEndArrayOrNameOrEndObjectOrEndDocument(r);
    }
    catch (IOException e)
    {
      throw new RuntimeException(e);
    }
    
    // Recording null after the end sends a further call back to objectOrArray, which expects a new
    // top-level object or array or fails at end of input.
    if (event != null)
      previous = event.type();
    else
      previous = null;
    
    // The stack mirrors nesting, so later calls know whether the next item belongs to an array or
    // an object; each closing token pops the matching start.
    if ((Type.START_OBJECT == previous) || (Type.START_ARRAY == previous))
    {
      scope.push(previous);
    }
    else if ((Type.END_OBJECT == previous) || (Type.END_ARRAY == previous))
      scope.pop();
    
    return event;
  }
  
  
  
  /**
   * Consumes the separator required before the next token and returns the first non-blank
   * character after it. A comma is required after a value or closing bracket, and a colon after a
   * property name. After START_OBJECT or START_ARRAY nothing is consumed and c comes back
   * unchanged. For [1,2] with previous NUMERIC_VALUE and c=',' it returns '2'.
   */
  private int delimiters(Reader r, int c)
    throws IOException
  {
    if ((previous == Type.STRING_VALUE) || (previous == Type.NUMERIC_VALUE) || (previous == Type.BOOLEAN_VALUE) || (previous == Type.NULL_VALUE) || (previous == Type.END_OBJECT) || (previous == Type.END_ARRAY))
    {
      if (c != ',')
        throw error("" + (char)c, ",");
      
      c = read(r);
    }
    else if (previous == Type.PROPERTY_NAME)
    {
      if (c != ':')
        throw error("" + (char)c, ":");
      
      c = read(r);
    }
    
    return c;
  }
  
  
  
  /**
   * Reports whether the innermost open container is an array; an empty stack means no container is
   * open.
   */
  private boolean inArray()
  {
    if (! scope.isEmpty())
      return (scope.peek() == Type.START_ARRAY);
    else
      return false;
  }
  
  
  
  private boolean inObject()
  {
    if (! scope.isEmpty())
      return (scope.peek() == Type.START_OBJECT);
    else
      return false;
  }
  
  
  
  /**
   * Checks the characters after an already consumed first letter against the literal. It reads raw
   * characters, so no whitespace may appear inside the word. The text read so far goes into the
   * error, so input nul! is reported as "nul!".
   */
  private void literalMatches(CharSequence literal, char first, Reader r)
    throws IOException
  {
    StringBuilder b = new StringBuilder();
    
    b.append(first);
    
    for (int i = 1; i < literal.length(); ++i)
    {
      int c = r.read();
      
      if (c == -1)
        throw valueError("EOF");
      
      char ch = (char)c;
      b.append(ch);
      if (ch != literal.charAt(i))
        throw valueError(b);
    }
    
    return;
  }
  
  
  
  /**
   * Expects either the closing brace or, after any required comma, the opening quote of a property
   * name. The loop body always yields a token or throws, so it runs at most once; at end of input
   * null is returned.
   */
  private JSONToken nameOrEndObject(Reader r)
    throws IOException
  {
    JSONToken event = null;
    int c = read(r);
    
    while ((event == null) && (c != -1))
    {
      if (c == '}')
        event = JSONTokenImpl.endObject();
      else
      {
        c = delimiters(r, c);
        
        if (c == '"')
          event = readString(Type.PROPERTY_NAME, r);
        else
          throw error("" + (char)c, "}", "\"");
      }
    }
    
    return event;
  }
  
  
  
  /**
   * Only an object or array may start the document; any other character is an error, and empty
   * input throws eof.
   */
  private JSONToken objectOrArray(Reader r)
    throws IOException
  {
    JSONToken event = null;
    int c = read(r);
    
    while ((event == null) && (c != -1))
    {
      char ch = (char)c;
      
      if (ch == '{')
        event = JSONTokenImpl.startObject();
      else if (ch == '[')
        event = JSONTokenImpl.startArray();
      else
        throw error("" + ch, "{", "[");
    }
    
    if (event == null)
      throw eof("{", "[");
    
    return event;
  }
  
  
  
  /**
   * Reuses the single-character PUSH_BACK array; only one character can be pending, because the
   * reader's pushback buffer holds one.
   */
  private void push(int c)
    throws IOException
  {
    PUSH_BACK[0] = (char)c;
    
    r.unread(PUSH_BACK);
  }
  
  
  
  /**
   * Skips whitespace and returns the first other character, or -1 at end of input.
   */
  private int read(Reader r)
    throws IOException
  {
    int c;
    char ch;
    
    for (c = r.read(), ch = (char)c; (c != -1) && Character.isWhitespace(ch); c = r.read(), ch = (char)c)
      ;
    
    return c;
  }
  
  
  
  private JSONToken readFalse(Reader r)
    throws IOException
  {
    literalMatches(FALSE, 'f', r);
    
    return JSONTokenImpl.falseValue();
  }
  
  
  
  private JSONToken readNull(Reader r)
    throws IOException
  {
    literalMatches(NULL, 'n', r);
    
    return JSONTokenImpl.nullValue();
  }
  
  
  
  /**
   * Reads raw characters until the text is no longer numeric, as judged by
   * PrimitiveTypes.isNumeric. For input 12, the text grows to "12,", which fails, so ',' is pushed
   * back and BigDecimal("12") is returned. If input ends while the text is still numeric, null is
   * returned and value() reports it as an EOF error.
   */
  private JSONToken readNumber(char first, Reader r)
    throws IOException
  {
    JSONToken event = null;
    StringBuilder b = new StringBuilder();
    
    b.append(first);
    
    int c = r.read();
    
    // Consume characters while the text stays numeric; the first one that breaks it is pushed back.
    while ((event == null) && (c != -1))
    {
      b.append((char)c);
      
      if (PrimitiveTypes.isNumeric(b))
        c = r.read();
      else
      {
        // Pushing the character back lets the next read() see the delimiter; dropping it from the
        // buffer leaves only the numeric text for BigDecimal.
        push(c);
        b.deleteCharAt(b.length() - 1);
        String text = b.toString();
        
        event = JSONTokenImpl.numericValue(new BigDecimal(text));
      }
    }
    
    return event;
  }
  
  
  
  /**
   * Reads up to the unescaped closing quote, since the opening quote is already consumed, and
   * returns a token of the requested type. A backslash sets escaped, so the following character is
   * translated; a\"b yields a"b. End of input before the closing quote throws eof.
   */
  private JSONToken readString(Type type, Reader r)
    throws IOException
  {
    JSONToken event = null;
    final StringBuilder buf = new StringBuilder();
    boolean escaped = false;
    
    for (int c = r.read(); (event == null) && (c != -1); c = r.read())
    {
      char ch = (char)c;
      
      if ((! escaped) && (ch == '\\'))
        escaped = true;
      else if (escaped)
      {
        switch (ch)
        {
          case 'b':
          {
            buf.append('\b');
            
            break;
          }  
          case 'f':
          {
            buf.append('\f');
            
            break;
          }
          case 'n':
          {
            buf.append('\n');
            
            break;
          }
          case 'r':
          {
            buf.append('\r');
            
            break;
          }
          case 't':
          {
            buf.append('\t');
            
            break;
          }
          case 'u':
          {
            final char[] hex = new char[4];
            final int n = Readers.read(r, hex);
            
            if (n < 4)
              throw error("\\u" + new String(hex), "\\unnnn where n is a hexadecimal digit");
            
            final int i = Integer.parseInt(new String(hex), 16);
            buf.append((char)i);
            
            break;
          }
          case '\"':
          case '/':
          case '\\':
          {
            buf.append(ch);
            
            break;
          }
          default:  
            throw error("\\" + ch, "\\\"", "\\\\", "\\/", "\\b", "\\f", "\\n", "\\r", "\\t", "\\unnnn where n is a hexadecimal digit");
        }
        
        escaped = false;
      }
      else if (ch != '\"')
        buf.append(ch);
      else
      {
        if (type == Type.STRING_VALUE)
          event = JSONTokenImpl.stringValue(buf);
        else
          event = JSONTokenImpl.propertyName(buf);
        
        return event;
      }
    }
    
    throw eof("\"");
  }
  
  
  
  private JSONToken readTrue(Reader r)
    throws IOException
  {
    literalMatches(TRUE, 't', r);
    
    return JSONTokenImpl.trueValue();
  }
  
  
  
  /**
   * Takes the first non-blank character already read, consumes any required separator, and
   * dispatches on the character that follows. A minus sign or a digit starts a number. Braces and
   * brackets produce only start tokens, and their contents come from later next() calls. A first
   * of -1 is reported as an EOF value error.
   */
  private JSONToken value(int first, Reader r)
    throws IOException
  {
    JSONToken event = null;
    
    int c = first;
    
    if (c != -1)
    {
      c = delimiters(r, c);
      
      char ch = (char)c;
      
      if (ch == '{')
        event = JSONTokenImpl.startObject();
      else if (ch == '[')
        event = JSONTokenImpl.startArray();
      else if (ch == '"')
        event = readString(Type.STRING_VALUE, r);
      else if ((ch == '-') || Character.isDigit(ch))
        event = readNumber(ch, r);
      else if (ch == 't')
        event = readTrue(r);
      else if (ch == 'f')
        event = readFalse(r);
      else if (ch == 'n')
        event = readNull(r);
      else
        throw valueError("" + ch);
    }
    
    if (event == null)
      throw valueError("EOF");
    
    return event;
  }
  
  
  
  private IllegalStateException valueError(CharSequence actual)
  {
    return error(actual, "{", "[", "\"", "number", "true", "false", "null");
  }
  
  
  
  /**
   * Returns END_ARRAY for ']' and otherwise parses a value, which enforces the comma between
   * elements. So [1,] fails at ']', where a value is expected.
   */
  private JSONToken valueOrEndArray(Reader r)
    throws IOException
  {
    JSONToken event = null;
    int c = read(r);
    
    while ((event == null) && (c != -1))
    {
      if (c == ']')
        event = JSONTokenImpl.endArray();
      else
        event = value(c, r);
    }
    
    if (event == null)
      throw eof("]");
    
    return event;
  }
  
  
  
  /**
   * Used after a value or closing token: the innermost scope decides whether an element or a
   * member comes next. With no open scope the document is complete and null is returned.
   */
  private JSONToken valueOrEndArrayOrNameOrEndObjectOrEndDocument(Reader r)
    throws IOException
  {
    JSONToken event = null;
    
    if (inArray())
      event = valueOrEndArray(r);
    else if (inObject())
      event = nameOrEndObject(r);
    else
      event = null;
    
    return event;
  }
  
  
  
  /**
   * Type of the last token returned; it drives the dispatch in next() and the separator rule in
   * delimiters().
   */
  private Type previous = null;
  private final PushbackReader r;
  /**
   * Start token of every open container, with the innermost on top.
   */
  private final Stack<Type> scope = new Stack<Type>();
  private final char[] PUSH_BACK = new char[1];
  
  private static final String FALSE = "false";
  private static final String NULL = "null";
  private static final String TRUE = "true";
}
