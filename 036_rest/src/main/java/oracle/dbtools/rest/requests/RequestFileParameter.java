/*
 * Wraps a servlet multipart Part that carried a submitted file name. Every accessor reads through
 * to the part, so this object holds no copy of the metadata or the content.
 */
package oracle.dbtools.rest.requests;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.Part;

/**
 * A file uploaded in a multipart request body, bound to the parameter named like its part.
 */
public class RequestFileParameter {

	public RequestFileParameter(Part part) {
		this.part = part;
	}

	public String contentType() {
		return part.getContentType();
	}

	/**
	 * The file name the client gave, or null.
	 */
	public String fileName() {
		return part.getSubmittedFileName();
	}

	/**
	 * The content of the file.
	 */
	public InputStream inputStream() throws IOException {
		// Each call asks the part for a stream; the part owns the content.
		return part.getInputStream();
	}

	public String name() {
		return part.getName();
	}

	/**
	 * The size in bytes, as the part reports it.
	 */
	public long size() {
		return part.getSize();
	}

	@Override
	public String toString() {
		// Prints only metadata, never the content, so printing it reads no stream.
		return "RequestFileParameter [name=" + name() + ", fileName=" + fileName() + ", contentType=" + contentType()
				+ ", size=" + size() + "]";
	}

	private final Part part;
}
