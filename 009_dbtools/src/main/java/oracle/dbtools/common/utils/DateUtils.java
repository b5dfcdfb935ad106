package oracle.dbtools.common.utils;

import java.util.Date;

public class DateUtils {

  enum Months
  {
    JAN,
    FEB,
    MAR,
    APR,
    MAY,
    JUN,
    JUL,
    AUG,
    SEP,
    OCT,
    NOV,
    DEC
  }
  
      
  /**
   * Splits on '-' into day, month abbreviation and year. Date takes the year minus 1900 and a
   * 0-based month, e.g. "19-MAR-2006" gives 19 March 2006. A two-digit year is read as Oracle's RR:
   * 00-49 are 2000-2049 and 50-99 are 1950-1999, so "19-MAR-06" gives 19 March 2006. An unknown month throws
   * NumberFormatException, since only the Date construction is inside the try.
   */
  public static Date getDateFromOracleDateFormat(String dateString)
  {
    //Sample format: 19-MAR-06
    String []dateParts = dateString.split("-");
    int day = Integer.parseInt(dateParts[0]);
    int year = Integer.parseInt(dateParts[2]);
    year = dateParts[2].length() <= 2 ? (year < 50 ? year + 100 : year) : year - 1900;
    int month = Integer.parseInt(getMonNum(dateParts[1]));
    Date date = null;
    try {
    date = new Date(year, month, day);
    } catch(Exception e) {
      return null;
    }
    return date;
  }
  
  /**
   * Case-insensitive match on the English abbreviation; returns the 0-based index zero-padded to
   * seven digits, e.g. "mar" gives "0000002", or null when nothing matches.
   */
  private static String getMonNum(String monthName)
  {
    Months m [] = Months.values();
    for(int i = 0;i<m.length; i++)
    {
      if(monthName.toUpperCase().equals(m[i].toString().toUpperCase()))
      {
        return String.format("%07d", i);
      }
    }
    return null;
  }
}
