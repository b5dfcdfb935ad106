/*
 * Reads a catalog's documents list through Jackson. A missing list becomes empty, and a given one
 * is copied into an unmodifiable list, so documents() is never null and its callers cannot change
 * it.
 */
package oracle.dbtools.rest.versioning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The catalog of an API's metadata documents, as its plugin.json lists them.
 */
public final class APICatalog {

	@JsonCreator
	APICatalog(@JsonProperty("documents") List<APICatalogDocument> documents) {
		this.documents = documents == null ? Collections.emptyList()
				: Collections.unmodifiableList(new ArrayList<>(documents));
	}

	public List<APICatalogDocument> documents() {
		return documents;
	}

	@Override
	public String toString() {
		return "APICatalog " + documents;
	}

	private final List<APICatalogDocument> documents;
}
