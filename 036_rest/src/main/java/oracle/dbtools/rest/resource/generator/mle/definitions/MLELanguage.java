/*
 * Lists the MLE languages a handler source may use; JAVASCRIPT is the only one.
 */
package oracle.dbtools.rest.resource.generator.mle.definitions;

/**
 * The languages of the Multilingual Engine that resource handler sources can be written in, named
 * by the source type {@code mle/<language>}.
 */
public enum MLELanguage {
	JAVASCRIPT
}
