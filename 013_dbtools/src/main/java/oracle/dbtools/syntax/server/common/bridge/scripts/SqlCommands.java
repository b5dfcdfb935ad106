/*
 * Turns script text into a lazy, sequential stream of parsed commands, and picks the command
 * nearest an editor position. Text is wrapped in a Reader and given to a ScriptParser, and a
 * spliterator pulls one command from the parser per stream step, so parsing only happens as the
 * stream is consumed. closestStatement reads such a stream until a command covers the position or
 * the stream ends.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import oracle.dbtools.raptor.newscriptrunner.ISQLCommand;
import oracle.dbtools.raptor.newscriptrunner.IScriptParser;
import oracle.dbtools.raptor.newscriptrunner.ScriptParser;
import oracle.dbtools.syntax.server.core.text.Position;
import oracle.dbtools.syntax.server.core.text.Range;

public class SqlCommands {

    public static Stream<ISQLCommand> stream(Readable text) {
        var parser = new ScriptParser(ReadableReader.of(text));
        return stream(parser);
    }

    public static Stream<ISQLCommand> stream(CharSequence text) {
        // A Reader is itself a Readable, so this call resolves to the Readable overload, which
        // wraps the reader again before parsing.
        return stream(ReadableReader.of(text));
    }

    static Stream<ISQLCommand> stream(IScriptParser parser) {
        var sqlCommands = new SqlCommandSpliterator(parser);
        return StreamSupport
            .stream(sqlCommands, false);
    }

    /**
     * Consumes the stream only up to the first match; an empty stream yields null.
     */
    public static ISQLCommand closestStatement(Stream<ISQLCommand> commands, Position position) {
        return new ClosestStatement(commands.spliterator(), position).find();
    }

    private static class ClosestStatement {

        private final Spliterator<ISQLCommand> commands;

        private final Position position;

        private ISQLCommand match;

        private ISQLCommand previous;

        ClosestStatement(Spliterator<ISQLCommand> commands, Position position) {
            this.commands = commands;
            this.position = position;
        }

        /**
         * Advances until the stream ends or test sets a match. With no match it returns the last
         * command read, so a position after every command maps to the final one.
         */
        ISQLCommand find() {
            while (commands.tryAdvance(this::test) && match == null);
            if (match == null) {
                return previous;
            }
            return match;
        }

        private void test(ISQLCommand current) {
            var range = Range.of(current.getStartLine(), current.getEndLine());
            if (range.contains(position)) {
                match = current;
            } else if (previous != null) {
                var terminatorRange = Range.of(previous.getEndLine(), current.getStartLine());
                if (terminatorRange.contains(position)) {
                    match = previous;
                }
            }
            previous = current;
        }
    }

    private static class SqlCommandSpliterator extends Spliterators.AbstractSpliterator<ISQLCommand> {

        private final IScriptParser parser;

        SqlCommandSpliterator(IScriptParser parser) {
            // Long.MAX_VALUE marks the size as unknown, and the stream built on this spliterator
            // is sequential.
            super(Long.MAX_VALUE, Spliterator.IMMUTABLE);
            this.parser = parser;
        }

        @Override
        public boolean tryAdvance(Consumer<? super ISQLCommand> action) {
            try {
                var command = parser.next();
                if (command == null) {
                    return false;
                }
                action.accept(command);
                return true;
            } catch (IOException e) {
                // Parser I/O errors are rethrown unchecked because a stream step cannot throw
                // IOException.
                throw new UncheckedIOException(e);
            }
        }
    }
}
