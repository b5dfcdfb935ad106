/*
 * Parses a multipart request body with Commons FileUpload, adds each form field to the context as
 * a value, passes each named file through an ICAP scanner, counts it on the request and adds its
 * file name as the field's value, then deletes the temporary items.
 */
package oracle.dbtools.apex;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

import oracle.dbtools.listener.icap.ICAPScan;

/**
 * Reads a multipart form posted to the PL/SQL gateway. Its fields become parameters of the
 * procedure; each file is scanned for viruses (when a scanner is configured) and its name becomes
 * the value of its field.
 */
public class FileUpload {

	private final ModApexContext ctx;

	public FileUpload(ModApexContext ctx) {
		this.ctx = ctx;
	}

	/**
	 * @throws oracle.dbtools.listener.icap.InfectedFileException if a file is infected
	 */
	public void loadFiles() throws FileUploadException, IOException {
		ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
		List<FileItem> items = upload.parseRequest(ctx.getHttpServletRequest());
		ICAPScan scanner = new ICAPScan(ctx.getLog(), ctx.getConfiguration());
		try {
			for (FileItem item : items) {
				if (item.isFormField()) {
					// Field text is decoded as UTF-8 whatever encoding the request declares.
					ctx.addValue(item.getFieldName(), item.getString(StandardCharsets.UTF_8.name()));
				} else if (item.getName() != null && !item.getName().isEmpty()) {
					// File parts with a null or empty name are skipped and add no value; the
					// stream is read to its end only so the whole file passes through the scanner,
					// and its bytes are discarded.
					try (InputStream scanned = scanner.scanStream(item.getInputStream())) {
						scanned.transferTo(java.io.OutputStream.nullOutputStream());
					}
					ctx.getRequest().addFile();
					ctx.addValue(item.getFieldName(), item.getName());
				}
			}
		} finally {
			// Runs even when scanning throws, so the temporary storage of every part is released.
			for (FileItem item : items) {
				item.delete();
			}
		}
	}
}
