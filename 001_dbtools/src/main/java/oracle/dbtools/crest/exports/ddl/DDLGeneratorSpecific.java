package oracle.dbtools.crest.exports.ddl;

public class DDLGeneratorSpecific extends DDLGenerator {

	private String label;

	public void setLabel(String label) {
		this.label = label;
	}
}
