package oracle.dbtools.raptor.newscriptrunner.restricted;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Indicates command can be restricted.<br>
 * <br>
 * Restricted level specifies upto where command is restricted.<br>
 * <br>
 * Lower levels are included in higher levels.<br>
 * <br>
 * NONE - not restricted<br>
 * R1 - Read only file system access appears after<br>
 * R2 - Update file systems after<br>
 * R3 - DCL after<br>
 * R4 - In doubt after<br>
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Restricted {
	/**
	 * Restricted level.
	 */
	Level level();

	/**
	 * Levels with defined behaviour of what happen when present.
	 */
	enum Level {

		/******************************
		 * Levels and what they mean  *
		 ******************************/
		
		/** 
		 * constant refers to a level to indicate disabled behavior of restricted level 
		 */
		NONE			(0, true),
		
		/** 
		 * Read only file system access appears after
		 */
		R1 				(1, true),
	
		/** 
		 * Update file systems after
		 */
		R2  			(2, true),
		
		/** 
		 * DCL after
		 */
		R3				(3, true),
		
		/** 
		 * The level applies if its value is less than or equal to the value of RunnerRestrictedLevel.  
		 * Same as R4_ABORT_SCRIPT except that if the script is restricted for R4, the next command may be executed. 
		 * In doubt after
		 */
		R4				(4, true),
		
		/** 
		 * The level applies if its value is less than or equal to the value of RunnerRestrictedLevel.  
		 * Same as R4 except that the script is terminated if it is restricted for R4.
		 * In doubt after
		 */
		R4_ABORT_SCRIPT (4, false),
		
		/**
		 * UNKNOWN has level 0 like NONE, so RunnerRestrictedLevel.isRestricted never restricts it.
		 */
		UNKNOWN(0, true);
		
		
		/**
		 * R4 and R4_ABORT_SCRIPT share level 4; only ifRestrictedContinue tells them apart.
		 */
		private final int level;
		private final boolean ifRestrictedContinue;
		
		Level(int level, boolean ifRestrictedContinue) {
			this.level = level;
			this.ifRestrictedContinue = ifRestrictedContinue;  //true = continue to next command, false = exit
		}
		public int getLevel() {
			return this.level;
		}
		/**
		 * True lets the script go on to the next command after this one is restricted; false ends
		 * the script.
		 */
		public boolean ifRestrictedContinue() {
			return ifRestrictedContinue;
		}
	
	
	}
}
