/*
 * Runs a create action on a tabular database object and answers 201 with the new row's location.
 * service builds insert metadata through stmts.insertItem, reads the request parameters against
 * it, and may rebuild the insert in filterGeneratedIdentityColumn when the request supplies a
 * generated identity column. It then binds the same parameters, executes the call, and commits
 * unless the request carries the sessionless transaction id attribute. keyValues turns the call's
 * outbound parameters into key values that ids encodes into the forward location. Integrity
 * constraint violations go to their own handler, and any other failure goes to the shared
 * generator error handler.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.immutables.ImmutableMap;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.rest.resource.ResourceIdentifiers;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.jdbc.JDBCResourcesProvider;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named(value = "object/action;type=create")
public class ObjectItemCreateGenerator implements ResourceGenerator {
    /**
     * Committed after a successful insert, except when the request carries a sessionless
     * transaction id attribute.
     */
    private final Connection conn;
    /**
     * Encodes the inserted row's key values into the location segment appended to the request URI.
     */
    private final ResourceIdentifiers ids;
    private final JDBCResources jdbc;
    private final ObjectStatements stmts;

    @Inject
    ObjectItemCreateGenerator(final Connection conn,
                              final JDBCResources jdbc,
                              final ObjectStatements stmts,
                              final ResourceIdentifiers ids) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
        this.ids = ids;
    }

    /**
     * Examines only the first column flagged as a generated identity, because the loop breaks
     * after it. If a parameter name matches that column's name, ignoring case, a copy of the
     * column with the flag cleared replaces it, and the insert is regenerated from the new
     * metadata. Otherwise the metadata passed in is returned unchanged. Example: identity column
     * ID with parameters {"id": 5} gives a rebuilt insert. With parameters {"name": "x"}, nothing
     * matches, the loop breaks, and the original is returned.
     */
    private JDBCTabularGeneratorMetadata filterGeneratedIdentityColumn(JDBCTabularGeneratorMetadata metadata, final ImmutableMap<String, Object> parameters) {
        for (JDBCTabularGeneratorMetadata.Column column : metadata.columns()) {
            // Columns that are not generated identities are passed over without ending the loop.
            if (!column.generatedIdentity()) {
                continue;
            }
            for (String param: parameters.keySet()) {
                if (param.equalsIgnoreCase(column.name())) {
                    JDBCTabularGeneratorMetadata.Column myColumn = column.modify().generatedIdentity(false).build();
                    JDBCTabularGeneratorMetadata myMetadata = metadata.modify().replaceColumn(myColumn).build();
                    // The metadata passed in already came from insertItem, so the insert is
                    // derived again from metadata in which this column is no longer marked as
                    // generated.
                    return stmts.insertItem(myMetadata);
                }
            }
            // only the first generated identity column is considered
            break;
        }
        return metadata;
    }

    @Override
    public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException {
        // Only tabular metadata carries the columns and key information the insert needs.
        if (!(metadata instanceof JDBCTabularGeneratorMetadata)) {
            throw new IllegalArgumentException();
        }
        JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
        // Parameters are read against the insert metadata, and their names then decide whether the
        // identity column has to be rebuilt. So this step must come before the filtering.
        objectMetadata = stmts.insertItem(objectMetadata);
        final ImmutableMap<String, Object> parameters = jdbc.parameters(objectMetadata, request);
        objectMetadata = filterGeneratedIdentityColumn(objectMetadata, parameters);
        // The parameter map already read is bound here, so the request values are not read a
        // second time for the possibly rebuilt metadata.
        try (final BindableCall call = jdbc.call(objectMetadata, request, parameters)) {
            final BindableCallResults results = call.execute();
            // Outbound parameters hold the values returned by the insert, and the key lookup below
            // reads from them.
            final JDBCResourcesProvider.CallResults outbound = jdbc.outboundParameters(objectMetadata, results);
            // With a sessionless transaction id attribute present, the commit is skipped.
            if (request.getAttribute("x-ords-sessionless-transaction-id") == null){
              conn.commit();
            }
            // Key values come from the insert's returned values rather than the request, so
            // generated keys are included.
            final Iterable<?> keyValues = keyValues(objectMetadata, outbound.parameters());
            final String location = ids.encode(keyValues);
            final UriRequest uri = UriRequest.uriRequest(request);
            InternalHeaders.FORWARD.set(response, uri.resolveLocation(location));
            // Status 201 is set only after the commit and the forward header have succeeded.
            response.setStatus(HttpServletResponse.SC_CREATED);
        } catch (SQLIntegrityConstraintViolationException e) {
            throw IntegrityConstraintViolations.handle(e);
        } catch (final Throwable t) {
            throw AutoRestGeneratorErrors.getInstance().handle(t);
        }
    }

    /**
     * With no key columns (null or empty), the result holds only the value under "rowid".
     * Otherwise each key column is looked up under its alias when non-empty, else under its
     * lowercased name, and missing entries add null. Order follows the iteration order of
     * keyColumns(). Example: key columns ID and CODE, with CODE aliased "c", and values {"id": 7,
     * "c": "A"} give [7, "A"].
     */
    private Iterable<?> keyValues(JDBCTabularGeneratorMetadata metadata, final ImmutableMap<String, Object> values) {
        final List<Object> keyValues = new ArrayList<>();
        final Set<JDBCTabularGeneratorMetadata.Column> columns = metadata.keyColumns();
        if (columns == null || columns.size() == 0) {
            keyValues.add(values.get("ROWID".toLowerCase()));
        } else {
            for (JDBCTabularGeneratorMetadata.Column column : columns) {
                String aliasing = metadata.getAlias(column);
                Object value = null;
                if (aliasing != null && aliasing.length() > 0) {
                    value = values.get(aliasing);
                } else {
                    value = values.get(column.name().toLowerCase());
                }
                keyValues.add(value);
            }
        }       
        return Iterables.iterable(keyValues.listIterator());
    }


}
