/*
 * Turns DOM metadata documents into XMLNode copies and keeps them in an application-wide cache, so
 * each document is cloned once and later lookups for the same key reuse that copy.
 */
package oracle.dbtools.rest.script;

import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import jakarta.inject.Inject;

import java.util.concurrent.ExecutionException;

import javax.xml.transform.TransformerException;

import oracle.dbtools.cache.CacheConfigurations;
import oracle.dbtools.common.xml.XMLParserV2;
import oracle.dbtools.plugin.api.di.annotations.ApplicationScoped;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.xml.parser.v2.XMLNode;

import org.w3c.dom.Document;

@Provides
@ApplicationScoped
public class XMLDocumentProvider
{
  /**
   * The builder settings come from the xmlResourceScriptCache configuration; entries are filled on
   * demand by XMLDocumentLoader.
   */
  private final LoadingCache<Document, XMLNode> xmlResourceMetadata;

  @Inject
  public XMLDocumentProvider(final CacheConfigurations cacheConf)
  {
    xmlResourceMetadata = cacheConf.xmlResourceScriptCache().cacheBuilder().build(new XMLDocumentLoader());
  }

  /**
   * The first request for a key triggers the load; checked failures from the loader surface as
   * ExecutionException.
   */
  public XMLNode getXMLDocument(Document metadata) throws ExecutionException
  {
    return xmlResourceMetadata.get(metadata);
  }

  private class XMLDocumentLoader extends CacheLoader<Document, XMLNode>
  {
    @Override
    public XMLNode load(Document metadata) throws Exception
    {
      return asXMLDocument(metadata);
    }

    private XMLNode asXMLDocument(Document xml)
    {
      if (xml == null)
      {
        return null;
      }
      try
      {
        return XMLParserV2.instance().clone(xml);
      }
      catch (TransformerException e)
      {
        // The transform failure is rethrown unchecked, so the cache load fails rather than storing
        // a result.
        throw new IllegalArgumentException(e);
      }
    }
  }

}
