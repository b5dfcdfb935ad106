/*
 * Collects the parts of a command type through chained calls that each return the same builder.
 * Name-related settings (name, help id, abbreviations) go to a NamePropertiesBuilder, and grammar,
 * options, parameters, attribute references, nested types and help containers go to a
 * ContainerObjectsBuilder. build() asks each sub-builder for its finished values and passes them
 * to a private TypeImpl whose fields are all final. It then has the container builder validate the
 * finished type. The id is fixed at construction, and the base flag is copied when build() runs,
 * so calling base() afterwards does not alter a type already returned.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;
import oracle.dbtools.raptor.newscriptrunner.util.service.Environment;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.TransformContext;

public final class TypeBuilder {
    private final NamePropertiesBuilder namePropertiesBuilder = new NamePropertiesBuilder();
    private final ContainerObjectsBuilder containerObjectsBuilder = new ContainerObjectsBuilder();
    private final Id id;
    private boolean base;

    public TypeBuilder name(String name) {
        namePropertiesBuilder.setName(name);
        return this;
    }

    public TypeBuilder helpId(String helpId) {
        namePropertiesBuilder.setHelpId(helpId);
        return this;
    }

    public TypeBuilder helpId() {
        namePropertiesBuilder.setHelpId(null);
        return this;
    }

    public TypeBuilder addHelpContainer(HelpContainer container) {
        containerObjectsBuilder.addHelpContainer(container);
        return this;
    }

    public TypeBuilder addHelpContainerFor(Object forObject) {
        containerObjectsBuilder.addHelpContainerFor(forObject);
        return this;
    }

    public TypeBuilder addHelpContainerFor(Object forObject, String bundleName) {
        containerObjectsBuilder.addHelpContainerFor(forObject, bundleName);
        return this;
    }

    public TypeBuilder abbrevs(String... abbrevs) {
        namePropertiesBuilder.setAbbrevs(abbrevs);
        return this;
    }

    public TypeBuilder with(AttributeContainer container) {
        containerObjectsBuilder.addContainer(container);
        return this;
    }

    public TypeBuilder set(Grammar<?> grammar) {
        containerObjectsBuilder.setGrammar(grammar);
        return this;
    }

    /**
     * Builds a one-rule grammar with String values and a default of "". The rule for this id
     * matches the literal word id.getName(), carrying the id's help id, and literalTransformer
     * turns that match into the rule's value. The grammar is stored through set(Grammar), so it
     * goes to the same place as an explicit set call.
     */
    public TypeBuilder setLiteralGrammar(Id id) {
        set(Factory
                .grammar()
                .dataType(String.class)
                .defaultValue("")
                .add(
                        Factory
                         .rule(id)
                         .eq(
                            Factory.seq(this::literalTransformer,
                                Factory.literal(id.getName()).helpId(id.getHelpId())
                            )
                         )
                         .helpId()
                 )
                .build());
        return this;
    }

    /**
     * The sequence built in setLiteralGrammar has exactly one child, the literal, so index 0 is
     * that literal's node. Its value is cast to String, and a value of another type would throw
     * ClassCastException.
     */
    private String literalTransformer(List<Node> childNodes, TransformContext context, Environment environment) {
            return (String) childNodes.get(0).getValue();
    }

    public TypeBuilder add(Option<?> option) {
        containerObjectsBuilder.addOption(option);
        return this;
    }

    public TypeBuilder add(Parameter<?> parameter) {
        containerObjectsBuilder.addParameter(parameter);
        return this;
    }

    /**
     * References are handed over one at a time in argument order; a call with no arguments adds
     * nothing.
     */
    public TypeBuilder add(Factory.AttributeRef... attributeRefs) {
        for (Factory.AttributeRef attributeRef : attributeRefs) {
            containerObjectsBuilder.addAttributeRef(attributeRef);
        }
        return this;
    }

    public TypeBuilder add(Type nestedType) {
        containerObjectsBuilder.addNestedType(nestedType);
        return this;
    }

    /**
     * Only sets a flag on the builder; TypeImpl copies it during build() and reports it through
     * isBase().
     */
    public TypeBuilder base() {
        this.base = true;
        return this;
    }

    /**
     * TypeImpl is created before validate runs, so the validator sees the complete type. If
     * validation throws, no type is returned.
     */
    public Type build() {
        Type type = new TypeImpl(
                this,
                namePropertiesBuilder.build(id, true),
                containerObjectsBuilder.build());
        containerObjectsBuilder.validate(type);
        return type;
    }

    /**
     * The id is needed up front because build() passes it to the name properties and TypeImpl
     * copies it from this builder.
     */
    protected TypeBuilder(Id id) {
        this.id = id;
    }

    /**
     * Holds the values taken from the builder at build time. Each getter returns the stored
     * reference as is.
     */
    private static class TypeImpl implements Type {
        private final Id id;
        private final String name;
        private final Optional<String> helpId;
        private final Synonyms synonyms;
        private final Grammar<?> grammar;
        private final List<Option<?>> options;
        private final List<Parameter<?>> parameters;
        private final List<Type> nestedTypes;
        private final List<HelpContainer> helpContainers;
        private final Map<String, ContainerObjectsBuilder.MutexGroupMetadata> mutexGroupsMetadata;
        private final boolean base;

        private TypeImpl(
                TypeBuilder builder,
                NamePropertiesBuilder.NameProperties nameProperties,
                ContainerObjectsBuilder.ContainerObjects containerObjects) {
            this.id = builder.id;
            this.grammar = containerObjects.getGrammar();
            this.options = containerObjects.getOptions();
            this.parameters = containerObjects.getParameters();
            this.nestedTypes = containerObjects.getNestedTypes();
            // Only the help-container list is wrapped read-only here; the other lists and the
            // mutex map are kept as ContainerObjects returned them.
            this.helpContainers = Collections.unmodifiableList(containerObjects.getHelpContainers());
            this.mutexGroupsMetadata = containerObjects.getMutexGroupsMetadata();

            this.name = nameProperties.getName();
            this.helpId = nameProperties.getHelpId();
            this.synonyms = nameProperties.getSynonyms();
            this.base = builder.base;
        }

        @Override
        public Id getId() {
            return id;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public Optional<String> getHelpId() {
            return this.helpId;
        }

        @Override
        public Syntax getSyntax() {
            // The type's displayed syntax comes from its synonyms' name syntax rather than from a
            // separate field.
            return synonyms.getNameSyntax();
        }

        @Override
        public Synonyms getSynonyms() {
            return synonyms;
        }

        @Override
        public Grammar<?> getGrammar() {
            return this.grammar;
        }

        @Override
        public List<Option<?>> getOptions() {
            return this.options;
        }

        @Override
        public List<Parameter<?>> getParameters() {
            return this.parameters;
        }

        @Override
        public List<Type> getNestedTypes() {
            return this.nestedTypes;
        }

        @Override
        public List<HelpContainer> getHelpContainers() {
            return this.helpContainers;
        }

        @Override
        public boolean isBase() {
            return this.base;
        }

        @Override
        public Map<String, ContainerObjectsBuilder.MutexGroupMetadata> getMutexGroupsMetadata() {
            return mutexGroupsMetadata;
        }
    }
}
