package oracle.dbtools.common.errors;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.plugin.api.errors.ProductErrorMessage;
import oracle.dbtools.plugin.api.i18n.Translatable;

/**
 * Builds numbered {@link ProductErrorMessage}s from a resource bundle named after a class. For
 * each number the bundle holds <code>&lt;number&gt;.message</code>, <code>&lt;number&gt;.cause</code>
 * and <code>&lt;number&gt;.action</code>; each is a message format pattern given its own
 * arguments. The identifier prefix is the bundle's <code>prefix</code> key, {@link #DEFAULT_PREFIX}
 * when it has none.
 */
public final class ProductErrorMessages {
	/** The identifier prefix of bundles that name none. */
	public static final String DEFAULT_PREFIX = "DBT";

	private ProductErrorMessages() {
	}

	/**
	 * @param bundle the class naming the resource bundle
	 * @param number the number of the message
	 * @return a builder of the message
	 */
	public static Builder from(Class<?> bundle, int number) {
		return new Builder(bundle, number);
	}

	public static final class Builder {
		private final Class<?> bundle;
		private final int number;
		private Object[] messageArguments = new Object[0];
		private Object[] causeArguments = new Object[0];
		private Object[] actionArguments = new Object[0];

		private Builder(Class<?> bundle, int number) {
			this.bundle = bundle;
			this.number = number;
		}

		public Builder message(Object... arguments) {
			this.messageArguments = arguments;
			return this;
		}

		public Builder cause(Object... arguments) {
			this.causeArguments = arguments;
			return this;
		}

		public Builder action(Object... arguments) {
			this.actionArguments = arguments;
			return this;
		}

		public ProductErrorMessage build() {
			ProductErrorMessage.Identifier id = ProductErrorMessage.Identifier.of(prefix(bundle), number);
			Translatable message = text("message", messageArguments);
			Translatable cause = text("cause", causeArguments);
			Translatable action = text("action", actionArguments);
			return new ProductErrorMessage() {
				@Override
				public Translatable action() {
					return action;
				}

				@Override
				public Translatable cause() {
					return cause;
				}

				@Override
				public ProductErrorMessage.Identifier id() {
					return id;
				}

				@Override
				public Translatable message() {
					return message;
				}

				@Override
				public String toString() {
					return id + ": " + message;
				}
			};
		}

		private Translatable text(String part, Object[] arguments) {
			return new TranslatableMessage(bundle, number + "." + part, "", arguments);
		}
	}

	private static String prefix(Class<?> bundle) {
		try {
			ResourceBundle b = ResourceBundle.getBundle(bundle.getName(), Locale.ROOT, bundle.getClassLoader());
			return b.containsKey("prefix") ? b.getString("prefix") : DEFAULT_PREFIX;
		} catch (MissingResourceException e) {
			return DEFAULT_PREFIX;
		}
	}
}
