package oracle.dbtools.syntax.server.common.bridge.scripts;

import oracle.dbtools.syntax.server.core.text.Position;
import oracle.dbtools.syntax.server.core.text.Range;

/**
 * The script substitution variable.
 *
 */
public class Substitution {

    /**
     * How the substitution is obtained
     */
    public enum Kind {
        
        /**
         * The substitution is prompted for every time it's used in a script.
         */
        PROMPT_ALWAYS,
        
        /**
         * The substitution is prompted for the first time it's used in a script.
         */
        PROMPT_FIRST,
        
        /**
         * The substitution is populated by an ACCEPT command.
         */
        ACCEPT,
        
        /**
         * The substitution is defined by a DEFINE command or DEFINE setting.
         */
        DEFINED
    }
    
    /**
     * Indicates how the substition is echoed
     */
    public enum EchoMode {
        
        /**
         * The substitution value is displayed to a connected client.
         */
        NORMAL,
        
        /**
         * The substitution value is hidden.
         */
        HIDDEN
    }
    
    private final String name;
    private final Range range;
    private final Kind kind;
    private final String dataType;
    private final String format;
    private final String defaultValue;
    private final String prompt;
    private final EchoMode echoMode;
    private final String value;
    
    private Substitution(Builder builder) {
        this.name = builder.name;
        // The builder always holds a range, so a substitution whose start and end were never set
        // arrives here spanning zero to zero; that case is stored as null so range() can report
        // that no position is known.
        final Range range = builder.range.build();
        // A range that only starts or only ends at zero is kept, since only both ends at zero mean
        // unset.
        if (range.start().equals(oracle.dbtools.syntax.server.core.text.Position.zero()) && range.end().equals(oracle.dbtools.syntax.server.core.text.Position.zero())) {
            this.range = null;
        } else {
            this.range = range;
        }
        this.kind = builder.kind;
        this.dataType = builder.dataType;
        this.format = builder.format;
        this.defaultValue = builder.defaultValue;
        this.prompt = builder.prompt;
        this.echoMode = builder.echoMode;
        this.value = builder.value;
    }
    
    /**
     * Returns a new builder for the substitution class.
     */
    public static Builder builder() {
        return new Builder();
    }
    
    /**
     * Returns a new builder with the values from this substitution.
     * @return A builder with the values from this substitution
     */
    public Builder modify() {
        // Every field is copied into a fresh builder, so changing the returned builder leaves this
        // instance unchanged; a null range is passed on as is.
        return builder()
                .name(name)
                .range(range)
                .kind(kind)
                .dataType(dataType)
                .format(format)
                .defaultValue(defaultValue)
                .prompt(prompt)
                .echoMode(echoMode)
                .value(value);
    }
    
    /**
     * Returns the name of the substitution (e.g. &amp;name).
     * @return The name of the substitution (e.g. &amp;name)
     */
    public String name() {
        return name;
    }
    
    /**
     * Location of the substitution text
     * @return The range of the substitution text, or null if no position is known
     */
    public Range range() {
        return range;
    }
    
    /**
     * Defines how the substitution value is to be obtained
     * @return How the substition value is to be obtained
     */
    public Kind kind() {
        return kind;
    }

    /**
     * The data type of the substition
     * @return The data type of the substition
     */
    public String dataType() {
        return dataType;
    }
    
    /**
     * The formatting applied to the substitution value if ACCEPT ... FORMAT is used
     * @return The formatting applied to the substitution value
     */
    public String format() {
        return format;
    }
    
    /**
     * The default value of the substitution variable if ACCEPT ... DEFAULT is used.
     * @return The default value of the substitution variable if ACCEPT ... DEFAULT is used
     */
    public String defaultValue() {
        return defaultValue;
    }
    
    /**
     * The prompt of the substitution variable if ACCEPT ... PROMPT is used
     * @return The prompt of the substitution variable if ACCEPT ... PROMPT is used
     */
    public String prompt() {
        return prompt;
    }

    /**
     * Indicates how the text entered for the substitution variable is displayed
     * @return The echo mode, HIDDEN if the entered text is not to be displayed
     */
    public EchoMode echoMode() {
        return echoMode;
    }
    
    /**
     * The value of the substition variable.
     * @return The value of the substitution variable or null if not available.
     */
    public String value() {
        return value;
    }
    
    /**
     * Returns a new substitution variable with the specified value. 
     * @param value The new value
     * @return The new substitution variable
     */
    public Substitution withValue(String value) {
        // This instance is left unchanged; a copy differing only in value is returned.
        return modify().value(value).build();
    }
    
    /**
     * Returns a new substitution with the specified kind
     * @param kind The new kind
     * @return The new substitution variable
     */
    public Substitution withKind(Substitution.Kind kind) {
        // Like withValue, this builds a separate copy; chaining both calls builds two objects.
        return modify().kind(kind).build();
    }

    /**
     * Helper methods to build a substitution variable through method chaining and immutable 
     */
    public static final class Builder {
        /**
         * The range is built up piecewise through start, end or range, so a later call overwrites
         * only the ends it sets.
         */
        private final Range.Builder range = Range.builder(); 
        private String name;
        private Kind kind;
        private String dataType;
        private String format;
        private String defaultValue;
        private String prompt;
        private EchoMode echoMode;
        private String value;
        
        // Direct instantiation not allowed, use Substitution.builder() instead.
        private Builder() {
            
        }
        
        /**
         * Sets the name of the substitution variable
         * @param name The name
         * @return This builder
         */
        public Builder name(String name) {
            this.name = name;
            return this;
        }
        
        /**
         * Sets the range of the substitution variable
         * @param range The range
         * @return This builder
         */
        public Builder range(Range range) {
            // Only the two ends are copied into this builder's own range builder; a null range
            // leaves the range unset.
            if (range != null) {
                this.range.start(range.start()).end(range.end());
            }
            return this;
        }
        
        /**
         * Sets the start position of the substitution variable
         * @param start The start position
         * @return This builder
         */
        public Builder start(Position start) {
            this.range.start(start);
            return this;
        }
        
        /**
         * Sets the end position of the substitution variable
         * @param end The end position 
         * @return This builder
         */
        public Builder end(Position end) {
            this.range.end(end);
            return this;
        }
        
        /**
         * Sets the kind of substitution variable  
         * @param kind The kind
         * @return This builder
         */
        public Builder kind(Kind kind) {
            this.kind = kind;
            return this;
        }
        
        /**
         * The data type of the substitution variable
         * @param dataType The data type
         * @return This builder
         */
        public Builder dataType(CharSequence dataType) {
            // Any CharSequence is accepted and stored as a String, so the built substitution holds
            // no reference to a mutable buffer passed in.
            this.dataType = dataType == null ? null : dataType.toString();
            return this;
        }
        
        /**
         * The format of the substitution variable
         * @param format The format to use
         * @return This builder      
         */
        public Builder format(String format) {
            this.format = format;
            return this;
        }

        /**
         * The default value of the substitution variable
         * @param defaultValue The default value
         * @return This builder
         */
        public Builder defaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }
        
        /**
         * The prompt value of the substitution variable
         * @param prompt The prompt value
         * @return This builder
         */
        public Builder prompt(String prompt) {
            this.prompt = prompt;
            return this;
        }
        
        /**
         * How the substitution value is to be echoed
         * @param echoMode The echo mode
         * @return this builder
         */
        public Builder echoMode(EchoMode echoMode) {
            this.echoMode = echoMode;
            return this;
        }
        
        /**
         * The value of the substitution variable
         * @param value The value
         * @return This builder
         */
        public Builder value(String value) {
            this.value = value;
            return this;
        }
        
        /**
         * Returns a new substitution with the options set in this builder. 
         * @return A new substitution
         */
        public Substitution build() {
            // Each call builds a new substitution from the current builder state, so one builder
            // can produce several instances.
            return new Substitution(this);            
        }
    }
    
}
