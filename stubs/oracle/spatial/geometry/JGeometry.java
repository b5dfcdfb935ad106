// Stand-in for the maker's oracle.spatial.geometry.JGeometry (spatial Java API): an SDO_GEOMETRY
// value read from and written to its database object form, and written as GeoJSON.
// Only the members the project calls.
package oracle.spatial.geometry;

import java.sql.Array;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.sql.ARRAY;
import oracle.sql.STRUCT;

public class JGeometry {

    private static final String GEOMETRY_TYPE = "MDSYS.SDO_GEOMETRY";
    private static final String POINT_TYPE = "MDSYS.SDO_POINT_TYPE";
    private static final String ELEM_INFO_TYPE = "MDSYS.SDO_ELEM_INFO_ARRAY";
    private static final String ORDINATES_TYPE = "MDSYS.SDO_ORDINATE_ARRAY";

    /** SDO_GTYPE, e.g. 2003: dimensions * 1000 + geometry type. */
    private final int gtype;
    /** SDO_SRID, 0 when none. */
    private final int srid;
    /** SDO_POINT, null when none. */
    private final double[] point;
    private final int[] elemInfo;
    private final double[] ordinates;

    private JGeometry(int gtype, int srid, double[] point, int[] elemInfo, double[] ordinates) {
        this.gtype = gtype;
        this.srid = srid;
        this.point = point;
        this.elemInfo = elemInfo == null ? new int[0] : elemInfo;
        this.ordinates = ordinates == null ? new double[0] : ordinates;
    }

    /** Reads an SDO_GEOMETRY object value. */
    public static JGeometry load(STRUCT struct) throws SQLException {
        return loadJS(struct);
    }

    /** Reads an SDO_GEOMETRY object value. */
    public static JGeometry loadJS(Struct struct) throws SQLException {
        if (struct == null) {
            return null;
        }
        // SDO_GTYPE, SDO_SRID, SDO_POINT, SDO_ELEM_INFO, SDO_ORDINATES
        Object[] attrs = struct.getAttributes();
        if (attrs.length < 5 || attrs[0] == null) {
            throw new SQLException("Not an SDO_GEOMETRY value: " + struct.getSQLTypeName());
        }
        double[] point = null;
        if (attrs[2] != null) {
            Object[] xyz = ((Struct) attrs[2]).getAttributes();
            int n = xyz.length > 2 && xyz[2] != null ? 3 : 2;
            point = new double[n];
            for (int i = 0; i < n; i++) {
                point[i] = ((Number) xyz[i]).doubleValue();
            }
        }
        double[] elems = numbers(attrs[3]);
        int[] elemInfo = elems == null ? null : Arrays.stream(elems).mapToInt(d -> (int) d).toArray();
        return new JGeometry(((Number) attrs[0]).intValue(), attrs[1] == null ? 0 : ((Number) attrs[1]).intValue(),
                point, elemInfo, numbers(attrs[4]));
    }

    private static double[] numbers(Object array) throws SQLException {
        if (array == null) {
            return null;
        }
        Object[] values = (Object[]) ((Array) array).getArray();
        double[] result = new double[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = ((Number) values[i]).doubleValue();
        }
        return result;
    }

    /** Makes the SDO_GEOMETRY object value of a geometry. */
    public static Struct storeJS(JGeometry geom, Connection conn) throws SQLException {
        Object pointValue = null;
        if (geom.point != null) {
            Object[] xyz = new Object[3];
            for (int i = 0; i < geom.point.length; i++) {
                xyz[i] = geom.point[i];
            }
            pointValue = new STRUCT(POINT_TYPE, xyz, conn);
        }
        Object[] elems = Arrays.stream(geom.elemInfo).boxed().toArray();
        Object[] coordinates = Arrays.stream(geom.ordinates).boxed().toArray();
        return new STRUCT(GEOMETRY_TYPE, new Object[] { geom.gtype, geom.srid == 0 ? null : geom.srid, pointValue,
                elems.length == 0 ? null : new ARRAY(ELEM_INFO_TYPE, elems),
                coordinates.length == 0 ? null : new ARRAY(ORDINATES_TYPE, coordinates) }, conn);
    }

    /**
     * A polygon of one exterior ring of straight lines.
     * @param coords the ring's ordinates, the first point repeated at the end
     * @param dim    the number of ordinates per point
     * @param srid   the coordinate system, 0 for none
     */
    public static JGeometry createLinearPolygon(double[] coords, int dim, int srid) {
        return new JGeometry(dim * 1000 + 3, srid, null, new int[] { 1, 1003, 1 }, coords.clone());
    }

    /** The geometry type, SDO_GTYPE modulo 100: 1 point, 2 line, 3 polygon, 4 collection, 5-7 multi. */
    public int getType() {
        return gtype % 100;
    }

    public int getDimensions() {
        int dim = gtype / 1000;
        return dim == 0 ? 2 : dim;
    }

    public int getSRID() {
        return srid;
    }

    /** SDO_POINT, or null */
    public double[] getPoint() {
        return point == null ? null : point.clone();
    }

    public int[] getElemInfo() {
        return elemInfo.clone();
    }

    public double[] getOrdinatesArray() {
        return ordinates;
    }

    /**
     * The geometry as GeoJSON.
     * @throws IllegalArgumentException for arcs, circles and compound elements, which GeoJSON cannot hold
     */
    public String toGeoJson() {
        int dim = getDimensions();
        List<double[][]> points = new ArrayList<>();
        List<double[][]> lines = new ArrayList<>();
        List<List<double[][]>> polygons = new ArrayList<>();
        if (point != null && elemInfo.length == 0) {
            points.add(new double[][] { point });
        }
        for (int e = 0; e + 2 < elemInfo.length; e += 3) {
            int start = elemInfo[e] - 1;
            int end = e + 3 < elemInfo.length ? elemInfo[e + 3] - 1 : ordinates.length;
            int etype = elemInfo[e + 1];
            int interpretation = elemInfo[e + 2];
            double[][] coords = coordinates(start, end, dim);
            if (etype == 1) {
                for (double[] c : coords) {
                    points.add(new double[][] { c });
                }
            } else if (etype == 2 && interpretation == 1) {
                lines.add(coords);
            } else if ((etype == 1003 || etype == 2003 || etype == 3) && (interpretation == 1 || interpretation == 3)) {
                double[][] ring = interpretation == 3 ? rectangle(coords) : coords;
                if (etype == 2003 && !polygons.isEmpty()) {
                    polygons.get(polygons.size() - 1).add(ring);
                } else {
                    List<double[][]> polygon = new ArrayList<>();
                    polygon.add(ring);
                    polygons.add(polygon);
                }
            } else {
                throw new IllegalArgumentException(
                        "Element type " + etype + " interpretation " + interpretation + " has no GeoJSON form");
            }
        }
        StringBuilder json = new StringBuilder();
        switch (getType()) {
        case 1:
            geometry(json, "Point", points.isEmpty() ? null : points.get(0)[0]);
            break;
        case 2:
            geometry(json, "LineString", lines.isEmpty() ? new double[0][] : lines.get(0));
            break;
        case 3:
            geometry(json, "Polygon", polygons.isEmpty() ? new ArrayList<>() : polygons.get(0));
            break;
        case 5:
            List<double[]> multiPoint = new ArrayList<>();
            points.forEach(p -> multiPoint.add(p[0]));
            geometry(json, "MultiPoint", multiPoint);
            break;
        case 6:
            geometry(json, "MultiLineString", lines);
            break;
        case 7:
            geometry(json, "MultiPolygon", polygons);
            break;
        case 4:
            json.append("{\"type\":\"GeometryCollection\",\"geometries\":[");
            String sep = "";
            for (double[][] p : points) {
                json.append(sep);
                geometry(json, "Point", p[0]);
                sep = ",";
            }
            for (double[][] l : lines) {
                json.append(sep);
                geometry(json, "LineString", l);
                sep = ",";
            }
            for (List<double[][]> p : polygons) {
                json.append(sep);
                geometry(json, "Polygon", p);
                sep = ",";
            }
            json.append("]}");
            break;
        default:
            throw new IllegalArgumentException("Geometry type " + gtype + " has no GeoJSON form");
        }
        return json.toString();
    }

    private double[][] coordinates(int start, int end, int dim) {
        double[][] coords = new double[(end - start) / dim][];
        for (int i = 0; i < coords.length; i++) {
            coords[i] = Arrays.copyOfRange(ordinates, start + i * dim, start + (i + 1) * dim);
        }
        return coords;
    }

    /** The closed ring of a rectangle given by its lower-left and upper-right corners. */
    private static double[][] rectangle(double[][] corners) {
        double[] ll = corners[0];
        double[] ur = corners[1];
        return new double[][] { ll, { ur[0], ll[1] }, ur, { ll[0], ur[1] }, ll };
    }

    private static void geometry(StringBuilder json, String type, Object coordinates) {
        json.append("{\"type\":\"").append(type).append("\",\"coordinates\":");
        value(json, coordinates);
        json.append('}');
    }

    private static void value(StringBuilder json, Object value) {
        if (value == null) {
            json.append("[]");
        } else if (value instanceof double[]) {
            json.append('[');
            double[] c = (double[]) value;
            for (int i = 0; i < c.length; i++) {
                json.append(i == 0 ? "" : ",").append(c[i]);
            }
            json.append(']');
        } else {
            List<?> items = value instanceof Object[] ? Arrays.asList((Object[]) value) : (List<?>) value;
            json.append('[');
            for (int i = 0; i < items.size(); i++) {
                json.append(i == 0 ? "" : ",");
                value(json, items.get(i));
            }
            json.append(']');
        }
    }
}
