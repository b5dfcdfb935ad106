/*
 * Creates builders for PAR-typed principals, picks one principal from a collection, and renders a
 * principal's name and redirect as a JSON object. It is made by dependency injection and keeps the
 * injected JSONStreams as its only state, used only by the JSON rendering.
 */
package oracle.dbtools.auth;

import jakarta.inject.Inject;

import java.io.IOException;
import java.io.StringWriter;
import java.security.Principal;

import oracle.dbtools.auth.principal.PartyType;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.json.JSONStreams;
import oracle.dbtools.plugin.api.json.JSONWriter;

/**
 * Provide JRE convenience access for creating pre-auth redirect ({@link PARBasedPrincipal}) {@link Principal}s.
 */
@Provides
public class PARBasedPrincipalsProvider implements PARBasedPrincipals
{

    /**
     * The JSON stream factory is supplied by the injection framework and kept for toString.
     */
    @Inject()
    public PARBasedPrincipalsProvider(JSONStreams streamProvider)
    {
        this.json = streamProvider;
    }

    @Override
    public PARBasedPrincipal.Builder builder(String name)
    {
        // Every builder from here starts with the PAR party type; the caller can still change it
        // before build.
        return new PARBasedPrincipalImpl.Builder(name).partyType(PartyType.PAR);
    }

    @Override
    public PARBasedPrincipal.Builder builder(String name, String redirect)
    {
        // Same as the single-argument form, with the redirect already set.
        return new PARBasedPrincipalImpl.Builder(name).partyType(PartyType.PAR).addRedirect(redirect);
    }

    @Override
    public PARBasedPrincipal principal(Iterable<Principal> principals)
    {
        // Returns whatever Iterables.first yields, cast to PARBasedPrincipal; no type test is made
        // here.
        return (PARBasedPrincipal) Iterables.first(principals);
    }

    @Override
    public String toString(PARBasedPrincipal principal)
    {
        // The JSON is written into an in-memory buffer, and that buffer's content is the return
        // value.
        StringWriter writer = new StringWriter();
        try
        {
            JSONWriter json = this.json.jsonWriter(writer);
            json.startObject();
            json.property("user", principal.getName());
            json.property("redirect", principal.getURI());
            json.endObject();
            // The writer is closed before the StringWriter is read, so the returned text holds the
            // finished object, shaped like {"user": <name>, "redirect": <uri>}.
            json.close();
        }
        catch (IOException e)
        {
            // The JSONWriter calls declare IOException, and it is rethrown unchecked so this
            // method declares no checked exception.
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    /**
     * Support for producing JSON fragments for the {@link #toString(PARBasedPrincipal)} operation.
     */
    private final JSONStreams json;

}
