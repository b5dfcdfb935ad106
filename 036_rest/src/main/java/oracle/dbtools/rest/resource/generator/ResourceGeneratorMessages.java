/*
 * A class that cannot be instantiated; its class literal names the bundle, and from builds
 * messages against it.
 */
package oracle.dbtools.rest.resource.generator;

import oracle.dbtools.common.TranslatableMessage;

/**
 * Anchors the ResourceGeneratorMessages resource bundle of the resource generators' texts.
 */
public class ResourceGeneratorMessages {

	private ResourceGeneratorMessages() {
	}

	/**
	 * A TranslatableMessage for messageId in this bundle.
	 */
	public static TranslatableMessage from(String messageId, Object... arguments) {
		return new TranslatableMessage(ResourceGeneratorMessages.class, messageId, "", arguments);
	}
}
