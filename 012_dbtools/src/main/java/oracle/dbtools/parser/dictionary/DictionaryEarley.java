/*
 * Builds and caches one Earley parser for the grammar in the "dictionary.grammar" resource, and
 * includes a command-line driver that lexes a file, parses it, draws the chart and prints the tree
 * with timings. getInstance reads the grammar text, lexes it, parses it as a grammar file,
 * collects the rules into a sorted set and removes empty productions. It then creates an anonymous
 * Earley subclass whose identifier test refuses a fixed list of keyword symbols. The parser is
 * kept in a static field, so later calls return the same object.
 */
package oracle.dbtools.parser.dictionary;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.arbori.util.Service;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;

public class DictionaryEarley {

    /**
     * Cached parser; null until the first getInstance call builds it, after which that call's
     * result is returned unchanged.
     */
    static Earley instance = null;

    public static Earley getInstance() throws IOException {
        if(instance != null) {
            return instance;
        }

        // A TreeSet keeps the rules in RuleTuple order and drops any rule that compares equal to
        // one already present.
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();

        String input = Service.readFile(DictionaryEarley.class, "dictionary.grammar");
        List<LexerToken> src = LexerToken.parse(input, false, '1');
        ParseNode root = Grammar.parseGrammarFile(src, input);
        Grammar.grammar(root, src, rules);
        // Empty productions are removed from the rule set before the parser is built from it.
        RuleTransforms.eliminateEmptyProductions(rules);

        // isIdentifier decides whether token y may match the requested grammar symbol; suspect is
        // compared against the grammar index of each listed keyword. If it is one of them, the
        // token is refused as an identifier, so for example "TABLES" can only match as the
        // keyword.
        instance = new Earley(rules, false) {
            @Override
            protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
                LexerToken token = src.get(y);
                if(symbolIndexes.get("'TABLES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'VIEWS'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'PACKAGES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'PROCEDURES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'FUNCTIONS'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'TRIGGERS'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'INDEXES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'MATERIALIZED'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'OPERATORS'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'TYPES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'QUEUES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'QUEUE'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'SEQUENCES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'SYNONYMS'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'PUBLIC'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'DATABASE'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'DIRECTORIES'") == suspect) {
                    return false;
                }
                if(symbolIndexes.get("'EDITIONS'") == suspect) {
                    return false;
                }
                // OTHER is refused only when the next token, uppercased, is USERS or DATATYPES: in
                // "other users" it is a keyword, while a trailing OTHER or one followed by
                // anything else falls through to the identifier test. The y + 1 < src.size() guard
                // keeps the lookahead from reading past the last token.
                if(symbolIndexes.get("'OTHER'") == suspect) {
                    if(y + 1 < src.size()) {
                        if(src.get(y + 1).content.toUpperCase().equals("USERS")) {
                            return false;
                        }
                    }
                    if(y + 1 < src.size()) {
                        if(src.get(y + 1).content.toUpperCase().equals("DATATYPES")) {
                            return false;
                        }
                    }
                }

                // Otherwise the token matches only when the requested symbol is identifier and the
                // token is a plain identifier or a double-quoted string.
                return symbol == identifier && token.type == Token.IDENTIFIER  ||
                        symbol == identifier && token.type == Token.DQUOTED_STRING;
            }

        };
        // Matching is switched to case-insensitive after construction, so every caller of
        // getInstance gets this setting.
        instance.isCaseSensitive = false;

        return instance;
    }


    /**
     * Reads the file named by args[0]; each timing divides a nanoTime difference by 1,000,000, so
     * 25,000,000 ns prints as 25 ms.
     */
    public static void main(String[] args) throws IOException {
        String input = Service.readFile(args[0]);

        long t1 = System.nanoTime();
        List<LexerToken> src = LexerToken.parse(input);
        long t2 = System.nanoTime();

        System.out.println("Lex time = " + (t2 - t1) / 1000000);

        Earley earley = getInstance();
        Visual visual = new Visual(src, earley);

        Matrix matrix = new Matrix(earley);

        long t21 = System.nanoTime();
        earley.parse(src, matrix);
        // The chart is drawn inside the timed region, so the printed parse time includes drawing.
        visual.draw(matrix);
        long t22 = System.nanoTime();

        System.out.println("parse time = " + (t22 - t21) / 1000000);


        t1 = System.nanoTime();
        ParseNode root = earley.forest(src, matrix, true);
        // The tree is printed only for inputs under 1000 tokens.
        if(src.size() < 1000) {
            root.printTree();
        }
        t2 = System.nanoTime();
        System.out.println("Reduction time = " + (t2 - t1) / 1000000);
    }

}
