/*
 * Declares a dependency-injection module: it names the modules it requires and the fixed set of
 * classes it contributes to the container. The contributed classes span diagram and metadata
 * servlets from another package, the services in this package including SDWSharedQueries,
 * scheduling and JavaScript object handlers, and request-parameter and settings providers. Neither
 * method depends on any input or state, so both always describe the same module.
 */
package oracle.dbtools.sdw;

import oracle.dbtools.crest.servlets.DiagramById;
import oracle.dbtools.crest.servlets.DiagramByIdAndOperation;
import oracle.dbtools.crest.servlets.Diagrams;
import oracle.dbtools.crest.servlets.MetadataDDLGen;
import oracle.dbtools.crest.servlets.MetadataDDLParse;
import oracle.dbtools.crest.servlets.MetadataDirectories;
import oracle.dbtools.crest.servlets.MetadataRoot;
import oracle.dbtools.crest.servlets.MetadataSchemas;
import oracle.dbtools.crest.servlets.MetadataSchemasSchema;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaCollection;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaCollectionItem;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaCollectionItemDependencies;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaDDL;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaDiagram;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaMD_DDL;
import oracle.dbtools.crest.servlets.MetadataSchemasSchemaReport;
import oracle.dbtools.crest.servlets.MetadataTablespaces;
import oracle.dbtools.crest.servlets.Metadata_cpDDL;
import oracle.dbtools.crest.servlets.Metadata_cpDetails;
import oracle.dbtools.crest.servlets.Metadata_cpJsonDataguide;
import oracle.dbtools.crest.servlets.Metadata_cpReport;
import oracle.dbtools.jdbc.pools.JDBCPoolsModule;
import oracle.dbtools.mle_js.MLEJSObject;
import oracle.dbtools.plugin.api.di.DependencyInjectionModule;
import oracle.dbtools.plugin.api.di.ModuleDependencies;
import oracle.dbtools.plugin.api.types.TypeReflections;
import oracle.dbtools.restsql.RESTEnabledSQLModule;
import oracle.dbtools.scheduling.SchedulingDDLGen;
import oracle.dbtools.scheduling.SchedulingObject;
import oracle.dbtools.sdw.util.JSONRequestParametersProvider;
import oracle.dbtools.sdw.util.SDWSettings;

/**
 * Holds no state; everything it reports comes from the two overrides below.
 */
public class SqlDeveloperWebModule implements DependencyInjectionModule {

    /**
     * Names the REST-enabled SQL module and the JDBC pools module as the modules this one
     * requires; the list is fixed and does not vary at run time.
     */
    @Override
    public ModuleDependencies dependencies() {
        return DependencyInjectionModule.requires(RESTEnabledSQLModule.class,
                        JDBCPoolsModule.class);
    }

    @Override
    public TypeReflections types() {
        // Only the classes listed here are reported as this module's types; a class carrying
        // injection annotations but missing from this list is not among them. Entries are class
        // literals, so renaming or removing one of those classes breaks compilation here.
        return DependencyInjectionModule.types(
                DiagramById.class,
                DiagramByIdAndOperation.class,
                Diagrams.class,
                MetadataDDLGen.class,
                MetadataDDLParse.class,
                MetadataDirectories.class,
                MetadataRoot.class,
                MetadataSchemas.class,
                MetadataSchemasSchema.class,
                MetadataSchemasSchemaCollection.class,
                MetadataSchemasSchemaCollectionItem.class,
                MetadataSchemasSchemaCollectionItemDependencies.class,
                MetadataSchemasSchemaDDL.class,
                MetadataSchemasSchemaDiagram.class,
                MetadataSchemasSchemaMD_DDL.class,
                MetadataSchemasSchemaReport.class,
                MetadataTablespaces.class,
                Metadata_cpDDL.class,
                Metadata_cpDetails.class,
                Metadata_cpJsonDataguide.class,
                Metadata_cpReport.class,
                SDWAutotrace.class,
                SDWFormatter.class,
                SDWInsight.class,
                SDWJoiner.class,
                SDWPrivilegesProvider.class,
                SDWVisualizationResources.class,
				SDWSchemaRequest.class,
                SDWSharedQueries.class,
				SDWWhoamI.class,
                SDWPlanTable.class,
                SchedulingObject.class,
                SchedulingDDLGen.class,
                MLEJSObject.class,
                JSONRequestParametersProvider.class,
                SDWSettings.class
        );
    }
}
