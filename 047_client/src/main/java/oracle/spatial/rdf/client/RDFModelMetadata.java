/*
 * Holds the descriptive state of one RDF network and one model within it as public fields that
 * callers fill in directly. clone returns a copy whose arrays and per-key lists are new
 * containers, and toString renders every field for logging or debugging. No field is validated or
 * defaulted here, so unset references stay null and unset numbers and flags stay zero or false.
 */
package oracle.spatial.rdf.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RDFModelMetadata {
  public String currSchema;
  public String currUser;
  public String networkOwner;
  public String networkName;
  public String networkStorageForm;
  public String networkTablespace;
  public boolean orderColsPopulated;
  public int networkMaxStringSize;
  public long srid;
  public boolean hasMatSpaIdx;
  public String geoColumn;
  public String geoTolerance;
  public String geoDimension;
  public String modelName;
  public long modelId;
  public String modelOwner;
  public String modelType;
  public String appTabName;
  public String tripleColName;
  public boolean usesIMVC;
  public boolean usesMV;
  /**
   * Parallel in spirit to attachedModelIds, but nothing here checks that the two arrays have the
   * same length or matching order.
   */
  public String[] attachedModelNames;
  public long[] attachedModelIds;
  public String[] attachedRulebases;
  public String precompIndexName;
  public String idxStatus;
  /**
   * Each key maps to a list of strings; clone always rebuilds this as a TreeMap, so the copy
   * iterates keys in sorted order even if the source map did not.
   */
  public Map<String, List<String>> spmTabColMap;
  public String uniqueViewName;
  public String dupViewName;
  public boolean sdoRdfPPExists;
  public boolean sdoRdfPPRangeEnabled;
  public boolean sdoRdfPPSpmEnabled;

  /**
   * Builds the copy by assigning each field by hand instead of calling super.clone, so the result
   * is always exactly an RDFModelMetadata and any field added to the class must also be added here
   * or it will be left at its default in the copy.
   */
  @Override
  public Object clone() throws CloneNotSupportedException {
    RDFModelMetadata other = new RDFModelMetadata();
    other.currSchema = currSchema;
    other.currUser = currUser;
    other.networkOwner = networkOwner;
    other.networkName = networkName;
    other.networkStorageForm = networkStorageForm;
    other.networkTablespace = networkTablespace;
    other.orderColsPopulated = orderColsPopulated;
    other.networkMaxStringSize = networkMaxStringSize;
    other.srid = srid;
    other.hasMatSpaIdx = hasMatSpaIdx;
    other.geoColumn = geoColumn;
    other.geoTolerance = geoTolerance;
    other.geoDimension = geoDimension;
    other.modelName = modelName;
    other.modelId = modelId;
    other.modelOwner = modelOwner;
    other.modelType = modelType;
    other.appTabName = appTabName;
    other.tripleColName = tripleColName;
    other.usesIMVC = usesIMVC;
    other.usesMV = usesMV;
    // A null array becomes a new empty array, so a copy can differ from its source. For example, a
    // null attachedModelNames prints as [null] in the original's toString but as [[]] in the
    // clone's.
    other.attachedModelNames = attachedModelNames == null ? new String[0] :
      Arrays.copyOf(attachedModelNames, attachedModelNames.length);
    other.attachedModelIds = attachedModelIds == null ? new long[0] :
      Arrays.copyOf(attachedModelIds, attachedModelIds.length);
    other.attachedRulebases = attachedRulebases == null ? new String[0] :
      Arrays.copyOf(attachedRulebases, attachedRulebases.length);
    other.precompIndexName = precompIndexName;
    other.idxStatus = idxStatus;
    // The map and each list are new, so adding or removing list entries on the copy leaves the
    // original untouched; the strings inside are shared, which is harmless because strings are
    // immutable.
    other.spmTabColMap = new TreeMap<String,List<String>>();
    for (Map.Entry<String,List<String>> entry : spmTabColMap.entrySet()) {
      other.spmTabColMap.put(entry.getKey(), new ArrayList<String>((Collection<String>) entry.getValue()));
    }
    other.uniqueViewName = uniqueViewName;
    other.dupViewName = dupViewName;
    other.sdoRdfPPExists = sdoRdfPPExists;
    other.sdoRdfPPRangeEnabled = sdoRdfPPRangeEnabled;
    other.sdoRdfPPSpmEnabled = sdoRdfPPSpmEnabled;

    return(other);
  }

  @Override
  public String toString() {
    // Each label is right-padded so the equals signs line up in a column, one field per line, in
    // declaration order.
    StringBuffer ret = new StringBuffer("");
    ret.append("RDFModelMetadata:\n");
    ret.append("            currSchema=[" + currSchema + "]\n");
    ret.append("              currUser=[" + currUser + "]\n");
    ret.append("          networkOwner=[" + networkOwner + "]\n");
    ret.append("           networkName=[" + networkName + "]\n");
    ret.append("    networkStorageForm=[" + networkStorageForm + "]\n");
    ret.append("     networkTablespace=[" + networkTablespace + "]\n");
    ret.append("    orderColsPopulated=[" + orderColsPopulated + "]\n");
    ret.append("  networkMaxStringSize=[" + networkMaxStringSize + "]\n");
    ret.append("                  srid=[" + srid + "]\n");
    ret.append("          hasMatSpaIdx=[" + hasMatSpaIdx + "]\n");
    ret.append("             geoColumn=[" + geoColumn + "]\n");
    ret.append("          geoTolerance=[" + geoTolerance + "]\n");
    ret.append("          geoDimension=[" + geoDimension + "]\n");
    ret.append("             modelName=[" + modelName + "]\n");
    ret.append("               modelId=[" + modelId + "]\n");
    ret.append("            modelOwner=[" + modelOwner + "]\n");
    ret.append("             modelType=[" + modelType + "]\n");
    ret.append("            appTabName=[" + appTabName + "]\n");
    ret.append("         tripleColName=[" + tripleColName + "]\n");
    ret.append("              usesIMVC=[" + usesIMVC + "]\n");
    ret.append("                usesMV=[" + usesMV + "]\n");
    // Arrays.toString prints array contents and gives "null" for a null array, whereas plain
    // concatenation would print only the type and identity hash.
    ret.append("    attachedModelNames=[" + Arrays.toString(attachedModelNames) + "]\n");
    ret.append("      attachedModelIds=[" + Arrays.toString(attachedModelIds) + "]\n");
    ret.append("     attachedRulebases=[" + Arrays.toString(attachedRulebases) + "]\n");
    ret.append("      precompIndexName=[" + precompIndexName + "]\n");
    ret.append("             idxStatus=[" + idxStatus + "]\n");
    // Relies on the map's own toString, so the output looks like {KEY=[A, B]} and prints null when
    // the map is unset.
    ret.append("          spmTabColMap=[" + spmTabColMap + "]\n");
    ret.append("        uniqueViewName=[" + uniqueViewName + "]\n");
    ret.append("           dupViewName=[" + dupViewName + "]\n");
    ret.append("        sdoRdfPPExists=[" + sdoRdfPPExists + "]\n");
    ret.append("  sdoRdfPPRangeEnabled=[" + sdoRdfPPRangeEnabled + "]\n");
    ret.append("    sdoRdfPPSpmEnabled=[" + sdoRdfPPSpmEnabled + "]\n");

    return(ret.toString());
  }
}
