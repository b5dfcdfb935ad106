package oracle.dbtools.app.translate;

import java.util.List;
import java.util.Map;

import oracle.dbtools.arbori.MaterializedPredicate;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.Earley;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Substitutions;
import oracle.dbtools.parser.plsql.SqlEarley;
import oracle.dbtools.util.Service;

/*
 * Translator between dialects, tailored (but not limited) to SQL and more
 * specifically to both DML and DDL. 
 * The translation is directed by an Arbori program that describes how elements are found and replaced.
 */
public class Translator extends Program {
	
	/**
	 * Compiles the Arbori program for the given dialect parser.
	 * @param arboriProgram
	 * @param dialectParser
	 * @throws Exception
	 */
	public Translator(String arboriProgram, Earley dialectParser) throws Exception {
		super(dialectParser);
		compile(arboriProgram);
	}
	
	// Public visibility to allow plugging in other than by 'static'
	public static Translator programInstance = null;
	
	private Parsed target;
	
	/**
	 * Translate input with a compiled Arbori program. 
	 * @param input
	 * @param arboriProgram
	 * @param dialectParser
	 * @param lexerFlags
	 * @throws Exception
	 */
	public static String run(String input, String arboriProgram, Earley dialectParser, int lexerFlags) throws Exception {
		// The Arbori program is compiled only on the first call. Later calls reuse that instance,
		// so a different arboriProgram passed afterwards has no effect while programInstance is
		// set.
		if (programInstance == null) {
			programInstance = new Translator(arboriProgram, dialectParser);
		} 
		
		// The translator instance itself is passed as the callback for evaluating the program.
		programInstance.run(input, programInstance, dialectParser, lexerFlags);
	
		// Reads the result from the Substitutions that the instance run() just created for this
		// input.
		return programInstance.replacements.transformInput();
	}
	
	public Parsed getParsedTarget() {
		return this.target;
	}
	
	public Map<String, MaterializedPredicate> run(String input, Object callback, Earley dialectParser, int lexerFlags) throws Exception {
		List<LexerToken> src = LexerToken.parse(input, false, lexerFlags);

		// create the database and makes sure the text is parsable
		target = new Parsed(input, src, dialectParser, (String) null);

		// Recreated for every input so substitutions from a previous run are not applied again. It
		// has to follow the Parsed it is built over.
		replacements = new Substitutions(target);
		
		// This is a static field, so it affects every ParseNode user in the process, not only this
		// translator.
		ParseNode.ignoreMarkers = "____";

		Map<String, MaterializedPredicate> predicateVectors = eval(target, callback);
		return predicateVectors;		
	}
	
	// Can be used (but does not have to) by users of the translation to collect results of the preprocessing
	public Substitutions replacements = null;
	
	// Example & Interactive  Test
	public static void main(String[] args) throws Exception {
		String input = Service.readFile(args[0]);
		
		String translatePrgText = Service.readFile(Translator.class, 
				"Oracle2MySql.arbori"
				);

		String output = run(input, translatePrgText, SqlEarley.getInstance(), 
				1087
				);
		System.out.println(output);
	}
}
