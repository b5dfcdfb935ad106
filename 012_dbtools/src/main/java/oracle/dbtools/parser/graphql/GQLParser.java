/*
 * Earley parser for a GraphQL grammar read from the "gql.grammar" resource. getRules rewrites that
 * text before parsing it into rules: it drops comments, brace blocks, "private" markers and "!( …
 * )" groups, and spells multi-character punctuation as single-character terminals. It then adds
 * list and dot-path rule variants and removes empty productions. The constructor passes these
 * rules to Earley, then resolves the keyword set and the indexes of four symbols, which
 * isIdentifier uses to keep keywords from matching as identifiers. treeForACell prefers a
 * completed document rule, and getInstance caches one case-sensitive parser.
 */
package oracle.dbtools.parser.graphql;

import java.io.IOException;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.arbori.util.Service;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parseable;
import oracle.dbtools.parser.Parser;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.parser.plsql.SyntaxError;

public class GQLParser extends Earley implements Parseable {

    public GQLParser() throws IOException {
        super(getRules(), false);
        // Runs after super(...) so the keyword lookups see the rule set just passed in.
        initKeywords();

        // If a name is absent, the map returns null and unboxing it into an int throws
        // NullPointerException.
        identifier = (Integer)symbolIndexes.get("identifier");
        digits = (Integer)symbolIndexes.get("digits");
        document = (Integer)symbolIndexes.get("document");
        stringLiteral = (Integer)symbolIndexes.get("stringLiteral");

    }

    static GQLParser instance = null;

    public static GQLParser getInstance() throws IOException {
        if(instance != null) {
            return instance;
        }
        instance = new GQLParser();
        // Case sensitivity is set only here; a parser made directly with the constructor keeps the
        // Earley default.
        instance.isCaseSensitive = true;
        return instance;
    }

    @Override
    protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
        // suspect is null when no symbol was found for the token text; otherwise a keyword such as
        // "type" or "on" is refused as an identifier.
        if(suspect != null && _keywords.contains(suspect)) {
            return false;
        }
        LexerToken token = src.get(y);
        // Unlike identifiers, DIGITS tokens may match the digits symbol.
        return   symbol == identifier && token.type == Token.IDENTIFIER  ||
                 symbol == identifier && token.type == Token.DQUOTED_STRING ||
                 symbol == digits && token.type == Token.DIGITS;
    }

    @Override
    protected boolean isOptimizable(int headSym, int preSym, int mid, int y) {
        // Rules headed by LabeledStatement are never optimized; every other head uses the Earley
        // default.
        if("LabeledStatement".equals(allSymbols[headSym])) {
            return false;
        }

        return super.isOptimizable(headSym, preSym, mid, y);
    }

    @Override
    public ParseNode treeForACell(List<LexerToken> src, Matrix m, Parser.EarleyCell cell, int x, int y) {
        // Looks for a document rule whose dot position equals its right-hand-side length, i.e.
        // fully recognized; the first one found builds the tree, otherwise the base method
        // decides.
        int rule = -1;
        int pos = -1;
        for(int i = 0; i < cell.size(); i++) {
            rule = cell.getRule(i);
            Parser.Tuple t = rules[rule];

            if(t.head == document) {
                pos = cell.getPosition(i);
                if(rules[rule].rhs.length == pos) {
                    return tree(src, m, x, y, rule, pos);
                }

            }

        }

        return super.treeForACell(src, m, cell, x, y);
    }

    /**
     * Empty override: this parser runs nothing from the base diagnose hook.
     */
    @Override
    protected void diagnose(Matrix m, int x, int y) {

    }

    /**
     * Read once by initKeywords during construction; changing this array afterwards does not
     * change _keywords.
     */
    public String[] keywords = {
            "query", "mutation", "subscription", "fragment", "on", "schema", "type", "scalar", "interface", "implements", "enum", "union", "extend", "input",
            "directive", "repeatable"
    };


    int identifier;
    int digits;
    int document;
    int stringLiteral;
    /**
     * Grammar symbol indexes of the keyword strings, filled by initKeywords.
     */
    private Set<Integer> _keywords = new TreeSet<Integer>();

    void initKeywords() {
        for(String k: keywords) {
            _keywords.add(getSymbol(k));
        }
    }

    public static Set<RuleTuple> getRules() throws IOException {
        Set<RuleTuple> rules = new TreeSet<RuleTuple>();

        String rulesTxt = Service.readFile(GQLParser.class, "gql.grammar");
        // Quoted braces are hidden as OPEN_CURLY/CLOSE_CURLY so the removal of "{ … }" blocks
        // below cannot consume them; they are restored afterwards.
        rulesTxt = rulesTxt.replace("'{'", "OPEN_CURLY");
        rulesTxt = rulesTxt.replace("'}'", "CLOSE_CURLY");
        rulesTxt = rulesTxt.replace("private ", "");
        // A quoted ')' right after "!(" is renamed so the removal of "!( … )" groups does not stop
        // at it; the group then ends at the next bare ')'.
        rulesTxt = rulesTxt.replace("!(')'", "!('closed_paren");
        rulesTxt = Grammar.removeNestedBlock(rulesTxt, "/*", "*/");
        rulesTxt = Grammar.removeNestedBlock(rulesTxt, "{", "}");  // { leadingBlocks } 
        rulesTxt = Grammar.removeNestedBlock(rulesTxt, "{", "}");  // { leadingBlocks } 
        rulesTxt = Grammar.removeNestedBlock(rulesTxt, "!(", ")");
        rulesTxt = rulesTxt.replace("OPEN_CURLY", "'{'");
        rulesTxt = rulesTxt.replace("CLOSE_CURLY", "'}'");
        // "..." becomes three '.' terminals and "::=" becomes ':' ':' '='.
        rulesTxt = rulesTxt.replace("'...'", "'.' '.' '.'");
        rulesTxt = rulesTxt.replace("'::='", "':' ':' '='");

        List<LexerToken> src = Lexer.parse(rulesTxt, false, ')');
        ParseNode root = Grammar.parseGrammarFile(src, rulesTxt);
        Grammar.grammar(root, src, rules);

        // Added by hand: a selection followed by a comma, and a selectionSet enclosed in square
        // brackets.
        rules.add(new RuleTuple("selection", new String[]{"selection", "','"}));
        rules.add(new RuleTuple("selectionSet", new String[]{"'['", "selectionSet", "']'"}));

        // Done before empty productions are removed, so the new dot variants are processed too.
        insertDotIdentifier(rules, "gqlField");

        RuleTransforms.eliminateEmptyProductions(rules);


        return rules;
    }

    // for every rule of the given head adds a variant with "'.' identifier" after its first identifier
    private static void insertDotIdentifier(Set<RuleTuple> rules, String head) {
        // New rules go into a separate set and are merged after the loop, because adding to a
        // TreeSet while iterating it throws ConcurrentModificationException; variants are
        // therefore never expanded again.
        Set <RuleTuple> addendum = new TreeSet<RuleTuple>();

        for(RuleTuple rule: rules) {
            if(head.equals(rule.head)) {


                // Two extra slots for the inserted '.' and identifier.
                int extra = 2;
                RuleTuple modified = new RuleTuple(rule.head, new String[rule.rhs.length + extra]);
                // pos is the index just after the first identifier, e.g. rhs [identifier,
                // arguments] gives pos 1 and the variant [identifier, '.', identifier, arguments].
                // If the rule has no identifier, pos stays -1 and the write below throws
                // ArrayIndexOutOfBoundsException.
                int pos = -1;

                for(int i = 0; i < rule.rhs.length; i++) {
                    if("identifier".equals(rule.rhs[i])) {
                        pos = i + 1;
                        break;
                    }
                }

                for(int i = 0; i < pos; i++) {
                    modified.rhs[i] = rule.rhs[i];
                }

                int incr = 0;
                modified.rhs[pos + incr++] = "'.'";
                modified.rhs[pos + incr++] = "identifier";
                for(int i = pos; i < rule.rhs.length; i++) {
                    modified.rhs[i + extra] = rule.rhs[i];
                }
                addendum.add(modified);
            }

        }

        rules.addAll(addendum);

    }


    /**
     * Prints the rules reachable from document, lexes the file named by args[0] and lists its
     * tokens under 1200 tokens. It draws the chart under 500 tokens, then prints either the syntax
     * error or the tree. visual is created under 1200 tokens, so it is always set when drawn.
     */
    public static void main(String[] args) throws Exception {
        String input = Service.readFile(args[0]);

        Earley earley = getInstance();

        boolean T = true, F = false;
        earley.printOrderedRules("document", T, F);

        List<LexerToken> src = LexerToken.parse(input, "&`", 937);
        if(src.size() < 1200) {
            LexerToken.print(src);
        }

        Matrix matrix  = new Matrix(earley);
        Visual visual = null;
        if(src.size() < 1200) {
            visual = new Visual(src, earley);
        }
        earley.parse(src, matrix);

        if(src.size() < 500) {
            visual.draw(matrix);
        }

        ParseNode out = earley.forest(src, matrix);
        SyntaxError err = SyntaxError.checkSyntax(input, new String[] {"document"}, src, earley, matrix);
        if(err != null) {
            System.out.println(err.getDetailedMessage());
            return;
        }

        out.printTree(5);
    }


}
