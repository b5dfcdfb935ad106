/*
 * Rewrites SQL statements so that the database returns one page of rows, and computes the bind
 * values that select that page from the client's pagination context and the resource's pagination
 * metadata. paginate wraps the query in one of three SQL forms, chosen by the PaginationSyntax
 * fixed at construction, and registers the implicit row and page parameters. paginationParameters
 * then fills those same parameters per request, always asking for one row more than the limit.
 * limit and offset apply the shared precedence rules: client values first, then metadata, then the
 * configured cap.
 */
package oracle.dbtools.rest.resource.pagination.impl;

import jakarta.inject.Inject;

import java.sql.Connection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.Template;
import oracle.dbtools.http.errors.BadRequestException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.plugin.api.di.annotations.Optional;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.pagination.Pagination;
import oracle.dbtools.plugin.api.pagination.PaginationContext;
import oracle.dbtools.plugin.api.pagination.PaginationMetadata;
import oracle.dbtools.plugin.api.pagination.PaginationState;
import oracle.dbtools.plugin.api.pagination.PaginationStrategy;
import oracle.dbtools.raptor.query.Bind;
import oracle.dbtools.rest.metadata.catalog.swagger.BindExtractor;
import oracle.dbtools.rest.metadata.catalog.swagger.BindExtractorImpl;
import oracle.dbtools.rest.requests.ImplicitParameter;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorParameter;
import oracle.dbtools.rest.resource.pagination.jdbc.JDBCPagination;
import oracle.dbtools.rest.resource.pagination.jdbc.PaginationSyntax;

/**
 * Registered under both JDBCPagination and Pagination; every instance holds an immutable cap, SQL
 * syntax and bind extractor and keeps no per-request state.
 */
@Provides({JDBCPagination.class, Pagination.class})
public class PaginationProvider implements JDBCPagination
{
    // Uses the row_number() wrapping, which needs no LIMIT support from the database.
    public PaginationProvider(long maximumLimit)
    {
        this(maximumLimit, PaginationSyntax.ROW_NUMBER_WITH_ORDER);
    }

    public PaginationProvider(long maximumLimit, PaginationSyntax paginationSyntax)
    {
        this(maximumLimit, paginationSyntax, new BindExtractorImpl());
    }

    public PaginationProvider(long maximumLimit, PaginationSyntax paginationSyntax, BindExtractor bindExtractor)
    {
        this.maximumLimit = maximumLimit;
        this.paginationSyntax = paginationSyntax;
        this.bindExtractor = bindExtractor;
    }

    // Injection path: the cap comes from configuration and the syntax is derived from the optional
    // connection.
    @Inject
    PaginationProvider(SecureConfiguration conf, @Optional Connection conn, BindExtractor bindExtractor)
    {
        this(maximumLimit(conf), paginationSyntax(conn), bindExtractor);
    }

    @Override
    public boolean ignore(String name)
    {
        return IMPLICIT_ROW_NUMBER_COLUMN.equals(name);
    }

    public long maximumLimit()
    {
        return maximumLimit;
    }

    @Override
    public Statement paginate(Statement stmt, PaginationMetadata metadata)
    {
        if (PaginationStrategy.NONE == metadata.type() ||
            PaginationStrategy.RESULT_SET_PAGINATION == metadata.type() ||
            ImplicitParameter.usesPaginationParameter(stmt) ||
            hasManualPaginationInQuery(stmt))
        {
            return stmt;
        }

        // If the syntax matches none of the three branches, the builder is built with no changes.
        Statement.Builder builder = stmt.modify();
        if (paginationSyntax == PaginationSyntax.LIMIT)
        {
            builder.prepend(LIMIT_PAGINATE_PREFIX);
            builder.append(LIMIT_PAGINATE_SUFFIX);
            // use these generated parameters in a LIMIT clause
            ROW_OFFSET.add(builder);
            ROW_COUNT.add(builder);
        }
        else if (paginationSyntax == PaginationSyntax.LIMIT_WITH_OFFSET)
        {
            builder.prepend(LIMIT_PAGINATE_PREFIX);
            builder.append(LIMIT_WITH_OFFSET_PAGINATE_SUFFIX);
            // use these generated parameters in a LIMIT ... OFFSET clause
            ROW_OFFSET.add(builder);
            ROW_COUNT.add(builder);
        }
        else if (paginationSyntax == PaginationSyntax.ROW_NUMBER_WITH_ORDER)
        {
            // The wrapper numbers every row and keeps those between :row_offset and :row_count
            // inclusive, so both bounds are 1-based row numbers.
            builder.prepend(AUTO_PAGINATE_PREFIX);
            builder.append(AUTO_PAGINATE_SUFFIX);
            // The page-offset parameter is registered only for page-offset resources; the fetch,
            // page-size and row parameters are registered in every case.
            if (PaginationStrategy.PAGE_OFFSET == metadata.type())
                PAGE_OFFSET.add(builder);
            FETCH_OFFSET.add(builder);
            FETCH_SIZE.add(builder);
            PAGE_SIZE.add(builder);
            ROW_OFFSET.add(builder);
            ROW_COUNT.add(builder);
        }
        return builder.build();
    }

    private boolean hasManualPaginationInQuery(Statement stmt)
    {
        List<Bind> binds = bindExtractor.getBinds(stmt.text());
        boolean hasRowCountBind = false;
        boolean hasRowOffsetBind = false;
        for (Bind bind : binds)
        {
            String bindName = bind.getName();
            if ("row_count".equals(bindName))
                hasRowCountBind = true;
            else if ("row_offset".equals(bindName))
                hasRowOffsetBind = true;
        }

        return hasRowCountBind && hasRowOffsetBind;
    }

    @Override
    public Map<String, Object> paginationParameters(PaginationMetadata metadata, HttpServletRequest request)
    {
        Map<String, Object> params = new LinkedHashMap<>();
        PaginationContext ctx = paginationContext(request);
        // Worked out before the branch because both branches use it; it is already capped at
        // maximumLimit.
        final long limit = limit(ctx, metadata, maximumLimit());
        if (ctx == null)
        {
            switch (metadata.type())
            {
            case NONE:
            {
                // With no client context, a non-positive limit is left out entirely.
                if (limit > 0)
                    params.put("limit", limit);
                break;
            }
            case PAGE_OFFSET:
            case ITEM_OFFSET:
            default:
            {
                // No context means the first page, for example with limit 25: row_offset 1,
                // row_count 26, page_size 26, fetch_offset 0, fetch_size 26, so the extra row
                // shows whether a next page exists.
                PAGE_OFFSET.bind(params, 0L);
                ROW_OFFSET.bind(params, 1L);
                PAGE_SIZE.bind(params, limit + 1L);
                ROW_COUNT.bind(params, rowCount(0L, limit + 1L));
                FETCH_OFFSET.bind(params, 0L);
                FETCH_SIZE.bind(params, limit + 1L);
                break;
            }
            }
        }
        else
        {
            switch (metadata.type())
            {
            case NONE:
            {
                // The offset and page are passed only when non-negative, because -1 marks a value
                // the client did not give.
                params.put("limit", limit);
                if (ctx.itemOffset() >= 0)
                    params.put("offset", ctx.itemOffset());
                if (ctx.pageOffset() >= 0)
                    params.put("page", ctx.pageOffset());
                break;
            }
            case PAGE_OFFSET:
            {
                PAGE_OFFSET.bind(params, ctx.pageOffset());
                ROW_OFFSET.bind(params, rowOffset(ctx.pageOffset(), limit));
                PAGE_SIZE.bind(params, limit + 1L);
                // The end row is one past the last row of the page, so with page 2 and limit 25
                // this gives rows 51 to 76, the extra row showing whether another page exists.
                ROW_COUNT.bind(params, rowCount(ctx.pageOffset(), limit) + 1L);
                // Zero-based start of the page: with page 2 and limit 25, rowOffset is 51, so
                // fetch_offset is 50.
                FETCH_OFFSET.bind(params, rowOffset(ctx.pageOffset(), limit) - 1L);
                FETCH_SIZE.bind(params, limit + 1L);
                break;
            }
            case ITEM_OFFSET:
            {
                // the offset the page starts at, as offset() gives it (0 when the client gave none)
                final long itemOffset = offset(ctx, metadata, maximumLimit());
                // For example, with item offset 10 and limit 25: row_offset 11, fetch_offset 10,
                // fetch_size 26.
                ROW_OFFSET.bind(params, itemOffset + 1L);
                ROW_COUNT.bind(params, itemOffset + 1L + limit + 1L);
                PAGE_SIZE.bind(params, limit + 1L);
                FETCH_OFFSET.bind(params, itemOffset);
                FETCH_SIZE.bind(params, limit + 1L);
                break;
            }
            default:
                // With a client context, any other strategy is answered with a bad request.
                throw new BadRequestException();
            }
        }
        return params;
    }

    @Override
    public PaginationState startPagination(HttpServletRequest request, PaginationMetadata pagination)
    {
        PaginationContext ctx = this.paginationContext(request);
        // A resource marked as not paginated rejects any request that carries a pagination
        // context.
        if (PaginationStrategy.NOT_PAGINATED == pagination.type() && ctx != null)
            throw new BadRequestException(Reason.reason("query.string", NOT_PAGINATED));
        return new PaginationStateImpl(request, ctx, this.maximumLimit(), pagination);
    }

    @Override
    public PaginationSyntax syntax()
    {
        return paginationSyntax;
    }

    private PaginationContext paginationContext(HttpServletRequest request)
    {
        // The context is read from a request attribute keyed by the PaginationContext class name,
        // and is null when none was set.
        PaginationContext ctx = (PaginationContext) request.getAttribute(PAGINATION_CONTEXT_ATTR);
        return ctx;
    }

    private long rowCount(long pageOffset, long itemsPerPage)
    {
        final long rowOffset = rowOffset(pageOffset, itemsPerPage);
        return rowOffset + itemsPerPage - 1;
    }

    private long rowOffset(long pageOffset, long itemsPerPage)
    {
        // Row numbers start from 1.
        return 1 + (pageOffset * itemsPerPage);
    }

    static long limit(PaginationContext ctx, PaginationMetadata pagination, long maximumLimit)
    {
        long limit = -1L;
        if (ctx != null)
            limit = ctx.limit();
        if (limit < 0)
            limit = pagination.limit();
        if (limit > maximumLimit)
            limit = maximumLimit;
        return limit;
    }

    static long offset(PaginationContext ctx, PaginationMetadata pagination,
        long maximumLimit)
    {
        long offset = 0L;
        if (ctx != null)
        {
            if (ctx.itemOffset() != -1L)
                offset = ctx.itemOffset();
            else if (ctx.pageOffset() != -1L)
            {
                long limit = limit(ctx, pagination, maximumLimit);
                offset = ctx.pageOffset() * limit;
            }
        }
        return offset;
    }

    private static final String encode(String sqlWithImplicitRowNumber)
    {
        Template t = new Template(sqlWithImplicitRowNumber);
        return t.encode("rn", IMPLICIT_ROW_NUMBER_COLUMN);
    }

    private static long maximumLimit(SecureConfiguration conf)
    {
        String text = conf.get(MAX_ITEMS_PER_PAGE_PROP);
        if (text == null)
            text = conf.get("jdbc.maxRows");
        if (text == null)
            text = MAX_ITEMS_PER_PAGE;
        return PrimitiveTypes.valueOf(text, Long.class);
    }

    private static PaginationSyntax paginationSyntax(Connection conn)
    {
        return PaginationSyntax.from(conn);
    }

    private final long maximumLimit;
    private final PaginationSyntax paginationSyntax;
    private final BindExtractor bindExtractor;

    // Public so that the column name here and in ignore matches what callers filter out.
    public static final String IMPLICIT_ROW_NUMBER_COLUMN = "RN___";
    private static final String AUTO_PAGINATE_PREFIX = encode("select * from (\nselect q_.* , row_number() over (order by 1) {rn} from (\n");
    // between is inclusive at both ends, which matches rowOffset and rowCount being 1-based.
    private static final String AUTO_PAGINATE_SUFFIX = encode("\n) q_\n) \nwhere {rn} between :row_offset and :row_count");

    private static final ResourceGeneratorParameter FETCH_OFFSET = ImplicitParameter.FETCH_OFFSET
            .asParameter();
    private static final ResourceGeneratorParameter FETCH_SIZE = ImplicitParameter.FETCH_SIZE
            .asParameter();

    private static final String LIMIT_PAGINATE_PREFIX = encode("select ords_limit_paginated.* from (\n");
    // LIMIT form with offset first and count second; the next suffix uses the LIMIT count OFFSET
    // offset order instead.
    private static final String LIMIT_PAGINATE_SUFFIX = encode("\n) ords_limit_paginated limit :row_offset, :row_count");
    private static final String LIMIT_WITH_OFFSET_PAGINATE_SUFFIX = encode("\n) ords_limit_paginated limit :row_count offset :row_offset");

    private static final String MAX_ITEMS_PER_PAGE = Integer.toString(10000);
    private static final String MAX_ITEMS_PER_PAGE_PROP = "misc.pagination.maxRows";

    private static final Translatable NOT_PAGINATED = new TranslatableMessage(
            ResourceGeneratorMessages.class, "ResourceNotPaginated", "");

    private static final ResourceGeneratorParameter PAGE_OFFSET = ImplicitParameter.PAGE_OFFSET
            .asParameter();
    private static final ResourceGeneratorParameter PAGE_SIZE = ImplicitParameter.PAGE_SIZE
            .asParameter();
    // The attribute name under which the request carries its PaginationContext.
    private static final String PAGINATION_CONTEXT_ATTR = PaginationContext.class.getName();

    private static final ResourceGeneratorParameter ROW_COUNT = ImplicitParameter.ROW_COUNT
            .asParameter();

    private static final ResourceGeneratorParameter ROW_OFFSET = ImplicitParameter.ROW_OFFSET
            .asParameter();
}
