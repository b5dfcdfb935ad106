/*
 * Builds an immutable tree of commands, binds handlers to its commands, parses argument words
 * against the tree, and runs the matching handlers. A Definition edits a private tree of Node
 * objects through startCommand, option, argument and endCommand, and build copies that tree into a
 * CommandLineInterface positioned at a command path. shell gives an Instance, and each
 * onInvoke(...).call(handler) returns a new Instance with one more handler keyed by a full path
 * from the root. execute turns the words into a Parse, which holds one Level per command named and
 * one options map shared by all levels. It then starts a Request before the first level, whose
 * next() calls the first bound handler, or prints usage when there is none. Request.Value converts
 * the raw strings into typed values on demand.
 */
package oracle.dbtools.cmdline;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.PrintTrait;
import oracle.dbtools.common.util.Validator;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.core.secrets.Secrets;
import oracle.dbtools.core.secrets.TextSecret;
import oracle.dbtools.entrypoint.SystemState;
import oracle.dbtools.plugin.api.i18n.Translatable;
import oracle.dbtools.plugin.api.logging.Log;

/**
 * The grammar of a command line: a tree of commands, each with its options, its arguments and its
 * sub-commands, and the parser that turns a list of words into a {@link Request} for the handler
 * bound to the command named.
 * <p>
 * The words are read left to right. An option ({@code --name}, {@code --name=value} or
 * {@code -abbrev}) may be any option of the current command or of the commands above it; a word
 * naming a sub-command of the current command selects it; any other word fills the next argument
 * of the current command. A word that is none of these ends the parsing: it and the words after it
 * are left as they are in {@link Request#args()}. {@code --} ends the options.
 * </p>
 * <p>
 * A value of this class is a position (a command path) in an immutable command tree.
 * </p>
 */
public final class CommandLineInterface {

	/**
	 * The path is copied, so later changes by the caller do not move this position. A path naming
	 * no command fails here. For example, ["config", "x"] with no "x" below "config" raises
	 * IllegalArgumentException with the words "config x".
	 */
	private CommandLineInterface(Node root, List<String> path) {
		this.root = root;
		this.path = Collections.unmodifiableList(new ArrayList<>(path));
		this.node = root.find(path);
		if (node == null) {
			throw new IllegalArgumentException(CommandMessages.format("UNKNOWN_COMMAND", String.join(" ", path)));
		}
	}

	/**
	 * @param description the description of the program
	 * @return a definition of a grammar with no options and no commands yet
	 */
	public static Definition rootCommand(Translatable description) {
		// The root node has a null name, and the definition starts at the empty path, so build()
		// returns a grammar positioned at the root.
		return new Definition(new Node(null, description), Collections.<String>emptyList());
	}

	/**
	 * @return the arguments of this command
	 */
	public List<Argument> arguments() {
		return node.arguments;
	}

	/**
	 * @param path command names below this command
	 * @return the command at that path
	 * @throws IllegalArgumentException if there is no such command
	 */
	public CommandLineInterface command(String... path) {
		// The names are relative to this command and are appended to its path. For example, at
		// ["config"], command("secret") gives ["config", "secret"]. The constructor rejects a path
		// that does not exist.
		List<String> full = new ArrayList<>(this.path);
		full.addAll(Arrays.asList(path));
		return new CommandLineInterface(root, full);
	}

	/**
	 * @return the sub-commands of this command
	 */
	public List<CommandLineInterface> commands() {
		// Children are kept in a LinkedHashMap, so sub-commands come back in the order they were
		// first defined, each sharing this grammar's root.
		List<CommandLineInterface> commands = new ArrayList<>();
		for (Node child : node.children.values()) {
			commands.add(command(child.name));
		}
		return commands;
	}

	public Translatable description() {
		return node.description;
	}

	/**
	 * The usage text of this command: how it is invoked, its description, arguments, options and
	 * sub-commands.
	 *
	 * @param locale the locale of the descriptions
	 * @param shell  the name the program is invoked by
	 * @return the usage text
	 */
	public String help(Locale locale, CharSequence shell) {
		StringBuilder b = new StringBuilder();
		StringBuilder usage = new StringBuilder().append(shell);
		for (String name : path) {
			usage.append(' ').append(name);
		}
		// The options placeholder appears when this command or any command above it has options,
		// because the parser accepts inherited options at this position.
		if (!allOptions().isEmpty()) {
			usage.append(" [").append(CommandMessages.get("USAGE_OPTIONS")).append(']');
		}
		for (Argument argument : node.arguments) {
			usage.append(' ').append(argument.name());
			// An array argument swallows every remaining argument word, so it is shown with a
			// trailing ellipsis.
			if (argument.isArray()) {
				usage.append("...");
			}
		}
		if (!node.children.isEmpty()) {
			usage.append(" [").append(CommandMessages.get("USAGE_COMMAND")).append(']');
		}
		if (node.description != null) {
			b.append(node.description.toString(locale)).append(NEW_LINE).append(NEW_LINE);
		}
		b.append(CommandMessages.get("USAGE")).append(NEW_LINE).append(INDENT).append(usage).append(NEW_LINE);
		if (!node.arguments.isEmpty()) {
			b.append(NEW_LINE).append(CommandMessages.get("USAGE_ARGUMENTS")).append(NEW_LINE);
			for (Argument argument : node.arguments) {
				row(b, argument.name(), argument.description(), locale);
			}
		}
		List<Option> options = allOptions();
		if (!options.isEmpty()) {
			b.append(NEW_LINE).append(CommandMessages.get("USAGE_OPTIONS_HEADING")).append(NEW_LINE);
			for (Option option : options) {
				StringBuilder name = new StringBuilder();
				// Options without an abbreviation get four spaces in place of "-x, ", so the long
				// names line up in one column.
				name.append(option.abbrev() == null ? "    " : "-" + option.abbrev() + ", ");
				name.append("--").append(option.name());
				if (option.hasArgument()) {
					name.append(" <").append(option.argument().name()).append('>');
				}
				row(b, name.toString(), option.description(), locale);
			}
		}
		if (!node.children.isEmpty()) {
			b.append(NEW_LINE).append(CommandMessages.get("USAGE_COMMANDS")).append(NEW_LINE);
			for (Node child : node.children.values()) {
				row(b, child.name, child.description, locale);
			}
		}
		return b.toString();
	}

	/**
	 * @return a definition of a copy of the whole grammar, positioned at this command
	 */
	public Definition modify() {
		// The whole tree is copied, so editing the returned definition never changes this grammar.
		// Both the editing position and the later build() start at this command's path.
		return new Definition(root.copy(null), path);
	}

	/**
	 * @return the name of this command, null for the root command
	 */
	public String name() {
		return node.name;
	}

	/**
	 * @return the options of this command
	 */
	public List<Option> options() {
		return node.options;
	}

	/**
	 * @return the names of the commands from the root to this command
	 */
	public List<String> path() {
		return path;
	}

	/**
	 * @param shell the name the program is invoked by
	 * @return an instance of this grammar, with no handler bound yet
	 */
	public Instance shell(CharSequence shell) {
		// Handlers are added by onInvoke(...).call, which returns new instances and leaves this
		// empty map untouched.
		return new Instance(this, shell, Collections.<List<String>, Handler>emptyMap());
	}

	@Override
	public String toString() {
		return "CommandLineInterface " + path;
	}

	/**
	 * The options usable at this command: its own and those of the commands above it, nearest
	 * first.
	 */
	private List<Option> allOptions() {
		// Walks from this command up to the root, so nearer options come first. For path ["a",
		// "b"] the order is b's options, a's, then the root's. find cannot return null here,
		// because the constructor validated the full path and every prefix of it exists.
		List<Option> options = new ArrayList<>();
		for (int depth = path.size(); depth >= 0; --depth) {
			options.addAll(root.find(path.subList(0, depth)).options);
		}
		return options;
	}

	/**
	 * Writes one help line with the description starting at column INDENT + COLUMN = 32.
	 */
	private static void row(StringBuilder b, String name, Translatable description, Locale locale) {
		b.append(INDENT).append(name);
		String text = description == null ? "" : description.toString(locale);
		if (!text.isEmpty()) {
			// A name of up to 28 characters is padded on the same line. For example, a name of
			// length 10 gets 20 spaces: 2 + 10 + 20 = 32. The guard keeps at least two spaces
			// between name and text.
			if (name.length() < COLUMN - 1) {
				b.append(String.format("%" + (COLUMN - name.length()) + "s", ""));
			} else {
				// A name of 29 or more characters pushes the description onto the next line,
				// indented by 32 spaces, so it still starts in the same column.
				b.append(NEW_LINE).append(String.format("%" + (COLUMN + INDENT.length()) + "s", ""));
			}
			b.append(text);
		}
		b.append(NEW_LINE);
	}

	/**
	 * The same root is shared by every position derived from one build or one Request; node is the
	 * command at path within it.
	 */
	private final Node root;
	private final Node node;
	private final List<String> path;

	private static final String NEW_LINE = "\n";
	private static final String INDENT = "  ";
	private static final int COLUMN = 30;

	/**
	 * A command of the grammar. Mutable while it belongs to a {@link Definition}; frozen once built.
	 */
	private static final class Node {
		/**
		 * Node builds one command of the tree; the root has a null name, and children are keyed by
		 * name.
		 */
		Node(String name, Translatable description) {
			this.name = name;
			this.description = description;
		}

		/**
		 * Deep-copies the subtree, keeping child order. Option and Argument objects are shared
		 * rather than copied, since all their fields are final.
		 */
		Node copy(Node parent) {
			Node copy = new Node(name, description);
			copy.options.addAll(options);
			copy.arguments.addAll(arguments);
			for (Node child : children.values()) {
				copy.children.put(child.name, child.copy(copy));
			}
			return copy;
		}

		/**
		 * An empty path gives this node. The first name with no matching child gives null rather
		 * than an exception.
		 */
		Node find(List<String> path) {
			Node node = this;
			for (String name : path) {
				node = node.children.get(name);
				if (node == null) {
					return null;
				}
			}
			return node;
		}

		/**
		 * Returns the first option with exactly this name; Definition.option keeps names unique
		 * within a node.
		 */
		Option option(String name) {
			for (Option option : options) {
				if (option.name().equals(name)) {
					return option;
				}
			}
			return null;
		}

		Option abbreviated(String abbrev) {
			for (Option option : options) {
				// Calling equals on the requested abbreviation means options with a null
				// abbreviation never match.
				if (abbrev.equals(option.abbrev())) {
					return option;
				}
			}
			return null;
		}

		final String name;
		/**
		 * Not final, because startCommand may replace the description of a command that already
		 * exists.
		 */
		Translatable description;
		final List<Option> options = new ArrayList<>();
		final List<Argument> arguments = new ArrayList<>();
		/**
		 * Insertion order here decides the order of sub-commands in help and in commands().
		 */
		final Map<String, Node> children = new LinkedHashMap<>();
	}

	/**
	 * Mutable definition of a grammar. {@link #startCommand(String, Translatable)} opens a
	 * sub-command of the current command (re-opening it if it exists), {@link #endCommand()} goes
	 * back to the command above; options and arguments are added to the current command.
	 */
	public static final class Definition {
		/**
		 * start stays fixed for build(), while current moves with startCommand and endCommand;
		 * both are copies of the given path.
		 */
		private Definition(Node root, List<String> start) {
			this.root = root;
			this.start = new ArrayList<>(start);
			this.current = new ArrayList<>(start);
		}

		public Definition argument(Argument argument) {
			// Positional order is the order of these calls. The parser fills arguments by their
			// index in this list.
			node().arguments.add(Objects.requireNonNull(argument));
			return this;
		}

		public Definition argument(Argument.Builder argument) {
			return argument(argument.build());
		}

		/**
		 * @return the grammar, positioned at the command the definition started from
		 */
		public CommandLineInterface build() {
			// The tree is copied again, so this definition can go on being edited without
			// affecting grammars already built.
			return new CommandLineInterface(root.copy(null), start);
		}

		/**
		 * @return this definition, positioned at the command above the current one
		 * @throws IllegalStateException at the root command
		 */
		public Definition endCommand() {
			// Only the root stops the climb. A definition made by modify() can move above the
			// command it started from.
			if (current.isEmpty()) {
				throw new IllegalStateException(CommandMessages.get("END_COMMAND_AT_ROOT"));
			}
			current.remove(current.size() - 1);
			return this;
		}

		/**
		 * An option of the current command replaces an option of the same name.
		 */
		public Definition option(Option option) {
			Node node = node();
			Option existing = node.option(option.name());
			if (existing != null) {
				// Replacing in place keeps the option's position, so the help order does not
				// change when an option is redefined.
				node.options.set(node.options.indexOf(existing), option);
			} else {
				node.options.add(option);
			}
			return this;
		}

		public Definition option(Option.Builder option) {
			return option(option.build());
		}

		/**
		 * @param name        the name of the sub-command
		 * @param description its description; when the sub-command exists already, a non-null
		 *                    description replaces its own
		 * @return this definition, positioned at the sub-command
		 */
		public Definition startCommand(String name, Translatable description) {
			// The current node is found again from the root on each call. For example,
			// startCommand("config", d).startCommand("secret", e).endCommand() leaves the
			// definition at ["config"].
			Node node = node();
			Node child = node.children.get(name);
			if (child == null) {
				child = new Node(name, description);
				node.children.put(name, child);
			} else if (description != null) {
				child.description = description;
			}
			current.add(name);
			return this;
		}

		private Node node() {
			// Never null, because current only ever holds names that startCommand has added as
			// children along the way.
			return root.find(current);
		}

		private final Node root;
		private final List<String> start;
		private final List<String> current;
	}

	/**
	 * The names of a command, for messages, for example "backend config secret".
	 */
	public static final class CommandPath {
		private CommandPath(List<String> names) {
			this.names = names;
		}

		public static CommandPath of(String... names) {
			// The names are copied into an unmodifiable list, so the caller's array can change
			// later without effect.
			return new CommandPath(Collections.unmodifiableList(new ArrayList<>(Arrays.asList(names))));
		}

		public List<String> names() {
			return names;
		}

		@Override
		public String toString() {
			return String.join(" ", names);
		}

		private final List<String> names;
	}

	/**
	 * An option of a command: a flag, or a name with a value described by an {@link Argument}.
	 */
	public static final class Option {
		private Option(Builder builder) {
			this.name = builder.name;
			this.description = builder.description;
			this.argument = builder.argument;
			this.abbrev = builder.abbrev;
		}

		public static Builder builder(String name, Translatable description) {
			// No argument means the option is a flag; the parser records "true" for it unless a
			// value is given with "=".
			return new Builder(name, description, null);
		}

		public static Builder builder(String name, Translatable description, Argument argument) {
			return new Builder(name, description, argument);
		}

		/**
		 * @return the one letter form, used as {@code -abbrev}, or null
		 */
		public String abbrev() {
			return abbrev;
		}

		/**
		 * @return the value of the option, null for a flag
		 */
		public Argument argument() {
			return argument;
		}

		public Translatable description() {
			return description;
		}

		public boolean hasArgument() {
			return argument != null;
		}

		public String name() {
			return name;
		}

		@Override
		public String toString() {
			return "--" + name + (argument == null ? "" : " <" + argument.name() + ">");
		}

		private final String name;
		private final Translatable description;
		private final Argument argument;
		private final String abbrev;

		public static final class Builder {
			private Builder(String name, Translatable description, Argument argument) {
				// Only the name is required. A null argument makes a flag, and a null description
				// leaves the help line with no text.
				this.name = Objects.requireNonNull(name);
				this.description = description;
				this.argument = argument;
			}

			public Builder abbrev(String abbrev) {
				this.abbrev = abbrev;
				return this;
			}

			public Option build() {
				return new Option(this);
			}

			private final String name;
			private final Translatable description;
			private final Argument argument;
			private String abbrev;
		}
	}

	/**
	 * A positional argument of a command, or the value of an option.
	 */
	public static final class Argument {
		private Argument(Builder builder) {
			this.name = builder.name;
			this.description = builder.description;
			this.type = builder.type;
			this.isArray = builder.isArray;
		}

		public static Builder builder(String name) {
			return new Builder(name, null);
		}

		public static Builder builder(String name, Translatable description) {
			return new Builder(name, description);
		}

		public Translatable description() {
			return description;
		}

		/**
		 * @return true if the argument takes all the remaining words
		 */
		public boolean isArray() {
			return isArray;
		}

		public String name() {
			return name;
		}

		public Type type() {
			return type;
		}

		@Override
		public String toString() {
			return name;
		}

		private final String name;
		private final Translatable description;
		private final Type type;
		private final boolean isArray;

		/**
		 * The kinds of value an argument takes.
		 */
		public static enum Type {
			BOOLEAN, CONTEXT_PATH, DB_POOL, DB_URL, DIRECTORY, FILE, GATEWAY_MODE, INTEGER, STRING, URI, URL;

			/**
			 * Checks a value of this type. Only database pool names have rules; any other value
			 * is valid.
			 *
			 * @param value the value
			 * @return the outcome
			 */
			public Validator.ValidateRespond validate(String value) {
				// Only DB_POOL values are checked, through Validator.isValidDBPool; nothing in the
				// parser calls this method.
				switch (this) {
				case DB_POOL:
					return Validator.isValidDBPool(value);
				default:
					return Validator.valid();
				}
			}
		}

		public static final class Builder {
			private Builder(String name, Translatable description) {
				this.name = Objects.requireNonNull(name);
				this.description = description;
			}

			public Argument build() {
				return new Argument(this);
			}

			public Builder isArray(boolean isArray) {
				this.isArray = isArray;
				return this;
			}

			public Builder type(Type type) {
				this.type = Objects.requireNonNull(type);
				return this;
			}

			private final String name;
			private final Translatable description;
			/**
			 * Arguments default to STRING, and type(null) is rejected by requireNonNull.
			 */
			private Type type = Type.STRING;
			private boolean isArray;
		}
	}

	/**
	 * Handles the request for a command.
	 */
	@FunctionalInterface
	public interface Handler {
		/**
		 * @param request the request
		 * @return the outcome
		 * @throws Exception any failure, which becomes an error outcome
		 */
		ExitStatus call(Request request) throws Exception;
	}

	/**
	 * The outcome of a command: an exit status and, for a failure, its cause.
	 */
	public static final class ExitStatus {
		private ExitStatus(int status, Throwable error) {
			this.status = status;
			this.error = error;
		}

		/**
		 * @param request the request
		 * @param status  the exit status of the command
		 * @return the outcome
		 */
		public static ExitStatus of(Request request, int status) {
			// No cause is recorded, and the status is kept as given, so a nonzero status can come
			// without an error.
			return new ExitStatus(status, null);
		}

		public Optional<Throwable> error() {
			return Optional.ofNullable(error);
		}

		/**
		 * @return the process exit status: 0 for success
		 */
		public int status() {
			return status;
		}

		@Override
		public String toString() {
			return "ExitStatus [status=" + status + (error == null ? "" : ", error=" + error) + "]";
		}

		private final int status;
		private final Throwable error;
	}

	/**
	 * Raised for a command line that does not follow the grammar.
	 */
	public static class CommandLineException extends IllegalArgumentException {
		private static final long serialVersionUID = 5270616519315458436L;

		CommandLineException(String message) {
			super(message);
		}
	}

	/**
	 * A grammar with the handlers bound to its commands.
	 */
	public static final class Instance {
		/**
		 * Immutable: changing the position or the handlers always builds a new Instance that
		 * shares the unmodifiable handler map.
		 */
		private Instance(CommandLineInterface cli, CharSequence shell, Map<List<String>, Handler> handlers) {
			this.cli = cli;
			this.shell = shell;
			this.handlers = handlers;
		}

		/**
		 * @param path command names below the current command
		 * @return this instance, parsing the words as following the named command
		 */
		public Instance command(String... path) {
			// Only the position moves. The handlers keep their full paths, and Request.base counts
			// the commands named here so lookups still match.
			return new Instance(cli.command(path), shell, handlers);
		}

		/**
		 * Parses the words and calls the handler of the first command named that has one; a
		 * handler moves on to the next with {@link Request#next()}. A failure of a handler, or a
		 * command line that does not follow the grammar, gives an error outcome.
		 *
		 * @param log    the log of the request
		 * @param system the system state
		 * @param args   the words following the current command
		 * @return the outcome
		 */
		public ExitStatus execute(Log log, SystemState system, Iterable<String> args) {
			// The words are copied into a list so the parser can read ahead by index when an
			// option takes its value from the next word.
			List<String> words = new ArrayList<>();
			for (String arg : args) {
				words.add(arg);
			}
			Parse parse;
			try {
				parse = new Parse(cli, words);
			} catch (CommandLineException e) {
				// A grammar error produces exit status 1 with the exception as cause, and no
				// handler runs.
				return new ExitStatus(ERROR, e);
			}
			// Before the first command, so that next() calls the first handler.
			Request request = new Request(this, parse, log, system, -1);
			return request.next();
		}

		/**
		 * @param path the names of the command, from the root
		 * @return the binding of a handler to the command
		 */
		public Invocation onInvoke(String... path) {
			// The path is counted from the root, not from the current position, because
			// Request.next looks handlers up by prefixes of the full parsed path.
			return new Invocation(this, Collections.unmodifiableList(new ArrayList<>(Arrays.asList(path))));
		}

		private final CommandLineInterface cli;
		private final CharSequence shell;
		private final Map<List<String>, Handler> handlers;
	}

	/**
	 * Binds a handler to a command.
	 */
	public static final class Invocation {
		private Invocation(Instance instance, List<String> path) {
			this.instance = instance;
			this.path = path;
		}

		/**
		 * @param handler the handler of the command
		 * @return the instance, with the handler bound
		 */
		public Instance call(Handler handler) {
			// Copy-on-write: the previous Instance keeps its own handlers, and binding the same
			// path again replaces the earlier handler in the new one.
			Map<List<String>, Handler> handlers = new LinkedHashMap<>(instance.handlers);
			handlers.put(path, Objects.requireNonNull(handler));
			return new Instance(instance.cli, instance.shell, Collections.unmodifiableMap(handlers));
		}

		private final Instance instance;
		private final List<String> path;
	}

	/**
	 * The outcome of parsing: the commands named, and for each the options, arguments and
	 * remaining words.
	 */
	private static final class Parse {
		Parse(CommandLineInterface start, List<String> words) {
			Node root = start.root;
			List<String> commandPath = new ArrayList<>(start.path);
			Node node = start.node;
			List<Node> nodes = new ArrayList<>();
			// nodes holds the chain from the root to the start command and grows with each
			// sub-command named, so options of every enclosing command can be matched.
			for (int depth = 0; depth <= commandPath.size(); ++depth) {
				nodes.add(root.find(commandPath.subList(0, depth)));
			}
			// Level 0 belongs to the command the parse starts from; each sub-command named adds
			// one more level.
			levels.add(new Level());
			int argumentIndex = 0;
			boolean optionsEnded = false;
			for (int i = 0; i < words.size(); ++i) {
				String word = words.get(i);
				Level level = levels.get(levels.size() - 1);
				// Only the first "--" is consumed. Any later "--" is handled as an ordinary word.
				if (!optionsEnded && "--".equals(word)) {
					optionsEnded = true;
					continue;
				}
				// A lone "-" is not an option; it falls through as a sub-command name or an
				// argument word.
				if (!optionsEnded && word.startsWith("-") && word.length() > 1) {
					String name;
					String value = null;
					Option option;
					if (word.startsWith("--")) {
						name = word.substring(2);
						// Only the first "=" splits, so "--db=a=b" gives name "db" and value
						// "a=b".
						int equals = name.indexOf('=');
						if (equals >= 0) {
							value = name.substring(equals + 1);
							name = name.substring(0, equals);
						}
						option = find(nodes, name, false);
					} else {
						// The whole text after a single dash is one abbreviation. "-ab" looks for
						// the abbreviation "ab", not two flags "a" and "b".
						name = word.substring(1);
						option = find(nodes, name, true);
					}
					if (option == null) {
						throw new CommandLineException(CommandMessages.format("UNKNOWN_OPTION", word));
					}
					// An option with an argument takes the next word unchanged, even one that
					// starts with a dash. For example, "--file -x" gives the value "-x".
					if (option.hasArgument()) {
						if (value == null) {
							if (i + 1 >= words.size()) {
								throw new CommandLineException(CommandMessages.format("MISSING_OPTION_VALUE", word));
							}
							value = words.get(++i);
						}
					} else if (value == null) {
						value = Boolean.TRUE.toString();
					}
					// Options from every level go into one map keyed by the long name, so a
					// repeated option keeps its last value. Option words are never added to args.
					options.put(option.name(), new Given(option.hasArgument() ? option.argument() : null, value));
					continue;
				}
				// Sub-command names are only matched while argumentIndex is 0. Array arguments
				// never advance it, so a child name can still follow words already given to an
				// array argument.
				Node child = argumentIndex == 0 ? node.children.get(word) : null;
				if (child != null) {
					node = child;
					commandPath.add(word);
					nodes.add(node);
					// The sub-command name goes into the args of the levels above it before its
					// own level is opened, so its own args do not contain it.
					addArg(word);
					levels.add(new Level());
					argumentIndex = 0;
					continue;
				}
				if (argumentIndex < node.arguments.size()) {
					Argument argument = node.arguments.get(argumentIndex);
					if (argument.isArray()) {
						// Array values are joined with commas. Words "a b c" give "a,b,c", and
						// argumentIndex stays put so later words join the same argument.
						Given given = level.arguments.get(argument.name());
						level.arguments.put(argument.name(), new Given(argument,
								given == null ? word : given.value + ',' + word));
					} else {
						level.arguments.put(argument.name(), new Given(argument, word));
						++argumentIndex;
					}
					// Argument words are also appended to the args of every open level, so raw
					// words stay visible in order next to the parsed arguments.
					addArg(word);
					continue;
				}
				// Not part of the grammar: this and the following words are left as they are.
				for (int j = i; j < words.size(); ++j) {
					addArg(words.get(j));
				}
				// The remaining words appear in args but not in any level's arguments map.
				break;
			}
			// The path is the start command's path plus every sub-command named, in order.
			this.path = commandPath;
		}

		/**
		 * Every open level receives the word. For "config secret x", level 0 gets [config, secret,
		 * x], level 1 gets [secret, x] and level 2 gets [x].
		 */
		private void addArg(String word) {
			for (Level level : levels) {
				level.args.add(word);
			}
		}

		private static Option find(List<Node> nodes, String name, boolean abbrev) {
			// Searches from the innermost command outward, so an option defined nearer the command
			// named hides one of the same name above it.
			for (int i = nodes.size() - 1; i >= 0; --i) {
				Node node = nodes.get(i);
				Option option = abbrev ? node.abbreviated(name) : node.option(name);
				if (option != null) {
					return option;
				}
			}
			return null;
		}

		/**
		 * The words of one command: those after it that were not options.
		 */
		private static final class Level {
			final List<String> args = new ArrayList<>();
			final Map<String, Given> arguments = new LinkedHashMap<>();
		}

		/**
		 * Index 0 is the start command, and the last entry is the last command named;
		 * Request.depth indexes this list.
		 */
		final List<Level> levels = new ArrayList<>();
		/**
		 * Shared by all levels, so any command's handler sees options given anywhere on the line.
		 */
		final Map<String, Given> options = new LinkedHashMap<>();
		final List<String> path;
	}

	/**
	 * A value given on the command line, with the argument describing it (null for a flag).
	 */
	private static final class Given {
		Given(Argument argument, String value) {
			this.argument = argument;
			this.value = value;
		}

		final Argument argument;
		final String value;
	}

	/**
	 * A parsed command line, seen from one of the commands it names.
	 */
	public static final class Request {
		private Request(Instance instance, Parse parse, Log log, SystemState system, int depth) {
			this.instance = instance;
			this.parse = parse;
			this.log = log;
			this.system = system;
			this.depth = depth;
			// base counts the commands the instance was positioned at; base + depth is how many
			// names of parse.path belong to this request's command.
			this.base = instance.cli.path.size();
		}

		/**
		 * @param name the name of an argument of this command
		 * @return its value, absent if not given
		 */
		public Value argument(String name) {
			Given given = level().arguments.get(name);
			// An absent argument still gives a Value, one with a null value, so callers can use
			// isPresent, orElse or as without null checks.
			return given == null ? new Value(this, null, null) : new Value(this, given.argument, given.value);
		}

		/**
		 * @return the words after this command that are not options: sub-command names, argument
		 *         values and any words the grammar does not cover, in order
		 */
		public List<String> args() {
			// The view is of the live level list, whose contents include the names of any deeper
			// sub-commands.
			return Collections.unmodifiableList(level().args);
		}

		/**
		 * @throws CommandLineException if any word after this command is not part of the grammar
		 *                              or a sub-command
		 */
		public void checkArgsIsEmpty() {
			// Because args include sub-command names and their words, this fails at an outer
			// command whenever a deeper command was named.
			if (!args().isEmpty()) {
				throw new CommandLineException(CommandMessages.format("UNEXPECTED_ARGUMENTS", String.join(" ", args())));
			}
		}

		/**
		 * @throws CommandLineException if a word after this command looks like an option that was
		 *                              not recognised
		 */
		public void checkArgsContainsOptions() {
			for (String arg : args()) {
				if (arg.startsWith("-") && arg.length() > 1) {
					throw new CommandLineException(CommandMessages.format("UNKNOWN_OPTION", arg));
				}
			}
		}

		/**
		 * @return the grammar, positioned at this command
		 */
		public CommandLineInterface command() {
			// For base 1 (an instance at ["config"]) and depth 1, the prefix is ["config",
			// "secret"] when the line named "secret".
			return new CommandLineInterface(instance.cli.root, parse.path.subList(0, base + depth));
		}

		/**
		 * @param error the failure
		 * @return an error outcome
		 */
		public ExitStatus error(Throwable error) {
			return new ExitStatus(ERROR, Objects.requireNonNull(error));
		}

		/**
		 * @return true if --help is given and this is the last command named, so that the commands
		 *         above it hand on to it
		 */
		public boolean isHelpOptionPresent() {
			// --help is recorded once for the whole line. Only the deepest level reports it, so
			// outer handlers can pass control on with next(). For "config secret --help", only
			// depth 2 of 3 levels answers true.
			return option(HELP).isPresent() && depth == parse.levels.size() - 1;
		}

		public Log log() {
			return log;
		}

		/**
		 * @param name the name of the argument
		 * @return an error outcome naming the missing argument
		 */
		public ExitStatus missingArgument(String name) {
			// The message includes the program name followed by the command names up to this
			// command, built by shell(String...).
			return error(new CommandLineException(CommandMessages.format("MISSING_ARGUMENT", name, shell(commandNames()))));
		}

		/**
		 * Calls the handler of the next command named below this one that has a handler; when there
		 * is none, prints the usage of the last command named.
		 *
		 * @return the outcome
		 */
		public ExitStatus next() {
			// Starts one level below this request and takes the first level whose full path has a
			// handler. Deeper handlers run only if that handler itself calls next().
			for (int next = depth + 1; next < parse.levels.size(); ++next) {
				Handler handler = instance.handlers.get(parse.path.subList(0, base + next));
				if (handler != null) {
					Request request = new Request(instance, parse, log, system, next);
					try {
						ExitStatus status = handler.call(request);
						// A handler returning null counts as success, and any exception becomes
						// exit status 1 with that exception as cause.
						return status == null ? request.ok() : status;
					} catch (Exception e) {
						return request.error(e);
					}
				}
			}
			// With no handler left below, the usage of the last command named is printed, and its
			// status is 0 unless printing fails.
			return new Request(instance, parse, log, system, parse.levels.size() - 1).usage();
		}

		public ExitStatus ok() {
			return new ExitStatus(0, null);
		}

		/**
		 * @param name the name of an option of this command or the commands above it
		 * @return its value, absent if not given
		 */
		public Value option(String name) {
			// Only the long name is looked up here, because the parser stores options under
			// option.name() even when they were given by abbreviation.
			Given given = parse.options.get(name);
			return given == null ? new Value(this, null, null) : new Value(this, given.argument, given.value);
		}

		/**
		 * @return the options given, by name; a flag has the value "true"
		 */
		public SecureConfiguration options() {
			// All options given anywhere on the line are included, with flags as the string "true"
			// and joined array values unchanged.
			ConfigurationMap.Builder options = ConfigurationMap.builder();
			for (Map.Entry<String, Given> option : parse.options.entrySet()) {
				options.add(option.getKey(), option.getValue().value);
			}
			return options.build();
		}

		/**
		 * @return where the output of the command goes
		 */
		public PrintTrait out() {
			return PrintTrait.of(system.out());
		}

		/**
		 * @return the name the program is invoked by
		 */
		public CharSequence shell() {
			return instance.shell;
		}

		/**
		 * @param words words following the program name
		 * @return the command line invoking the program with the words, for example
		 *         "backend config info"
		 */
		public String shell(String... words) {
			StringBuilder b = new StringBuilder().append(instance.shell);
			for (String word : words) {
				b.append(' ').append(word);
			}
			return b.toString();
		}

		public SystemState system() {
			return system;
		}

		/**
		 * @param command the word that names no command
		 * @return the failure to raise for it
		 */
		public CommandLineException unknown(String command) {
			return new CommandLineException(CommandMessages.format("UNKNOWN_COMMAND", command));
		}

		/**
		 * Prints the usage of this command.
		 *
		 * @return a success outcome, or an error if the usage cannot be printed
		 */
		public ExitStatus usage() {
			try {
				// The help is built for this command in the system locale, and an IOException from
				// writing it becomes an error outcome.
				out().append(command().help(system.locale(), instance.shell)).append(NEW_LINE);
				return ok();
			} catch (IOException e) {
				return error(e);
			}
		}

		/**
		 * @param log the log to use
		 * @return this request with another log
		 */
		public Request using(Log log) {
			// Only the log changes; the same parse and depth give the same arguments, args and
			// next handler.
			return new Request(instance, parse, log, system, depth);
		}

		@Override
		public String toString() {
			return "Request [command=" + parse.path.subList(0, base + depth) + ", options=" + parse.options.keySet() + ", args="
					+ args() + "]";
		}

		private String[] commandNames() {
			return parse.path.subList(0, base + depth).toArray(new String[0]);
		}

		private Parse.Level level() {
			return parse.levels.get(depth);
		}

		private final Instance instance;
		private final Parse parse;
		private final Log log;
		private final SystemState system;
		/** index into the levels of the parse; 0 is the command the parse started from */
		private final int depth;
		/** number of commands named before the parse started */
		private final int base;

		/**
		 * A value given on the command line, or its absence.
		 */
		public static final class Value {
			/**
			 * The value is an Object rather than a String so that orElse can hold a default of any
			 * type, which as() may return directly.
			 */
			private Value(Request request, Argument argument, Object value) {
				this.request = request;
				this.argument = argument;
				this.value = value;
			}

			/**
			 * Converts the value. An absent value gives null, except that an absent flag asked for
			 * as {@link Boolean} gives false. A value is converted to String, Boolean, Integer, Long,
			 * Path (on the request's file system), URI (a value without a scheme is taken as a
			 * path), URL, TextSecret, or any type with a static valueOf(String) or a String
			 * constructor.
			 *
			 * @param type the type wanted
			 * @return the value as that type
			 * @throws IllegalArgumentException if the value cannot be converted
			 */
			public <T> T as(Class<T> type) {
				if (value == null) {
					// An absent flag read as Boolean gives false, so callers can test flags
					// without isPresent. Every other absent value gives null.
					return Boolean.class == type || boolean.class == type ? cast(Boolean.FALSE) : null;
				}
				// A default from orElse that is already of the wanted type is returned as it is;
				// primitive classes never match here.
				if (type.isInstance(value)) {
					return type.cast(value);
				}
				String text = value.toString();
				try {
					Object converted;
					if (String.class == type || CharSequence.class == type || Object.class == type) {
						converted = text;
					} else if (Boolean.class == type || boolean.class == type) {
						converted = Boolean.valueOf(text);
					} else if (Integer.class == type || int.class == type) {
						// Surrounding spaces are trimmed, so "12 " gives 12, while "abc" raises
						// NumberFormatException, reported below as an invalid value.
						converted = Integer.valueOf(text.trim());
					} else if (Long.class == type || long.class == type) {
						converted = Long.valueOf(text.trim());
					} else if (Path.class == type) {
						// Paths are resolved by the request's SystemState, not by the default file
						// system directly.
						converted = request.system().getPath(text);
					} else if (URI.class == type) {
						converted = uri(text);
					} else if (URL.class == type) {
						converted = new URL(text);
					} else if (TextSecret.class == type) {
						converted = Secrets.instance().of(text.toCharArray(), true);
					} else {
						// Any other type falls to reflection: a public static valueOf(String),
						// then a public String constructor.
						converted = construct(type, text);
					}
					return cast(converted);
				} catch (MalformedURLException | RuntimeException e) {
					throw new CommandLineException(CommandMessages.format("INVALID_VALUE", text,
							argument == null ? type.getSimpleName() : argument.name()));
				}
			}

			public boolean isPresent() {
				return value != null;
			}

			/**
			 * @param other the value to use when this one is absent, may be null
			 * @return this value if present, else the other one
			 */
			public Value orElse(Object other) {
				// The argument is kept, so a failed conversion of the default still names the
				// argument in its message.
				return isPresent() ? this : new Value(request, argument, other);
			}

			@Override
			public String toString() {
				return String.valueOf(value);
			}

			private URI uri(String text) {
				int colon = text.indexOf(':');
				// One letter before the colon is a Windows drive, not a scheme.
				if (colon > 1 && !text.contains("\\")) {
					try {
						URI uri = new URI(text);
						if (uri.getScheme() != null) {
							return uri;
						}
					} catch (java.net.URISyntaxException e) {
						// taken as a path below
					}
				}
				// Text without a usable scheme becomes an absolute, normalized file URI on the
				// request's file system, so relative paths resolve against its working directory.
				return request.system().getPath(text).toAbsolutePath().normalize().toUri();
			}

			private static Object construct(Class<?> type, String text) {
				try {
					Method valueOf = type.getMethod("valueOf", String.class);
					// The return type must fit the wanted type, so an enum's valueOf(String)
					// qualifies. A non-static valueOf falls through to the constructor.
					if (Modifier.isStatic(valueOf.getModifiers()) && type.isAssignableFrom(valueOf.getReturnType())) {
						return valueOf.invoke(null, text);
					}
				} catch (NoSuchMethodException e) {
					// try a constructor
				} catch (ReflectiveOperationException e) {
					// InvocationTargetException and access failures are wrapped so that as()
					// reports them as an invalid value.
					throw new IllegalArgumentException(e);
				}
				try {
					Constructor<?> constructor = type.getConstructor(String.class);
					return constructor.newInstance(text);
				} catch (ReflectiveOperationException e) {
					throw new IllegalArgumentException(e);
				}
			}

			@SuppressWarnings("unchecked")
			private static <T> T cast(Object value) {
				return (T) value;
			}

			private final Request request;
			private final Argument argument;
			private final Object value;
		}
	}

	/**
	 * The exit status of every error outcome built in this class, from parsing failures, handler
	 * exceptions and error().
	 */
	private static final int ERROR = 1;
	/**
	 * The long name isHelpOptionPresent looks up among the options given.
	 */
	private static final String HELP = "help";
}
