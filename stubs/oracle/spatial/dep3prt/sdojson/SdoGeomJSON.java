// Stand-in for the maker's oracle.spatial.dep3prt.sdojson.SdoGeomJSON (spatial Java API): writes an
// SDO_GEOMETRY as JSON that mirrors its object attributes. Only the members the project calls.
package oracle.spatial.dep3prt.sdojson;

import oracle.spatial.geometry.JGeometry;

public class SdoGeomJSON {

    private SdoGeomJSON() {
    }

    /**
     * The geometry as {@code {"SDO_GTYPE":..,"SDO_SRID":..,"SDO_POINT":..,"SDO_ELEM_INFO":[..],"SDO_ORDINATES":[..]}},
     * with the SRID of the given reference system (null when 0).
     */
    public static String toSdoGeomJson(JGeometry geometry, Rsid rsid) {
        StringBuilder json = new StringBuilder();
        json.append("{\"SDO_GTYPE\":").append(geometry.getDimensions() * 1000 + geometry.getType());
        json.append(",\"SDO_SRID\":").append(rsid.getSrid() == 0 ? "null" : String.valueOf(rsid.getSrid()));
        double[] point = geometry.getPoint();
        json.append(",\"SDO_POINT\":");
        if (point == null) {
            json.append("null");
        } else {
            json.append("{\"X\":").append(point[0]).append(",\"Y\":").append(point[1]).append(",\"Z\":")
                    .append(point.length > 2 ? String.valueOf(point[2]) : "null").append('}');
        }
        int[] elemInfo = geometry.getElemInfo();
        json.append(",\"SDO_ELEM_INFO\":[");
        for (int i = 0; i < elemInfo.length; i++) {
            json.append(i == 0 ? "" : ",").append(elemInfo[i]);
        }
        double[] ordinates = geometry.getOrdinatesArray();
        json.append("],\"SDO_ORDINATES\":[");
        for (int i = 0; i < ordinates.length; i++) {
            json.append(i == 0 ? "" : ",").append(ordinates[i]);
        }
        return json.append("]}").toString();
    }
}
