/*
 * Holds an API specification both as raw text and as a parsed OpenAPI model; each setter stores
 * only its own value, so nothing here keeps the two in step.
 */
package oracle.dbtools.ocs.configuration;

import io.swagger.v3.oas.models.OpenAPI;

public class ApiSpec extends BaseConfig {

        private String content;
        private OpenAPI openAPI;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public OpenAPI getOpenAPI() {
            return openAPI;
        }

        public void setOpenAPI(OpenAPI api) {
            this.openAPI = api;
        }
}
