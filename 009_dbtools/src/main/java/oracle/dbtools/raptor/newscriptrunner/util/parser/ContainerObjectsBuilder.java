/*
 * Collects a command's grammar, options, parameters, subcommands and help containers through add
 * calls in any order. build then snapshots them into a ContainerObjects. validate checks a built
 * Type separately, comparing synonyms case-insensitively within options and within subcommands,
 * and rejecting a grammar combined with options or parameters.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.dbtools.raptor.newscriptrunner.util.help.HelpContainer;

/**
 * Collects what a command holds: its grammar, options, parameters, subcommands and help
 * containers.
 */
public final class ContainerObjectsBuilder {

    /**
     * Lists keep insertion order, which is the order help pages show when sorting is off.
     */
    private final List<Option<?>> options = new ArrayList<>();
    private final List<Parameter<?>> parameters = new ArrayList<>();
    private final List<Type> nestedTypes = new ArrayList<>();
    private final List<HelpContainer> helpContainers = new ArrayList<>();
    /**
     * Stays null until setGrammar; validate and the page assembler both test for null.
     */
    private Grammar<?> grammar;

    public void addHelpContainer(HelpContainer container) {
        helpContainers.add(container);
    }

    /**
     * Adds the help of the object's package (see HelpContainer.forObject).
     */
    public void addHelpContainerFor(Object forObject) {
        helpContainers.add(HelpContainer.forObject(forObject));
    }

    /**
     * Adds the help of the named bundle, loaded as the object's class is.
     */
    public void addHelpContainerFor(Object forObject, String bundleName) {
        // Only the class loader is taken from the object; the bundle name is used exactly as
        // given.
        helpContainers.add(HelpContainer.of(bundleName, HelpContainer.classOf(forObject).getClassLoader()));
    }

    /**
     * Adds all the options and parameters of the container.
     */
    public void addContainer(AttributeContainer container) {
        // The container's current entries are appended after any already added.
        options.addAll(container.getOptions());
        parameters.addAll(container.getParameters());
    }

    public void setGrammar(Grammar<?> grammar) {
        this.grammar = grammar;
    }

    public void addOption(Option<?> option) {
        options.add(option);
    }

    public void addParameter(Parameter<?> parameter) {
        parameters.add(parameter);
    }

    /**
     * Adds the option or parameter the reference is to.
     *
     * @throws IllegalArgumentException when its container has neither with that id
     */
    public void addAttributeRef(Factory.AttributeRef attributeRef) {
        // When the reference resolves to both kinds, the option is taken.
        if (attributeRef.option().isPresent()) {
            options.add(attributeRef.option().get());
        } else if (attributeRef.parameter().isPresent()) {
            parameters.add(attributeRef.parameter().get());
        } else {
            // The message is only the referenced id's name.
            throw new IllegalArgumentException(attributeRef.getId().getName());
        }
    }

    public void addNestedType(Type type) {
        nestedTypes.add(type);
    }

    public ContainerObjects build() {
        // Each build takes fresh list copies, so adds made afterwards do not change an object
        // already built.
        return new ContainerObjects(this);
    }

    /**
     * Checks that the command can be parsed without doubt: no two options share a name or an
     * abbreviation, nor do two subcommands, and a command with a grammar has no options or
     * parameters.
     *
     * @throws IllegalStateException when it cannot
     */
    public void validate(Type type) {
        // One map, cleared between the two passes, so an option and a subcommand may share a
        // synonym; only clashes within each kind fail.
        Map<String, String> seen = new HashMap<>();
        for (Option<?> option : type.getOptions()) {
            for (String synonym : option.getSynonyms().get()) {
                unique(seen, synonym, option.getName(), type);
            }
        }
        seen.clear();
        for (Type nested : type.getNestedTypes()) {
            for (String synonym : nested.getSynonyms().get()) {
                unique(seen, synonym, nested.getName(), type);
            }
        }
        // This test runs after the synonym checks, so a synonym clash is reported first.
        if (type.getGrammar() != null && (!type.getOptions().isEmpty() || !type.getParameters().isEmpty())) {
            throw new IllegalStateException(type.getName() + ": grammar with options or parameters"); //$NON-NLS-1$
        }
    }

    private static void unique(Map<String, String> seen, String synonym, String owner, Type type) {
        // Keys are upper-cased, so ls and LS on different options clash. Owners are compared by
        // name, so a repeat under the same name passes. Option a with synonym x and then option b
        // with x throws "T: x names both a and b" for type T.
        String previous = seen.put(synonym.toUpperCase(Locale.ROOT), owner);
        if (previous != null && !previous.equals(owner)) {
            throw new IllegalStateException(type.getName() + ": " + synonym + " names both " + previous + " and " + owner); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
    }

    /**
     * What a command holds, as built.
     */
    public static final class ContainerObjects {
        private final Grammar<?> grammar;
        private final List<Option<?>> options;
        private final List<Parameter<?>> parameters;
        private final List<Type> nestedTypes;
        private final List<HelpContainer> helpContainers;
        private final Map<String, MutexGroupMetadata> mutexGroupsMetadata;

        private ContainerObjects(ContainerObjectsBuilder builder) {
            this.grammar = builder.grammar;
            // List.copyOf gives unmodifiable lists and throws NullPointerException on a null
            // element.
            this.options = List.copyOf(builder.options);
            this.parameters = List.copyOf(builder.parameters);
            this.nestedTypes = List.copyOf(builder.nestedTypes);
            // Unlike the other lists, help containers are copied into a modifiable list.
            this.helpContainers = new ArrayList<>(builder.helpContainers);
            // Each instance gets its own map, so a put into the returned map affects only this
            // object.
            this.mutexGroupsMetadata = new LinkedHashMap<>();
        }

        public Grammar<?> getGrammar() {
            return grammar;
        }

        public List<Option<?>> getOptions() {
            return options;
        }

        public List<Parameter<?>> getParameters() {
            return parameters;
        }

        public List<Type> getNestedTypes() {
            return nestedTypes;
        }

        public List<HelpContainer> getHelpContainers() {
            return helpContainers;
        }

        /**
         * @return the groups of options of which at most one may be given; none can be declared
         *         yet, so this is empty
         */
        public Map<String, MutexGroupMetadata> getMutexGroupsMetadata() {
            return mutexGroupsMetadata;
        }
    }

    /**
     * A group of options of which at most one may be given.
     */
    public static final class MutexGroupMetadata {
        private final String name;
        private final List<Option<?>> options;

        public MutexGroupMetadata(String name, List<Option<?>> options) {
            this.name = name;
            // The options are copied unmodifiable, so later changes to the caller's list do not
            // reach the group.
            this.options = List.copyOf(options);
        }

        public String getName() {
            return name;
        }

        public List<Option<?>> getOptions() {
            return options;
        }
    }
}
