package oracle.dbtools.crest.model.design.relational;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import oracle.dbtools.crest.imports.OptimizerHint;
import oracle.dbtools.crest.imports.StatementsConstants;
import oracle.dbtools.crest.imports.Token;
import oracle.dbtools.crest.model.MDPreferences;
import oracle.dbtools.crest.model.TypeSubstitution;
import oracle.dbtools.crest.model.design.AbstractView;
import oracle.dbtools.crest.model.design.AbstractViewElement;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignObject;
import oracle.dbtools.crest.model.design.DesignObjectCollection;
import oracle.dbtools.crest.model.design.DesignObjectSet;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.EditableFonts;
import oracle.dbtools.crest.model.design.FontObject;
import oracle.dbtools.crest.model.design.KeyObject;
import oracle.dbtools.crest.model.design.KeyObjectSet;
import oracle.dbtools.crest.model.design.datatypes.StructuredType;
import oracle.dbtools.crest.model.design.datatypes.TypeElement;
import oracle.dbtools.crest.model.design.storage.RelationalObjectProxy;
import oracle.dbtools.crest.model.design.storage.oracle.StorageDesignOracle;
import oracle.dbtools.crest.model.design.storage.oracle.TableViewProxyOracle;
import oracle.dbtools.crest.swingui.editor.viewbuilder.SQLNameHelper;
import oracle.dbtools.util.Service;

/**
 * A relational table view
 */
public class TableView extends AbstractView implements EditableFonts,
		StatementsConstants {

	private String oidText;

	public TableView(DesignPart designPart) {
		super(designPart);
	}

	public String getOidText() {
		return oidText;
	}

	public void setOidText(String oidText) {
		this.oidText = oidText;
	}

	public boolean hasValidHeader(){
		boolean result =false;
		Iterator it=getElementsCollection().iterator();
		if (it.hasNext()){
			boolean allHaveHeaders=true;
	    	while (it.hasNext()){
				ColumnView cv=(ColumnView)it.next();
				String ch=cv.getHeaderAlias();
				if (ch==null || ch.trim().length()==0){
					allHaveHeaders=false;
				} else if(!ch.trim().equals(cv.getPresentationName(false)) ){
					return true;
				}
			}
	    	result=allHaveHeaders;
		}
		return result;
	}

	public KeyObject createKeyObject(String id) {
		return createIndex(id);
	}

	public ContainedObject[] getColumns()
	{
		return getElements();
	}
	
	public ViewIndex createIndex() {
		return createIndex(null);
	}

	public KeyObject[] getKeyArrayPrototype() {
		return Table.KEY_PROTOTYPE;
	}

	public ViewIndex createIndex(String id) {
		ViewIndex key = new ViewIndex(getDesignPart());
		key.setBackup(this.isBackup());
		key.setObjectID(id);
		add(key);
		return key;
	}

	/**
	 * Get all indexes for this table in a specific order: o first PKs o second
	 * UKs o then FK inds o other indexes are excluded!!!
	 * 
	 * @return a list of the PK/UK/FKIND
	 */
	public List getAllInds_FKeyInds() {
		List list = new ArrayList();
		List fk= new ArrayList();
		Iterator it = getKeySet().iterator();
		while (it.hasNext()) {
			ViewIndex index = (ViewIndex) it.next();
			if (index.isPK()) {
				list.add(0, index);
			} else if (index.isUnique()) {
				list.add(index);

			} else if (index.isFK()) {
				fk.add(index);
			}
		}
		list.addAll(fk);
		return list;
	}


	public ColumnView getColumnViewByName(String name) {
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			ColumnView contained = (ColumnView) it.next();
			if (contained.getName().equalsIgnoreCase(name))
				return contained;
		}
		return null;
	}
	
	public ColumnView getColumnViewByLongName(String name) {
		Iterator it = getElementsCollection().iterator();
		while (it.hasNext()) {
			ColumnView contained = (ColumnView) it.next();
			if (contained.getLongName().equalsIgnoreCase(name))
				return contained;
		}
		return null;
	}
	
	/**
	 * Get an Index by name or null
	 * 
	 * @param indexName
	 *            the name of the index
	 * @return the index with that name or null
	 */
	public ViewIndex getIndexByName(String indexName) {
		KeyObject[] keys = getKeys();
		for (int i = 0; i < keys.length; i++) {
			ViewIndex index = (ViewIndex) keys[i];
			if (index.getName().equals(indexName)) {
				return index;
			}
		}
		return null;
	}

	protected KeyObjectSet createKeySet() {
		return new ViewIndexSet(getDesignPart(), this);
	}

	/**
	 * Get the set of view columns of the relational design
	 * 
	 * @return the ColumnViewSet of the relational design
	 */
    public ColumnViewSet getColumnViewSet() {
        return (ColumnViewSet) ((RelationalDesign) getDesignPart()).getColumnViewSet();
    }

	public DesignObjectSet getContainedSet() {
		return (DesignObjectSet) getColumnViewSet();
	}

	public void addToContainers(String objectID, String alias)
	{
		containerMap.put(alias, objectID);
		ContainerObject container=(ContainerObject)getTableSet().getObjectByID(objectID);
		if(container!=null){
			if(!tables.contains(container))
				tables.add(container);
			
			usedContainers.add(new ContainerHolder(container,
					alias));
			
			container.addObjectListener(this);
			getViewsNotAdded().add(new ViewNotAdded(objectID, alias));
		}else{
			TableView v=(TableView)((RelationalDesign)getDesignPart()).getTableViewSet().getObjectByID(objectID);
			if(v!=null){
				if(!views.contains(v))
					views.add(v);
				
				usedContainers.add(new ContainerHolder(v,
						alias));
				
				v.addObjectListener(this);
				getViewsNotAdded().add(new ViewNotAdded(objectID, alias));
			}else{
				getViewsNotAdded().add(new ViewNotAdded(objectID, alias));
			}
		}
	}

	public void clearContainers()
	{
		containerMap.clear();
		tables.clear();
		views.clear();
		usedContainers.clear();
	}
	
	public void addToContainers(ContainerObject container, String alias) {
		containerMap.put(alias, container.getObjectID());

		if (container instanceof Table) {
			if (!tables.contains(container)) {
				tables.add(container);
				usedContainers.add(new ContainerHolder(container,
						alias));
			}
		} else if (container instanceof TableView) {
			if (!views.contains(container)) {
				views.add(container);	
				usedContainers.add(new ContainerHolder(container,
						alias));
			}
		} 

		container.addObjectListener(this);
	}

	public void clearElements(ContainerObject container){

		if(container instanceof TableView){
			ContainedObject[] cos =container.getElements();
			for (int i = 0; i < cos.length; i++) {

				if(getElementsCollection().contains(cos[i]))
					remove(cos[i]);
			}
		}

		else if (container instanceof Table)
		{
			ArrayList forRemove = new ArrayList();  
			Iterator it=getElementsCollection().iterator();
			ContainedObject[] cos = container.getElements();

			while (it.hasNext()){
				ColumnView colView = (ColumnView)it.next();
				if (colView.getReferencedColumn() != null){

					for (int i = 0; i < cos.length; i++) 
					{
						if (colView.getReferencedColumn() == cos[i])
						{
							forRemove.add(colView);
							break;
						}
					}// for (int i = 0; i < cos.length; i++) ends
				}
			}

			it = forRemove.iterator();
			while(it.hasNext()){
	    		remove((ColumnView)it.next());
	    	}
		}	

	}


	public void clearOrderByElements(ContainerObject container){
		if(container instanceof TableView){
			ArrayList forRemove = new ArrayList();
			Iterator contIt=container.getElementsCollection().iterator();
			while (contIt.hasNext())
			{
				ColumnView col = (ColumnView)contIt.next();
				Iterator it=orderByList.iterator();
				while (it.hasNext())
				{
					ColumnView column = (ColumnView)it.next();
					if (col.getReferencedColumn() == column.getReferencedColumn())
						forRemove.add(column);
				}
			}
			Iterator it = forRemove.iterator();
			while(it.hasNext()){
				removeFromOrderBy((ColumnView)it.next());
			}

		}

		else if (container instanceof Table)
		{
			ArrayList forRemove = new ArrayList();  
			Iterator it=orderByList.iterator();

			while (it.hasNext()){
				ColumnView colView = (ColumnView)it.next();
				if (colView.getReferencedColumn() != null){
					Iterator contIt=container.getElementsCollection().iterator();
					while (contIt.hasNext())
					{
						Column col=(Column)contIt.next();
						if (colView.getReferencedColumn() == col)
						{
							forRemove.add(colView);
							break;
						}
					}
				}
			}

			it = forRemove.iterator();
			while(it.hasNext()){
	    		removeFromOrderBy((ColumnView)it.next());
			}
		}

	}


	public void addToOrderBy(ContainedObject object,String sortOrder) {
		if (object.getObjectID() == null) {
			assignLocalID(object);
		}
		
		object.setContainer(this);
		getColumnViewSet().add(object);

		orderByMap.put(object.getObjectID(), sortOrder);
		orderByList.add(object);
		if (((AbstractViewElement)object).getReferencedColumn() != null)
		 ((AbstractViewElement)object).getReferencedColumn().addObjectListener(this);
		
	}

	public void updateElements(List telems)
	{
		for(int i=0; i<telems.size(); i++)
		{
			TypeElement te = (TypeElement)telems.get(i);
			ColumnView column=(ColumnView)getElementByStructAttributeID(te.getObjectID());
			if(column == null)
			{
				column = new ColumnView(getDesignPart());
				column.setName(te.getName());
				column.setNameHasQuotes(te.getNameHasQuotes());
				column.setStructAttributeID(te.getObjectID());
				column.setAlias(te.getName()); 
			    addColumn(column);
			}

			copyTEtoColumn(te,column);

		}	

	}

	private void copyTEtoColumn(TypeElement te, ColumnView column) {

		column.setName(te.getName());
		column.setNameHasQuotes(te.getNameHasQuotes());
		column.setDataType(te.getDataType(getDesignPart().getSelectedRDBMSSite().getName()));
		column.setReference(te.isReference());
		column.setTypeElement(te);
		//copy the structuredtype
		if (te.getType() instanceof StructuredType)
		{
			column.setStructuredType((StructuredType)te.getType());
		}
		else
		{
			column.setStructuredType(null);
		}

	}

	public void addColumn(ColumnView column){
		column.setDesign(getDesign());
		column.setContainer(this);
		add(column);
	}

	public AbstractViewElement createViewElement(DesignPart designPart) {
		return new ColumnView(designPart);
	}

	public DesignObjectSet getTableSet(){
		return (DesignObjectSet)((RelationalDesign)getDesignPart()).getTableSet();
	}

	public String getIDPrefix() {
		return MDPreferences.getDefaultInstance().get(
				"tableview id prefix");
	}

	public Class getContainedClass() {
		return ColumnView.class;
	}

	public String getStorageName() throws IOException {
		if (storageName == null)
			storageName = new File(getDesignPart().getStoragePath(),
					"view/" + getObjectID() + ".xml").getCanonicalPath();
		return storageName;
	}

	protected boolean exposePhysicalProperties() {
		return true;
	}

	public String getUnderViewName() {
		TypeSubstitution typeSubstitution = getTypeSubstitution();
		if (typeSubstitution != null) {
			ContainerObject parentView = typeSubstitution
					.getParentContainerObject();
			if (parentView != null)
				return parentView.getName();
		}

		return null;
	}

	public void setUnderViewName(String name) {
	}

	public String getFCObjectType() {
		return "Relational View";
	}

	private List editableFonts = new ArrayList();


	public List getEditableFonts() {
		return editableFonts;
	}

	public FontObject getFontObject(String type){
		Iterator it=editableFonts.iterator();
		while(it.hasNext()){
			FontObject next = (FontObject)it.next();
			if (type.equalsIgnoreCase(next.getType()))
				return next;
		}
		return null;
	}
	
	public DesignObjectCollection getUKeys()
	{
		return unSet;
	}

	public String getUserDefinedSQLAsDDL() {
		String sql = userDefinedSQL;
		if (optimizerHints.isEmpty() == false) {
			String beforeSelect = Token.getStringBeforeToken(sql, "SELECT");
			String afterSelect = Token.getStringAfterToken(sql, "SELECT");
			if (afterSelect.startsWith("/*+") == false) {
				for (int i = 0; i < optimizerHints.size(); i++) {
					OptimizerHint hint = (OptimizerHint) optimizerHints.get(i);
					if (hint.isOrderedHint() == true) {
						StringBuffer buffer = new StringBuffer();
						buffer.append(beforeSelect).append(" SELECT /*+ ");
						buffer.append(hint.getHint()).append(" ");
						buffer.append("*/ ").append(afterSelect);
						sql = buffer.toString();
						break;
					}
				}
			}
		}
		
		if (!sql.toUpperCase().startsWith("CREATE ")) {
			if (((RelationalDesign)getDesignPart()).getStorageDesign() instanceof StorageDesignOracle)
				sql = "CREATE OR REPLACE VIEW " + getName() + "\nAS \n" + sql;
			else
				sql = "CREATE VIEW " + getName() + "\nAS \n" + sql;
		}
		return sql;
	}

	public List<String> getHeaderAliases() {
		ArrayList<String> result = new ArrayList<String>();
		if (!isBST()) {
			ContainedObject[] elements = getElements();
			for (int i = 0; i < elements.length; i++) {
				String headerAlias = ((AbstractViewElement)elements[i]).getPresentationName(true);
				result.add(headerAlias);
			}
		}
		return result;
	}

	public List<String> getUsedTablesAndViewsList() {
		String schema = getSchema();
		List<String> list = new ArrayList<String>();
		if (sqlNames != null) {
			Iterator it = sqlNames.iterator();
			while (it.hasNext()) {
				SQLNameHelper helper = (SQLNameHelper) it.next();
				if (helper.isContainer()) {
					if (schema == null || schema.isEmpty()) {
						String s = helper.getSchema();
						if (s == null || s.isEmpty())
							list.add(helper.getTableName());
						else
							list.add(s + "." + helper.getTableName());
					}
					else
						list.add(helper.getTableName());
				}
			}
		}
		return list;
	}


	
	private boolean readOnlyView=false;
	private boolean checkOption=false;
	private boolean force=false;
	
	public boolean isReadOnlyView() {
		RelationalObjectProxy pr=(RelationalObjectProxy)getProxyObject();
		if(pr!=null && pr instanceof TableViewProxyOracle){
			return "YES".equalsIgnoreCase(((TableViewProxyOracle)pr).getViewReadOnly());
		}
		return readOnlyView;
	}

	public void setReadOnlyView(boolean readOnly) {
		readOnlyView = readOnly;
		RelationalObjectProxy pr=(RelationalObjectProxy)getProxyObject();
		if(pr!=null && pr instanceof TableViewProxyOracle){
			((TableViewProxyOracle)pr).setViewReadOnly(readOnly?"YES":"NO");
		}
	}
	
	public boolean isCheckOption() {
		RelationalObjectProxy pr=(RelationalObjectProxy)getProxyObject();
		if(pr!=null && pr instanceof TableViewProxyOracle){
			return ((TableViewProxyOracle)pr).getCheckOption();
		}
		
		return checkOption;
	}

	
	public void setCheckOption(boolean checkOption) {
		this.checkOption = checkOption;
		RelationalObjectProxy pr=(RelationalObjectProxy)getProxyObject();
		if(pr!=null && pr instanceof TableViewProxyOracle){
			((TableViewProxyOracle)pr).setCheckOption(checkOption);
		}
	}

	public boolean isForce() {
		RelationalObjectProxy pr=(RelationalObjectProxy)getProxyObject();
		if(pr!=null && pr instanceof TableViewProxyOracle){
			return "YES".equalsIgnoreCase(((TableViewProxyOracle)pr).getForce());
		}
		
		return force;
	}

	
	public void setForce(boolean force) {
		this.force = force;
		RelationalObjectProxy pr=(RelationalObjectProxy)getProxyObject();
		if(pr!=null && pr instanceof TableViewProxyOracle){
			((TableViewProxyOracle)pr).setForce(force?"YES":"NO");
		}
	}
	
	public String getQueryString()
	{
		if(userDefinedSQL!=null)
			return getQuery(userDefinedSQL);
		
		return "";
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	public static String getQuery(String sql)
	{
    	String vdef_up=sql.toUpperCase();
    	int indw=vdef_up.indexOf("WITH READ ONLY");
    	if(indw>-1){
    		sql=sql.substring(0, indw);
    	}else{
            indw=vdef_up.indexOf("WITH CHECK OPTION");
            if(indw>-1){
            	sql=sql.substring(0, indw);

            }
    	}

    	sql=TableView.getSQL(sql);
    	
		return sql;

	}


	public static String getSQL(String sqlIn)
	{
		String sql=sqlIn;
		String sqlu=sql.toUpperCase();

		if(sqlu.indexOf("CREATE")>-1){
			int ind=sqlu.indexOf("SELECT");
			int ind2=sqlu.indexOf("WITH");
			if(ind>0){//create view as select
				if(ind2>-1 && ind2<ind){
					char ch=sqlu.charAt(ind2-1);
					if(ch==' ' || ch>8 && ch<14)
					{
						
					}else{
						ind2=sqlu.indexOf("WITH",ind2+1);
					}
				}
				if(ind2>-1 && ind2<ind){
					sql=sql.substring(ind2);
				}else{
					char ch=sqlu.charAt(ind-1);
					if(ch==' ' || ch>8 && ch<14){
						
					}else if(sqlu.indexOf("SELECT",ind+1)>-1){
						ind=sqlu.indexOf("SELECT",ind+1);
					}
					sql=sql.substring(ind);
				}
			}
		}

		return sql;
	}
	///////////////////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////////////////
	
	private static String removeClosingBrackets(String statement){
		//now we will look for outer brackets surrounding the following AS SELECT ...
		int ind=statement.toLowerCase().indexOf(" as ");
		String stb ="";
		String stmt =statement;
		if(ind>-1){
			stb=statement.substring(0, ind+4);
			stmt=statement.substring(ind+4).trim();
			if(stmt.charAt(0)=='('){
				stmt=Token.getValBetweenBrackets(stmt);
			}
			stmt=stb+stmt;
		}
		return stmt;
	}
	
	//create view as select col1 aliascol1, col2 aliascol2......
	public static void initCols(TableView view, String statement)
	{
		Design design = view.getDesign();
		List<String> columnList =null;

		//view columns, specified together with view name like create or replace view  v_1("ID") as select ......

		statement=removeClosingBrackets(statement);
		
		String beforeSelect = Token.getStringBefore(statement, "AS SELECT ");
		if (!Token.hasToken(beforeSelect, "OF"))
			if(Token.hasCloseAndOpenBrackets(beforeSelect))
			{
				String cols = Token.getValBetweenBrackets(beforeSelect, 1);			
				if (!"".equalsIgnoreCase(cols))
				{
					columnList = new ArrayList<String>();
					StringTokenizer tokenizer = new StringTokenizer(cols,",");
					while (tokenizer.hasMoreTokens()) {
						String entry = tokenizer.nextToken().trim();
						String entryUC = entry.toUpperCase();
						if (!entryUC.startsWith("CONSTRAINT ") && !entryUC.startsWith("UNIQUE ") && !entryUC.startsWith("PRIMARY ") && !entryUC.startsWith("FOREIGN ") && !entryUC.startsWith("CHECK ")) {
							columnList.add(Token.getFirstName(entry, '"', '"'));
						}
					}
				}
			}

		String statementAs = removeClosingBrackets(statement);		
		String stmt = Token.getStringAfter(statementAs, "AS SELECT").trim();
		if(stmt.equalsIgnoreCase("")){
			stmt = Token.getStringAfter(statementAs, "SELECT").trim();
		}
		if(!stmt.equals("")) {

			String afterFrom="";
			//we have a FROM add tables to the container

			if(Token.hasToken(stmt,"FROM")){
				int fromInd=stmt.toUpperCase().indexOf(" FROM ");
				String beforeFrom=stmt.substring(0, fromInd);
				afterFrom=stmt.substring(fromInd+6);
				//make possible to wrap from inside a subquery (with union)
				while(Token.tokenNumber(beforeFrom,"(")>Token.tokenNumber(beforeFrom,")"))
				{
					fromInd=stmt.toUpperCase().indexOf(" FROM ", fromInd+1);
					if(fromInd>-1){
						beforeFrom=stmt.substring(0,fromInd);
						afterFrom=stmt.substring(fromInd+6);
					}
					else
						break;
				}
				stmt=beforeFrom;
			}
			
			if (Token.hasToken(afterFrom, "WHERE")) {
				afterFrom = Token.getStringBeforeToken(afterFrom, "WHERE");
			}
			
			//if WHERE is not there, look for another marker
			String [] match={"CONNECT","START","GROUP","HAVING","MODEL","UNION",
					"INTERSECT","MINUS","ORDER"};
			afterFrom=Token.getStringToFirstMatch2(afterFrom, match);
			
			//remove inner, outer joins
			afterFrom=Token.replaceAll(Token.replaceAll(afterFrom, " INNER ", " "), " inner ", " ");
			afterFrom=Token.replaceAll(Token.replaceAll(afterFrom, " OUTER ", " "), " outer ", " ");

			//make single list of tables
			//replace all JOIN with ,
			afterFrom=Token.replaceAll(Token.replaceAll(afterFrom, " JOIN ", ","), " join ", ",");
			StringTokenizer fromTokenizer = new StringTokenizer(afterFrom, ",");			
			while (fromTokenizer.hasMoreTokens()) {
				ContainerObject tableOrView=null;

				String fromEntry=fromTokenizer.nextToken();
				String objectName = Token.getFirstName(fromEntry, '"','"');
				String userName="";
				int dotIndex=objectName.indexOf('.');
				if(dotIndex>-1){
					userName = objectName.substring(0,dotIndex);
					userName = Token.removeQuotes(userName);
					objectName=objectName.substring(dotIndex+1);
				}


				objectName = Token.removeQuotes(objectName);

				if(!"".equals(userName)){
					tableOrView=design.getRelationalDesign().getTableSet()
							.getBySchemaAndName(userName, objectName);

					if(tableOrView==null){
						tableOrView=(TableView)design.getRelationalDesign().getTableViewSet()
								.getBySchemaAndName(userName, objectName);
					}
				}

				if (tableOrView==null)
				{
					tableOrView=(Table)design.getRelationalDesign().getTableSet()
							.getByName(objectName);

					if(tableOrView==null){
						tableOrView=(TableView)design.getRelationalDesign().getTableViewSet()
								.getByName(objectName);
					}
				}

				if(tableOrView!=null)
				{
					String aliasName="";
					int objectNameIndex=fromEntry.indexOf(objectName);
					if(objectNameIndex>-1){
						String afterObject=fromEntry.substring(objectNameIndex+objectName.length());
						if(afterObject.startsWith("\""))
							afterObject=afterObject.substring(1);

						aliasName = Token.getFirstName(afterObject, '"','"');
					}

					if (aliasName.equals("")) {
						aliasName = objectName;
					}

					view.addToContainers(tableOrView, aliasName);
				}
			}

			// support select all
			if (Token.getFirstToken(stmt).equalsIgnoreCase("ALL"))
				stmt = Token.getStringAfterToken(stmt, "ALL").trim();
			
			//ignore distinct if any
			if (Token.getFirstToken(stmt).equalsIgnoreCase("DISTINCT"))
				stmt = Token.getStringAfterToken(stmt, "DISTINCT").trim();
			if (Token.getFirstToken(stmt).equalsIgnoreCase("UNIQUE"))
				stmt = Token.getStringAfterToken(stmt, "UNIQUE").trim();
			
			StringTokenizer tokenizer = new StringTokenizer(stmt, ",");
			String column = null;
			String columnAlias = null;
			int columnNumber = 0;			
			while (tokenizer.hasMoreTokens()) {
				//extract column entry
				column = tokenizer.nextToken().trim();

				columnAlias=null;
				StringBuffer oneColumnPast=new StringBuffer(column);
				while(tokenizer.hasMoreTokens() && Token.tokenNumber(column,"(")>Token.tokenNumber(column,")"))
				{
					//column spans more than one sequence(,)
					oneColumnPast.append(",").append(tokenizer.nextToken().trim());
					column=oneColumnPast.toString().trim();
				}
				
				boolean isExpression =false;
				if(!column.endsWith("*") && ((Token.hasCloseAndOpenBrackets(column) || column.indexOf('+')>-1 || column.indexOf('-')>-1 || column.indexOf('*')>-1
				|| column.indexOf('/')>-1 || column.indexOf("||")>-1 || Token.hasToken(column, "PRIOR"))))
					isExpression=true;
				
				if (Token.hasToken(column, "AS")) {
					String tt=Token.getStringAfter(column, "AS");
					columnAlias=Token.getNameAfterToken(column, "AS", '"', '"');
					columnAlias=tt;
					column = Token.getStringBeforeToken(column, "AS");
					column = Token.encodeQuotedString(column);
				} else {
					column = Token.encodeQuotedString(column);
					if (column.indexOf(' ') > -1 && (columnList == null || (!isExpression))) {
						if(column.charAt(column.length()-1)=='\"'){//in case of quoted   sal  "salary"
							columnAlias=column.substring(0,column.length()-1);   //salary"
							int lastIndex=columnAlias.lastIndexOf('\"');
							columnAlias=columnAlias.substring(lastIndex)+"\"";     //"salary"
							column = column.substring(0, lastIndex-1); //sal
						}else{	
							String last = Token.getLastToken(column);
							if (last.indexOf(')') == -1 && !last.equalsIgnoreCase("END")) {
								columnAlias = last;
								column = column.substring(0, column.lastIndexOf(last)).trim();
							}
						}

					}
				}
				String columnQualifier="";
				if(!isExpression){
					int dotIndex = column.lastIndexOf('.');
					if (dotIndex > -1) {
						columnQualifier = column.substring(0, dotIndex);
						int anotherDotIndex=columnQualifier.lastIndexOf('.');
						if(anotherDotIndex>-1)
							columnQualifier=columnQualifier.substring(anotherDotIndex+1);

						columnQualifier=Token.removeQuotes(Token.decodeQuotedString(columnQualifier)).trim();
						column = column.substring(dotIndex + 1);
					}
				}

				column = Token.removeQuotes(Token.decodeQuotedString(column));
				
				if(column.equalsIgnoreCase("*")){
					//get all table columns in to viewDef
					Iterator usedContainerIt = view.getUsedContainers().iterator();
					while (usedContainerIt.hasNext()) {
						ContainerHolder refContainerHolder = (ContainerHolder) usedContainerIt.next();
						String containerAlias = refContainerHolder.getAlias();
						if(!"".equals(columnQualifier) && !columnQualifier.equalsIgnoreCase(containerAlias))
							continue;
						ContainerObject containerObject = refContainerHolder.getContainer();				

						if(containerObject instanceof Table){
							
							Iterator columnIt = containerObject.getElementsCollection().iterator();
							while (columnIt.hasNext()) {
								Column tableColumn = (Column) columnIt.next();
								ColumnView viewCol = new ColumnView(view.getDesignPart());
								viewCol.setReferencedColumn(tableColumn);
								viewCol.setName(tableColumn.getName());
								viewCol.setNameHasQuotes(tableColumn.getNameHasQuotes());
								viewCol.setDesign(design);
								viewCol.setTable((Table) containerObject);
								viewCol.setTableAlias(containerAlias);
								viewCol.setDataType(tableColumn.getDataType().toString());
								viewCol.setContainer(view);
								view.add(viewCol);
								columnNumber++;
							}																	
						}else 
							if(containerObject instanceof TableView){
								ContainedObject[] refViewCols = ((TableView)containerObject).getColumns();
								for (int i = 0; i < refViewCols.length; i++) {
									ColumnView refColumn = (ColumnView) refViewCols[i];
									ColumnView viewCol = new ColumnView(view.getDesignPart());
									viewCol.setReferencedColumnView(refColumn);
									viewCol.setName(refColumn.getName());
									viewCol.setNameHasQuotes(refColumn.getNameHasQuotes());
									viewCol.setDesign(design);
									viewCol.setView((TableView) containerObject);
									viewCol.setTableAlias(containerAlias);
									viewCol.setDataType(refColumn.getDataTypeString());
									viewCol.setContainer(view);
									view.add(viewCol);
									columnNumber++;
								}
						}
					}
					continue;
				}

				if (!column.equalsIgnoreCase("")) { 

					AbstractViewElement cvExp = view.createViewElement(view.getDesignPart());
					cvExp.setDesign(design);
					cvExp.setExpression(column);
					cvExp.setContainer(view);
					view.add(cvExp);

					if(!isExpression){
						Iterator usedContainerIt = view.getUsedContainers().iterator();
						while (usedContainerIt.hasNext()) {
							ContainerHolder refContainerHolder = (ContainerHolder) usedContainerIt.next();
							String containerAlias = refContainerHolder.getAlias();
							if(!"".equals(columnQualifier) && !columnQualifier.equalsIgnoreCase(containerAlias))
								continue;
							ContainerObject container = refContainerHolder.getContainer();
							ContainedObject refObject = container.getElementByName(column);

							if (refObject != null) {
								if (refObject instanceof Column) {
									cvExp.setReferencedColumn((Column) refObject);
									cvExp.setTable((Table) container);
								} else if (refObject instanceof ColumnView) {
									cvExp.setReferencedColumnView((FKElement) refObject);
									cvExp.setView((TableView) container);
								}
								break;
							}
						}
					}

					//Handle view definitions with columns defined before SELECT keyword
					if (columnList != null) {
						if (columnNumber < columnList.size()) columnAlias = columnList.get(columnNumber);
					}
					if(columnAlias != null){//alias from column list has higher priority

						String tt = columnAlias;						
						columnAlias = Token.removeQuotes(Token.decodeQuotedString(columnAlias));
						cvExp.setName(columnAlias);
						cvExp.setAlias(columnAlias);
						cvExp.setHeaderAlias(columnAlias);
						if(!tt.equals(columnAlias))
							cvExp.setNameHasQuotes(true);
					}else{
						cvExp.setName(column);
						cvExp.setAlias(column);
						cvExp.setTableAlias(columnQualifier);
					}
					columnNumber++;	
				}
			}//end while loop
		}
	}
	
	public static void main(String[] args)
	throws Exception	{
		Design design=new  Design();
		String sql=Service.readFile(args[0]);
		sql=TableView.clearCR(sql);
		
		RelationalDesign rd=design.getRelationalDesign();
		TableView tv=rd.createTableView();
		TableView.initCols(tv, sql);
		Iterator it=tv.getElementsCollection().iterator();
		while(it.hasNext()){
			DesignObject dob=(DesignObject)it.next();
			System.out.println(rd.getStorageDesign().getFormatedName(dob));
		}
	}
	@Override
	public boolean setName(String name) {
		return super.setName(name);
	}
	
		
	static private String saveClearCRInput="";
	static private String saveClearCROutput="";
	
	public static String clearCR(String line) {
		if(line!=saveClearCRInput){
			saveClearCRInput=line;
			
			//Remove Comments if any
			line=removeComments(line);
			int quoteIndex=line.indexOf("'");
			if(quoteIndex>-1){
				int startIndex=0;
				StringBuffer buffer=new StringBuffer();
				while(quoteIndex>-1){
					String beforeLit=line.substring(startIndex, quoteIndex);
					int endQuoteIndex=line.indexOf("'", quoteIndex+1);
					if(endQuoteIndex==-1|| beforeLit.endsWith("Q") || beforeLit.endsWith("q")){//alternative quoting with q'
						saveClearCROutput=line.replaceAll("[ \t\n\f\r\u000B]+", " ");
						return saveClearCROutput;
					}
					buffer.append(beforeLit.replaceAll("[ \t\n\f\r\u000B]+", " "));
					buffer.append(line.substring(quoteIndex, endQuoteIndex+1));
					startIndex=endQuoteIndex+1;
					quoteIndex=line.indexOf("'", startIndex);
				}
				buffer.append(line.substring(startIndex).replaceAll("[ \t\n\f\r\u000B]+", " "));
				saveClearCROutput=buffer.toString();
			}else
				saveClearCROutput=line.replaceAll("[ \t\n\f\r\u000B]+", " ");
		}
		return saveClearCROutput;
	}
		
	/**
	 * Removes block and line comments that are not inside quotes
	 * 
	 * @param currstmt sql to remove from
	 * @return sql with comments removed
	 */
	public static String removeComments(String currstmt) {
		currstmt=checkInLineComments(currstmt);
		//Search for /* &*/ 
		int position=0;
		int knownInitialStatePosition=0;
		int nextPosition=currstmt.indexOf("/*", position);
		while(nextPosition>-1){
			if(amIInitial(currstmt.substring(knownInitialStatePosition, nextPosition))){
				knownInitialStatePosition=nextPosition;
				int nextPos = currstmt.indexOf("*/",nextPosition);
				if (nextPos == -1) {
					currstmt = currstmt.substring(0,nextPosition);
					nextPosition=-1;//terminate while
				} else {
					currstmt = currstmt.substring(0,nextPosition)+" "+currstmt.substring(nextPos+2);
					nextPosition=currstmt.indexOf("/*",nextPosition);
				}
			}else{
				nextPosition++;
				nextPosition=currstmt.indexOf("/*",nextPosition);
			}
		}
		
		return currstmt;
	}
	
	//Remove -- comments from the query
	private static String checkInLineComments(String currstmt){
		
		// Search for -- & \n
		int position=0;
		int knownInitialStatePosition=0;
		int nextPosition=currstmt.indexOf("--", position);
		while(nextPosition>-1){
			if(amIInitial(currstmt.substring(knownInitialStatePosition, nextPosition))){
				knownInitialStatePosition=nextPosition;
				int nextPos = currstmt.indexOf("\n",nextPosition);
				if (nextPos == -1) {//end of line
					currstmt=currstmt.substring(0,nextPosition);
					nextPosition=-1;//terminate while
				} else {
					currstmt=currstmt.substring(0,nextPosition)+systemLineSeparator+currstmt.substring(nextPos+1);
					nextPosition=currstmt.indexOf("--",nextPosition);
				}
			}else{
				nextPosition++;
				nextPosition=currstmt.indexOf("--",nextPosition);
			}
		}

		return currstmt;
		
	}
	
	private static final String systemLineSeparator = System.getProperty("line.separator");
	
	static final int INITIAL=0;
	static final int INSINGLELINECOMMENT=1;
	static final int INMULTILINECOMMENT=2;
	static final int INALIAS=3;
	static final int INSINGLEQUOTE=4;
	static final int INQUOTEDQUOTE=5;
	/**
	 * Determines if we are in INITIAL state in inString.
	 * 
	 * @param inString input to check
	 * @return true if INITIAL
	 */
	private static boolean amIInitial(String inString) {
		int state=INITIAL;
		int position=0;
		String quoteString="";

		//start and end markers, indexed by state
		String startAndEnd[][] = m_startAndEnd;
		boolean needToCheckThisType[]=new boolean[startAndEnd.length];
		//do not check for initial string
		for(int i=1;i<startAndEnd.length;i++)
			needToCheckThisType[i]=true;
		boolean needToCheckUppercaseQ=true;

		//main loop
		while (true) {
			if(state==INITIAL){
				int lowestMatch=100000;//check for lowest match - but not the end of the string
				int matchVal=INITIAL;
				int i;

				//find first start of different markers
				for(i=1;i<startAndEnd.length;i++)
					if(needToCheckThisType[i])
					{
						int nextMatch=inString.indexOf(startAndEnd[i][0], position);
						if(nextMatch==-1){
							needToCheckThisType[i]=false;//no point to look again
						}else{
							if(nextMatch<lowestMatch){
                               if (!((i==INQUOTEDQUOTE) && ((nextMatch+2)==inString.length())))	// when the quote does not have a close quote, but is at the end of the string, we treat it like there is no quotes
                               {
                                   lowestMatch=nextMatch;
                                   matchVal=i;
                               }
							}
						}
					}
				i = INQUOTEDQUOTE;
				if(needToCheckUppercaseQ) //this is the checking for the extended quotes
				{
					int nextMatch=inString.indexOf("Q'", position);
					if(nextMatch==-1){
						needToCheckUppercaseQ=false;//no point to look again
					}else{
						if(nextMatch<lowestMatch){
                               if (!((i==INQUOTEDQUOTE) && ((nextMatch+2)==inString.length()))) // when the quote does not have a close quote, but is at the end of the string, we treat it like there is no quotes
                               {
                                   lowestMatch=nextMatch;
                                   matchVal=i;
                               }
						}
					}
				}
				if(matchVal==INQUOTEDQUOTE)
				{
					quoteString=inString.substring(lowestMatch+2, lowestMatch+3);
					quoteString=getEndQuoteString(quoteString);
				}

				//remove matched string
				if(matchVal==INQUOTEDQUOTE){
					state=INQUOTEDQUOTE;
					position=lowestMatch+3; // We'[ and len is 2, so we add 3 to get past
				}else
					if(matchVal==INSINGLEQUOTE){
						state=INSINGLEQUOTE;
						position=lowestMatch+1; // ' and len is 1, so we add 1 to get past
					}else if(matchVal==INITIAL){
						//no more markers found - string should be INITIAL
						return state==INITIAL;
					}else{
						state=matchVal;
						position=lowestMatch+startAndEnd[matchVal][0].length();
					}
			}else{
				//looking for the end of the marker
				String endString=startAndEnd[state][1];
				if(state==INQUOTEDQUOTE)
					endString=quoteString+endString;

				int newPos=inString.indexOf(endString, position);
				if(newPos==-1){
					return state==INITIAL;//no more
				}
				position=newPos+endString.length();
				if(state==INSINGLEQUOTE||state==INQUOTEDQUOTE)
					quoteString="";

				state=INITIAL;
			}
		}
	}


	/**
	 * get All PK, UK Indexes, REAL indexes only not FK
	 */
	public List getAllInds_PK_UK_NoFKeys() {
		List list = new ArrayList();
		Iterator it=getKeySet().iterator();
		while(it.hasNext()){
			KeyObject key = (KeyObject)it.next();
			if (!key.isFK())
				list.add(key);
		}
		return list;
	}
	
	public FKIndexAssociation createFK() {
		FKIndexAssociation fk = getRelationalModel().createForeignKey();
		fk.setContainerWithKeyObject(this);
		return fk;
	}

	static String getEndQuoteString(String inQuote)
	{
		String retVal=inQuote;
		//check a list of starting quote and pick the end quote
		if(retVal.equals("["))
			retVal="]";
		else if(retVal.equals("{"))
			retVal="}";
		else if(retVal.equals("<"))
			retVal=">";
		else if(retVal.equals("("))
			retVal=")";
		
		return retVal;
	}
	

	
	
	static private String[][] m_startAndEnd={{"","","0"},{"--","\n","1"},{"/*","*/","2"},{"\"","\"","3"},{"'","'","4"},{"q'","'","5"}};
	
	public boolean isCreateOnly() {
		return createOnly;
	}

	public void setCreateOnly(boolean createOnly) {
		this.createOnly = createOnly;
	}
	private boolean createOnly=false;
}
