/*
 * Dispatch score for a matched database-defined resource. It pairs a MetaDataScore from path
 * matching with the resource generator metadata and the module's JDBCDispatchMetaData. Most
 * accessors pass through to the wrapped score. allowedOrigins merges the generator's origins with
 * the score's origins. handler matches the request again against the module metadata to pick the
 * handler for the HTTP method. key identifies the score by the module id of the chosen resource.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;

import oracle.dbtools.common.util.Iterables;
import oracle.dbtools.dispatch.DispatchScore;
import oracle.dbtools.dispatch.DispatchScoreBase;
import oracle.dbtools.dispatch.Dispatchable;
import oracle.dbtools.http.dispatch.CommonMetaData;
import oracle.dbtools.http.dispatch.HasAllowedMethods;
import oracle.dbtools.http.dispatch.MetaDataScore;
import oracle.dbtools.http.errors.MethodNotAllowedException;
import oracle.dbtools.http.routes.RoutePattern;
import oracle.dbtools.plugin.api.http.annotations.CrossOriginSharingPolicy;
import oracle.dbtools.rest.resource.cache.CacheableScore;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.modules.ResourceHandlerScore;

class JDBCResourceHandlerScore extends DispatchScoreBase implements ResourceHandlerScore, CacheableScore
{

  JDBCResourceHandlerScore(ResourceGeneratorMetadata resourceGeneratorMetadata,
      JDBCDispatchMetaData metadata, MetaDataScore score)
  {
    // The base type comes from the wrapped score, so the base comparison in compareTo ranks by it.
    super(score.type());

    this.resourceGeneratorMetadata = resourceGeneratorMetadata;
    this.metadata = metadata;

    this.score = score;
  }

  public Iterable<String> allowedOrigins()
  {
    // A LinkedHashSet keeps first-seen order and drops duplicates: generator origins a,b and score
    // origins b,c give a,b,c.
    Set<String> allowed = new LinkedHashSet<>();

    Iterables.add(allowed, resourceGeneratorMetadata.allowedOrigins());
    Iterables.add(allowed, score.allowedOrigins());

    return allowed;
  }

  public String dynamicAllowedOriginsSource()
  {
    return score.dynamicAllowedOriginsSource();
  }

  @Override
  public CommonMetaData common()
  {
    return score.common();
  }

  @Override
  public int compareTo(DispatchScore o)
  {
    int diff = super.compareTo(o);

    if (diff == 0) {
      // When the base comparison ties, the wrapped score compared against o decides.
      diff = score.compareTo(o);
    }
    return diff;
  }

  @Override
  public ResourceHandlerScore handler(HttpServletRequest request) throws MethodNotAllowedException
  {
    // This local score hides the field; it is the result of matching against the module's
    // metadata, not the wrapped score.
    DispatchScore score = metadata.canDispatch(request);

    // the path matched, but not the method

    if (score instanceof HasAllowedMethods)
    {
      throw new MethodNotAllowedException(((HasAllowedMethods)score).allowedMethods());
    }

    // Any other result that does not list allowed methods is cast to this type, so it fails with
    // ClassCastException if it is a different kind.
    JDBCResourceHandlerScore match = (JDBCResourceHandlerScore)score;
    return match;
  }

  @Override
  public boolean isMatch()
  {
    return true;
  }

  @Override
  public Object key()
  {
    // Handles are the JDBCChosenResource objects set by JDBCModuleMetadataLoader.addTemplate, so
    // every handler of one module yields the same key.
    JDBCChosenResource chosen = (JDBCChosenResource)score.handle();
    return chosen.moduleId();
  }

  @Override
  public RoutePattern pattern()
  {
    return score.pattern();
  }

  public CrossOriginSharingPolicy policy()
  {
    return score.policy();
  }

  @Override
  public ResourceGeneratorMetadata resourceGeneratorMetadata()
  {
    return resourceGeneratorMetadata;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("JDBCResourceHandlerScore [score=");
    builder.append(score);
    builder.append("]");
    return builder.toString();
  }

  @Override
  public Dispatchable<ServletRequest> value()
  {
    // Returns the module metadata, not a single handler.
    return metadata;
  }

  private final ResourceGeneratorMetadata resourceGeneratorMetadata;

  private final JDBCDispatchMetaData metadata;

  private final MetaDataScore score;
}
