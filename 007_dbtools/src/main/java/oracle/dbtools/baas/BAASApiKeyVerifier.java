/*
 * Rejects a request with status 401 unless its apiKey parameter names an active application, as
 * BAAS.Request.validApiKey decides.
 */
package oracle.dbtools.baas;

import java.sql.Connection;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.plugin.api.logging.Log;

public class BAASApiKeyVerifier implements BAASVerifier {
   private final Connection conn;
   private final Log log;
   private static final String _param = "apiKey";

   public BAASApiKeyVerifier(Connection conn, Log log) {
      this.conn = conn;
      this.log = log;
   }

   @Override
   public void verify(HttpServletRequest req) throws BAASVerifier.Exception {
      // A missing parameter and an unknown or inactive key produce the same error.
      String apiKey = req.getParameter("apiKey");
      if (apiKey == null || !BAAS.Request.validApiKey(this.conn, this.log, apiKey)) {
         throw new BAASVerifier.Exception(401, "Incorrect API key");
      }
   }
}
