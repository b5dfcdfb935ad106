/*
 * Serves a document read from the first row of a query. Column 1 gives the media type, column 2
 * the content and an optional column 3 a download file name. service runs the query through
 * getQueryResultSet, sets Content-Type and, when a name is present, an attachment
 * Content-Disposition, then copies the content to the response output. massage unwraps the content
 * column, and contentAsStream turns the result into a single InputStream.
 */
package oracle.dbtools.rest.resource.generator.media;

import jakarta.inject.Inject;
import jakarta.inject.Named;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.util.logging.Level;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.mime.ContentType;
import oracle.dbtools.common.stmt.jdbc.BindableQuery;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.ContentDisposition;
import oracle.dbtools.http.HttpHeader;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.errors.Reason;
import oracle.dbtools.http.errors.ServletResponseException;
import oracle.dbtools.plugin.api.di.annotations.Provides;
import oracle.dbtools.plugin.api.i18n.annotations.TranslatableText;
import oracle.dbtools.rest.resource.generator.ResourceGenerator;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorDescription;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMessages;
import oracle.dbtools.rest.resource.generator.ResourceGeneratorMetadata;
import oracle.dbtools.rest.resource.generator.error.ResourceGeneratorErrors;
import oracle.dbtools.rest.resource.jdbc.JDBCItemDoesNotExistException;
import oracle.dbtools.rest.resource.jdbc.JDBCResources;
import oracle.sql.Datum;

@Provides
@Named("resource/lob")
@ResourceGeneratorDescription(
		label = @TranslatableText(type = ResourceGeneratorMessages.class, id = "MEDIA_LABEL"),
		description = @TranslatableText(type = ResourceGeneratorMessages.class, id = "MEDIA_DESCRIPTION"),
		example = "select mime_type,content from media where path=:path")
public class MediaResourceGenerator implements ResourceGenerator {

	//
	// query should return the mime-type and the contents, in that order,
	// optionally followed by a file name.
	//
	private final JDBCResources jdbc;

	@Inject
	MediaResourceGenerator(JDBCResources jdbc) {
		this.jdbc = jdbc;
	}

	@Override
	public void service(ResourceGeneratorMetadata metadata, HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// The result set is closed once the response is written or an error occurs. Only
		// SQLException is translated below, so an IOException from streaming propagates as it is.
		try (java.sql.ResultSet rs = getQueryResultSet(metadata, request)) {

			// No row means the addressed item does not exist; rows after the first are ignored.
			if (!rs.next()) {
				throw new JDBCItemDoesNotExistException();
			}
			ResultSetMetaData rowMetadata = rs.getMetaData();

			ContentType contentType = ContentType.contentType(rs.getString(1));
			// A null result ends the request with the non-standard status 555, logged at FINER,
			// with a reason naming the Content-Type header.
			if (contentType == null) {
				throw new ServletResponseException(555, Level.FINER, null,
						Reason.reason(HttpHeader.CONTENT_TYPE.text(),
								ResourceGeneratorMessages.from("MeidaTypeQueryNullContentType")));
			}
			String fileName = null;
			// The file name column is optional: a two-column query leaves fileName null, and then,
			// as with an empty name, no Content-Disposition header is sent.
			if (rowMetadata.getColumnCount() >= 3) {
				fileName = rs.getString(3);
			}
			// Column 2 is converted by massage; for example, a CLOB becomes a Reader and a BLOB an
			// InputStream.
			Object content = massage(rs, 2);
			// The content stream is closed after draining, and for SQLXML content that also closes
			// the XML value.
			try (InputStream bytes = contentAsStream(content)) {
				// Headers are set before the first body byte is written, since they cannot change
				// once the output is committed.
				response.setHeader(HttpHeader.CONTENT_TYPE.text(), contentType.mediaType());
				if (!NullOrEmpty.nullOrEmpty(fileName)) {
					ContentDisposition.contentDispositionAttachmentHeader(response, fileName);
				}
				StreamCopy.drain(bytes, response.getOutputStream());
			}
		}
		catch (SQLException e) {
			throw ResourceGeneratorErrors.getInstance().handle(e);
		}

	}

	/**
	 * Protected so subclasses can supply the result set another way; service closes whatever
	 * result set is returned.
	 */
	protected ResultSet getQueryResultSet(ResourceGeneratorMetadata metadata, HttpServletRequest request)
			throws SQLException, IOException {

		BindableQuery stmt = jdbc.query(metadata, request);
		ResultSet rs = stmt.executeQuery();

		return rs;
	}

	/**
	 * Converts massaged content to one InputStream. null becomes an empty stream, an InputStream
	 * passes through, a Reader is encoded with Text.defaultCharset(), a String is converted by
	 * StreamCopy, and SQLXML yields its binary stream wrapped so that closing the stream also
	 * closes the SQLXML. Any other type, such as a byte array, raises InternalServerException.
	 */
	private InputStream contentAsStream(Object content) throws IOException, SQLException {
		InputStream bytes = null;
		try {
			if (content == null) {
				bytes = StreamCopy.emptyStream();
			}
			else if (content instanceof InputStream) {
				bytes = (InputStream) content;
			}
			else if (content instanceof Reader) {
				bytes = ReaderStream.stream((Reader) content, Text.defaultCharset());
			}
			else if (content instanceof String) {
				bytes = StreamCopy.toInputStream((String) content);
			}
			else if (content instanceof SQLXML) {
				SQLXML xml = (SQLXML) content;
				bytes = xml.getBinaryStream();
				bytes = Closeables.alsoClose(bytes, xml);
			}
			else {
				throw new InternalServerException();
			}
			return bytes;
		} catch (RuntimeException | IOException | SQLException x) {
			Closeables.close(bytes);
			throw x;
		}
	}

	/**
	 * Reads the column with getObject and unwraps it: a Blob becomes its binary stream, a Clob its
	 * character stream, and an Oracle Datum its string when convertible. Anything else, such as a
	 * String, is returned unchanged for contentAsStream to handle.
	 */
	private Object massage(ResultSet rs, int column) throws SQLException {
		Object value = rs.getObject(column);
		if (Blob.class.isInstance(value)) {
			value = ((Blob) value).getBinaryStream();
		} else if (Clob.class.isInstance(value)) {
			value = ((Clob) value).getCharacterStream();
		} else if (value instanceof Datum) {
			Datum datum = (Datum) value;
			// A Datum that cannot convert to String stays a Datum and is rejected later by
			// contentAsStream with InternalServerException.
			if(datum.isConvertibleTo(String.class)) {
				value = datum.stringValue();
			}
		}
		return value;
	}

}
