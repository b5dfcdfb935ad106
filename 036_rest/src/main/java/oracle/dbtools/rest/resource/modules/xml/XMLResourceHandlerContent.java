package oracle.dbtools.rest.resource.modules.xml;

import oracle.dbtools.rest.resource.modules.ResourceHandlerContent;

/**
 * The source of a handler in an XML resource module: its text, or the XML element it holds.
 */
public interface XMLResourceHandlerContent extends ResourceHandlerContent {
}
