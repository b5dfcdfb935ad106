/*
 * Answers whether a name is an Oracle SQL reserved word. It looks the name up, case-insensitively,
 * in a fixed set built once when the class loads.
 */
package oracle.dbtools.crest.model.design.storage.oracle;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The reserved words of Oracle SQL: a name that is one of them is written between double quotes.
 */
public class ReservedWordsOracle {

	/**
	 * Built by splitting one literal on single spaces, so each word must be separated by exactly
	 * one space and must contain no space itself.
	 */
	private static final Set<String> WORDS = new HashSet<>(Arrays.asList(("ACCESS ADD ALL ALTER AND ANY AS ASC "
			+ "AUDIT BETWEEN BY CHAR CHECK CLUSTER COLUMN COMMENT COMPRESS CONNECT CREATE CURRENT DATE DECIMAL "
			+ "DEFAULT DELETE DESC DISTINCT DROP ELSE EXCLUSIVE EXISTS FILE FLOAT FOR FROM GRANT GROUP HAVING "
			+ "IDENTIFIED IMMEDIATE IN INCREMENT INDEX INITIAL INSERT INTEGER INTERSECT INTO IS LEVEL LIKE LOCK "
			+ "LONG MAXEXTENTS MINUS MLSLABEL MODE MODIFY NOAUDIT NOCOMPRESS NOT NOWAIT NULL NUMBER OF OFFLINE ON "
			+ "ONLINE OPTION OR ORDER PCTFREE PRIOR PUBLIC RAW RENAME RESOURCE REVOKE ROW ROWID ROWNUM ROWS "
			+ "SELECT SESSION SET SHARE SIZE SMALLINT START SUCCESSFUL SYNONYM SYSDATE TABLE THEN TO TRIGGER UID "
			+ "UNION UNIQUE UPDATE USER VALIDATE VALUES VARCHAR VARCHAR2 VIEW WHENEVER WHERE WITH").split(" ")));

	public static boolean isReservedWord(String name) {
		// Upper-cases with Locale.ROOT so a locale such as Turkish cannot change how i is
		// capitalised; "select" becomes SELECT and matches. A null name throws
		// NullPointerException.
		return WORDS.contains(name.toUpperCase(Locale.ROOT));
	}
}
