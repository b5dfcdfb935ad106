/*
 * Holds an ordered, read-only map from lower-case words to maskers, plus an optional default
 * masker. mask lower-cases the name and applies the first rule whose word it contains; if no rule
 * matches it uses the default masker, and without one it shows the value. render writes each entry
 * through mask. The shared instance fully masks six words, and modify copies its rules into a
 * Builder, so a changed renderer never alters the shared one.
 */
package oracle.dbtools.http;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Renders name and value pairs (headers, parameters) for logs with the values of sensitive names
 * masked. A name is sensitive when it contains one of the masked words, ignoring case; a renderer
 * may also mask every value it has no rule for.
 */
public final class MaskedRenderer {

	/**
	 * How a value is masked.
	 */
	@FunctionalInterface
	public interface Masker {
		String mask(String value);
	}

	/**
	 * Hides the whole value.
	 */
	public static final Masker FALLBACK_MASKING = value -> value == null ? null : "*****";

	/**
	 * Has no default masker, so names that contain none of the words are shown unmasked.
	 */
	private static final MaskedRenderer INSTANCE = new MaskedRenderer(defaults(), null);

	private final Map<String, Masker> maskers;
	private final Masker defaultMasker;

	private MaskedRenderer(Map<String, Masker> maskers, Masker defaultMasker) {
		// Copying into an unmodifiable LinkedHashMap keeps the rule order fixed and stops later
		// Builder changes from reaching a renderer already built.
		this.maskers = Collections.unmodifiableMap(new LinkedHashMap<>(maskers));
		this.defaultMasker = defaultMasker;
	}

	private static Map<String, Masker> defaults() {
		Map<String, Masker> maskers = new LinkedHashMap<>();
		for (String word : new String[] { "authorization", "cookie", "password", "pwd", "secret", "token" }) {
			maskers.put(word, FALLBACK_MASKING);
		}
		return maskers;
	}

	/**
	 * The renderer masking the usual sensitive names.
	 */
	public static MaskedRenderer getInstance() {
		return INSTANCE;
	}

	/**
	 * Renders one pair per line, as {@code name: value}. The items are map entries, or objects
	 * rendered by their text when they are not.
	 */
	public String render(Iterable<?> items) {
		StringBuilder b = new StringBuilder();
		if (items == null) {
			return "";
		}
		for (Object item : items) {
			if (item instanceof Map.Entry) {
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) item;
				String name = String.valueOf(entry.getKey());
				// A null value stays null so the masker sees it; StringBuilder then writes it as
				// the text null.
				String value = entry.getValue() == null ? null : String.valueOf(entry.getValue());
				b.append(name).append(": ").append(mask(name, value)).append('\n');
			} else {
				// Items that are not entries are written as they are, without masking.
				b.append(item).append('\n');
			}
		}
		return b.toString();
	}

	/**
	 * The value as it may be shown for the name.
	 */
	public String mask(String name, String value) {
		String lower = name == null ? "" : name.toLowerCase(Locale.ROOT);
		// The first matching word in insertion order wins: "X-Auth-Token" lower-cases to
		// "x-auth-token", which contains "token", giving "*****".
		for (Map.Entry<String, Masker> masker : maskers.entrySet()) {
			if (lower.contains(masker.getKey())) {
				return masker.getValue().mask(value);
			}
		}
		return defaultMasker == null ? value : defaultMasker.mask(value);
	}

	public Builder modify() {
		return new Builder(this);
	}

	public static final class Builder {
		private final Map<String, Masker> maskers;
		private Masker defaultMasker;

		private Builder(MaskedRenderer existing) {
			this.maskers = new LinkedHashMap<>(existing.maskers);
			this.defaultMasker = existing.defaultMasker;
		}

		/**
		 * Drops every masking rule.
		 */
		public Builder clear() {
			maskers.clear();
			defaultMasker = null;
			return this;
		}

		/**
		 * Masks the values of names containing the word with the masker.
		 */
		public Builder mask(String word, Masker masker) {
			// Words are lower-cased because mask compares them with the lower-cased name; adding
			// an existing word replaces its masker but keeps its place in the order.
			maskers.put(word.toLowerCase(Locale.ROOT), masker);
			return this;
		}

		/**
		 * Masks the values of names that no rule covers.
		 */
		public Builder defaultMasker(Masker masker) {
			this.defaultMasker = masker;
			return this;
		}

		public MaskedRenderer build() {
			return new MaskedRenderer(maskers, defaultMasker);
		}
	}

	@Override
	public String toString() {
		List<String> words = new ArrayList<>(maskers.keySet());
		return "MaskedRenderer " + words;
	}
}
