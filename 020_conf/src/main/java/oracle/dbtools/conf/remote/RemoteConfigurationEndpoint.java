/*
 * Holds the JSON body of the central configuration response: a name, its settings and a list of
 * hyperlinks. searchLink and validateLink each pick the first link whose rel is search or
 * validate. conf returns the settings, layered with overrides only when the overrides have
 * entries.
 */
package oracle.dbtools.conf.remote;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.hyperlinks.Hyperlink;
import oracle.dbtools.common.hyperlinks.Hyperlinks;

/**
 * Links parser.
 * ...
 * {
 * 	 "links" : [
 * 					{"href":"http://localhost/mt/mapcac/ab12/inmap/{+host}/out/på/cf/{cf1}/{ecid}","templated":true,"rel":"search"},
 *        			{"href":"http://localhost/mt/mapcac/ab12/vlidate{?plugin}","templated":true,"rel":"validate",},
 *			],
 *			...
 * }
 */
class RemoteConfigurationEndpoint {
  @JsonProperty String name;
  @JsonProperty JSONConfiguration settings;
  @JsonProperty List<Hyperlink> links;
 
  Hyperlink searchLink() {
    Hyperlink searchLink = Hyperlinks.from(this.links)
        .first()
        .rel("search") //$NON-NLS-1$
        .select();
    return searchLink;
  }
  
  Hyperlink validateLink() {
    Hyperlink validateLink = Hyperlinks.from(this.links)
        .first()
        .rel("validate") //$NON-NLS-1$
        .select();
    return validateLink;
  }
  
  /**
   * When the overrides map is empty, the settings are returned as they are, with no override
   * layer.
   */
  SecureConfiguration conf(SecureConfiguration overrides){
    return overrides.toMap().isEmpty() ? settings : settings.override(overrides);
  }
}
