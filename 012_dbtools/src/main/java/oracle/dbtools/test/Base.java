/*
 * Runs a regression script: it reads a test file, builds an Earley parser from three concatenated
 * grammar sources, parses the script and walks the parse tree. Embedded script blocks are
 * evaluated, numbered comments set the current test number, and assertion and output entries send
 * their SQL to the subclass's output method. Assertions compare the returned lines against the
 * expected strings, and failing test numbers go into a static set shared by all instances. The
 * constructor must build the rules and symbol indexes before test() is called.
 */
package oracle.dbtools.test;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.script.ScriptException;

import oracle.arbori.scripting.GlobalMap;
import oracle.arbori.scripting.Scripting;
import oracle.arbori.util.CharOffsets;
import oracle.arbori.util.Service;
import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.arbori.SqlProgram;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.Grammar;
import oracle.dbtools.parser.Lexer;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.Matrix;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.RuleTransforms;
import oracle.dbtools.parser.RuleTuple;
import oracle.dbtools.parser.Token;
import oracle.dbtools.parser.Visual;
import oracle.dbtools.parser.js.Variables;
import oracle.dbtools.parser.plsql.SyntaxError;

/**
 * Subclasses supply how SQL is executed through output(sql, splitOffset), and may override the
 * cmp, quoteOutput and parameters hooks.
 */
public abstract class Base extends Scripting {
	/**
	 * When non-null, only assertion and output entries whose current test number equals this value
	 * are run.
	 */
	public Integer singleTest = null;
	/**
	 * Highest number seen so far in test comments. test() resets it, and each assertion uses it as
	 * its test number, so an assertion is numbered by the largest comment number before it.
	 */
	private int maxTestNo = 0;
	/**
	 * Static and never cleared by test(), so failures recorded by earlier runs or instances still
	 * make test() report failure.
	 */
	public static Set<Integer> failedTests = new TreeSet<Integer>();
	public boolean printOKTests = false;
	/**
	 * When set, each output line must also equal some expected key, and the raw output of
	 * assertions without a result or program is not printed.
	 */
	public boolean setEquality = false;
	
	Set<RuleTuple> rules;
	Earley earley;
	
	/**
	 * Removes either module directory suffix so that paths resolve the same way from both modules.
	 * For example, "/w/dbtools-libraries/dbtools-common" becomes "/w".
	 */
	public static String commonRoot(){
		String currentDir = System.getProperty("user.dir");
		currentDir = currentDir.replace("/dbtools-libraries/dbtools-common", "");
		currentDir = currentDir.replace("/dbtools-libraries/dbtools-arbori", "");
		return currentDir;
	}
	
	public Base(String testFile) throws FileNotFoundException, IOException {
		this(testFile, commonRoot()+"/dbtools-libraries/dbtools-arbori/src/test/resources/oracle/dbtools/test/base.grammar" , "js.grammar");
	}
	
	/**
	 * The grammar text is the base file, then js.grammar loaded beside Variables, then
	 * arbori.grammar loaded beside Program, concatenated in that order.
	 */
	public Base(String testFile, String basePath, String jsPath) throws FileNotFoundException, IOException {
		input = Service.readFile(testFile);
		String testGrammar = Service.readFile(basePath); 
		testGrammar += Service.readFile(Variables.class, jsPath);
		
		// Dependency on module arbori _in test scope_! 
		testGrammar += Service.readFile(Program.class, "arbori.grammar");
		
		rules = rules(testGrammar);

		// Lets grammar terminals match lexer token types: code accepts double- or back-quoted
		// strings, StringLiteral accepts double-quoted strings, quoted_string accepts quoted
		// strings, and identifier accepts identifiers.
		earley = new Earley(rules){
			@Override
			protected boolean isIdentifier(int y, List<LexerToken> src, int symbol, Integer suspect) {
				LexerToken token = src.get(y);
				return 	symbol == identifier && token.type == Token.IDENTIFIER ||
						symbol == Base.this.code && token.type == Token.DQUOTED_STRING   || 
						symbol == Base.this.code && token.type == Token.BQUOTED_STRING  || 
						symbol == Base.this.StringLiteral && token.type == Token.DQUOTED_STRING || 
						symbol == Base.this.quoted_string && token.type == Token.QUOTED_STRING; 
			};
		};

		// Caches the index of each grammar symbol that the tree walk dispatches on.
		output = earley.symbolIndexes.get("output");
		assertion= earley.symbolIndexes.get("assertion");
		inputSql= earley.symbolIndexes.get("inputSql");
		code= earley.symbolIndexes.get("code");
		comment= earley.symbolIndexes.get("comment");
		result=earley.symbolIndexes.get("result");
		element= earley.symbolIndexes.get("element");
		dotted_name= earley.symbolIndexes.get("dotted_name");
		identifier= earley.symbolIndexes.get("identifier");
		parameters= earley.symbolIndexes.get("parameters");	
		program= earley.symbolIndexes.get("program");
		quoted_string= earley.symbolIndexes.get("quoted_string");
		digits= earley.symbolIndexes.get("digits");
		StringLiteral= earley.symbolIndexes.get("StringLiteral");
	}

	public boolean test() throws Exception {
		maxTestNo= 0;
		List<LexerToken> src = LexerToken.parse(input, "`#", 57);
		Matrix matrix = new Matrix(earley);

		Visual visual = null;
		// A Visual is built only for inputs under 100 tokens, so the matrix is drawn on a syntax
		// error only for small scripts.
		if(src.size()<100)
			visual = new Visual(src, earley);
		
		earley.parse(src, matrix);

		// The whole script is checked against the atest start symbol. On error, the location,
		// code, marker and expected symbols are printed and an exception is thrown before any test
		// runs.
		SyntaxError s = SyntaxError.checkSyntax(input, new String[]{"atest"}, src, earley, matrix);
		if(s!=null){
			if(visual!=null)
				visual.draw(matrix);
			
			System.err.println("Syntax Error");
			System.err.println("at line#" + s.line);		
			System.err.println(s.code);		
			System.err.println(s.marker);	
			System.err.println("Expected:  ");
			for(String tmp: s.getSuggestions())
				System.err.print(tmp+",");
					
			throw new Exception(">>>> syntactically invalid code fragment <<<<");
		}
		ParseNode root = earley.forest(src, matrix);

		// The timing covers only the tree walk and test execution, not lexing or parsing.
		long t1 = System.currentTimeMillis();
		atest(root, src, input);
		long t2 = System.currentTimeMillis();
		System.out.println("Total test time = " + (t2-t1));

		// The count printed is maxTestNo, the highest comment number seen, not the number of
		// assertions executed.
		if(failedTests.size() == 0){
			System.out.println("*** ALL " + maxTestNo + " TESTS are OK *** ---> ");			
			return true;
		}

		System.err.println("*** TEST FAILED! *** ---> " + failedTests.toString());
		return false;
	}	

	/**
	 * Lexes the grammar text, parses it as a grammar file, collects its rules into a sorted set
	 * and removes empty productions. Any exception becomes an AssertionError without its cause.
	 */
	private static Set<RuleTuple> rules(String input) {
		try{
			List<LexerToken> src = Lexer.parse(input, false, 49);
			ParseNode root = Grammar.parseGrammarFile(src, input);
			Set<RuleTuple> ret = new TreeSet<RuleTuple>();
			Grammar.grammar(root, src, ret);
			RuleTransforms.eliminateEmptyProductions(ret);
			return ret;
		}catch(Exception e){
			throw new AssertionError("VT: failed to init grammar for regression test");
		}
	}		

	/**
	 * Grammar symbol indexes, filled in by the constructor from the parser's symbol table.
	 */
	protected int output;
	protected int assertion;
	protected int inputSql;
	protected int code;
	protected int comment;
 	protected int result;
	protected int element;
	protected int dotted_name;
	protected int identifier;
	protected int parameters;
	protected int program;
	protected int quoted_string;
	protected int digits;
 	protected int StringLiteral;
	/**
	 * Text of the test script; every token offset used below refers to it.
	 */
	private String input;

	/**
	 * Recursive dispatch where the first matching category wins and a matched node's children are
	 * not walked further. Nodes matching none of them are descended in document order, so each
	 * comment updates maxTestNo before the assertions that follow it.
	 */
	private void atest(ParseNode root, List<LexerToken> src, String input) throws Exception {
		
		if (root.contains("jsBlock")) {
			// Takes the text between the end of the first token and the start of the last,
			// dropping the block's delimiter tokens.
			String code = input.substring(src.get(root.from).end, src.get(root.to - 1).begin);
			try {
				GlobalMap _globals = getGlobals();
				// Without a globals map the block is silently skipped.
				if(_globals == null)
					return;
				// Exposes this instance to the script under the name testInstance.
				_globals.put("testInstance", this);
				getEngine().eval(code, getGlobals());
			} catch (ScriptException e) {
				throw e;
			} catch (Throwable e) {
				e.printStackTrace();
			}
			
		} else if (root.contains(assertion)) {
			if (singleTest != null && singleTest != maxTestNo)
				return;
			if (printOKTests)
				System.out.print("TEST#" + maxTestNo + " -> ");
			// Failures are recorded inside assertion(); this only prints the status.
			if (assertion(root, src, input, maxTestNo)) {
				if (printOKTests)
					System.out.println("OK \n");
			}	
			else {
				if (printOKTests)
					System.out.println("*** Failed ***\n");
			}	
				
		} else if (root.contains(output)) {
			if (singleTest != null && singleTest != maxTestNo)
				return;
			if (printOKTests)
				System.out.print("TEST#" + maxTestNo + " -> ");
			output(root, src, input, maxTestNo);
		} else if (root.contains(comment)) {
			comment(root, src, input);
		} else {
			for (ParseNode child : root.children())
				atest(child, src, input);
		}
	}
	
	/**
	 * Output entries only print the query results and compare nothing.
	 */
	protected void output(ParseNode root, List<LexerToken> src, String input, int testNum) throws SQLException {
		for (ParseNode child : root.children()) {
			if (child.contains(parameters))
				parameters(child, src, input);
			else if (child.contains(inputSql))
				System.out.println("TEST#" + maxTestNo + " ->\n" + 	query(child, src, input));
		}
	}
	
	/**
	 * Exact string equality; subclasses may override it with a looser comparison.
	 */
	protected boolean cmp(String output, String cmp) {
		return cmp.equals(output);
	}

	/**
	 * Makes whitespace visible for diff output. For example, "a b\n" becomes "a·b↵".
	 */
	private String showHiddenCharacters(String input) {
		
		if(input==null || input.isEmpty()) {
			return input;
		}
		
		String output = input;
		Map<String, String> hiddenCharacters = new Hashtable<>(4);
		hiddenCharacters.put(" ", "\u00b7"); // space     -> " " -> "·"
		hiddenCharacters.put("\t", "\u00af");// horz tab  -> "\t" -> "¯"
		hiddenCharacters.put("\r", "\u00b6");// carr ret  -> "\r" -> "¶"
		hiddenCharacters.put("\n", "\u21b5"); // new line -> "\n" -> "↵"
		for(Map.Entry<String, String> entry:hiddenCharacters.entrySet()) {
			output = output.replace(entry.getKey(), entry.getValue());
		}
		return output;
		
	}
	
	/**
	 * Children are handled in order, and a program child uses output.get(0), so the inputSql child
	 * must come before it. Returns false at the first mismatch.
	 */
	protected boolean assertion(ParseNode root, List<LexerToken> src, String input, int testNum) throws Exception {
		List<String> output = null;
		Map<String, Boolean> cmp = new HashMap<String, Boolean>();
		int lineCounter = 0;
		boolean hasResult = false;
		for (ParseNode child : root.children()) {
			if (child.contains(parameters))
				parameters(child, src, input);
			else if (child.contains(inputSql))
				output = query(child, src, input);
			else if (child.contains(result)) {
				cmp = result(child, src, input);
				hasResult = true;
			} else if (child.contains(program)) {
				program(child, src, input, output.get(0));
				hasResult = true;
			}
		}
		
		if(!hasResult && !setEquality)
			System.out.println("TEST#" + maxTestNo + " ->\n" + output);
		
		for (String c : cmp.keySet()) {
			// False marks a negated expected element, which must not match any output line.
			boolean isPositive = cmp.get(c) ? true : false;
			String cC = c.replace("\r", ""); // filter out carry-return char
			boolean isCaseSensitive = false;
			// Keys starting with a double quote are compared case-sensitively with their quotes.
			// Back-quoted keys lose the back quotes and are lowercased, so `Foo` becomes "foo".
			if (cC.charAt(0) == '"')
				isCaseSensitive = true;
			if (cC.charAt(0) == '`')
				cC = cC.substring(1, cC.length() - 1);
			
			if (!isCaseSensitive)
				cC = cC.toLowerCase(); // ignore case
			boolean matched = false;
			// This prefix is empty and is not reassigned in this loop, so the check below only
			// needs a common prefix that spans at least two lines.
			String prefix = longestCommonPrefix(cC, "");
			String str1 = "";
			String str2 = "";
			for (String o : output) {
				String oO = o.replace("\r", ""); // filter out carry-return char
				
				 // ensure quoted output before comparison (if needed)
				if(isCaseSensitive && oO.charAt(0)!='"') {
					oO = quoteOutput(oO);
				}
				
				if (!isCaseSensitive) {
					oO = oO.toLowerCase(); // ignore case
				}
				if (cmp(oO, cC)) {
					matched = true;
					break;
				}
				
				// calculate common prefix every time
				String p = longestCommonPrefix(cC, oO);
				// Length of prefix: number of occurrences of '\n' + 1
				lineCounter = 1 + p.length() - p.replace("\n", "").length();
				// i) if maximal lenghted, ii) in case prefix takes at least two lines
				if (prefix.length() < p.length() && 1 < lineCounter) {
					// calc lineMap for expected and actual
					int mapCC[] = CharOffsets.lineMap(cC); //expected
					// The loop walks lines while both maps have entries. Because lastPos stays 0,
					// str1 and str2 are the actual and expected text from the start up to line i,
					// and the loop stops at the first line where the positions or the texts
					// differ.
					int mapOO[] = CharOffsets.lineMap(oO); //actual
					
					int lastPos = 0; // start first
					// find the first line where expected and actual differ
					int i=0; // counter on line level
					while(i<mapCC.length && i<mapOO.length)			{
						
						int posCC = CharOffsets.lineNo2CharPos0(mapCC, i);
						int posOO = CharOffsets.lineNo2CharPos0(mapOO, i);
						// assign for usage later to ensure, that the first different
						// string here is displayed here below
						
						str1 = oO.substring(lastPos, posOO);
						str2 = cC.substring(lastPos, posCC);
						
						// break early as soon as difference comes up
						if(posCC!=posOO || !str1.equals(str2))
							break;
						i++;
					}
				}
			}
			// Fails when an expected element matched no line, or a negated element matched one.
			// The test number is recorded and, if a differing line was found, both versions are
			// shown with hidden characters made visible.
			if (!matched && isPositive || matched && !isPositive) {
				System.out.println((isPositive ? "no" : "unexpected") + " match for " + c);
				failedTests.add(testNum);
				System.out.println(prefix); // calculated common prefix
				System.out.println("Failed test number " + testNum);
				if(0<str1.length()) {
					System.out.println("Diff found in line " + lineCounter);
					System.out.println(">>>\n\""
							+ showHiddenCharacters(str1) // actual
							+ "\"!=\""
							+ showHiddenCharacters(str2) // expected
							+ "\"");
					System.out.println("Character key for normally hidden characters:");
					System.out.println("\" \" > \"\u00b7\"");
					System.out.println("\"\\t\" > \"\u00af\"");
					System.out.println("\"\\r\" > \"\u2014\"");
					System.out.println("\"\\n\" > \"\u21b5\"");
					System.out.println("Origin token length "+str1.length());
					System.out.println("Target token length "+str2.length());
				}
				// fail on first mismatch. 
				return false;
			}
		}
				
		// Reverse check: every output line must equal some key after the same carriage-return,
		// quoting and case normalization. It uses equals rather than the cmp hook.
		if (setEquality) {
			for (String o : output) {
				String oO = o.replace("\r", ""); // filter out carry-return char
				boolean matched = false;
				String prefix = "";
				String str1 = "";
				String str2 = "";
				for (String c : cmp.keySet()) {
					boolean isPositive = cmp.get(c) ? true : false;
					String cC = c.replace("\r", ""); // filter out carry-return char
					boolean isCaseSensitive = false;
					if (cC.charAt(0) == '"')
						isCaseSensitive = true;
					if (cC.charAt(0) == '`')
						cC = cC.substring(1, cC.length() - 1);
					if (!isCaseSensitive)
						cC = cC.toLowerCase(); // ignore case
					prefix = longestCommonPrefix(cC, "");
					// oO is reset from the output line for each key before it is quoted or lowercased.
					oO = o.replace("\r", ""); // filter out carry-return char
					if(isCaseSensitive && oO.charAt(0)!='"') {
						oO = quoteOutput(oO);
					}

					if (!isCaseSensitive)
						oO = oO.toLowerCase(); // ignore case
					if (cC.equals(oO)) {
						matched = true;
						break;
					} else {
						String p = longestCommonPrefix(cC, oO);
						if (prefix.length() < p.length()) {
							prefix = p;
							// Captures up to three characters after the common prefix, clipped to
							// the string's length. With a prefix of length 5 and an oO of length
							// 6, str1 = oO.substring(5, 6).
							int index1 = prefix.length() + 3;
							if (oO.length() < index1)
								index1 = oO.length();
							str1 = oO.substring(prefix.length(), index1);
							int index2 = prefix.length() + 3;
							if (cC.length() < index2)
								index2 = cC.length();
							str2 = cC.substring(prefix.length(), index2);
						}
					}
				}
				if (!matched) {
					// Prints the line as it was normalized for the last key tried.
					System.out.println("no match for " + oO);
					failedTests.add(testNum);
					return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Wraps output in double quotes so that it can be compared with case-sensitive expected keys.
	 */
	protected String quoteOutput(String output) {
		return "\""+output+"\"";
	}
	
	/**
	 * No-op hook that lets subclasses apply parameter entries before the query runs.
	 */
	protected void parameters(ParseNode node, List<LexerToken> src, String input) {

	}

	/**
	 * Maps each expected string to its polarity, merging nested nodes with putAll. A duplicate key
	 * takes the polarity of the later child.
	 */
	protected Map<String, Boolean> result(ParseNode node, List<LexerToken> src, String input) {
		if (node.contains(element))
			return element(node, src, input);
		else {
			Map<String, Boolean> output = new HashMap<String, Boolean>();
			for (ParseNode child : node.children())
				output.putAll(result(child, src, input));
			return output;
		}
	}

	/**
	 * A dotted name or code node gives a positive entry. Otherwise the first dotted_name child
	 * gives a negated entry, and a node with no such child gives an empty map.
	 */
	private Map<String, Boolean> element(ParseNode node, List<LexerToken> src, String input) {
		Map<String, Boolean> output = new HashMap<String, Boolean>();
		boolean isPositive = true;
		String current;
		if (node.contains(dotted_name) || node.contains(code)) {
			current = node.content(src);
			output.put(current, isPositive);
		} else {
			// negated element: first dotted name among the children
			for (ParseNode child : node.children())
				if (child.contains(dotted_name)) {
					current = child.content(src);
					output.put(current, false);
					break;
				}
		}
		return output;
	}

	/**
	 * A single code fragment runs with splitOffset -1. Otherwise the first fragment is lhs and
	 * later ones overwrite rhs. For example, "select 1 " and "from dual" give output("select 1
	 * from dual", 9).
	 */
	protected List<String> query(ParseNode root, List<LexerToken> src, String input) throws SQLException {
		if (root.contains(code)) {
			return output(sql_fragment(root, src, input), -1);
		}else {
			String lhs = "", rhs = "";
			for (ParseNode child : root.children()) {
				if (child.contains(code))
					if (lhs == "")
						lhs = sql_fragment(child, src, input);
					else
						rhs = sql_fragment(child, src, input);
			}
			return output(lhs + rhs, lhs.length());
		}
	}

	/**
	 * Takes the program text from the first token's start through the last token's end and runs it
	 * on the SQL with the JS engine. Resulting predicates are printed only when a debug global is
	 * set.
	 */
	protected void program(ParseNode node, List<LexerToken> src, String input, String sql) throws Exception {
		String arbori = input.substring(src.get(node.from).begin, src.get(node.to - 1).end);

		SqlProgram r = new SqlProgram(arbori, "JS", getEngine(), getGlobals(),true) {
		};

		Map<String, MaterializedPredicate> output = r.run(sql, null, "JS action");
		if (getGlobals().get("debug") != null) {
			for (String p : output.keySet())
				System.out.println(p + "=" + output.get(p).toString(p.length() + 1));
		}
	}

	/**
	 * Executes the SQL and returns its output lines. splitOffset is the length of the first
	 * fragment in a two-part query, or -1.
	 */
	public abstract List<String> output(String sql, int splitOffset);
	
	/**
	 * Removes every back quote, so "`select 1`" becomes "select 1".
	 */
	private static String sql_fragment(ParseNode root, List<LexerToken> src, String input) {
		return input.substring(src.get(root.from).begin, src.get(root.to - 1).end).replace("`", "");
	}

	private ParseNode comment(ParseNode root, List<LexerToken> src, String input) throws Exception {
		// Skips the comment's opening token and the last character of its closing token, and drops
		// an optional leading '+'. Text that is not an integer throws NumberFormatException.
		String txt = input.substring(src.get(root.from + 1).begin, src.get(root.to - 1).end - 1);
		if (txt.charAt(0) == '+') {
			txt = txt.substring(1);
		}
		int testNo = Integer.parseInt(txt);
		if (maxTestNo < testNo)
			maxTestNo = testNo;

		if (singleTest == null || singleTest == testNo) {
		}

		return null;
	}

	/**
	 * Returns the prefix taken from a. For example, "abcx" and "abdy" give "ab", and any string
	 * against "" gives "".
	 */
	private String longestCommonPrefix(String a, String b) {
		int minLength = Math.min(a.length(), b.length());
		for (int i = 0; i < minLength; i++) {
			if (a.charAt(i) != b.charAt(i)) {
				return a.substring(0, i);
			}
		}
		return a.substring(0, minLength);
	}

}
