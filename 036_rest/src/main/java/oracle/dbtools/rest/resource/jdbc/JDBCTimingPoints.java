/*
 * Holds the timing points used when timing JDBC resource work; the class is never instantiated.
 */
package oracle.dbtools.rest.resource.jdbc;

import oracle.dbtools.common.timing.TimingPoint;

/**
 * The timing points of JDBC resources.
 */
public final class JDBCTimingPoints {

	private JDBCTimingPoints() {
	}

	/**
	 * Reading the metadata of an enabled database object.
	 */
	public static final TimingPoint OBJECT_METADATA = new TimingPoint(TimingPoint.FINE_TIMING, "Object Metadata");
}
