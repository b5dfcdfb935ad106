/*
 * A type annotation kept at runtime, so it can be read by reflection. The label and description
 * are translatable; the example is plain text and is empty when omitted.
 */
package oracle.dbtools.rest.resource.generator;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;

/**
 * Describes a {@link ResourceGenerator} to people choosing a handler source type: its label, a
 * description and an example of its source.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ResourceGeneratorDescription {

	TranslatableText label();

	TranslatableText description();

	String example() default "";
}
