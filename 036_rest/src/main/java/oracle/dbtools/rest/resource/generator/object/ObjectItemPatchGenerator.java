/*
 * Applies a JSON merge patch to one item of a duality view. service checks three things in order:
 * the request content type must match JSON merge patch, the metadata must be tabular, and it must
 * be duality view metadata. A content type or duality view failure gives a BadRequestException,
 * while non-tabular metadata gives an IllegalArgumentException. It then derives patch metadata
 * from stmts.patchItem and executes it bound to the request. It commits unless the request carries
 * the sessionless transaction id attribute. Finally it forwards to the request's own absolute
 * location, with constraint violations and other failures going to separate handlers.
 */
package oracle.dbtools.rest.resource.generator.object;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLIntegrityConstraintViolationException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.mime.ContentTypes;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.servlet.UriRequest;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.AutoRestGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCDualityViewGeneratorMetadata;
import oracle.dbtools.rest.resource.objects.jdbc.JDBCTabularGeneratorMetadata;

@Provides
@Named(value = "object/action;type=patch")
public class ObjectItemPatchGenerator implements ResourceGenerator {

    private final Connection conn;
    private final JDBCResources jdbc;
    private final ObjectStatements stmts;

    /**
     * Reason message used when PATCH targets metadata that is tabular but not a duality view. Its
     * default text argument is empty.
     */
    private static final Translatable PATCH_DV_ONLY =
        new TranslatableMessage(ResourceGeneratorMessages.class, "PatchDualityViewOnly",
                                "");

    @Inject
    ObjectItemPatchGenerator(final Connection conn,
                           final JDBCResources jdbc,
                           final ObjectStatements stmts) {
        this.conn = conn;
        this.jdbc = jdbc;
        this.stmts = stmts;
    }

    @Override
    public void service(final ResourceGeneratorMetadata metadata, final HttpServletRequest request,
                        final HttpServletResponse response) throws ServletException, IOException {
        // A null parse result counts as a wrong content type, and the value received is put into
        // the error message next to the expected type.
        final ContentType requestContentType = ContentType.contentType(request.getContentType());
        if (requestContentType == null || !requestContentType.matches(ContentTypes.JSON_MERGE_PATCH)) {
            throw new BadRequestException(Reason.reason("Content-Type",
                    new TranslatableMessage(ResourceGeneratorMessages.class, "WrongContentType", "", requestContentType,
                                            ContentTypes.JSON_MERGE_PATCH)));
        }
        // The content type is checked first, so a wrong header yields 400 even when the metadata
        // is of the wrong kind.
        if (!(metadata instanceof JDBCTabularGeneratorMetadata)) {
            throw new IllegalArgumentException();
        }
        // PATCH must be limited to Duality Views.
        if (!(metadata instanceof JDBCDualityViewGeneratorMetadata)) {
            // Tabular metadata that is not a duality view is refused with a reason naming PATCH.
            throw new BadRequestException(Reason.reason("PATCH", PATCH_DV_ONLY));
        }
        JDBCTabularGeneratorMetadata objectMetadata = (JDBCTabularGeneratorMetadata) metadata;
        final ResourceGeneratorMetadata stmtMeta = stmts.patchItem(objectMetadata);
        try (final BindableCall call = jdbc.call(stmtMeta, request)) {
            // The execution result is not used, and no response body is written here.
            call.execute();
            // With a sessionless transaction id attribute present, the commit is skipped.
            if (request.getAttribute("x-ords-sessionless-transaction-id") == null){
              conn.commit();
            }
            final UriRequest uri = UriRequest.uriRequest(request);
            // Forwards to the absolute location of the request itself, since the patched item
            // keeps the URI it was addressed by.
            InternalHeaders.FORWARD.set(response, uri.getAbsoluteLocation());
        } catch (SQLIntegrityConstraintViolationException e) {
            // This catch precedes the Throwable catch, so constraint violations reach their own
            // handler.
            throw IntegrityConstraintViolations.handle(e);
        } catch (final Throwable t) {
            throw AutoRestGeneratorErrors.getInstance().handle(t);
        }
    }

}
