/*
 * Collects JavaScript variable definitions by running a compiled Arbori program
 * ("variables.arbori") over a parsed source, then answers lookups by name and infers Java class
 * names for variables. eval stores the target, compiles the program on first use, installs a fresh
 * map and evaluates the program with this object passed in. Keys are nodes whose first token is
 * the variable name; values are definition nodes. getType handles several definition forms: a
 * Java.type("…") string, a java.-prefixed path, a "new" expression, or a call whose return type
 * returnCallType finds by reflection, calling getType again for the receiver.
 */
package oracle.dbtools.parser.js;

import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.arbori.util.Service;
import oracle.dbtools.arbori.Program;
import oracle.dbtools.parser.LexerToken;
import oracle.dbtools.parser.ParseNode;
import oracle.dbtools.parser.Parsed;
import oracle.dbtools.parser.Token;

public class Variables {
    public boolean queryEvents = false;
    Program program = null;
    Parsed target = null;

    public Map<ParseNode, ParseNode> eval(Parsed target) throws Exception {
        this.target = target;

        // The program is compiled once, with the first target's parser, and reused on later eval
        // calls.
        if(program == null) {
            program = new Program(target.getEarley(), this) {
            };
            String prg = Service.readFile(Variables.class, "variables.arbori");
            program.compile(prg);
        }

        // A fresh map replaces earlier results before evaluation, and that map is what eval
        // returns.
        variables = new TreeMap<ParseNode, ParseNode>();
        program.eval(target, this);


        return variables;

    }

    public static void main(String[] args) throws Exception {
        String input = Service.readFile(Variables.class, "example.js");
        Parsed target = new Parsed(input, LexerToken.parse(input, false, ')'), JavaScript.getInstance(), "top");

        Variables vars = new Variables();
        vars.eval(target);

        System.out.println(vars.variables);
        for(String s:new String[] {"x", "y", "Service", "String_"}) {
            System.out.println(s + "=" + vars.getType(s));
        }


    }

    public ParseNode getDefinition(String var) {
        if(target == null) {
            return null;
        }

        // Linear scan in map order; the first key whose first token equals var wins. Before any
        // eval, target is null and the result is null.
        for(ParseNode key: variables.keySet()) {
            String name = target.getSrc().get(key.from).content;
            if(name.equals(var)) {
                return variables.get(key);
            }
        }
        return null;
    }

    public String getType(String var) {
        ParseNode tmp = getDefinition(var);
        if(tmp == null) {
            return null;
        }

        String def = tmp.content(target.getSrc());
        String firstToken = target.getSrc().get(tmp.from).content;
        // Java.type("...") definition: the class name is the quoted argument
        if("Java".equals(firstToken)) {
            // tmp.to - 2 is the token before the last: in Java.type("java.lang.Long") it is the
            // quoted string before ')', and substring strips its quotes.
            LexerToken last1 = target.getSrc().get(tmp.to - 2);
            if(last1.type == Token.QUOTED_STRING  || last1.type == Token.DQUOTED_STRING) {
                def = last1.content.substring(1, last1.content.length() - 1);
            } else {
                return null;
            }
            return def;
        } else if("java".equals(firstToken)) {
            // A lowercase java path is returned as its full source text, e.g. "java.lang.Long".
            return def;
        } else if("new".equals(firstToken)) {
            // new java.lang.Long(...)

            ParseNode args = null;
            for(ParseNode child : tmp.children()) {
                if(child.contains("arguments")) {
                    args = child;
                }
            }
            if(args == null) {
                return null;
            }
            // The class name is the input text from the token after "new" up to the arguments
            // node, e.g. "java.lang.Long" for new java.lang.Long(5).
            String cls = target.getInput().substring(
                    target.getSrc().get(tmp.from + 1).begin,
                    target.getSrc().get(args.from).begin);

            if(cls.startsWith("java.")) {
                return cls;
            } else if(tmp.from + 2 == args.from) {
                return getType(cls);
            }

        }

        String type = returnCallType(tmp);
        if(type != null) {
            return type;

        }

        return null;
    }

    /**
     * Resolves the return type of a method call definition such as
     * <pre>
     *  String.valueOf(5)
     *  Service.GetURL()
     * </pre>
     * where the first child is the dotted function name and the second child its arguments.
     *
     * @param  def definition node
     * @return name of the return type, or null if it cannot be resolved
     */
    public String returnCallType(ParseNode def) {

        ParseNode fname = null;
        ParseNode args = null;

        // Only the first two children are taken, as function name and arguments; any further
        // children are ignored.
        for(ParseNode child : def.children()) {
            if(fname == null) {
                fname = child;
            } else if(args == null) {
                args = child;
            }

        }

        if(fname == null || args == null) {
            return null;
        }

        // Each single-token descendant of the name must be a '.' or an identifier; otherwise the
        // name is not a plain dotted path and no type is given.
        for(ParseNode p: fname.descendants()) {
            if(p.from + 1 == p.to) {
                if(!p.contains("'.'") && !p.contains("identifier")) {
                    return null;
                }
            }
        }

        String firstToken = target.getSrc().get(fname.from).content;

        // Skips recursion when the receiver's definition is this very node, e.g. x = x.foo(),
        // which would otherwise loop between getType and returnCallType.
        String tmp = getDefinition(firstToken) == def ? null : getType(firstToken);

        if(tmp != null) {
            // The token two places after the receiver, past the dot: valueOf in String.valueOf(5).
            // Only this segment is used.
            String methodName = target.getSrc().get(fname.from + 2).content;

            try {
                Class<?> c = Class.forName(tmp);

                // Declared methods (any access) are tried first, then public ones including
                // inherited; the first name match wins, whatever its parameters.
                Method[] methods = c.getDeclaredMethods();
                for(Method method: methods){
                    String candidate = method.getName();
                    if(candidate.equals(methodName)) {
                        return method.getReturnType().getName();
                    }
                }

                methods = c.getMethods();
                for(Method method: methods){
                    String candidate = method.getName();
                    if(candidate.equals(methodName)) {
                        return method.getReturnType().getName();
                    }
                }

            } catch (ClassNotFoundException e) {
                // An unknown class prints a stack trace and the method returns null.
                e.printStackTrace();
            }
        }
        return null;
    }

    public List<String> variablesStartingWith(String prefix) {
        // An empty prefix returns every name; a name defined by several keys appears once per key.
        List<String> ret = new LinkedList<String>();
        for(ParseNode key: variables.keySet()) {
            String name = target.getSrc().get(key.from).content;
            if(name.startsWith(prefix)) {
                ret.add(name);
            }
        }
        return ret;
    }

    public Map<ParseNode, ParseNode> variables =  new TreeMap<ParseNode, ParseNode>();
}
