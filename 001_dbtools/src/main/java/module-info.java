/**
 * Datamodeler Common Module
 */
open module oracle.dbtools.common.modeler {
   
    requires oracle.dbtools.common;   
    requires java.desktop;
	requires java.sql;
    // The java.base module is read by every module even when it is not listed, so this line has no
    // effect on resolution.
    requires java.base;
    requires org.antlr.antlr4.runtime;
    requires jakarta.json;
    requires com.fasterxml.jackson.databind;
    requires oracle.dbtools.common.arbori;

    // Only exported packages can be compiled against by other modules; because the module is
    // declared open, every package, exported or not, is also open to deep reflection at run time.
    exports oracle.dbtools.crest.exports.ddl;    
    exports oracle.dbtools.crest.model;
    exports oracle.dbtools.crest.model.design;
    exports oracle.dbtools.crest.model.design.logical;
    exports oracle.dbtools.crest.model.design.relational;
    exports oracle.dbtools.crest.model.design.storage;
    exports oracle.dbtools.crest.model.metadata;
    exports oracle.dbtools.crest.model.persistence;
    exports oracle.dbtools.crest.model.persistence.xml;
    exports oracle.dbtools.crest.model.placeholder;
    exports oracle.dbtools.crest.swingui;
    exports oracle.dbtools.crest.swingui.ddl;
    exports oracle.dbtools.crest.swingui.logical;
    exports oracle.dbtools.crest.swingui.relational;
    exports oracle.dbtools.crest.swingui.search;
    exports oracle.dbtools.crest.swingui.wizards.reports;
    exports oracle.dbtools.crest.util.dmweb;
    exports oracle.dbtools.crest.util.logging;
    exports oracle.dbtools.crest.util.options;
    exports oracle.dbtools.crest.util.string;
    exports oracle.dbtools.jdv;
    exports oracle.dbtools.modeler;   

}
