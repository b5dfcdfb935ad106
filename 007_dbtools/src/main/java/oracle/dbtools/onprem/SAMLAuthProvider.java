/*
 * Checks a SAML 2.0 login response and turns it into a user record. getUserDetails decodes the
 * Base64 (optionally URL-encoded form) SAMLResponse and parses it with DTDs and external entities
 * disabled. It then passes the DOM to validateSignature, which verifies the signature on the first
 * signed Assertion, or else on the Response, against the certificate in the SAMLCredentials.
 * processSAML picks the same signed element, matches InResponseTo against the samlRequestId kept
 * in the session map, checks the Conditions time window and audience, and reads the email
 * attribute. Each failed check throws, so the JSON object with email and issuer is built only
 * after every check passes.
 */
package oracle.dbtools.onprem;

import jakarta.json.Json;
import jakarta.json.JsonObject;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.X509Certificate;
import java.time.Instant;
import java.util.Base64;
import java.util.Iterator;
import java.util.Map;

import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPathConstants;

import oracle.dbtools.baas.crypto.BAASSecretHandler;
import oracle.dbtools.plugin.api.logging.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Adds nothing beyond its constructor; the nested SAMLAssertion is an AuthProtocol that such a
 * provider can be built with.
 */
class SAMLAuthProvider extends  BAASAuthProvider{
    SAMLAuthProvider(SAMLCredentials secretBAAS, AuthProtocol protocol) {
        super(secretBAAS, protocol);
    }


    /**
     * Holds one login's raw SAMLResponse, the redirect URI its AuthnRequest named as Issuer and
     * the session map. getUserDetails decodes it, verifies it and extracts the email.
     */
    static class SAMLAssertion implements BAASAuthProvider.AuthProtocol {
        private final String SAMLResponse;
        private final String redirectUri;
        private final Map<String, String> sessionMap;
        /**
         * Always SAML_ASSERTION; it tags every AuthProtocolException raised by getUserDetails.
         */
        private final Protocol protocol;
        private final Log log;

        SAMLAssertion(String SAMLResponse, String redirectUri, Map<String, String> sessionMap, Log log) {
            this.log = log;
            this.redirectUri = redirectUri;
            this.sessionMap = sessionMap;
            protocol = Protocol.SAML_ASSERTION;
            this.SAMLResponse = SAMLResponse;
        }


        private static javax.xml.parsers.DocumentBuilderFactory newDocumentBuilderFactoryInstance() throws Exception {
            javax.xml.parsers.DocumentBuilderFactory dbf = javax.xml.parsers.DocumentBuilderFactory.newInstance();
            // Any DOCTYPE makes parsing throw, so entity expansion never starts; the later flags
            // also keep external entities and DTDs from being fetched.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            dbf.setNamespaceAware(true); // Must be true for signature validation
            dbf.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            return dbf;
        }

        /**
         * Returns true or throws, never false. The Signature under the first Assertion that has
         * one is preferred over one under a Response. It is checked with the public key of the
         * configured certificate, and every reference must then point at that Signature's parent.
         */
        private static boolean validateSignature(Document doc, String trustedCertPem) throws Exception {
            Node signatureNode = findSignatureNode(doc, "Assertion");
            if (signatureNode == null) {
                // if not in Assertion sign Response
                signatureNode = findSignatureNode(doc, "Response");
                if (signatureNode == null) {
                    throw new Exception("No signature found in Assertion or Response.");
                }
            }

            X509Certificate trustedCert = loadCertificateFromPem(trustedCertPem);

            javax.xml.crypto.dsig.XMLSignatureFactory factory = javax.xml.crypto.dsig.XMLSignatureFactory.getInstance("DOM");
            DOMValidateContext valContext = new DOMValidateContext(trustedCert.getPublicKey(), signatureNode);
            // DOM parsed without a schema has no ID-typed attributes, so the parent's ID must be
            // registered here for a reference such as "#_a1" to resolve during validation.
            valContext.setIdAttributeNS((Element) signatureNode.getParentNode(), null, "ID");

            javax.xml.crypto.dsig.XMLSignature signature = factory.unmarshalXMLSignature(valContext);

            // Checks the signature value and the digest of every referenced element; a single
            // altered byte in the signed element makes this false.
            boolean valid = signature.validate(valContext);
            if (!valid) {
                throw new Exception("Signature validation failed.");
            }

            // the signature must cover the element that encloses it
            String signedId = ((Element) signatureNode.getParentNode()).getAttribute("ID");
            // Example: the parent has ID="_a1", so each reference URI must be exactly "#_a1". A
            // reference to "#_b2", or an element without an ID, is refused, so a valid signature
            // over another element cannot vouch for this one.
            java.util.List<?> references = signature.getSignedInfo().getReferences();
            if (signedId.isEmpty() || references.isEmpty()) {
                throw new Exception("Signature does not reference the signed element.");
            }
            for (Object reference : references) {
                if (!("#" + signedId).equals(((javax.xml.crypto.dsig.Reference) reference).getURI())) {
                    throw new Exception("Signature does not reference the signed element.");
                }
            }
            return true;
        }

        /**
         * Returns the assertion the signature covers: the signed element itself if it is a SAML
         * 2.0 Assertion, or else the first Assertion that is a direct child of a signed Response.
         * Anything else throws.
         */
        private static Element signedAssertion(javax.xml.xpath.XPath xpath, Element signedElement) throws Exception {
            String namespace = signedElement.getNamespaceURI();
            String localName = signedElement.getLocalName();
            if ("urn:oasis:names:tc:SAML:2.0:assertion".equals(namespace) && "Assertion".equals(localName)) {
                return signedElement;
            }
            if ("urn:oasis:names:tc:SAML:2.0:protocol".equals(namespace) && "Response".equals(localName)) {
                Element assertion = (Element) xpath.evaluate("saml:Assertion", signedElement, XPathConstants.NODE);
                if (assertion != null) {
                    return assertion;
                }
            }
            throw new Exception("SAML Assertion is not covered by the signature.");
        }

        /**
         * Matches parentTag in any namespace, in document order, and returns the first
         * ds:Signature found at any depth below it. Callers treat that Signature's own parent as
         * the signed element, not the element matched here.
         */
        private static Node findSignatureNode(Document doc, String parentTag) {
            NodeList nodes = doc.getElementsByTagNameNS("*", parentTag);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element parent = (Element) nodes.item(i);
                NodeList children = parent.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
                if (children.getLength() > 0) {
                    return children.item(0);
                }
            }
            return null;
        }

        /**
         * Strips the PEM armour lines and all whitespace before decoding. Invalid Base64 throws
         * IllegalArgumentException, and bytes that are not an X.509 certificate throw
         * CertificateException.
         */
        private static X509Certificate loadCertificateFromPem(String pem) throws Exception {
            String sanitized = pem.replace("-----BEGIN CERTIFICATE-----", "")
                    .replace("-----END CERTIFICATE-----", "")
                    .replaceAll("\\s+", "");
            byte[] certBytes = Base64.getDecoder().decode(sanitized);
            java.security.cert.CertificateFactory certFactory = java.security.cert.CertificateFactory.getInstance("X.509");
            return (X509Certificate) certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
        }

        private String processSAML(Document doc, String expectedInResponseTo) throws Exception {
            javax.xml.xpath.XPathFactory xPathFactory = javax.xml.xpath.XPathFactory.newInstance();
            javax.xml.xpath.XPath xpath = xPathFactory.newXPath();
            // Only the samlp and saml prefixes resolve; every XPath expression below relies on
            // these two mappings.
            xpath.setNamespaceContext(new NamespaceContext() {
                @Override
                public String getNamespaceURI(String prefix) {
                    return switch (prefix) {
                        case "samlp" -> "urn:oasis:names:tc:SAML:2.0:protocol";
                        case "saml" -> "urn:oasis:names:tc:SAML:2.0:assertion";
                        default -> "";
                    };
                }

                @Override
                public String getPrefix(String namespaceURI) {
                    return null;
                }

                @Override
                public Iterator<String> getPrefixes(String namespaceURI) {
                    return null;
                }
            });

            String expression = "/samlp:Response/@InResponseTo";
            // Evaluation as STRING yields an empty string, not null, when the Response has no
            // InResponseTo attribute.
            String inResponseTo = (String) xpath.evaluate(expression, doc, XPathConstants.STRING);

            //throw errors if assertion or response signature not present
            Node assertionNode = findSignatureNode(doc, "Assertion");
            Node responseNode = findSignatureNode(doc, "Response");
            if (assertionNode == null && responseNode == null) throw new Exception("SAML Assertion not found in the response.");

            Node signatureNode = assertionNode != null ? assertionNode : responseNode;
            Element signedElement = (Element) signatureNode.getParentNode();
            Element assertion = signedAssertion(xpath, signedElement);

            // Where only the assertion is signed, the Response's InResponseTo is not covered by the
            // signature: the one of the assertion's subject confirmation is taken, if it has one.
            if (assertion == signedElement) {
                String signedInResponseTo = (String) xpath.evaluate(
                        "saml:Subject/saml:SubjectConfirmation/saml:SubjectConfirmationData/@InResponseTo",
                        assertion, XPathConstants.STRING);
                if (!signedInResponseTo.isEmpty()) {
                    inResponseTo = signedInResponseTo;
                }
            }
            log.finer("processSAML InResponseTo: "+inResponseTo);

            log.finer("SAML Assertion Found.");

            if (inResponseTo == null) {
                throw new Exception("SAML Response missing InResponseTo attribute.");
            }

            log.finer("Expected InResponseTo: " + expectedInResponseTo);
            log.finer("Actual InResponseTo: " + inResponseTo);

            //validate InResponseTo with samlRequestId saved in session
            if (!inResponseTo.equals(expectedInResponseTo)) {
                throw new Exception("InResponseTo mismatch. Expected: " + expectedInResponseTo + ", Actual: " + inResponseTo);
            }

            log.fine("SAML InResponseTo validation successful.");

            // Validate timestamps (Conditions)
            Node conditionsNode = (Node) xpath.evaluate("saml:Conditions", assertion, XPathConstants.NODE);
            if (conditionsNode == null) {
                throw new Exception("Missing Conditions in SAML assertion");
            }
            NamedNodeMap condAttrs = conditionsNode.getAttributes();
            String notBeforeStr = getAttrValue(condAttrs, "NotBefore");
            String notOnOrAfterStr = getAttrValue(condAttrs, "NotOnOrAfter");
            log.fine("NotBefore: " + notBeforeStr);
            log.fine("NotOnOrAfter: " + notOnOrAfterStr);

            //validate timestamps
            Instant now = Instant.now();
            Instant notBefore = Instant.parse(notBeforeStr);
            Instant notOnOrAfter = Instant.parse(notOnOrAfterStr);

            log.fine("Conditions: NotBefore=" + notBefore + ", NotOnOrAfter=" + notOnOrAfter + ", Now=" + now);

            // Five minutes of tolerance on both bounds. With NotBefore at T, a local time of T
            // minus 4 minutes passes and T minus 6 minutes fails. With NotOnOrAfter at E, E plus 4
            // minutes passes, while E plus 5 minutes fails because the check uses >=.
            long clockSkewMillis = 5 * 60 * 1000;
            if (now.toEpochMilli() + clockSkewMillis < notBefore.toEpochMilli()) {
                throw new Exception("SAML assertion not yet valid.");
            }
            if (now.toEpochMilli() - clockSkewMillis >= notOnOrAfter.toEpochMilli()) {
                throw new Exception("SAML assertion expired.");
            }

            log.finer("SAML Assertion Conditions (timestamps) are valid.");

            // Each AudienceRestriction must list this service provider, the Issuer of its
            // AuthnRequest, so an assertion the identity provider issued for another one is refused.
            NodeList restrictions = (NodeList) xpath.evaluate("saml:AudienceRestriction", conditionsNode, XPathConstants.NODESET);
            // An assertion without any AudienceRestriction passes this loop untouched. Each
            // present restriction needs an Audience whose trimmed text equals redirectUri exactly
            // and case-sensitively.
            for (int i = 0; i < restrictions.getLength(); i++) {
                NodeList audiences = (NodeList) xpath.evaluate("saml:Audience", restrictions.item(i), XPathConstants.NODESET);
                boolean listed = false;
                for (int j = 0; j < audiences.getLength() && !listed; j++) {
                    listed = audiences.item(j).getTextContent().trim().equals(redirectUri);
                }
                if (!listed) {
                    throw new Exception("SAML assertion is not meant for this service provider.");
                }
            }


            // Yields the text of the first matching AttributeValue, or an empty string when the
            // attribute is absent; getUserDetails rejects the empty result.
            String email = xpath.evaluate(
                    "saml:AttributeStatement/saml:Attribute[@Name='http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress']/saml:AttributeValue",
                    assertion);
            log.finer("Email: "+email);
            return email;
        }

        /**
         * Throws instead of returning null, so a missing time bound stops processing before
         * Instant.parse.
         */
        private static String getAttrValue(NamedNodeMap attrs, String name) throws Exception {
            Node node = attrs.getNamedItem(name);
            if (node == null) {
                throw new Exception("Missing " + name + " attribute.");
            }
            return node.getNodeValue();
        }

        /**
         * Plain Base64 is tried first. If it fails, the input is treated as a form body: text
         * after "SAMLResponse=" is kept, it is cut at the first "&" even without that prefix, then
         * URL-decoded, converted from the URL-safe alphabet and padded before decoding again.
         */
        public static String decodeSamlResponse(String rawInput) {
            try {
                // 1. Try plain Base64 decoding
                byte[] decodedBytes = Base64.getDecoder().decode(rawInput);
                return new String(decodedBytes, StandardCharsets.UTF_8);
            } catch (Exception e) {
                try {
                    String cleaned = rawInput.trim();

                    // Extract SAMLResponse if needed
                    if (cleaned.contains("SAMLResponse=")) {
                        cleaned = cleaned.substring(cleaned.indexOf("SAMLResponse=") + "SAMLResponse=".length());
                    }

                    // Remove RelayState if present
                    if (cleaned.contains("&")) {
                        cleaned = cleaned.substring(0, cleaned.indexOf("&"));
                    }

                    // URL decode
                    String urlDecoded = URLDecoder.decode(cleaned, StandardCharsets.UTF_8);

                    // Normalize for Java Base64.getDecoder (replace URL-safe characters and add padding)
                    String base64 = urlDecoded.replace('-', '+').replace('_', '/');
                    // Example: a length of 10 gives 10 % 4 = 2, so padding is 2 and "==" is
                    // appended; a length of 12 gives padding 4, so nothing is added.
                    int padding = 4 - (base64.length() % 4);
                    if (padding < 4) {
                        base64 += "=".repeat(padding);
                    }

                    // Decode
                    byte[] decodedBytes = Base64.getDecoder().decode(base64);
                    return new String(decodedBytes, StandardCharsets.UTF_8);
                } catch (Exception ef) {
                    // getUserDetails calls this before its try block, so this RuntimeException
                    // reaches its caller as is, not as an AuthProtocolException.
                    throw new RuntimeException("Error decoding SAML response: " + ef.getMessage(), ef);
                }
            }
        }

        @Override
        public JsonObject getUserDetails(BAASSecretHandler secret) throws AuthProtocolException {
            // The secret must be SAMLCredentials, or the cast throws ClassCastException. Its
            // certificate verifies the signature and its IdP name labels errors and the result.
            SAMLCredentials credentials = (SAMLCredentials) secret;
            String xml = decodeSamlResponse(SAMLResponse);
            String expectedInResponseTo = sessionMap.get("samlRequestId");
            String email = null;
            try {
                javax.xml.parsers.DocumentBuilderFactory dbf = newDocumentBuilderFactoryInstance();
                javax.xml.parsers.DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
                // The signature is verified before processSAML reads anything, because every later
                // check trusts the content of the signed element.
                boolean isValid = validateSignature(doc, credentials.getCertificate());
                if (!isValid) {
                    throw new AuthProtocolException(400, "Invalid signature for SAML response", protocol);
                }
                email = processSAML(doc, expectedInResponseTo);
                if (email == null || email.isEmpty()) {
                    throw new AuthProtocolException(400, "Email not found in SAML response", protocol);
                }
            } catch (Exception e) {
                // An AuthProtocolException keeps its 400 status. Any other failure (parsing,
                // signature, InResponseTo, timestamps, audience) is logged and reported as a 500
                // that names only the IdP.
                if (e instanceof  AuthProtocolException) throw (AuthProtocolException) e;
                // The detailed reason goes only to the log; the caller sees a 500 naming the IdP.
                log.warning(e.getMessage());
                throw new AuthProtocolException(HttpURLConnection.HTTP_INTERNAL_ERROR, "Signature verification failed for %s".formatted(credentials.getIdpName()), protocol);
            }

            // the SAML do not include any name claim for now
            String firstName = "-";
            String lastName = "-";
            // The issuer reported is the configured IdP name, not the Issuer element of the
            // response.
            String iss = credentials.getIdpName();

            return Json.createObjectBuilder()
                    .add("first_name", firstName)
                    .add("last_name", lastName)
                    .add("email", email)
                    .add("password", generatePassword())
                    .add("iss", iss)
                    .build();
        }

    }


}
