/**
 * Declares an open module, so every package allows deep reflection at run time. It needs JDBC, the
 * dbtools libraries, Guava, Jackson and Commons IO, exports six packages, and registers
 * ApexCommand as its SQLCLService implementation.
 */
@SuppressWarnings({ "module" })
open module oracle.dbtools.extension.apex {
	requires java.sql;
	requires oracle.dbtools.common;
	requires oracle.dbtools.common.core;
	requires oracle.dbtools.apexlang.compiler;
	requires com.oracle.database.jdbc;
	requires com.google.common;

	
	requires com.fasterxml.jackson.jr.ob;
	requires com.fasterxml.jackson.databind;
	requires org.apache.commons.io;

	exports oracle.dbtools.extension.apex.command;
	exports oracle.dbtools.extension.apex.core;
	exports oracle.dbtools.extension.apex.core.apexlang;
	exports oracle.dbtools.extension.apex.help;
	exports oracle.dbtools.extension.apex.exceptions;
	exports oracle.dbtools.extension.apex.utility;
	provides oracle.dbtools.extension.SQLCLService with oracle.dbtools.extension.apex.command.ApexCommand;
}
