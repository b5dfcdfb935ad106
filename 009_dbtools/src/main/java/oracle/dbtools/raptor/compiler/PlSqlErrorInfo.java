package oracle.dbtools.raptor.compiler;

/**
 * Immutable Pl/Sql compilation message.
 * 
 */
public final class PlSqlErrorInfo {
  /**
   * These fields are set only by the constructor and have no setters, so an instance never changes
   * after it is built.
   */
  private int _line=0;
  private int _col=0;
  private String _errMsg=null;
  private boolean _warning;

  /**
   * constructor for instance of PlSqlErrorInfo
   * 
   * @param line - Line number
   * @param col - Column number
   * @param errMsg - Compilation message text
   */
  public PlSqlErrorInfo (int line, int col, String errMsg)
  {
      // A message created without the flag is always an error, never a warning.
      this(line, col, errMsg, false);
  }

  /**
   * constructor for instance of PlSqlErrorInfo
   * 
   * @param line - Line number
   * @param col - Column number
   * @param errMsg - Compilation message text
   * @param warning - Compilation message is a warning
   */
  public PlSqlErrorInfo (int line, int col, String errMsg, boolean warning)
  {
    _line = line;
    _col = col;
    _errMsg = errMsg;
    _warning = warning;
  }

  /**
   * Line number of error
   * @return
   */
  public int getLineNumber ()
  {
    return (_line);
  }

  /**
   * Column number of error
   * @return
   */
  public int getColumn ()
  {
    return (_col);
  }

  /**
   * Compiler error message text
   * @return
   */
  public String getErrorMessage ()
  {
    // Never returns null. A missing message reads as an empty string.
    return (null==_errMsg?"":_errMsg);
  }

  /**
   * PlSqlErrorInfo message represents a warning.
   */
  public boolean isWarning() {
	return _warning;
}

  
}
