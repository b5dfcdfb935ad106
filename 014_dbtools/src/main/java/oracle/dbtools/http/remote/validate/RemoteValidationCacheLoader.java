/*
 * Loads remote validation verdicts into a Guava cache. On a cache miss, load turns the key into an
 * HTTP request to the configured Remote Validation (Broker) service, tags it with a fresh ECID,
 * and converts a 200 response body into a RemoteValidationConstraint. A non-200 status raises a
 * RemoteValidationException instead of producing a cached value. createMessage and its helpers
 * build the log and error text, joining the client request's ECID with the broker call's ECID so
 * the two can be matched up.
 */
package oracle.dbtools.http.remote.validate;

import com.google.common.cache.CacheLoader;

import java.io.InputStream;

import oracle.dbtools.common.SecureEntropy;
import oracle.dbtools.common.ecid.ECID;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.conf.remote.RemoteValidationIdentifier;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.web.client.WebRequest;
import oracle.dbtools.web.client.WebResponse;

public class RemoteValidationCacheLoader extends CacheLoader<RemoteValidationIdentifier, RemoteValidationConstraint> {
    public static final String ERROR_MSG = "ORDS made a request to the Remote Validation(Broker) service and a non HTTP 200 response was returned to ORDS. The client request will not proceed as the client request has not been validated.";   
    public static final String FAILURE_MSG = "ORDS made a request to the Remote Validation(Broker) service and the Remote Validation services deemed the client request not valid.  The client request will not proceed as the Remote Validation service rejected it.";   

    final RemoteConfiguration remoteConfiguration;
    final Log log;
    
    RemoteValidationCacheLoader(RemoteConfiguration remoteConfiguration, Log log) {
        this.remoteConfiguration = remoteConfiguration;
        this.log = log;
        
    }
    
    /**
     * The constraint is returned, and so cached, even when the service rejects the request; only
     * the rejection is logged. An exception from the call or from parsing propagates to the cache
     * caller, and nothing is stored for the key.
     */
    @Override    
    public RemoteValidationConstraint load(RemoteValidationIdentifier key) throws Exception {        
        // build the validation request
        WebRequest validateRequest = this.remoteConfiguration.validate(key.getKey());
        
        // put the ECID on the request
        String ecid = SecureEntropy.getInstance().randomIdentifier();
        // A new random ECID is generated on every load, so each broker call carries its own
        // identifier, separate from the client ECID held in the key.
        WebRequest withECID = validateRequest.modify().ecid(ecid).build();
        
        // call the Remote Validation/Broker service
        WebResponse response = withECID.call();
        
        // check the HTTP Response code, must be 200
        if(response.status() == 200) {
            // get the result from REST call
            try(InputStream content = response.body()) {
                // parse the JSON 
                RemoteValidationReader reader = new RemoteValidationReader();
                // The try-with-resources closes the body stream whether readResult returns or
                // throws.
                RemoteValidation remoteValidate = reader.readResult(content);
                // log when the service rejected the request
                if(!remoteValidate.valid) {
                    log.info(createMessage(key.getECID(), withECID, null, FAILURE_MSG));
                }
                RemoteValidationConstraint remoteValidationConstraint = new RemoteValidationConstraint(remoteValidate);
                return remoteValidationConstraint;
            }
        } else {
            throw new RemoteValidationException(createMessage(key.getECID(), withECID, response, ERROR_MSG));
        }
    }
    
    
    /**
     * Output has the form <clientECID><<brokerECID>>text [METHOD uri][response]. Each part is left
     * out when its argument, or the URI, is null. The response text has its line breaks replaced
     * by spaces so the whole message stays on one log line.
     */
    private String createMessage(ECID requestECID, WebRequest webRequest,
            WebResponse webResponse, String textMsg) {
        //for request logging add Broker request uri and verb                
        StringBuilder msg = new StringBuilder();
        if(requestECID != null) {
            msg.append(createRequestECIDMsg(requestECID));
        }
        if(webRequest != null) {
            msg.append(createBrokerECIDMsg(webRequest.ecid()));   
        }
            msg.append(textMsg);
        if(webRequest != null) {  
            msg.append(" [");
                msg.append(webRequest.method());
            if(webRequest.requestUri() != null) {
                msg.append(" ");
                msg.append(webRequest.requestUri().toString());
            }
            msg.append("]");
        }
        if(webResponse != null) {
            msg.append("[");
            msg.append(removeNewLines(webResponse.toString()));
            msg.append("]");
        }
        return msg.toString();
    }
    private Object removeNewLines(String string) {
        // \R matches any line-break sequence, including \r\n, so each break becomes a single
        // space; null passes through unchanged.
        if(string != null) return string.replaceAll("\\R", " ");
        else return string;
    }
    
    private String createRequestECIDMsg(ECID ecid) {
        return "<" + ecid + ">";
    }

    private String createBrokerECIDMsg(String ecid) {
        return "<<" + ecid + ">>";
    }
}
