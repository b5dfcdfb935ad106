/*
 * Serves the end-user consent step at /oauth/auth. GET checks the client and the user's scope
 * rights, then resolves the approval state. It reuses a pending approval found for the same state
 * and user, or it looks up any earlier approval: none creates a new pending record, a pending one
 * gets a new pending entry, a denied one is refused, and an approved one is redirected with
 * credentials. After committing, it renders an HTML consent page from localized templates carrying
 * the pending id and the session CSRF token. POST receives that form, checks the CSRF token and
 * moves the pending approval to approved or denied.
 */
package oracle.dbtools.oauth;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.auth.RoleBasedPrincipal;
import oracle.dbtools.common.locale.Localization;
import oracle.dbtools.common.reflect.ClassLoaderResources;
import oracle.dbtools.common.resources.Resource;
import oracle.dbtools.common.resources.Resources;
import oracle.dbtools.common.resources.ResourcesContainer;
import oracle.dbtools.common.util.Arrays;
import oracle.dbtools.common.util.FormFields;
import oracle.dbtools.common.util.MissingFormFieldException;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.auth.CrossSiteRequestForgery;
import oracle.dbtools.http.resources.HttpResources;
import oracle.dbtools.http.servlet.HttpServletRequestPrincipal;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.http.annotations.Dispatches;
import oracle.dbtools.plugin.api.http.annotations.PathTemplate;
import oracle.dbtools.plugin.api.http.annotations.RequiresPrivilege;
import oracle.dbtools.plugin.api.io.IOStreams;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplates;

/**
 * The approval page for a web-based client.
 * 
 */
@Provides
@Dispatches(@PathTemplate("/oauth/auth"))
@RequiresPrivilege("oracle.dbtools.oauth.admin.approvals")
public class OAuthApprovalRequest extends HttpServlet {

    /**
     * A named connection committed explicitly in doGet once the approval lookups and writes are
     * done.
     */
    private final Connection conn;
    /**
     * Template source rooted at "oauth-content/". It is localized per request in
     * buildPendingRequestResponse.
     */
    private final Resources localResources;
    private final Log LOG;
    private final OAuthProvider provider;

    @Inject
    public OAuthApprovalRequest(@Named("ords") Connection conn, ClassLoaderResources classLoaderResources, HttpResources httpResources, PathTemplates pathTemplates, IOStreams streams, Log log, OAuthProvider provider){
        this.conn = conn;
        Resources resources = ResourcesContainer.builder(classLoaderResources).base("oauth-content/").build();
        this.LOG = log;
        this.provider = provider;
        this.localResources = resources;
    }

    /**
     * Validates the authorization request and either redirects or renders the consent page. Every
     * OAuthException is rethrown as a redirect: when the client is known it goes to the client's
     * redirect URI, otherwise it carries no target URI.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        provider.checkORDSAvailable();

        // These are declared outside the try so the catch blocks can still use the client's
        // redirect data and echo state back.
        OAuthClient dbClient = null;
        String state = null;
        try {

            // Any missing required field raises MissingFormFieldException, which becomes
            // invalid_request naming that field.
            FormFields formFields = new FormFields(req);
            String requestResponseType = formFields.getRequiredField("response_type");
            String requestClientId = formFields.getRequiredField("client_id");
            state = formFields.getRequiredField("state");
            // A null result means no client matches this id and response type, which is reported
            // as invalid_request on client_id.
            dbClient = provider.verifyAndGetClient(requestResponseType, requestClientId);
            if (dbClient == null){
                throw OAuthException.invalidRequest("client_id");
            }

            // The user must hold every scope the client requires, otherwise access is denied.
            if (!authorizeScopes(req, dbClient.scopes)){
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine("Principal is not authorized to access the scopes the client requires");
                }
                throw OAuthException.accessDenied();
            }

            BigDecimal pendingId = null;
            // A pending id found for this state and user means a consent page was already started.
            // It is shown again and no new approval is created.
            if (!NullOrEmpty.nullOrEmpty(state)){
                pendingId = provider.checkForExistingPendingApproval(state, req.getRemoteUser());
            }

            if (pendingId == null){
                // Only check for an existing approval when there is no pending ID.

                OAuthApproval approval = provider.checkForExistingApproval(req.getRemoteUser(),dbClient);
                // A null status means the user has no approval record for this client yet.
                OAuthProviderImpl.Status status = approval.getStatus();
                if (status == null) {
                    // Records a new approval in PENDING status. Its pending id goes into the
                    // consent form.
                    pendingId = provider.createApproval(state, req.getRemoteUser(), dbClient, OAuthProviderImpl.Status.PENDING).getPendingId();
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.fine("New pending approval: " + req);
                    }
                } else {

                    switch (status) {
                        case PENDING:
                            // With a non-empty state, a fresh pending entry is tied to the
                            // existing approval id. Otherwise pendingId stays null.
                            if (!NullOrEmpty.nullOrEmpty(state)) {
                                pendingId = provider.createPendingApproval(state, req.getRemoteUser(), approval.getId());
                            }

                            break;
                        case DENIED:
                            if (LOG.isLoggable(Level.FINE)) {
                                LOG.fine("Previously denied: " + req);
                            }
                            throw OAuthException.accessDenied();
                        case APPROVED:

                            if (LOG.isLoggable(Level.FINE)) {
                                LOG.fine("Previously approved: " + req);
                            }
                            // An earlier approval skips the consent page, and the provider issues
                            // credentials and redirects.
                            provider.setBearerTokenAndRedirect(req, approval, dbClient, HttpServletRequestPrincipal.roleBasedPrincipal(req));
                            break;
                    }
                }
            }


            // A commit failure is logged and reported as a server error, which the catch below
            // turns into a redirect.
            try {
                conn.commit();
            } catch (SQLException e) {
                LOG.warning("Failed to commit transaction for OAuth Request");
                throw OAuthException.serverError(e);
            }
            buildPendingRequestResponse(dbClient, pendingId, req, resp);

            return;
        } catch (OAuthException e){
            // The first redirect argument is true only for clients whose response type is TOKEN.
            if (dbClient != null) {
                throw e.redirect(dbClient.responseType == OAuthProviderImpl.ResponseType.TOKEN, dbClient.redirectUri, state);
            } else {
                throw e.redirect(false, null, state);
            }
        } catch (MissingFormFieldException f){
            // No client has been resolved on this path, so the error carries no redirect URI, only
            // the state.
            throw OAuthException.invalidRequest(f, f.missingField()).redirect(false, null, state);
        }

    }

    /**
     * The user's answer to the approval page: the pending approval becomes approved, and the user
     * agent goes to the client with the code or token, or denied, and the client is told so.
     */
    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        provider.checkORDSAvailable();
        // Read directly from the request, so it can be null. It is only echoed back in error
        // redirects.
        String state = req.getParameter("state");
        // The posted csrf_token must match the session token issued on the consent page, compared
        // with Objects.equals.
        if (!Objects.equals(req.getParameter("csrf_token"), CrossSiteRequestForgery.sessionCSRFToken(req))) {
            throw OAuthException.invalidRequest("csrf_token").redirect(false, null, state);
        }
        BigDecimal pendingId;
        try {
            // A missing or non-numeric pending_id, for example "abc", is reported as
            // invalid_request on pending_id.
            pendingId = new BigDecimal(new FormFields(req).getRequiredField("pending_id"));
        } catch (MissingFormFieldException | NumberFormatException e) {
            throw OAuthException.invalidRequest(e, "pending_id").redirect(false, null, state);
        }
        // The client is resolved from the pending id together with the current user.
        OAuthClient dbClient = provider.getClientFromPending(pendingId, req.getRemoteUser());
        // Only the exact value "APPROVED" counts as consent. Any other value, or no value, is
        // treated as a denial.
        boolean approved = OAuthProviderImpl.Status.APPROVED.name().equals(req.getParameter("approval"));
        // Moves the approval to APPROVED or DENIED. PENDING is passed as the status it is expected
        // to have now.
        OAuthApproval approval = provider.updatePendingApproval(dbClient, pendingId, req.getRemoteUser(),
                approved ? OAuthProviderImpl.Status.APPROVED : OAuthProviderImpl.Status.DENIED, OAuthProviderImpl.Status.PENDING);
        if (!approved) {
            // A denial redirects access_denied to the client's redirect URI.
            throw OAuthException.accessDenied().redirect(dbClient.responseType == OAuthProviderImpl.ResponseType.TOKEN, dbClient.redirectUri, state);
        }
        provider.setBearerTokenAndRedirect(req, approval, dbClient, HttpServletRequestPrincipal.roleBasedPrincipal(req));
    }

    /**
     * Returns true without checking when a user is signed in and the client needs no scopes.
     * Otherwise the result starts false and each scope is checked against the request's principal,
     * stopping at the first failure. For example, scopes [a, b] where only a is authorized return
     * false. With no signed-in user and no scopes, the result stays false.
     */
    private boolean authorizeScopes(HttpServletRequest req, Collection<Scope> clientScopes) {
        // Bypass the check if there is a principal and the client has no scopes...
        if (!NullOrEmpty.nullOrEmpty(req.getRemoteUser()) && clientScopes.isEmpty()){
            return true;
        }
        boolean allAuthorized = false;
        RoleBasedPrincipal principal = HttpServletRequestPrincipal.roleBasedPrincipal(req);
        for (Scope clientScope : clientScopes) {
            allAuthorized = clientScope.authorized(principal);
            if (!allAuthorized) {
                if (LOG.isLoggable(Level.FINE)) {
                    LOG.fine("Current User: " + req.getRemoteUser() + " is not authorized to access: " + clientScope.name());
                }
                // Return false if any of the scopes fail...
                break;
            }
        }
        return allAuthorized;
    }

    /**
     * Builds the consent page. It loads the localized approve and scope templates, renders one
     * scope fragment per client scope, fills the page placeholders and writes text/html. Template
     * read failures, empty templates and write failures all become server-error redirects to the
     * client.
     */
    private void buildPendingRequestResponse(OAuthClient dbClient, BigDecimal pendingId, HttpServletRequest req, HttpServletResponse resp) {
        Localization l8n = Localization.choose(req);

        String appTemplate;
        String scopeTemplate;
        try {
            Resources localizedResources = l8n.resources(localResources);
            Resource appResource = localizedResources.get(APPROVE_TEMPLATE);
            appTemplate = StreamCopy.string(appResource.inputStream());
            Resource scopeResource = localizedResources.get(SCOPES_TEMPLATE);
            scopeTemplate = StreamCopy.string(scopeResource.inputStream());
        } catch (IOException e) {
            throw OAuthException.serverError(e).redirect(dbClient.responseType == OAuthProviderImpl.ResponseType.TOKEN, dbClient.redirectUri, req.getParameter("state"));
        }

        // An empty or missing template is reported as a server error rather than rendering a blank
        // page.
        if (NullOrEmpty.nullOrEmpty(appTemplate) || NullOrEmpty.nullOrEmpty(scopeTemplate)){
            // The actual message in the generic error page doesn't matter, but this might help later.
            throw OAuthException.serverError(new IOException("Template error")).redirect(dbClient.responseType == OAuthProviderImpl.ResponseType.TOKEN, dbClient.redirectUri, req.getParameter("state"));
        }

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("clientName", dbClient.name);
        valuesMap.put("clientRedirectURI", dbClient.redirectUri);
        valuesMap.put("clientSupportURI", dbClient.supportUri);
        valuesMap.put("clientEmail", dbClient.email);
        valuesMap.put("pendingId", pendingId.toString());
        // A client logo is linked only when the client has one and a positive database id. For
        // example, id 42 gives "../oauth/user/clients/icons/42". Otherwise the default icon is
        // used.
        if (dbClient.hasLogo && BigDecimal.ZERO.compareTo(dbClient.dbId) < 0){
            valuesMap.put("iconURL", RELATIVE_ICON_BASE_URL + dbClient.dbId.toString());
        } else {
            valuesMap.put("iconURL", RELATIVE_DEFAULT_ICON_URL);
        }

        StringBuilder scopeBuffer = new StringBuilder();
        for(Scope scope : dbClient.scopes){
            Map<String, String> scopesMap = new HashMap<>();
            // Only three-legged scopes can be shown to the end user. Any other kind throws
            // IllegalStateException, which is not turned into an OAuth redirect.
            if (scope instanceof ThreeLeggedScope) {
                ThreeLeggedScope endUserScope = (ThreeLeggedScope) scope;
                scopesMap.put("scopeTitle", l8n.localize(endUserScope.label()));
                scopesMap.put("scopeDescription", l8n.localize(endUserScope.description()));
                // Label and description are HTML-escaped by encode before they join the scope
                // list.
                scopeBuffer.append(encode(scopeTemplate, scopesMap));
            } else {
                throw new IllegalStateException("Cannot ask end user to approve two-legged scope: "+scope.name());
            }
        }
        valuesMap.put("scopes",scopeBuffer.toString());
        String csrfValue = CrossSiteRequestForgery.sessionCSRFToken(req);
        valuesMap.put("csrfToken", csrfValue);

        // OAuth parameters
        String state = req.getParameter("state");
        valuesMap.put("state", state);

        // "scopes" is excluded from escaping because it already holds escaped HTML fragments.
        // Escaping it again would show the markup as text.
        String transformedTemplate = encode(appTemplate, valuesMap, "scopes");
        try {
            resp.setContentType("text/html");
            resp.getWriter().print(transformedTemplate);
            resp.flushBuffer();
        } catch (IOException e) {
            throw OAuthException.serverError(e).redirect(dbClient.responseType == OAuthProviderImpl.ResponseType.TOKEN, dbClient.redirectUri, req.getParameter("state"));
        }
    }

    /**
     * Replaces every "{parameter}" occurrence. A null value leaves the placeholder as is. For
     * example, a client with no support URI keeps "{clientSupportURI}" in the page.
     */
    private String substituteValue(String text,  String parameter, String value){
        if (value == null){
            // If the key is not present in the map, unused tags...
            return text;
        }
       return text.replace("{"+parameter+"}",value);
    }

    /**
     * Applies each map entry in turn, HTML-escaping the value unless its key is listed in
     * doNotEscape. A null template yields null.
     */
    private String encode(String template, Map<String, String> values, String... doNotEscape){
        if (template == null){
            return null;
        }
        String temp = template;
        for(String key : values.keySet()){
            if (!Arrays.contains(key, doNotEscape)) {
                temp = substituteValue(temp, key, Text.escapeHtml(values.get(key)));
            } else {
                temp = substituteValue(temp, key, values.get(key));
            }
        }
        return temp;
    }



    /**
     * Both icon URLs are relative, resolved against the /oauth/auth page location.
     */
    private final String RELATIVE_DEFAULT_ICON_URL = "../oauth/images/ords.png";
    private final String RELATIVE_ICON_BASE_URL = "../oauth/user/clients/icons/";
    /**
     * Template paths are looked up under the "oauth-content/" base of localResources.
     */
    private final String APPROVE_TEMPLATE = "/templates/approve.html";
    private final String SCOPES_TEMPLATE = "/templates/scope.html";

    private static final long serialVersionUID = 2251703901503075991L;

}
