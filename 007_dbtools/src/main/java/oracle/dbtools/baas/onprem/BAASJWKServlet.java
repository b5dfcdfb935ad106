/*
 * Publishes a project's RSA signing public key as a JSON Web Key Set. A PL/SQL block returns the
 * key as a base64 CLOB together with a status. The text is decoded to X.509 DER bytes and parsed
 * as an RSA public key, and its modulus and exponent are written base64url-encoded into a single
 * RS256 key entry. Failing to fetch the key answers 503 with a generic message; failing to parse
 * it answers 500.
 */
package oracle.dbtools.baas.onprem;

import jakarta.inject.Inject;
import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Base64;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.baas.BAAS;
import oracle.dbtools.baas.BAASOperationServlet;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.EnabledBy;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;
import oracle.dbtools.plugin.api.servlet.HttpServletBase;

@Dispatches({
        @PathTemplate(value = "/_/baas-services/idm/signingKey/:project_id/jwk", name = "resources")
})
@Provides( HttpServletBase.class )
@EnabledBy("feature.baas.enabled")
public class BAASJWKServlet extends BAASOperationServlet {
    // A fixed kid for the single key published per project.
    private static final String KEY_KID = "SIGNING_KEY";

    @Inject
    public BAASJWKServlet(Connection conn, Log log, PathTemplates pathTemplates) {
        super(conn, log, pathTemplates);
    }

    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        InputStream keyDer;
        try {
            keyDer = getSigningKey();
        } catch (Exception e) {
            // getSigningKey wraps every SQL failure, including a non-200 status, in one generic
            // message, so clients see only that text.
            BAAS.Response.onError(resp, HttpServletResponse.SC_SERVICE_UNAVAILABLE, e.getMessage());
            return;
        }
        RSAPublicKey publicKey;
        try {
            publicKey = getPublicKey(keyDer);
        } catch (Exception e) {
            log.warning(e);
            BAAS.Response.onError(resp, HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Unknown Error");
            return;
        }
        // JWK n and e are unsigned big-endian integers; base64UrlFromBigInt removes the sign byte
        // that BigInteger adds.
        String n = base64UrlFromBigInt(publicKey.getModulus());
        String e = base64UrlFromBigInt(publicKey.getPublicExponent());

        JsonObject jwkObject = Json.createObjectBuilder().add("keys",
                        Json.createArrayBuilder().add(Json.createObjectBuilder()
                                        .add("n", n)
                                        .add("e", e)
                                        .add("kid", KEY_KID)
                                        .add("kty", "RSA")
                                        .add("alg", "RS256")))
                .build();
        BAAS.Response.onSuccess(resp, jwkObject);
    }

    private InputStream getSigningKey() throws Exception {
        String projectId = project.getProjectId();
        // Bind 1 is the project id, bind 2 receives the CLOB and bind 3 receives the status
        // returned by the procedure.
        try (CallableStatement stmt = conn.prepareCall(GET_SIGNING_KEY)) {
            stmt.setString(1, projectId);
            stmt.registerOutParameter(2, Types.CLOB);
            stmt.registerOutParameter(3, Types.INTEGER);
            stmt.execute();
            int status = stmt.getInt(3);
            InputStream out = stmt.getClob(2).getAsciiStream();
            // On a non-200 status the CLOB holds the procedure's JSON error instead of a key; that
            // JSON reaches the log through the wrapped SQLException.
            if (status != HttpServletResponse.SC_OK) {
                JsonObject errObject = BAAS.Request.readBody(out);
                throw new SQLException(errObject.toString());
            }
            return out;
        } catch (SQLException e) {
            log.warning(e);
            throw new Exception("Error getting Signing Key");
        }
    }

    private static RSAPublicKey getPublicKey(InputStream keyDer) throws Exception {
        byte[] keyBytes = inputStreamToDecodedBytes(keyDer);
        X509EncodedKeySpec spec = new X509EncodedKeySpec(keyBytes);
        KeyFactory kf = KeyFactory.getInstance("RSA");
        RSAPublicKey rsa = (RSAPublicKey) kf.generatePublic(spec);
        return rsa;
    }

    // BigInteger.toByteArray is two's complement and adds a leading zero byte when the top bit is
    // set; dropping that byte gives the unsigned bytes a JWK expects. Example: a 2048-bit modulus
    // yields 257 bytes, trimmed to 256, and exponent 65537 yields 01 00 01, encoded as AQAB with
    // no padding.
    private static String base64UrlFromBigInt(BigInteger value) {
        byte[] bytes = value.toByteArray();
        if (bytes[0] == 0) {
            byte[] tmp = new byte[bytes.length -1];
            System.arraycopy(bytes, 1, tmp, 0, tmp.length);
            bytes = tmp;
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    // Reads the whole stream in 4096-byte chunks, then decodes it with the basic base64 decoder.
    // That decoder rejects line breaks and other non-alphabet characters with
    // IllegalArgumentException, so the stored key must be unwrapped base64.
    private static byte[] inputStreamToDecodedBytes(InputStream is) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[4096];

        while ((nRead = is.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return Base64.getDecoder().decode(buffer.toByteArray());
    }

    // Calls the signing-key procedure and, when its status is not 200, replaces the CLOB with the
    // JSON response before assigning both values to the out binds.
    private static final String GET_SIGNING_KEY = new StringBuilder()
            .append("declare \n")
            .append(" t_clob CLOB; \n")
            .append(" l_response json_object_t; \n")
            .append(" status number; \n")
            .append("begin \n")
            .append(" obaas.OBAAS_AUTH_SIGNINGKEY(?, t_clob, l_response, status); \n")
            .append(" if(status <> 200) then \n")
            .append("   t_clob := l_response.to_clob; \n")
            .append(" end if; \n")
            .append(" ? := t_clob; \n")
            .append(" ? := status; \n")
            .append("end;\n").toString();

}
