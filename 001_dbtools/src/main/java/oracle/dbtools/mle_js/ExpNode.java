package oracle.dbtools.mle_js;

public class ExpNode {

	public static class StringAdd {

		public void addTabs(String name, int index) {
		}

		public StringAdd addText(String name) {
			return null;
		}

		public void addNL_Tabs(String name, int index) {
		}

		public StringAdd addNL() {
			return null;
		}
	}
}
