/*
 * Carries a StatusMessage from one request to the next in an encrypted, signed cookie through
 * CryptoCookies. set writes the type under "t" and the rendered text under "m". For messages
 * without arguments it also writes the bundle class name under "b" and the message id under "i".
 * message reads those keys back and rebuilds a translatable message when the bundle class loads,
 * or a plain one otherwise. Reading does not remove the cookie; only clear does.
 */
package oracle.dbtools.http.cookies.messages;

import jakarta.inject.Inject;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.TranslatableMessage;
import oracle.dbtools.common.util.AssociativeArrays;
import oracle.dbtools.common.util.MultiAssociativeArray;
import oracle.dbtools.http.cookies.crypto.CryptoCookies;
import oracle.dbtools.plugin.api.di.annotations.Provides;

/**
 * Passes a {@link StatusMessage} from one request to the next in a protected cookie, e.g. the
 * reason a sign in failed, shown on the sign in form the client is sent back to.
 */
@Provides
public class StatusMessages {

	private final CryptoCookies cookies;

	@Inject
	public StatusMessages(CryptoCookies cookies) {
		this.cookies = cookies;
	}

	/**
	 * Removes the message of the named cookie.
	 */
	public void clear(HttpServletRequest request, HttpServletResponse response, String name) {
		cookies.clear(request, response, name);
	}

	/**
	 * The message the named cookie carries, or null if none.
	 */
	public StatusMessage message(HttpServletRequest request, String name) {
		MultiAssociativeArray<String, String> values = cookies.get(request, name);
		// An absent, altered or type-less cookie carries no message.
		if (values == null || values.get("t") == null) {
			return null;
		}
		StatusMessage.Type type;
		try {
			// A type name that is not in the enum gives no message instead of an exception.
			type = StatusMessage.Type.valueOf(values.get("t"));
		} catch (IllegalArgumentException e) {
			return null;
		}
		String text = values.get("m");
		// Plain-text fallback, also kept when the bundle cannot be rebuilt.
		TranslatableMessage message = new TranslatableMessage(text == null ? "" : text);
		String bundle = values.get("b");
		if (bundle != null && values.get("i") != null) {
			try {
				// Loads the bundle class without initialising it, using this class's loader, and
				// passes the stored text along with the id.
				message = new TranslatableMessage(Class.forName(bundle, false, StatusMessages.class.getClassLoader()),
						values.get("i"), text);
			} catch (ClassNotFoundException e) {
				// the plain text is shown
			}
		}
		return StatusMessage.of(type, message);
	}

	/**
	 * Sets the named cookie to carry the message. Only the messages without arguments keep being
	 * translated; the others are kept as their text.
	 */
	public void set(HttpServletRequest request, HttpServletResponse response, String name, StatusMessage message) {
		AssociativeArrays.Builder<String, String> values = AssociativeArrays.builder();
		values.add("t", message.type().name());
		TranslatableMessage text = message.message();
		values.add("m", text.toString());
		// Messages with arguments keep only their rendered text, because the arguments are not
		// stored in the cookie.
		if (text.bundle() != null && text.messageId() != null && text.arguments().length == 0) {
			values.add("b", text.bundle().getName());
			values.add("i", text.messageId());
		}
		cookies.set(request, response, name, values.build());
	}
}
