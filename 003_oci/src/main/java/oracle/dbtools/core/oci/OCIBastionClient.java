/*
 * Reaches a private database endpoint through an OCI Bastion port-forwarding session. Callers go
 * in order: findBastion picks the bastion serving a subnet, findOrCreateSession reuses or creates
 * a session tied to this process's SessionKey, and openTunnel opens an SSH connection and a local
 * forward. SessionDetails carries the key, session id and bastion id from the second step to the
 * third. One SshClient per instance, either supplied or a default with heartbeats, is shared by
 * every tunnel, and its signature list always gains the ed25519 algorithms. All OCI calls go
 * through the base class's executeRequest.
 */
package oracle.dbtools.core.oci;

import com.oracle.bmc.bastion.BastionClient;
import com.oracle.bmc.bastion.model.BastionSummary;
import com.oracle.bmc.bastion.model.CreatePortForwardingSessionTargetResourceDetails;
import com.oracle.bmc.bastion.model.CreateSessionDetails;
import com.oracle.bmc.bastion.model.PublicKeyDetails;
import com.oracle.bmc.bastion.model.Session;
import com.oracle.bmc.bastion.model.SessionLifecycleState;
import com.oracle.bmc.bastion.model.SessionSummary;
import com.oracle.bmc.bastion.requests.CreateSessionRequest;
import com.oracle.bmc.bastion.requests.GetSessionRequest;
import com.oracle.bmc.bastion.requests.GetWorkRequestRequest;
import com.oracle.bmc.bastion.requests.ListBastionsRequest;
import com.oracle.bmc.bastion.requests.ListSessionsRequest;
import com.oracle.bmc.bastion.responses.CreateSessionResponse;

import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.sshd.client.SshClient;
import org.apache.sshd.common.NamedFactory;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.common.signature.Signature;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.core.CoreModuleProperties;

public class OCIBastionClient extends OCIClient {
    /**
     * Applied only to a default SshClient: a heartbeat every 2 seconds, with a 300 ms reply wait
     * set next to it.
     */
    private static final Duration HEARTBEAT_INTERVAL = Duration.ofSeconds(2);
    /**
     * Fixed pause in milliseconds in openTunnel between connecting to the bastion and
     * authenticating.
     */
    private static final int SSH_WAIT_TIME = 15000;
	
	/**
	 * Immutable hand-off from findOrCreateSession to openTunnel; the key must be the one whose
	 * public half was registered with the session.
	 */
	static final class SessionDetails {
		private final SessionKey key;
		private final String sessionID;
		private final String bastionID;
		
		private static final class Builder {
			private SessionKey key;
			private String sessionID;
			private String bastionID;
			
			Builder key(SessionKey key) {
				this.key = key;
				return this;
			}
			
			Builder sessionID(String id) {
				this.sessionID = id;
				return this;
			}
			
			Builder bastionID(String id) {
				this.bastionID = id;
				return this;
			}
			
			SessionDetails build() {
				return new SessionDetails(this);
			}
		}
		
		static Builder builder() {
			return new Builder();
		}
		
		private SessionDetails(Builder builder) {
			this.sessionID = builder.sessionID;
			this.key = builder.key;
			this.bastionID = builder.bastionID;
		}
		
		String getSessionID() {
			return sessionID;
		}
		
		SessionKey getKey() {
			return key;
		}
		
		String getBastionID() {
			return bastionID;
		}
		
		@Override 
		public String toString() {
			return "SessionDetails{"+
					"key="+key+
					", sessionID='"+sessionID+'\''+
					", bastionID='"+bastionID+'\''+
					'}';
		}
	}
	
	/**
	 * The SSH client is optional; if none is given, the constructor creates a default one with
	 * heartbeats enabled.
	 */
	public final static class Builder extends OCIClient.Builder<Builder, OCIBastionClient> {
		private SshClient sshCLient;

		private Builder(AuthenticationProvider profile) {
			super(profile);			
		}
		
		public Builder sshClient(SshClient sshClient){
			this.sshCLient = sshClient;
			return this;
		}
		
		@Override
		public OCIBastionClient build() {
			return new OCIBastionClient(this);
		}
	}
	
	public static Builder builder(AuthenticationProvider profile) {
		return new Builder(profile);
	}
	
	/**
	 * Signature algorithms that every SSH client used here must offer; any that are missing are
	 * added to the list.
	 */
	private static final BuiltinSignatures REQUIRED_FACTORIES[] = new BuiltinSignatures[]{
			BuiltinSignatures.ed25519,
			BuiltinSignatures.ed25519_cert,
			BuiltinSignatures.sk_ssh_ed25519
	};

	// Adds the ed25519 signature factories missing from the given list
	private static List<NamedFactory<Signature>> configureSignatureFactories(List<NamedFactory<Signature>> factories){
		// The list is copied so the client's own list is left unchanged; existing order stays, and
		// absent entries are appended in array order.
		List<NamedFactory<Signature>> updatedList = new ArrayList<>(factories);

		for (var sig : REQUIRED_FACTORIES) {
			if (!factories.contains(sig)) {
				updatedList.add(sig);
			}
		}
		return updatedList;
	}

	private final BastionClient bastionClient;
	private final SshClient sshClient;
	/**
	 * Milliseconds to wait for both the SSH connect and the authentication steps.
	 */
	private static final int SSH_TIMEOUT = 120000;

	private OCIBastionClient(Builder builder) {
		super(builder);
		
		BastionClient.Builder clientBuilder = BastionClient.builder();
		this.bastionClient = createClient(clientBuilder);
		

		// A supplied client keeps its own heartbeat settings; only the default client gets the
		// values above, but both get the signature additions below.
		if (builder.sshCLient != null) {
			this.sshClient = builder.sshCLient;
		} else {
			this.sshClient =  SshClient.setUpDefaultClient();
			CoreModuleProperties.HEARTBEAT_INTERVAL.set(sshClient, HEARTBEAT_INTERVAL);
			CoreModuleProperties.HEARTBEAT_REPLY_WAIT.set(sshClient, Duration.ofMillis(300));
		}

		this.sshClient.setSignatureFactories(configureSignatureFactories(this.sshClient.getSignatureFactories()));
	}	

	/**
	 * Returns the id of the first bastion in the compartment whose target subnet equals subnetID,
	 * or null if none matches; subnetID must not be null, since equals is called on it.
	 */
	public String findBastion(String compartmentID, String subnetID) throws IOException{
		String bastionID = null;
		var listBastionsRequest = ListBastionsRequest.builder()
				.compartmentId(compartmentID)
				.build();
		var listBastionsResponse = executeRequest(() -> bastionClient.listBastions(listBastionsRequest));
        
        for (BastionSummary summary : listBastionsResponse.getItems()) {
            var targetSubnetID = summary.getTargetSubnetId();
            if (subnetID.equals(targetSubnetID)) {
                bastionID = summary.getId();
                break;
            }
        }
        
        return bastionID;
	}

	public SessionDetails findOrCreateSession(String bastionID, PrivateEndpointConfiguration endpointConfig) throws GeneralSecurityException, IOException {
		// The session display name and public key both come from this key, which lets a later call
		// recognise and reuse the session.
		var key = SessionKey.instance();
		ListSessionsRequest listSessionsRequest = ListSessionsRequest.builder()
				.displayName(key.getID())
				.sessionLifecycleState(SessionLifecycleState.Active)
				.bastionId(bastionID)
				.build();
		OCIUtils.info("Looking for a session (display name: {0})", key.getID());
		var listSessionsResponse = executeRequest(() ->bastionClient.listSessions(listSessionsRequest));
		
		Session session = null;
		// Each summary costs one GetSession call; the loop stops at the first session whose name
		// and public key both match.
		for (SessionSummary s : listSessionsResponse.getItems()) {
			session = matchSession(key, s);
			if (session != null) {
				OCIUtils.info("Found existing session (id: {0})", session.getId());
				break;
			}
		}
		
		
		// A new session forwards to the endpoint's private IP and target port, and lives 3 * 3600
		// = 10800 seconds.
		if (session == null) {
			OCIUtils.info("No matching session found, creating one");
			CreatePortForwardingSessionTargetResourceDetails targetResourceDetails =
					CreatePortForwardingSessionTargetResourceDetails.builder()
							.targetResourcePort(endpointConfig.getTargetPort())
							.targetResourcePrivateIpAddress(endpointConfig.getEndpointIP())
							.build();

			CreateSessionDetails sessionDetails = CreateSessionDetails.builder()
					.bastionId(bastionID)
					.targetResourceDetails(targetResourceDetails)
					.displayName(key.getID())
					.keyDetails(PublicKeyDetails.builder()
							.publicKeyContent(key.getOpenSSHPublicKey())
							.build())
					.sessionTtlInSeconds(3 * 3600)
					.build();


			CreateSessionResponse sessionResponse = executeRequest(() ->
					bastionClient.createSession(CreateSessionRequest.builder()
							.createSessionDetails(sessionDetails)
							.build()));
			
			session = sessionResponse.getSession();
			OCIUtils.info("Session creation requested (id: {0}; state: {1})", session.getId(), session.getLifecycleState());

			// Only a session still in Creating is waited on, through its work request; any other
			// state is returned at once.
			switch (session.getLifecycleState()) {
			case Creating:
				String workID = sessionResponse.getOpcWorkRequestId();
				waitForWork(workID);
				break;
			default:
				break;
			}
		}
		
		return SessionDetails.builder()
				.bastionID(bastionID)
				.sessionID(session.getId())
				.key(key)
				.build();
	}
	
	/**
	 * Fetches the full session because only that carries the key details; a match needs an equal
	 * display name and an equal public key text, and null values on either side are handled by
	 * Objects.equals.
	 */
	private  Session matchSession(SessionKey key, SessionSummary summary) throws IOException {
		Session match = null;
		var id = summary.getId();
		int timeToLive = summary.getSessionTtlInSeconds();
		Date createTime = summary.getTimeCreated();
		long timeAlive = (System.currentTimeMillis() - createTime.getTime()) / 1000;

		GetSessionRequest getSessionRequest = GetSessionRequest.builder()
				.sessionId(summary.getId())
				.build();
		var getSessionResponse = executeRequest(() ->bastionClient.getSession(getSessionRequest));
		var candidate = getSessionResponse.getSession();
		if (Objects.equals(candidate.getDisplayName(), key.getID())) {
			PublicKeyDetails keyDetails = candidate.getKeyDetails();
			if (keyDetails != null && Objects.equals(keyDetails.getPublicKeyContent(), key.getOpenSSHPublicKey())) {
				match = candidate;
			}
		}
		
		return match;
	}
	
	public int openTunnel(PrivateEndpointConfiguration endpointConfig, SessionDetails details) throws IOException {
		KeyIdentityProvider.wrapKeyPairs(details.key.getKeyPair());
	
		OCIUtils.info("Opening tunnel: {0}", details);

		this.sshClient.start();
		// The SSH host is the bastion client's endpoint host with "host." in front, e.g. an
		// endpoint whose host is H gives "host.H".
		String endpoint = this.bastionClient.getEndpoint();
		URL bastionUrl = new URL(endpoint);
		String bastionHost = "host." + bastionUrl.getHost();
		// The bastion expects the session id as the SSH user name on port 22.
		var clientSession = this.sshClient.connect(details.getSessionID(), bastionHost, 22).verify(SSH_TIMEOUT).getSession();
		
		clientSession.addPublicKeyIdentity(details.getKey().getKeyPair());

		OCIUtils.info("sleeping for {0}ms", SSH_WAIT_TIME);
		// An interrupt only cuts the pause short, and authentication then goes ahead.
		try	{
			Thread.sleep(SSH_WAIT_TIME);
		} catch (InterruptedException e){
			OCIUtils.info("woken up from nap");
		}

		long start = System.currentTimeMillis();
		OCIUtils.info("authenticating ssh session");
		try{
			clientSession.auth().verify(SSH_TIMEOUT);
		} catch(IOException e)
		{
			// Authentication failures are logged and rethrown, so the caller gets no port.
			OCIUtils.severe("Error authenticating: {0}", e.getLocalizedMessage());
			throw e;
		}

		OCIUtils.info("authentication took {0}ms", Long.toString(System.currentTimeMillis() - start));

		OCIUtils.info("opening local port forward tunnel");
		var dest = new SshdSocketAddress(endpointConfig.getHost(), endpointConfig.getTargetPort());
		// Local port 0 lets the OS choose a free port; the returned port is where local clients
		// connect to reach endpointConfig's host and target port.
		var tunnel = clientSession.startLocalPortForwarding(0, dest);

		return tunnel.getPort();
	}

	/**
	 * Polls until the work request reaches a final state: Succeeded returns, while Failed,
	 * Canceled and Canceling throw IOException. Between polls it sleeps for the Retry-After
	 * seconds, or 5 if the header is absent, e.g. 2.5 gives 2500 ms. The loop has no overall
	 * limit, and interrupts during the sleep are ignored.
	 */
	private void waitForWork(String workID) throws IOException {
		GetWorkRequestRequest workRequestRequest = GetWorkRequestRequest.builder()
				.workRequestId(workID)
				.build();

		while (true) {
			OCIUtils.info("Checking for work request state (id: {0})", workID);
			var workRequestResponse = executeRequest(() -> bastionClient.getWorkRequest(workRequestRequest));
			var workRequest = workRequestResponse.getWorkRequest();
			Float retry = workRequestResponse.getRetryAfter();
			if (retry == null) {
				retry = 5.0f;
			}
			OCIUtils.info("Work request state: {0}", workRequest.getStatus());
			switch(workRequest.getStatus()) {
			case Succeeded:
				return;
			case Failed:
			case Canceled:
			case Canceling:
				throw new IOException(Messages.format("BASTION_ERROR_WORK_REQUEST_STATE", workRequest.getStatus(), workRequest.getOperationType()));
			default:
				int waittime = Math.round(retry * 1000.0F);
				try {
					Thread.sleep(waittime);
				}catch(InterruptedException ignored) {					
				}
				break;
			}
		}
	}
}
