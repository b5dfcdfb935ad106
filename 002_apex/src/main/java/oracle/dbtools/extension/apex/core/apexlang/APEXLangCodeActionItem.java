package oracle.dbtools.extension.apex.core.apexlang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An APEXLang code action to be displayed in the completion proposals list.
 */
public class APEXLangCodeActionItem {

    private final String title;
    private final String kind;
    private final List<APEXLangFileUpdate> updates;
    private final String resolveData;
    // VS Code Command.
    private final String commandId;
    private final List<Object> commandArguments;

    @SuppressWarnings("removal")
	private final List<APEXLangEditItem> edits;
    @SuppressWarnings("removal")
	private final List<APEXLangFileChange> fileChanges;

    private APEXLangCodeActionItem(Builder builder) {
        title = builder.title;
        kind = builder.kind;
        // Null only if a Builder hands in null; through the Builder shown the updates list is
        // always non-null, and empty when none were added.
        updates = builder.updates == null ? null : Collections.unmodifiableList(builder.updates);
        resolveData = builder.resolveData;
		commandId = builder.commandId;
		// Unmodifiable when set; null when no arguments were given.
		commandArguments = builder.commandArguments == null ? null : Collections.unmodifiableList(builder.commandArguments);
        // Deprecated lists are stored as given, not copied or wrapped, so the caller keeps the
        // ability to change them.
        edits = builder.edits;
        fileChanges = builder.fileChanges;
    }

    public String title() {
        return title;
    }

    public String kind() {
        return kind;
    }

	/**
	 * A list of updates to be processed as part of this code action.
	 */
	public List<APEXLangFileUpdate> updates() {
        return updates;
    }

    /**
     * Resolve data
     * 
     * @return Returns an identifier to identify the resolve operation request (lazy resolve).
     */
    public String resolveData() {
        return resolveData;
    }

	/**
	 * The command identifier of this Code Action.
	 */
	public String commandId() {
		return commandId;
	}

	/**
	 * The command arguments of this Code Action, if any.
	 */
	public List<Object> commandArguments() {
		return commandArguments;
	}

	/**
	 * An array of edits.
	 * @return an array of edits
	 * @deprecated use {@link #updates()}
	 */
	@Deprecated
	@SuppressWarnings("removal")
	public List<APEXLangEditItem> edits() {
        return edits;
    }

	/**
	 * An array of file changes.
	 * @return an array of file changes
	 * @deprecated use {@link #updates()}
	 */
	@Deprecated
	@SuppressWarnings("removal")
	public List<APEXLangFileChange> fileChanges() {
        return fileChanges;
    }

    public static Builder builder() {
        return new Builder();
    }

	@SuppressWarnings("removal")
    public static class Builder {

        private String title;
        private String kind;
		/**
		 * Grows with each addUpdate and is never null, so the built item always has an updates
		 * list.
		 */
		private final List<APEXLangFileUpdate> updates = new ArrayList<>();
        private String resolveData;
		private String commandId;
		private List<Object> commandArguments;
        private List<APEXLangEditItem> edits;
        private List<APEXLangFileChange> fileChanges;

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder kind(String kind) {
            this.kind = kind;
            return this;
        }

		public Builder addUpdate(APEXLangFileUpdate update) {
			this.updates.add(update);
			return this;
		}

        public Builder resolveData(String resolveData) {
            this.resolveData = resolveData;
            return this;
        }

		public Builder commandId(String commandId) {
			this.commandId = commandId;
			return this;
		}

		public Builder commandArguments(List<Object> commandArguments) {
			this.commandArguments = commandArguments;
			return this;
		}

		/**
		 * @deprecated use {@link #addUpdate(APEXLangFileUpdate)}
		 */
		@Deprecated
        public Builder edits(List<APEXLangEditItem> edits) {
            this.edits = edits;
            return this;
        }

		/**
		 * @deprecated use {@link #addUpdate(APEXLangFileUpdate)}
		 */
		@Deprecated
        public Builder fileChanges(List<APEXLangFileChange> fileChanges) {
            this.fileChanges = fileChanges;
            return this;
        }

        public APEXLangCodeActionItem build() {
            return new APEXLangCodeActionItem(this);
        }

    }

}
