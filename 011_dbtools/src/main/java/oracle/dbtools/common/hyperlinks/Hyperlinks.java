/*
 * Provides factory methods for link builders and link set builders, and a small query object that
 * finds the first link with a given relation. Selection keeps its relation in a field set by rel,
 * so the calls read as a chain that ends in select.
 */
package oracle.dbtools.common.hyperlinks;

import java.util.Collections;

/**
 * Builds and selects {@link Hyperlink}s.
 */
public final class Hyperlinks {
	private Hyperlinks() {
	}

	/**
	 * @param rel  the relation
	 * @param href the target: a URI, or the text of one
	 */
	public static Hyperlink.Builder linkBuilder(String rel, Object href) {
		// A null href stays null; any other value, such as a URI, is stored as its toString text.
		return new Hyperlink.Builder(rel, href == null ? null : href.toString());
	}

	/**
	 * @return a builder of an empty link set
	 */
	public static HyperlinkSet.Builder setBuilder() {
		return new HyperlinkSet.Builder(Collections.emptyList());
	}

	/**
	 * @param links the links to select from; null is taken as none
	 * @return a selection of the links
	 */
	public static Selection from(Iterable<Hyperlink> links) {
		// Null is replaced by an empty list, so select on it returns null instead of failing.
		return new Selection(links == null ? Collections.<Hyperlink>emptyList() : links);
	}

	/**
	 * Selects links by relation, for example <code>from(links).first().rel("search").select()</code>.
	 */
	public static final class Selection {
		private final Iterable<Hyperlink> links;
		private String rel;

		private Selection(Iterable<Hyperlink> links) {
			this.links = links;
		}

		/**
		 * Selects the first matching link. This is what {@link #select()} returns.
		 */
		public Selection first() {
			return this;
		}

		/**
		 * Only links with this relation match.
		 */
		public Selection rel(String rel) {
			// When this is left unset or set to null, every non-null link matches.
			this.rel = rel;
			return this;
		}

		/**
		 * @return the first matching link, or null when none matches
		 */
		public Hyperlink select() {
			for (Hyperlink link : links) {
				// Null entries are skipped. With rel set, only an exact, case-sensitive match on
				// the link's rel counts, and the first match in iteration order wins.
				if (link != null && (rel == null || rel.equals(link.rel()))) {
					return link;
				}
			}
			return null;
		}
	}
}
