/*
 * An immutable completion suggestion for the editor, built through a fluent builder whose fields
 * are copied when build is called. Two defaults are applied at construction: insertText falls back
 * to the choice, and insertTextFormat falls back to 1 when it was never set. index(n) turns a
 * position into a zero-padded sort key, so that string order follows numeric order. Command
 * arguments gather in the builder's list one call at a time, and the built item keeps that same
 * list.
 */
package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ArrayList;
import java.util.List;

/**
 * An APEXLang completion choice (suggestion in the editor).
 */
public class APEXLangCompletionItem {
    private final String choice;
    private final int type;
    private final APEXLangRange range;

    private final String detail;
    private final String insertText;
    private final int insertTextFormat;
    private final String sortText;
    private final String commandTitle;
    private final String commandId;
    private final List<Object> commandArgs;

    public APEXLangCompletionItem(Builder builder) {
        choice = builder.choice;
        type = builder.type;
        range = builder.range;
        detail = builder.detail;
        insertText = builder.insertText != null ? builder.insertText : builder.choice;
        // The builder holds an Integer so that "not set" (null) can be told apart from an explicit
        // value; only null becomes 1.
        insertTextFormat = builder.insertTextFormat != null ? builder.insertTextFormat : 1;
        sortText = builder.sortText;
        this.commandTitle = builder.commandTitle;
        this.commandId = builder.commandId;
        // This is the builder's own list, not a copy, so adding arguments through the same builder
        // after build also changes this item.
        commandArgs = builder.commandArgs;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Shortcut for the three core fields; sortText, detail and command fields stay null,
     * insertText equals choice, and commandArgs is empty.
     */
    public static APEXLangCompletionItem of(String choice, int type, APEXLangRange range) {
        return builder().choice(choice).type(type).range(range).build();
    }

    /**
     * Pads to three digits, so 7 gives "007" and 42 gives "042", and these sort as strings in
     * numeric order; 1000 gives four digits and -5 gives "-05", which fall outside that ordering.
     */
    private static String sortTextFromIndex(int index) {
        return String.format("%03d", index);
    }

    public String choice() {
        return choice;
    }

    public int type() {
        return type;
    }

    public APEXLangRange range() {
        return range;
    }

    public String detail() {
        return detail;
    }

    public String insertText() {
        return insertText;
    }

    public int insertTextFormat() {
        return insertTextFormat;
    }

    public String sortText() {
        return sortText;
    }

    public String commandTitle() {
        return commandTitle;
    }

    public String commandId() {
        return commandId;
    }

    public List<Object> commandArgs() {
        return commandArgs;
    }

    public static final class Builder {
        private String choice;
        private int type;
        private APEXLangRange range;

        private String detail;
        private String insertText;
        private Integer insertTextFormat;
        private String sortText;
        private String commandTitle;
        private String commandId;
        /**
         * Created empty and final, so commandArgs is never null, even when no argument is added.
         */
        private final List<Object> commandArgs = new ArrayList<>();

        private Builder() {
        }

        public Builder choice(String choice) {
            this.choice = choice;
            return this;
        }

        public Builder type(int type) {
            this.type = type;
            return this;
        }

        public Builder range(APEXLangRange range) {
            this.range = range;
            return this;
        }

        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder insertText(String insertText) {
            this.insertText = insertText;
            return this;
        }

        public Builder insertTextFormat(Integer insertTextFormat) {
            this.insertTextFormat = insertTextFormat;
            return this;
        }

        /**
         * Writes the same field as sortText, so whichever of index and sortText is called last
         * decides the sort key.
         */
        public Builder index(int index) {
            return sortText(sortTextFromIndex(index));
        }

        public Builder sortText(String sortText) {
            this.sortText = sortText;
            return this;
        }

        public Builder commandTitle(String commandTitle) {
            this.commandTitle = commandTitle;
            return this;
        }

        public Builder commandId(String commandId) {
            this.commandId = commandId;
            return this;
        }

        /**
         * Appends one argument per call and keeps the call order.
         */
        public Builder addCommandArgs(Object commandArg) {
            this.commandArgs.add(commandArg);
            return this;
        }

        public APEXLangCompletionItem build() {
            return new APEXLangCompletionItem(this);
        }
    }
}
