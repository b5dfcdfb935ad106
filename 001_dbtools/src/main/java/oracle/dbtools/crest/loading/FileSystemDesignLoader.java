/*
 * Command-line tool that reads a design from disk and prints the DDL script generated for it. main
 * builds a Design in loading mode and fills its logical types. It then passes the path to
 * openDesign, which splits the path into folder, base name and extension. The four-argument
 * openDesign reads the main file and the data types part through the XMLTransformationManager
 * singleton, then reads each relational design part and, where its storage file exists, its
 * physical model. main finally hands the relational design's storage design to DDLFileMaker and
 * prints the content.
 */
package oracle.dbtools.crest.loading;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import oracle.dbtools.crest.exports.ddl.DDLFileMaker;
import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.relational.RelationalDesign;
import oracle.dbtools.crest.model.design.relational.Table;
import oracle.dbtools.crest.model.design.storage.RDBMSSite;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.model.metadata.XMLTransformationManager;
import oracle.dbtools.crest.model.persistence.LogicalDataTypesReader;
import oracle.dbtools.crest.util.FileUtils;
import oracle.dbtools.crest.util.logging.Logger;

public class FileSystemDesignLoader
{

	public static void main(String[] args)
	{
        // The design file is the first argument; a file that does not exist loads nothing.
        String desp = args[0];

        
        try
        {
            Design des = new Design();
            // Loading stays true through type creation and both openDesign calls; an exception
            // jumps to the catch and skips the reset below.
            des.setLoading(true);

			LogicalDataTypesReader lr = new LogicalDataTypesReader();
    		lr.recreateLogicalTypes(des);
			
            FileSystemDesignLoader fl = new FileSystemDesignLoader();

            fl.openDesign(des, desp);

            des.setLoading(false);

			RelationalDesign relModel = des.getRelationalDesign();
			
	        // A design without a relational model (e.g. no design file) gets an empty one, whose
	        // script is empty; a load error is only logged by the catch below.
	        StorageDesign sd = relModel.getStorageDesign();
			DDLFileMaker ddlFileMaker = new  DDLFileMaker(des);
			// The storage design is set before generation so the script uses that relational
			// model's storage settings.
			ddlFileMaker.setStorageDesign( sd);
			ddlFileMaker.generateDDLContent();
			System.out.println(ddlFileMaker.getDDLContent());
			
        } catch (Exception e)
        {
            Logger.error(e);
        }


    }

	static void printCols(RelationalDesign rd) {
		Iterator it = rd.getTableSet().iterator();
		while(it.hasNext()) {
			Table t = (Table)it.next();
			ContainedObject[] cos = t.getElements();
			for(ContainedObject object: cos) {
				
			}
		}
	}
	
	public void openDesign(Design design, String desingPath) throws IOException {
		
		String designPath;
		String designName;

		// This default is used only when the file name contains no dot.
		String ext = ".dmd";

		File selected = new File(desingPath);
		if (selected != null && selected.exists()) {
			designPath = selected.getParent();
			String fileName = selected.getName();
			designName = FileUtils.removeExt(fileName);
			// For /work/hr.dmd, designPath is /work and ext is .dmd, taken from the last dot, so
			// the same extension is appended back when the file is rebuilt.
			int pos = fileName.lastIndexOf(".");
			if (pos > -1) {
				ext = fileName.substring(pos);
			}
		}
		else {
			 return;
		}
		
		openDesign(design, designPath, designName, ext);

	}
	
	/**
	 * The result reflects only the main design file; reading the parts below does not change it.
	 */
	public boolean openDesign(final Design design, String desingPath, String designName, final String ext) throws IOException {
		
	    design.setFileName(designName);
	    design.setDesignPath(desingPath);

	    boolean result = false;
		// The file is rebuilt from the design path just stored, which equals the desingPath
		// argument.
		result = XMLTransformationManager.getInstance().openDesign(design, new File(design.getDesignPath(), designName + ext));
	    XMLTransformationManager.getInstance().openDesignPart(design.getDataTypesDesign());
	    Iterator it = design.getRelationalDesigns().iterator();
	    while(it.hasNext()) {
	    	RelationalDesign relModel = (RelationalDesign)it.next();
	    	XMLTransformationManager.getInstance().openDesignPart(relModel);
	        RDBMSSite defaultSite = relModel.getSelectedRDBMSSite();
	        StorageDesign storageDesign = relModel.getStorageDesign(defaultSite);
	        // A relative storage name resolves against the process's working directory, not the
	        // design folder.
	        File file = new File(storageDesign.getStorageName());
	        if (file.exists())
	        {
	            XMLTransformationManager.getInstance().openPhysicalModel(storageDesign);
	            // The storage design is marked open only after its physical model has been read.
	            storageDesign.setOpen(true);


	        }
	    }

	    return result;
	}
}
