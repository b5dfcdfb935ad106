package oracle.dbtools.rest.metadata.catalog.swagger.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class Parameter implements Comparable<Parameter> {
    public boolean implicit = false;
    public boolean jsonSchema = false;
    public String name;
    public String bindName;
    public String sourceType;
    public String accessMethod;
    public String paramType;
    public String comments;
    public String pattern;
    public Integer primaryKeyOrder = Integer.valueOf(0); // controls position in primary key
    public boolean isAutoREST = false;
    public Integer order = Integer.valueOf(0); // This controls the order parameters should be processed
    public List<Parameter> cursorColumns = new ArrayList<Parameter>();  // this contains a list of result columns
    
    // This can be used in debuggers to see which parameter is which.
    @Override
    public String toString() {
    	StringBuilder b = new StringBuilder();
    	b.append("name: ");
    	b.append(name);
    	b.append(" bindName: ");
    	b.append(bindName);
    	b.append(" sourceType: ");
    	b.append(sourceType);
    	b.append(" accesMethod: ");
    	b.append(accessMethod);
    	b.append(" paramType: ");
    	b.append(paramType);
    	b.append(" cursorColumns: ");
    	b.append(cursorColumns);
    	
    	return b.toString();
    }
    
    // Equality considers name, bindName, sourceType, accessMethod and paramType only;
    // comments and order are not compared.
    @Override
    public boolean equals(Object o) {
    	// hashCode is not overridden, so equal Parameters may hash differently in hash-based
    	// collections.
    	if (o == null || !(o instanceof Parameter)) {
    		return false;
    	}
    	else if (o instanceof Parameter) {
    		Parameter other = (Parameter)o;
    		
    		Boolean paramTypeEquals = false;
    		
    		paramTypeEquals = (this.paramType == null && other.paramType == null) || (this.paramType != null && this.paramType.equals(other.paramType));
    		
    		// Compare the important attributes
    		if (    Objects.equals(this.name, other.name) 
    			 && Objects.equals(this.bindName, other.bindName) 
    			 && Objects.equals(this.sourceType, other.sourceType) 
    		     && Objects.equals(this.accessMethod, other.accessMethod) 
    		     && paramTypeEquals)
    		     
    		{
    			return true;
    		}
    		else {
    			return false;
    		}
    	}
    	else {
    		return false;
    	}
    }

	@Override
	public int compareTo(Parameter o) {
		// Compares name and paramType only; the primary key is not considered.
		String thisFQN = this.name + this.paramType;
		String otherFQN = o.name + o.paramType;
		
		return thisFQN.compareTo(otherFQN);		
	}
	
	// Creates a copy that will be modifiable without impacting the source.
	public Parameter deepCopy() {
		Parameter newParameter = new Parameter();
		
		// jsonSchema is not copied and keeps its default of false on the copy.
		newParameter.comments = this.comments;
		newParameter.accessMethod = this.accessMethod;
		newParameter.bindName = this.bindName;
		newParameter.implicit = this.implicit;
		newParameter.isAutoREST = this.isAutoREST;
		newParameter.name = this.name;
		newParameter.order = this.order;
		newParameter.paramType = this.paramType;
		newParameter.pattern = this.pattern;
		newParameter.sourceType = this.sourceType;
		newParameter.primaryKeyOrder = this.primaryKeyOrder;
		
		// The list is new, but its elements are the same Parameter objects, so changes to a cursor
		// column are seen by both copies.
		newParameter.cursorColumns = new ArrayList<Parameter>();
		newParameter.cursorColumns.addAll(this.cursorColumns);
				
		return newParameter;
	}
}
