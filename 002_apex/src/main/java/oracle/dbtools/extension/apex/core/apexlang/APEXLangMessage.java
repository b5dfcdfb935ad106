/*
 * Immutable compilation error or warning with a source location, built through Builder. The
 * builder keeps end positions and status nullable so that build() can supply defaults. A missing
 * end line falls back to the start line, a missing end character to the start character plus
 * three, and a missing status to Error. Start line and character stay 0 when not set, and the
 * optional error and warning types are carried unchanged.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.Objects;

import oracle.apexlang.core.APEXLangSyntaxError;
import oracle.apexlang.core.APEXLangWarning;

/**
 * A compilation error or warning, located by its start and end line and character in a source file.
 */

public class APEXLangMessage {
    private final int startLine;
    private final int startCharacter;
    private final int endLine;
    private final int endCharacter;
    private final String filename;
    private final String message;
    /**
     * Never null after construction because build() defaults it to Error.
     */
    private final Status status;
    private final APEXLangSyntaxError.ErrorType errorType;
    private final APEXLangWarning.WarningType warningType;

    public enum Status {
        Error, Warning
    }

    private APEXLangMessage(Builder builder) {
        this.startLine = builder.startLine;
        this.startCharacter = builder.startCharacter;
        this.endLine = Objects.requireNonNullElse(builder.endLine, this.startLine);
        this.endCharacter = Objects.requireNonNullElseGet(builder.endCharacter,
                () -> this.startCharacter + 3); // FIXME does not work for multiline endChar
        this.status = Objects.requireNonNullElse(builder.status, Status.Error); 
        this.message = builder.message;
        this.filename = builder.filename;
        this.errorType = builder.errorType;
        this.warningType = builder.warningType;
    }

    public static Builder builder() {
        return new Builder();
    }

    public int startLine() {
        return startLine;
    }

    public int startCharacter() {
        return startCharacter;
    }

    public int endLine() {
        return endLine;
    }

    public int endCharacter() {
        return endCharacter;
    }

    public String filename() {
        return filename;
    }

    public String message() {
        return message;
    }

    APEXLangSyntaxError.ErrorType errorType() {
        return errorType;
    }

    APEXLangWarning.WarningType warningType() {
        return warningType;
    }

    /**
     * endLine and endCharacter are boxed so that null marks them unset and triggers the defaults;
     * the primitive start fields stay 0 if never set.
     */
    public static final class Builder {
        private int startLine;
        private int startCharacter;
        private Integer endLine;
        private Integer endCharacter;
        private String filename;
        private String message;
        private APEXLangMessage.Status status;
        private APEXLangSyntaxError.ErrorType errorType;
        private APEXLangWarning.WarningType warningType;

        private Builder() {}

        public Builder startLine(int startLine) {
            this.startLine = startLine;
            return this;
        }

        public Builder startCharacter(int startCharacter) {
            this.startCharacter = startCharacter;
            return this;
        }

        public Builder endLine(int startLine) {
            this.endLine = startLine;
            return this;
        }

        public Builder endCharacter(int startCharacter) {
            this.endCharacter = startCharacter;
            return this;
        }

        public Builder filename(String filename) {
            this.filename = filename;
            return this;
        }

        public Builder message(String message) {
            this.message = message;
            return this;
        }

        public Builder status(APEXLangMessage.Status status) {
            this.status = status;
            return this;
        }

        public Builder errorType(APEXLangSyntaxError.ErrorType errorType) {
            this.errorType = errorType;
            return this;
        }

        public Builder warningType(APEXLangWarning.WarningType warningType) {
            this.warningType = warningType;
            return this;
        }

        /**
         * Each call creates a new message from the builder's current values, so one builder can
         * produce several messages.
         */
        public APEXLangMessage build() {
            return new APEXLangMessage(this);
        }
    }

}
