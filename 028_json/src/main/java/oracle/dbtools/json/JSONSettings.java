/*
 * Declares the configuration setting that selects how SDO geometry values are rendered in JSON,
 * along with the enum of its accepted values. normalize() folds the boolean-style values into the
 * named ones: TRUE becomes GEOJSON, FALSE becomes SDOJSON, and null becomes DEFAULT.
 */
package oracle.dbtools.json;

import jakarta.inject.Named;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.plugin.api.conf.ConfigurationSetting;
import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides
public abstract class JSONSettings
{
  public static enum SDORendering
  {
    FALSE,
    TRUE,
    SDOJSON,
    GEOJSON,
    OBJECT;
    
    public static final SDORendering DEFAULT;
    
    public boolean isGeoJSON()
    {
      switch (this)
      {
        case TRUE:
        case GEOJSON:
          return true;
          
        default:
          return false;
      }
    }
    
    
    
    public static SDORendering normalize(SDORendering sdoRendering)
    {
      if (sdoRendering == null)
        return DEFAULT;
      else
        return sdoRendering.normalize();
    }
    
    
    
    private SDORendering normalize()
    {
      switch (this)
      {
        case TRUE:
        case GEOJSON:
          return GEOJSON;
          
        case FALSE:
        case SDOJSON:
          return SDOJSON;
          
        default:
          return OBJECT;
      }
    }
    
    

    /**
     * Gives the lowercase name, such as sdojson, which is the form that from(String) reads back.
     */
    public String toSetting()
    {
      return toString().toLowerCase();
    }
    
      
    /**
     * Reports only whether GeoJSON is chosen: "true" for TRUE or GEOJSON, "false" otherwise.
     */
    public String toGeoJsonBooleanSetting()
    {
      return Boolean.toString(isGeoJSON()).toLowerCase();
    }    
    
    
    /**
     * Matching ignores case, so "geojson" gives GEOJSON. An unknown name makes valueOf throw
     * IllegalArgumentException, and null yields null rather than a default.
     */
    public static SDORendering from(String setting)
    {
      if (setting == null)
        return null;
      else
        return SDORendering.valueOf(setting.toUpperCase());
    }
    
    
    
    public static SDORendering from(Boolean setting)
    {
      if (setting == null)
        return null;
      else
        return (setting) ? SDORendering.TRUE:SDORendering.FALSE;
    }
    
    
    
    public static SDORendering from(SecureConfiguration conf)
    {
      String setting = conf.get(JSONSettings.JSON_SDO_TO_GEOJSON);
      
      return from(setting);
    }
    
    
    
    /**
     * Enum constants are created before this block runs, so DEFAULT can refer to SDOJSON here.
     */
    static
    {
      DEFAULT = SDORendering.SDOJSON;
    }
  }
  

  public static final String JSON_SDO_TO_GEOJSON = "json.sdo.geometry.output.geojson";
  
  private static final SDORendering DEFAULT_JSON_SDO_TO_GEOJSON = SDORendering.FALSE;
  /**
   * Registers the setting with FALSE as its default, which normalize() turns into SDOJSON.
   */
  @Named(JSON_SDO_TO_GEOJSON) private static final ConfigurationSetting _JSON_SDO_TO_GEOJSON = ConfigurationSetting.setting(SDORendering.class, JSONSettings.DEFAULT_JSON_SDO_TO_GEOJSON, JSONMessages.from("OutputGeojsonDescription"));
}
