/*
 * Static factory for the two kinds of TranslatableMessage: plain text rendered as given, and a
 * bundle key named by a TranslatableText annotation. For the annotation, the empty default text
 * makes a missing key render as !key!.
 */
package oracle.dbtools.common;

import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Factory of {@link Translatable}s.
 */
public final class Translatables {
	private Translatables() {
	}

	/**
	 * @param text the text
	 * @return a translatable that renders <code>text</code> unchanged in every locale
	 */
	public static Translatable notTranslatable(String text) {
		return new TranslatableMessage(text);
	}

	/**
	 * @param text the annotation naming a bundle and a key
	 * @return the translatable message of the annotation
	 */
	public static Translatable valueOf(TranslatableText text) {
		return new TranslatableMessage(text.type(), text.id(), "");
	}
}
