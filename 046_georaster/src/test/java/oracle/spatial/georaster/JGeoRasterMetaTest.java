/*
 * Exercises JGeoRasterMeta end to end on one hand-written metadata document: each test wraps the
 * XML in an SDO_GEORASTER STRUCT through georaster, lets JGeoRaster parse it, and checks the
 * result as typed getters, rewritten XML, JSON, coordinate transforms or validation errors. XML
 * output is checked by a write, read, write round trip compared with itself, and JSON output is
 * parsed with Jakarta JSON so its structure is tested rather than its exact text. Variants are
 * made by string replacement on METADATA, so edits to that constant must keep the replaced
 * substrings intact.
 */
package oracle.spatial.georaster;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.math.BigDecimal;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import org.junit.jupiter.api.Test;

import oracle.spatial.georaster.rest.SdoGeorJSON;
import oracle.sql.STRUCT;

class JGeoRasterMetaTest {

    /** row = 200 - 2y, column = -20 + 2x */
    private static final String METADATA =
        "<georasterMetadata xmlns=\"http://xmlns.oracle.com/spatial/georaster\">\n"
        + " <objectInfo><rasterType>21001</rasterType><ID>scan 7</ID><isBlank>false</isBlank></objectInfo>\n"
        + " <rasterInfo><cellRepresentation>UNDEFINED</cellRepresentation><cellDepth>8BIT_U</cellDepth>"
        + "<totalDimensions>2</totalDimensions>"
        + "<dimensionSize type=\"ROW\"><size>512</size></dimensionSize>"
        + "<dimensionSize type=\"COLUMN\"><size>256</size></dimensionSize>"
        + "<ULTCoordinate><row>0</row><column>0</column></ULTCoordinate>"
        + "<blocking><type>NONE</type></blocking></rasterInfo>\n"
        + " <spatialReferenceInfo><isReferenced>true</isReferenced><SRID>4326</SRID>"
        + "<spatialResolution dimensionType=\"X\"><resolution>0.5</resolution></spatialResolution>"
        + "<modelType>FunctionalFitting</modelType>"
        + "<polynomialModel rowOff=\"0\" columnOff=\"0\" xOff=\"0\" yOff=\"0\" zOff=\"0\""
        + " rowScale=\"1\" columnScale=\"1\" xScale=\"1\" yScale=\"1\" zScale=\"1\">"
        + "<pPolynomial pType=\"1\" nVars=\"2\" order=\"1\" nCoefficients=\"3\"><polynomialCoefficients>200 0 -2</polynomialCoefficients></pPolynomial>"
        + "<qPolynomial pType=\"1\" nVars=\"0\" order=\"0\" nCoefficients=\"1\"><polynomialCoefficients>1</polynomialCoefficients></qPolynomial>"
        + "<rPolynomial pType=\"1\" nVars=\"2\" order=\"1\" nCoefficients=\"3\"><polynomialCoefficients>-20 2 0</polynomialCoefficients></rPolynomial>"
        + "<sPolynomial pType=\"1\" nVars=\"0\" order=\"0\" nCoefficients=\"1\"><polynomialCoefficients>1</polynomialCoefficients></sPolynomial>"
        + "</polynomialModel></spatialReferenceInfo>\n"
        + " <layerInfo><layerDimension>BAND</layerDimension></layerInfo>\n"
        + "</georasterMetadata>";

    /**
     * Builds the STRUCT attributes in order: raster type 21001, no spatial extent, raster data
     * table RDT_1, raster ID 7 and the metadata text; the JSON test reads the 7 back as rasterID.
     */
    private static JGeoRaster georaster(String metadata) throws Exception {
        return new JGeoRaster(new STRUCT("MDSYS.SDO_GEORASTER",
                new Object[] { new BigDecimal(21001), null, "RDT_1", new BigDecimal(7), metadata }, null));
    }

    @Test
    void readsWritesBackConvertsToJsonAndValidatesMetadata() throws Exception {
        JGeoRaster georaster = georaster(METADATA);
        JGeoRasterMeta meta = georaster.getMetadataObject();

        // The sample must pass validation as it stands, since the rejection test changes it one
        // element at a time and expects each change alone to fail.
        assertTrue(meta.validate());
        assertEquals(512L, meta.getRasterInfo().getDimensionSize(0));
        assertEquals("scan 7", meta.getObjectInfo().getUserID());

        // written back, the XML reads as the same metadata
        String xml = meta.getXMLString();
        // A JGeoRasterMeta built with no raster can still parse metadata text; comparing the
        // second writing with the first checks that reading and writing agree on everything the
        // writer emits, not that the output matches the input text.
        JGeoRasterMeta reread = new JGeoRasterMeta(null);
        reread.populateMetadata(xml);
        assertEquals(xml, reread.getXMLString());
        // layerInfo is checked on its own, because the round-trip comparison would still pass if
        // both writings dropped it.
        assertTrue(xml.contains("<layerDimension>BAND</layerDimension>"), xml);

        // SdoGeorJSON wraps the whole raster, so the metadata sits under a metadata member beside
        // rasterID; the values are read with getInt, so 21001 and 4326 must be emitted as JSON
        // numbers, not strings.
        JsonObject json = Json.createReader(new StringReader(SdoGeorJSON.toGeorJson(georaster))).readObject();
        assertEquals(7, json.getInt("rasterID"));
        JsonObject metadata = json.getJsonObject("metadata");
        assertEquals(21001, metadata.getJsonObject("objectInfo").getInt("rasterType"));
        assertEquals("8BIT_U", metadata.getJsonObject("rasterInfo").getString("cellDepth"));
        assertEquals(4326, metadata.getJsonObject("spatialReferenceInfo").getInt("SRID"));
        assertEquals("BAND", metadata.getJsonObject("layerInfo").getString("layerDimension"));
    }

    @Test
    void writesRepeatedMetadataElementsAsOneArray() throws Exception {
        // Inserting a third dimensionSize before ULTCoordinate gives rasterInfo three sibling
        // elements of the same name.
        String bands = METADATA.replace("<ULTCoordinate>", "<dimensionSize type=\"BAND\"><size>3</size></dimensionSize><ULTCoordinate>");
        JsonObject json = Json.createReader(new StringReader(georaster(bands).getMetadataObject().getJSONString())).readObject();

        // Comparing the exact text also fixes the member order within each object, type before
        // size, and that size is a number.
        assertEquals("[{\"type\":\"ROW\",\"size\":512},{\"type\":\"COLUMN\",\"size\":256},{\"type\":\"BAND\",\"size\":3}]",
                json.getJsonObject("rasterInfo").getJsonArray("dimensionSize").toString());
    }

    @Test
    void writesTextWithQuotesAndAmpersandsAsValidXmlAndJson() throws Exception {
        // Adds an ID with double quotes, an escaped ampersand, an empty description and a
        // temporalReferenceInfo whose texts carry escaped angle brackets, so escaping is tested in
        // both writers and in the reader.
        String text = METADATA.replace("<ID>scan 7</ID>",
                "<ID>scan \"7\"</ID><description>Fields &amp; roads</description><description/>")
            .replace(" <layerInfo>", " <temporalReferenceInfo><isReferenced>false</isReferenced>"
                + "<description>Spring</description><description>Summer &lt;dry&gt;</description>"
                + "<temporalResolutionDescription>daily \"noon\" pass</temporalResolutionDescription>"
                + "</temporalReferenceInfo>\n <layerInfo>");
        JGeoRasterMeta meta = georaster(text).getMetadataObject();

        String xml = meta.getXMLString();
        JGeoRasterMeta reread = new JGeoRasterMeta(null);
        reread.populateMetadata(xml);
        assertEquals(xml, reread.getXMLString());
        // The reader returns decoded text: &amp; comes back as &, and the empty element gives an
        // empty string rather than being dropped.
        assertArrayEquals(new String[] { "Fields & roads", "" }, reread.getObjectInfo().getDescription());
        assertArrayEquals(new String[] { "Spring", "Summer <dry>" }, reread.getTemporalReferenceInfo().getDescription());

        JsonObject json = Json.createReader(new StringReader(meta.getJSONString())).readObject();
        assertEquals("scan \"7\"", json.getJsonObject("objectInfo").getString("ID"));
        assertEquals("Fields & roads", json.getJsonObject("objectInfo").getString("description"));
        JsonObject temporal = json.getJsonObject("temporalReferenceInfo");
        // Repeated text-only description elements are expected as one string of their texts run
        // together, Fields & roads plus the empty one and Spring plus Summer <dry>, unlike the
        // repeated dimensionSize elements, which become an array.
        assertEquals("SpringSummer <dry>", temporal.getString("description"));
        assertEquals("daily \"noon\" pass", temporal.getString("temporalResolutionDescription"));
    }

    @Test
    void transformsBetweenModelAndCellCoordinatesWithThePolynomialModel() throws Exception {
        SpatialReferenceInfo sri = georaster(METADATA).getMetadataObject().getSpatialReferenceInfo();

        // From the model point x = 15, y = 50 the polynomials give row 200 - 2 * 50 = 100 and
        // column -20 + 2 * 15 = 10.
        assertArrayEquals(new double[] { 100, 10 }, sri.getCellCoordinate(15, 50, 0), 1e-9);
        // The inverse takes cell (100, 10) back to (15, 50) within 1e-9; the four-argument call
        // below is held only to 1e-6, since its result is approximate.
        assertArrayEquals(new double[] { 15, 50 }, sri.getModelCoordinate(100, 10, 0), 1e-9);
        // a 3D transform is solved iteratively through the functional fitting model
        assertArrayEquals(new double[] { 15, 50 }, sri.getModelCoordinate(100, 10, 0, 0.0), 1e-6);
    }

    @Test
    void rejectsInvalidMetadata() throws Exception {
        // Changing only the metadata rasterType isolates the objectInfo check, whose exact message
        // is pinned here.
        String badType = METADATA.replace("<rasterType>21001</rasterType>", "<rasterType>31001</rasterType>");
        GeoRasterException e = assertThrows(GeoRasterException.class, () -> georaster(badType).getMetadataObject().validate());
        assertEquals("The objectInfo/rasterType is invalid.", e.getMessage());

        // Removing the ROW entry leaves RasterInfo's row size null, which validate reports by
        // dimension name.
        String noRows = METADATA.replace("<dimensionSize type=\"ROW\"><size>512</size></dimensionSize>", "");
        e = assertThrows(GeoRasterException.class, () -> georaster(noRows).getMetadataObject().validate());
        assertEquals("Invalid metadata::rasterInfo::dimensionSize::ROW", e.getMessage());

        // Metadata without the georasterMetadata root already fails in the JGeoRaster constructor,
        // before validate is reached.
        assertThrows(GeoRasterException.class, () -> georaster("<notGeoraster/>"));
    }
}
