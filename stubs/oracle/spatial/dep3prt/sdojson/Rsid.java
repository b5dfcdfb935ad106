// Stand-in for the maker's oracle.spatial.dep3prt.sdojson.Rsid (spatial Java API): the reference
// system a geometry is written in. Only the members the project calls.
package oracle.spatial.dep3prt.sdojson;

public class Rsid {

    private final int srid;

    /** @param srid the coordinate system id, 0 for none */
    public Rsid(int srid) {
        this.srid = srid;
    }

    public int getSrid() {
        return srid;
    }
}
