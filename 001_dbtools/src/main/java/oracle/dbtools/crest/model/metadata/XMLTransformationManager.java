/*
 * Single manager that reads a design and its parts from files into objects, with an
 * XMLToObjectTransformer for each class. openDesign reads the design file and marks its relational
 * parts to be opened. openDesignPart then reads each marked part's file and every object file in
 * its folders, and openPhysicalModel reads a physical model's file. All of them go through read,
 * which finds the transformer for the object's class, parses the file and hands the root element
 * over.
 */
package oracle.dbtools.crest.model.metadata;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import oracle.dbtools.crest.model.StorableObject;
import oracle.dbtools.crest.model.design.Design;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.model.design.storage.StorageDesign;
import oracle.dbtools.crest.util.FileUtils;

/**
 * Reads a design from its files. The design file names the design and its relational models;
 * a model is stored in its own folder (the model's storage path) with its file and a folder for
 * each kind of object it holds, an object in a file named by its ID; a physical model in the
 * model's folder for its site.
 */
public class XMLTransformationManager extends MDTransformationManager {

	/**
	 * Made on the first getInstance call, which also loads the metadata.
	 */
	private static XMLTransformationManager instance;

	private XMLTransformationManager(MetaDataManager metaDataManager) {
		super(metaDataManager);
	}

	public static synchronized XMLTransformationManager getInstance() {
		if (instance == null) {
			// The first call triggers the metadata load, so a metadata failure surfaces here as an
			// IllegalStateException.
			instance = new XMLTransformationManager(MetaFileLoader.getMetaDataManager());
		}
		return instance;
	}

	@Override
	protected MDTransformer createTransformer() {
		// Every transformer this manager makes is an XMLToObjectTransformer, which is what lets
		// read cast without checking.
		return new XMLToObjectTransformer();
	}

	/**
	 * Reads the design file: the design's name and ID and its relational models, which are then
	 * to be opened.
	 */
	public boolean openDesign(Design design, File file) throws IOException {
		read(design, file);
		// Only relational parts are marked here; openDesignPart skips any part that is not marked.
		for (Object part : design.getRelationalDesigns()) {
			((DesignPart) part).setShouldBeOpen(true);
		}
		return true;
	}

	/**
	 * Reads a part the design file names (others are left as they are): its file, then the
	 * objects in the folder of each kind, in the order of the part's folders.
	 */
	public void openDesignPart(DesignPart designPart) throws IOException {
		// A part never marked to be opened is not read at all, and its doAfterLoad does not run.
		if (!designPart.isShouldBeOpen()) {
			return;
		}
		read(designPart, new File(designPart.getStorageName()));
		for (Object o : designPart.getFolderToTypeMap().entrySet()) {
			Map.Entry entry = (Map.Entry) o;
			// Only names ending in ".xml" are taken; listFiles gives null when the folder is
			// missing or cannot be listed, and the next check treats that as a folder with no
			// objects.
			File[] files = new File(designPart.getStoragePath(), (String) entry.getKey()).listFiles((dir, name) -> name.endsWith(".xml")); //$NON-NLS-1$
			if (files != null) {
				// Sorting makes the read order follow the file names rather than the order the
				// file system lists them in.
				Arrays.sort(files);
				for (File file : files) {
					// The file name without its extension is the object ID, so "ABC.xml" gives ID
					// "ABC"; a file for which createObject gives null is skipped.
					StorableObject object = designPart.createObject((String) entry.getValue(), FileUtils.removeExt(file.getName()), null);
					if (object != null) {
						read(object, file);
						// Marked only after its file has been read without an exception.
						object.setLoadedCompletely(true);
					}
				}
			}
		}
		// Runs once every folder has been read, so it sees all of the part's objects.
		designPart.doAfterLoad();
	}

	/** Reads the physical model's file. */
	public void openPhysicalModel(StorageDesign storageDesign) throws IOException {
		read(storageDesign, new File(storageDesign.getStorageName()));
	}

	/** Reads the object from the file; a file that is missing or not XML is an error naming it. */
	private void read(Object object, File file) throws IOException {
		// Null when no transformer exists for the class.
		XMLToObjectTransformer transformer = (XMLToObjectTransformer) getTransformer(object.getClass());
		try (InputStream in = new FileInputStream(file)) {
			// The file is opened before this check, so a missing file still fails even for a class
			// with no transformer; with no transformer, nothing is read and no error is raised.
			if (transformer != null) {
				transformer.transformFromXMLToObject(MDTransformer.documentBuilder().parse(in).getDocumentElement(), object);
			}
		} catch (ParserConfigurationException | SAXException | ReflectiveOperationException e) {
			// IOExceptions from opening or reading pass through unchanged; only parse and
			// reflection failures are wrapped with the file's path.
			throw new IOException("The design file " + file + " cannot be read: " + e.getMessage(), e);
		}
	}

	/**
	 * An object of a physical model whose file is not read yet, kept by its ID until it is.
	 */
	public static class ObjectHelper {
	}
}
