// Stand-in for the maker's oracle.spatial.georaster.rest.SdoGeorJSON (spatial Java API): writes an
// SDO_GEORASTER as JSON, from the project's own JGeoRaster and its metadata. Only the members the
// project calls.
package oracle.spatial.georaster.rest;

import oracle.spatial.dep3prt.sdojson.Rsid;
import oracle.spatial.dep3prt.sdojson.SdoGeomJSON;
import oracle.spatial.georaster.GeoRasterException;
import oracle.spatial.georaster.JGeoRaster;

public class SdoGeorJSON {

    private SdoGeorJSON() {
    }

    /**
     * The GeoRaster object as
     * {@code {"rasterType":..,"spatialExtent":{SDO_GEOMETRY JSON}|null,"rasterDataTable":"..","rasterID":..,"metadata":{..}}}.
     * @throws GeoRasterException when its metadata lacks a required field
     */
    public static String toGeorJson(JGeoRaster georaster) throws GeoRasterException {
        StringBuilder json = new StringBuilder();
        json.append("{\"rasterType\":").append(georaster.getRasterType());
        json.append(",\"spatialExtent\":");
        if (georaster.getSpatialExtent() == null) {
            json.append("null");
        } else {
            json.append(SdoGeomJSON.toSdoGeomJson(georaster.getSpatialExtent(),
                    new Rsid(georaster.getSpatialExtent().getSRID())));
        }
        json.append(",\"rasterDataTable\":");
        if (georaster.getRasterDataTable() == null) {
            json.append("null");
        } else {
            json.append('"').append(georaster.getRasterDataTable().replace("\\", "\\\\").replace("\"", "\\\""))
                    .append('"');
        }
        json.append(",\"rasterID\":").append(georaster.getRasterID());
        json.append(",\"metadata\":").append(georaster.getMetadataObject().getJSONString());
        return json.append('}').toString();
    }
}
