package oracle.dbtools.app.injection0;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import oracle.dbtools.parser.ParseNode;

/**
 * Placeholder for semantic values.
 * Objects of type ValueNode are passed around and transformed to ExprNode.
 * Other types of information are represented by specialized inner classes of ValueNode.
 * ExprNode, among other information, is associated with a Java class implementing
 * the PLSQL type of the represented value. 
 */
class ValueNode {
	
	private static final boolean DEBUG = false;
	
	// nonterminal of node
	String nonterm;
	// first 'matched' token
	ParseNode pos;
	
	ParseNode getPos() { return pos; }
	
	ValueNode(String nonterm, ParseNode pos) { 
		this.nonterm = nonterm; this.pos = pos; 
	}
	
	/**
	 * Returns this node when it is already an ExprNode. A node with nonterm "identifier" is looked
	 * up in the symbol table and wrapped in a new ExprNode that carries the symbol's type and one
	 * usage. An undefined symbol throws IllegalArgumentException.
	 */
	ExprNode asExprNode(SymbolTable symbols)      { 
		if (this instanceof ExprNode)
			return (ExprNode) this;
		
		switch (nonterm) {
		case "identifier":
			// Every node whose nonterm is "identifier" must be an IdentifierNode, or this cast
			// throws ClassCastException.
			IdentifierNode idNode = (IdentifierNode) this;
			Usage u = symbols.read(idNode.getName());
			if (u == null) {
				throw new IllegalArgumentException("Undefined symbol " + idNode.getName() 
					+ " at " + pos);
			} else {
				List<Usage> usages = new ArrayList<Usage>(Collections.singletonList(u));
				return new ExprNode("expr", pos, u.getType(), usages);
			}				
		default:
			// Any other nonterm is just cast, so a non-ExprNode arriving here throws
			// ClassCastException.
			return (ExprNode)this;
		}		
	}
	/**
	 * These narrowing casts throw ClassCastException when the node is of another subclass.
	 */
	IdentifierNode asIdentifierNode()             { return (IdentifierNode) this; } 
	IdentifierNodeDeclared asIdentiferNodeDeclared() { return (IdentifierNodeDeclared) this; }
	StringNode asStringNode()                     { return (StringNode) this; } 
	TypeNode asTypeNode()                         { return (TypeNode) this; } 

	/**
	 * A null nonterm prints as "<NULL>" instead of throwing.
	 */
	public String toString() { return nonterm == null? "<NULL>" : nonterm; }

	/*
	 * Semantic value for term and nonterminal.
	 */
	static class StringNode extends ValueNode {
		private String name;		
		StringNode(String nonterm, ParseNode pos, String s) { super(nonterm, pos); name = s; } 
		String getName()   { return name; }
		public String toString() {
			return super.toString() + " " + name;
		}
	}
	
	/**
	 * Declared type for expression. This is the high level abstraction which is transformed to 
	 * a Java class in the compiler.
	 */
	static class TypeNode extends ValueNode {
		PlsqlType type;
		TypeNode(String nonterm, ParseNode pos, PlsqlType type)          {
			super(nonterm, pos);
			this.type = type;
		} 
		PlsqlType getType() { return type; }
		
		public String toString() { 
			// With nonterm "type" this prints "type T". With any other nonterm, such as "decl", it
			// prints "decl type T".
			return nonterm + (nonterm.equals("type")? "" : " type") + " " + type;
		}
	}
	
	/*
	 * Identifier that is expected to be from declaration.
	 */
	static class IdentifierNode extends StringNode {
		private PlsqlType type;
		/**
		 * Starts as an empty set rather than null, so callers can test or add modes without a null
		 * check.
		 */
		private EnumSet<SqlInjectionGraph.ParameterMode> modes = EnumSet.noneOf(SqlInjectionGraph.ParameterMode.class);
		IdentifierNode(String nonterm, ParseNode pos, String id, PlsqlType type) { 
			super(nonterm, pos, id);
			this.type = type; 
		}
		IdentifierNode(ValueNode node, String name, PlsqlType type) {
			super(node.nonterm, node.pos, name);
			this.type = type;
		}
		public EnumSet<SqlInjectionGraph.ParameterMode> getModes() {
			return modes;
		}
		/**
		 * Stores the given set itself, so later changes to it by the caller show through this
		 * node.
		 */
		public void setModes(EnumSet<SqlInjectionGraph.ParameterMode> modes) {
			this.modes = modes;
		}
		public String getName() { return super.name; }
		public PlsqlType getType() { return type; }
		
		public String toString() { return super.toString() + " [" + type + "] "; }
	}
	
	/**
	 * Identifier that has been resolved to a declaration in the symbol table
	 */
	static class IdentifierNodeDeclared extends IdentifierNode {
		SymbolTable symtab;
		Usage declaration;
		IdentifierNodeDeclared(IdentifierNode idNode, SymbolTable symtab, Usage declaration ) {
			// Rebuilt from the fields of idNode, so the modes set on idNode is not carried over.
			// The new node starts with an empty set.
			super(idNode.nonterm, idNode.getPos(), idNode.getName(), idNode.type);
			this.symtab = symtab;
			this.declaration = declaration;
		}
		
	}

	/**
	 * Semantic value for expression. Type and usages of this expression. Symbols used
	 * within expression and parameter places where they are used.
	 */
	static class ExprNode extends ValueNode {
	
		private PlsqlType type;
		private List<Usage> usages;
		
		ExprNode(String nonterm, ParseNode pos, PlsqlType type, List<Usage> usages) { 
			super(nonterm, pos); 
			this.type = type;
			// The given list is kept by reference and later grown by merge(). Null is replaced by
			// a new list so that merge() and toString() never see null.
			if (usages != null) {
				this.usages = usages;
			} else {
				this.usages = new ArrayList<Usage>(2);
			}
		}

		PlsqlType getType() { return type; }
		List<Usage> getUsages() { return usages; }

		/**
		 * Merge dependencies of argument expression to this expression. Merge type to a common one.
		 * This is used in expressions with binary operators and to combine SELECT-DISTINCT, 
		 * GROUP-BY-expressions and SELECT-expression in grouped queries.
		 * An invariant is that an expression value cannot be composed of expression values 
		 * with differing types. This is enforced at merge points but not at each operator.
		 * @param en the expression whose usages are merged into this one
		 */
		EnumSet<PlsqlException> merge(ExprNode en) {
			// Appends the argument's usages to this node's list and leaves the argument's list
			// unchanged. This node's type is not changed here; the return value only reports the
			// exceptions that combining the two types can raise.
			usages.addAll(en.usages);
			return TypeConversion.exceptionsFromMerge(type, en.getType());
		}
		public String toString() {
			StringBuffer sb = new StringBuffer("Expr " + super.toString() + " " + type);
			if (usages.size() > 0)
				sb.append(" <-");
			for (Usage u : usages) {
				sb.append(" " + u);
			}
			return sb.toString();
		}	
	}

	/**
	 * Value that is a set of values to be assembled later.
	 */
	static class MultiNode<T> extends ValueNode {
		private ArrayList<T> values = new ArrayList<T>();
			
		MultiNode(String nonterm, ParseNode pos) { super(nonterm, pos); }

		void add(T value)             { values.add(value); }
		void addAll(List<T> values)   { this.values.addAll(values); }
		List<T> getValues()        { return values; }
		public String toString() {
			StringBuffer sb = new StringBuffer("{");
			for (T value : values) {
				// Values are joined with no separator, so {a, b} prints as "{ab}".
				sb.append(value == null? "null" : value.toString());
			}
			sb.append("}");
			return sb.toString();
		}
	}

	static class ParametersNode extends ValueNode {
		
		private final List<IdentifierNode> parameters;
		
		ParametersNode(String nonterm, ParseNode pos, List<IdentifierNode> parameters) { 
			super(nonterm, pos);
			this.parameters = parameters;
		}

		List<IdentifierNode> getParameters() { 
			return parameters; 
		}
	}
	
	static class DeclarationNode extends ValueNode {
		
		Usage usage;
		
		DeclarationNode(String nonterm, ParseNode pos, Usage usage) { super(nonterm, pos); this.usage = usage; }
		
		public String toString() { return "Declaration " + super.toString() + (usage == null? "<null usage>" : usage.toString()); }
	}
}
