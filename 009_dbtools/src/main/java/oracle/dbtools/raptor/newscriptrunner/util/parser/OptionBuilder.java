/*
 * Collects an option's names, kind, default and transformers, and build freezes them into an
 * OptionImpl. The transformers are kept in call order and become one Transformer at build time:
 * with none the text is taken as it is, one is used directly, and several are wrapped in a
 * ChainedTransformer. flag makes the default false unless defaultValue was called.
 */
package oracle.dbtools.raptor.newscriptrunner.util.parser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import oracle.dbtools.raptor.newscriptrunner.util.transformer.Transformer;
import oracle.dbtools.raptor.newscriptrunner.util.transformer.basic.ChainedTransformer;

/**
 * Fluent builder of an Option. The name is the Id's name and the help id the Id's, unless set; the
 * value is text unless a data type and transformers are given; transformers given in several calls
 * run one after the other.
 */
public final class OptionBuilder {

    private final Id id;
    private final NamePropertiesBuilder namePropertiesBuilder = new NamePropertiesBuilder();
    /**
     * Kept as given, so the first transformer must accept a String; build casts it without
     * checking.
     */
    private final List<Transformer<?, ?>> transformers = new ArrayList<>();
    /**
     * String unless flag or dataType says otherwise; whichever of the two is called last wins.
     */
    private Class<?> dataType = String.class;
    private boolean flag;
    private boolean required;
    /**
     * Separates an explicit defaultValue(null) from no default set; a null default still ends up
     * as an empty Optional.
     */
    private boolean hasDefault;
    private Object defaultValue;

    OptionBuilder(Id id) {
        this.id = id;
    }

    public OptionBuilder abbrevs(String... abbrevs) {
        namePropertiesBuilder.setAbbrevs(abbrevs);
        return this;
    }

    public OptionBuilder helpId(String helpId) {
        namePropertiesBuilder.setHelpId(helpId);
        return this;
    }

    /**
     * No help for the option.
     */
    public OptionBuilder helpId() {
        namePropertiesBuilder.setHelpId(null);
        return this;
    }

    public OptionBuilder dataType(Class<?> dataType) {
        this.dataType = dataType;
        return this;
    }

    /**
     * The value when the option is not given.
     */
    public OptionBuilder defaultValue(Object defaultValue) {
        this.defaultValue = defaultValue;
        this.hasDefault = true;
        return this;
    }

    /**
     * An option without a value, true when given.
     */
    public OptionBuilder flag() {
        this.flag = true;
        this.dataType = Boolean.class;
        return this;
    }

    public OptionBuilder required() {
        this.required = true;
        return this;
    }

    public OptionBuilder transformer(Transformer<?, ?>... transformers) {
        // Appends in call order, so repeated calls add transformers rather than replace them.
        Collections.addAll(this.transformers, transformers);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <T> Option<T> build() {
        // Passing true makes the help id default to the Id's.
        NamePropertiesBuilder.NameProperties names = namePropertiesBuilder.build(id, true);
        Transformer<String, ?> transformer;
        if (transformers.isEmpty()) {
            transformer = null;
        } else if (transformers.size() == 1) {
            // The cast is unchecked, so a transformer whose input is not a String fails only when
            // it is run.
            transformer = (Transformer<String, ?>) transformers.get(0);
        } else {
            transformer = new ChainedTransformer<>(transformers.toArray(new Transformer<?, ?>[0]));
        }
        // Example: flag() alone gives Optional.of(false), flag().defaultValue(true) gives true,
        // and neither call gives empty; the cast to T is unchecked, so a default of the wrong type
        // shows up only when it is read.
        Optional<T> defaults = hasDefault ? Optional.ofNullable((T) defaultValue) : flag ? Optional.of((T) Boolean.FALSE) : Optional.empty();
        return new OptionImpl<>(id, names, flag, required, defaults, dataType, transformer);
    }

    /**
     * Immutable snapshot of the builder; each build call makes a new one.
     */
    private static final class OptionImpl<T> implements Option<T> {
        private final Id id;
        private final String name;
        private final Optional<String> helpId;
        private final Synonyms synonyms;
        private final boolean flag;
        private final boolean required;
        private final Optional<T> defaultValue;
        private final Class<?> dataType;
        private final Transformer<String, ?> transformer;

        OptionImpl(Id id, NamePropertiesBuilder.NameProperties names, boolean flag, boolean required, Optional<T> defaultValue, Class<?> dataType,
                Transformer<String, ?> transformer) {
            this.id = id;
            this.name = names.getName();
            this.helpId = names.getHelpId();
            this.synonyms = names.getSynonyms();
            this.flag = flag;
            this.required = required;
            this.defaultValue = defaultValue;
            this.dataType = dataType;
            this.transformer = transformer;
        }

        @Override
        public Id getId() {
            return id;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public Optional<String> getHelpId() {
            return helpId;
        }

        @Override
        public Synonyms getSynonyms() {
            return synonyms;
        }

        @Override
        public Syntax getSyntax() {
            // Lower-cased with Locale.ROOT so the result does not depend on the default locale.
            // Example: the name OUTPUT gives "-output <output>", or "-output" for a flag.
            String option = "-" + name.toLowerCase(Locale.ROOT); //$NON-NLS-1$
            return new Syntax(flag ? option : option + " <" + name.toLowerCase(Locale.ROOT) + ">", flag); //$NON-NLS-1$ //$NON-NLS-2$
        }

        @Override
        public boolean isFlag() {
            return flag;
        }

        @Override
        public boolean isRequired() {
            return required;
        }

        @Override
        public Optional<T> getDefaultValue() {
            return defaultValue;
        }

        @Override
        public Class<?> getDataType() {
            return dataType;
        }

        @Override
        public Transformer<String, ?> getTransformer() {
            return transformer;
        }

        @Override
        public String toString() {
            // Returns the name, so string concatenation shows the option as its name.
            return name;
        }
    }
}
