/*
 * Turns the JSON state text of a pre-authenticated request into a PAREntity. The root must be an
 * array of objects, each becoming one StateEntity, and the given seconds-left value becomes the
 * time-to-live; an empty array yields an entity with no entries.
 */
package oracle.dbtools.rest.par.state;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;
import jakarta.json.JsonValue;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Iterator;

import oracle.dbtools.plugin.api.di.annotations.Provides;

@Provides(PARStateDecoder.class)
public class PARStateDecoder {
  /*
   * Builds an object with the pre-authenticated resource
   * state information that ORDS will use for validation.
   */
  public PAREntity decode(String rawJSON, BigDecimal timeLeft){
    JsonReader reader = Json.createReader(new StringReader(rawJSON));
    JsonArray rootArray = reader.readArray();
    Iterator<JsonValue> value = rootArray.iterator();

    PAREntity.Builder par = new PAREntity.Builder();
    par.setTimeLeft(timeLeft);

    while(value.hasNext()){
      JsonValue valueJSON = value.next();
      // An element that is not an object throws ClassCastException and fails the whole decode.
      JsonObject object = (JsonObject) valueJSON;

      StateEntity entity = decodeObject(object);
      par.addEntity(entity);
    }

    return par.build();
  }

  /**
   * All five keys must be present with string values; jakarta.json getString throws otherwise.
   */
  private StateEntity decodeObject(JsonObject object) {
    StateEntity entity = new StateEntity(
            object.getString("alias"),
            object.getString("type"),
            object.getString("prefix"),
            object.getString("pattern"),
            object.getString("method"));

    return entity;
  }
}
