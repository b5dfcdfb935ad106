/*
 * Builds a small design as XML files in a temporary folder, then checks what
 * FileSystemDesignLoader makes of it. The checks cover the loaded tables, keys and types, the
 * error for a missing part file, whether the physical model opens, and the DDL its main prints.
 * Each test writes its own folder through design().
 */
package oracle.dbtools.crest.loading;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.Column;
import oracle.dbtools.crest.model.design.relational.FKIndexAssociation;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.persistence.LogicalDataTypesReader;

/**
 * A design folder with two tables, EMP holding a foreign key to DEPT: loaded, and made into DDL
 * by the loader's main.
 */
class FileSystemDesignLoaderTest {

	@TempDir
	Path dir;

	/**
	 * A numeric column of precision 4, which the expected DDL shows as NUMBER(4).
	 */
	private static final String NUM = "<use>1</use><logicalDatatype>NUMERIC</logicalDatatype><dataTypePrecision>4</dataTypePrecision>";

	private Path design() throws IOException {
		// The main design file names relational model R1, whose own file, tables and keys are
		// written under hr/rel/R1.
		write("hr.dmd", "<Design id='D1' name='HR'><relationalModels><RelationalDesign id='R1' name='HR'/></relationalModels></Design>");
		write("hr/rel/R1/R1.xml", "<RelationalDesign id='R1' name='HR'/>");
		write("hr/rel/R1/table/T1.xml", table("T1", "DEPT", "<Column id='C1' name='DEPTNO'>" + NUM + "</Column>"
				+ "<Column id='C2' name='DNAME'><use>1</use><logicalDatatype>VARCHAR</logicalDatatype><dataTypeSize>20</dataTypeSize><mandatory>true</mandatory></Column>"));
		write("hr/rel/R1/table/T2.xml", table("T2", "EMP", "<Column id='C1' name='EMPNO'>" + NUM + "</Column>"
				+ "<Column id='C2' name='DEPTNO'>" + NUM + "</Column>"));
		// The key sits on EMP (T2) and refers to DEPT by table id T1 and key id T1_PK, so the
		// loader must resolve it across both table files.
		write("hr/rel/R1/foreignkey/FK1.xml", "<FKIndexAssociation id='FK1' name='EMP_DEPT_FK'><containerWithKeyObject>T2</containerWithKeyObject>"
				+ "<localFKColumnNames>DEPTNO</localFKColumnNames><referredTableID>T1</referredTableID><referredKeyID>T1_PK</referredKeyID></FKIndexAssociation>");
		return dir.resolve("hr.dmd");
	}

	private static String table(String id, String name, String columns) {
		// Each table gets a primary-key index on its column C1, so DEPT's key is DEPTNO and EMP's
		// key is EMPNO.
		return "<Table id='" + id + "' name='" + name + "'><columns>" + columns + "</columns><indexes><Index id='" + id + "_PK' name='" + name
				+ "_PK'><indexState>Primary Constraint</indexState><indexColumnUsage><colUsage columnID='C1'/></indexColumnUsage></Index></indexes></Table>";
	}

	private void write(String name, String text) throws IOException {
		// Parent folders are made first so that nested paths can be written.
		Files.createDirectories(dir.resolve(name).getParent());
		Files.writeString(dir.resolve(name), text);
	}

	@Test
	void aDesignFolderIsLoadedAndAMissingPartFileIsNamed() throws IOException {
		Path dmd = design();
		// as the main does
		Design des = new Design();
		// The logical types are needed for the type string: with them, VARCHAR of size 20 reads as
		// VARCHAR2(20).
		new LogicalDataTypesReader().recreateLogicalTypes(des);
		new FileSystemDesignLoader().openDesign(des, dmd.toString());
		RelationalDesign rd = des.getRelationalDesign();
		Table dept = (Table) rd.getTableSet().getByName("DEPT");
		Table emp = (Table) rd.getTableSet().getByName("EMP");
		assertEquals("VARCHAR2(20)", ((Column) dept.getElementByName("DNAME")).getDatatypeString());
		assertEquals("DEPTNO", dept.getPK().getColumns()[0].getName());
		FKIndexAssociation fk = emp.getFKAssociations()[0];
		// assertSame checks that the key is linked to the loaded objects themselves.
		assertSame(dept, fk.getRemoteTable());
		assertSame(emp.getElementByName("DEPTNO"), fk.getColumns()[0]);

		Files.delete(dir.resolve("hr/rel/R1/R1.xml"));
		// Without R1.xml the load fails, and the message must name the missing file's full path.
		Exception e = assertThrows(FileNotFoundException.class, () -> new FileSystemDesignLoader().openDesign(new Design(), dmd.toString()));
		assertTrue(e.getMessage().contains(dir.resolve("hr/rel/R1/R1.xml").toString()), e.getMessage());
	}

	@Test
	void thePhysicalModelIsOpenedOnlyWhenItsFileIsThere() throws IOException {
		Path dmd = design();
		// On the first pass the physical model file does not exist yet, so the model stays closed.
		// The file written at the end of that pass makes the second load open it.
		for (boolean open : new boolean[] { false, true }) {
			Design des = new Design();
			new LogicalDataTypesReader().recreateLogicalTypes(des);
			new FileSystemDesignLoader().openDesign(des, dmd.toString());
			assertEquals(open, des.getRelationalDesign().getStorageDesign().isOpen());
			// the Oracle Database 10g site's folder and file, the first group of its ID
			write("hr/rel/R1/phys/D9582E4E/D9582E4E.xml", "<StorageDesign/>");
		}
	}

	/** What the loader's main prints for the design file. */
	private static String ddl(Path dmd) {
		PrintStream out = System.out;
		ByteArrayOutputStream ddl = new ByteArrayOutputStream();
		// The main prints to System.out, so its output is captured by swapping the stream and
		// restoring it in finally, even if main throws.
		System.setOut(new PrintStream(ddl, true));
		try {
			FileSystemDesignLoader.main(new String[] { dmd.toString() });
		} finally {
			System.setOut(out);
		}
		// Carriage returns and surrounding whitespace are dropped so the comparison does not
		// depend on the line separator.
		return ddl.toString().replace("\r", "").strip();
	}

	@Test
	void theLoadedDesignGivesItsDDL() throws IOException {
		// DNAME is mandatory and gets NOT NULL. Each table is followed by its primary key, and the
		// foreign key comes last.
		assertEquals("CREATE TABLE DEPT (\n    DEPTNO NUMBER(4),\n    DNAME VARCHAR2(20) NOT NULL\n);\n\n"
				+ "ALTER TABLE DEPT\n    ADD CONSTRAINT DEPT_PK PRIMARY KEY (DEPTNO);\n\n"
				+ "CREATE TABLE EMP (\n    EMPNO NUMBER(4),\n    DEPTNO NUMBER(4)\n);\n\n"
				+ "ALTER TABLE EMP\n    ADD CONSTRAINT EMP_PK PRIMARY KEY (EMPNO);\n\n"
				+ "ALTER TABLE EMP\n    ADD CONSTRAINT EMP_DEPT_FK FOREIGN KEY (DEPTNO)\n    REFERENCES DEPT (DEPTNO);", ddl(design()));
	}

	@Test
	void aKeyToATableWithoutItsFileIsLeftOut() throws IOException {
		Path dmd = design();
		// With DEPT's file gone, only EMP is created, and its foreign key to DEPT is left out.
		Files.delete(dir.resolve("hr/rel/R1/table/T1.xml"));
		assertEquals("CREATE TABLE EMP (\n    EMPNO NUMBER(4),\n    DEPTNO NUMBER(4)\n);\n\n"
				+ "ALTER TABLE EMP\n    ADD CONSTRAINT EMP_PK PRIMARY KEY (EMPNO);", ddl(dmd));
	}
}
