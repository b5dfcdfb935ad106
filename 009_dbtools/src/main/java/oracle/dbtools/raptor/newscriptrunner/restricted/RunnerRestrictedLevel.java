package oracle.dbtools.raptor.newscriptrunner.restricted;

/**
 * Indicates the level of Restriction for the runner<br>
 * A level of NONE is not restricted<br>
 * 
 * R1 - Read only file system access appears after<br>
 * R2 - Update file systems after<br>
 * R3 - DCL after<br>
 * R4 - In doubt after<br>
 */
public class RunnerRestrictedLevel {

	public enum Level {  
		NONE 			(0), 
		R1 				(1), 
		R2  			(2), 
		R3				(3), 
		R4 				(4); 
		
		
	  private final int level;
	
	  Level(int level) { 
	        this.level = level;
	    }
	  
	  
	  public int getLevel() {
	   return this.level;
	  }
	  
	  /**
	   * Is object restricted via these rules, specifically targeted at restricting cmds based on level.
	   * 
	   * @param cmdRestrictedLevel the restriction level of the command
	   * @return true if the runner level is at or above the command's non-zero level
	   */
	  public boolean isRestricted(Restricted.Level cmdRestrictedLevel) {
	
		  
	      // A runner at NONE restricts nothing.
	      if (this.getLevel() == 0) {
	    	  return false;
	      }
	      
	      // Commands at level 0, NONE or UNKNOWN, are never restricted.
	      if (cmdRestrictedLevel.getLevel() == 0) {
	    	  return false;
	      }
	
	      // Lower command levels are included: a runner at R2 restricts R1 and R2 commands but not
	      // R3 or R4.
	      if (this.getLevel() >= cmdRestrictedLevel.getLevel()) {
	         return true;
	      }
	
	      return false;
	  }
	  
	}
	  
}
