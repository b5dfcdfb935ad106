/*
 * Runs the OWA page-rendering call on a connection, reads the CGI-style header block at the top of
 * the generated page, and writes those headers, a status and a body to the servlet response.
 * render executes the prebuilt call and takes its output as a character LOB or, failing that, a
 * text string. It then parses headers from the front of that stream with HeaderIterator, up to the
 * first blank line. When the call reports a file, the body comes from a separate BLOB or BFILE
 * download call; otherwise the rest of the page stream is the body.
 */
package oracle.dbtools.rest.owa;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.apex.HeaderUtils;
import oracle.dbtools.apex.OWA;
import oracle.dbtools.apex.OWAStatement;
import oracle.dbtools.common.headers.IgnoredResponseHeaders;
import oracle.dbtools.common.headers.InternalHeaders;
import oracle.dbtools.common.stmt.Statement;
import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.JDBCStatements;
import oracle.dbtools.common.util.AbstractIterator;
import oracle.dbtools.common.util.Closeables;
import oracle.dbtools.common.util.IOStreamsProvider;
import oracle.dbtools.common.util.ReaderStream;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.common.util.Text;
import oracle.dbtools.http.HttpStatusCode;
import oracle.dbtools.http.entities.Entities;
import oracle.dbtools.http.entities.EntityHeader;
import oracle.dbtools.http.entities.EntityHeaders;
import oracle.dbtools.http.errors.InternalServerException;
import oracle.dbtools.http.servlet.ServletResponseState;
import oracle.dbtools.plugin.api.io.IOStreams;

/**
 * Responsible for rendering the template or doing the file download.
 *
 */
class OracleWebAgentResponse {
	
	
	private final JDBCStatements jdbc;
	private final OracleWebAgentCall renderResponse;
	
	/** construct for a Renderer **/
	OracleWebAgentResponse(JDBCStatements jdbc)							{
		// Built once and reused: each render obtains a fresh BindableCall from it, with CGI
		// environment setup off and response rendering on.
		renderResponse = OracleWebAgentCall.builder(jdbc)
				.initCGIEnvironment(false)
				.renderResponse(true)
				.build();
		this.jdbc = jdbc;
	}
	
	/** craft a response **/
	boolean render(final Connection conn, final HttpServletResponse response) throws SQLException, IOException 			{
		
		// Becomes true once any header is applied or at least one body byte is copied, and is what
		// the caller receives.
		boolean hasResponse = false;
		// Read before the call runs, so a status already set on the response survives an OWA page
		// that reports 200.
		final int existingStatus = existingStatus(response);
		try (final BindableCall page = renderResponse.call(conn) ) 							{
			// The render call takes no bind values, so an empty map is bound before execute.
			page.bind(Collections.<String,Object>emptyMap());
			
			final Map<String,Object> results = page.execute();
        	// A character LOB result is preferred; the plain "text" result is used only when no
        	// "lob" entry is present.
        	InputStream content = getStream(results);
        	if(content == null)	{
        		content = StreamCopy.toInputStream((String)results.get("text"));        		
        	}
			// Reads the stream up to and including the blank line that ends the header block,
			// leaving it positioned at the start of the page body.
			final EntityHeaders headers = consumeHeaders(content); //begins at top of content
			
			// is_file arrives as a string; anything but a case-insensitive "true", including null,
			// means the page itself is the body.
			final boolean isFile = Boolean.parseBoolean((String)results.get("is_file"));
			final String docInfo = isFile ? ((String)results.get("doc_info")) : null;
			final String appID = (String)results.get("apex_appid");
			final String pageID = (String)results.get("apex_pageid");
			OWA.setTrailerFields(response, appID, pageID); //TODO load App + PageName instead of ID
			
			// For a file the page stream is not sent; the download stream replaces it, and closing
			// that stream also closes the download call.
			try (final InputStream body = isFile ? download(jdbc, conn, docInfo) : content) 	{	
				int status = 200;
				//apply it to the response
				for(final Map.Entry<? extends CharSequence,String> header : headers.entries()) 	{
					hasResponse = true;
					//eat status header
					if(InternalHeaders.STATUS_CODE.matches(header.getKey())) 				{
						status = HttpStatusCode.statusCode(header.getValue());
						continue;
					}
					response.addHeader(header.getKey().toString(), header.getValue());
				}
				setStatus(response, existingStatus, status);
				
				// Copies whatever follows the header block; a page with no headers but some body
				// bytes still counts as a response.
				if(streams.copy(body, response.getOutputStream()) > 0) 					{
					hasResponse = true;
				}
			}
			
		}	catch(IOException e)	{
			throw new InternalServerException(e);
		}
		
		return hasResponse;
	}
	
	/** status already set on the response, or 200 if it cannot be read **/
	private int existingStatus(final HttpServletResponse response) {
		int existingStatus = 200;
		if(response instanceof ServletResponseState) {
			existingStatus = ((ServletResponseState)response).getStatus();
		}
		return existingStatus;
	}

	/** get an inputstream regardless of where I got the source **/
	private InputStream getStream(Map<String, Object> results) 	{
		final Reader charStream = (Reader)results.get("lob");
		if(charStream == null) 								{
			return null;
		}
		// Wraps the character stream as bytes in the default charset so headers and body can be
		// read from one InputStream.
		return ReaderStream.stream(charStream, Text.defaultCharset());
	}

	/** a 200 from OWA keeps the status already on the response, anything else replaces it **/
	private void setStatus(final HttpServletResponse response,
			final int existingStatus, final int status) 	{
		// Example: the response already holds 201 and the page sends no Status, so status stays
		// 200 and 201 is kept; a Status yielding 404 replaces it. An explicit 200 from the page
		// therefore cannot override an earlier non-200 status.
		if(200 == status) 									{
			response.setStatus(existingStatus);
		} else 												{
			response.setStatus(status);
		}
	}

	/** Consume the headers from the start of the stream, dropping ignored ones **/
	private static EntityHeaders consumeHeaders(InputStream context) 		throws IOException 														{
		EntityHeaders.Builder headers = Entities.headers();
		Iterator<EntityHeader> iter = headers(context);
		while(iter.hasNext()) 																			{
			EntityHeader header = iter.next();
			// HeaderIterator has already skipped names HeaderUtils reports as ignored; this second
			// filter applies the IgnoredResponseHeaders list.
			if(IgnoredResponseHeaders.getInstance().isIgnored(header.name())) {
				continue; //internal 
			} 
			
			// Each value of a multi-valued header is added separately so none is lost.
			for(String value : header.values()) 														{
				headers.add(header.name(), value);
			}
		}
		return headers.build();
	}
	
	private static InputStream download(JDBCStatements jdbc,
			Connection conn, Statement stmt) 												throws SQLException 	{
		final BindableCall download = jdbc.call(conn, stmt);
		download.bind(Collections.<String,Object>emptyMap());
		final Map<String,Object> results = download.execute();
		
		@SuppressWarnings("resource") //close on result stream will close statement
		final InputStream content = (InputStream)results.get("content");
		return Closeables.alsoClose(content, download);
	}

	private static InputStream download(JDBCStatements jdbc,
			Connection conn, String docInfo) 												throws SQLException, IOException 														{
		// "B" selects the BLOB download statement and "F" the BFILE one; any other code throws.
		if(docInfo.equals("B")) 															{
			return download(jdbc, conn, OWAStatement.DOWNLOAD_BLOB.stmt());
		} else if(docInfo.equals("F")) 														{
			return download(jdbc, conn, OWAStatement.DOWNLOAD_BFILE.stmt());
		} 
		throw new IllegalArgumentException("docInfo type not understood" + docInfo);
	}
	
	/** CAUTION: Non closing Iterable **/
	private static Iterator<EntityHeader> headers(final InputStream content) {
		if(null == content) 											{
			throw new NullPointerException();
		}
		return new HeaderIterator(content);
	}
	
	/** HTTP headers **/
	private static final class HeaderIterator extends AbstractIterator<EntityHeader>		{
		
		private HeaderIterator(final InputStream content)								{
			this.content = content;
		}
		
		@Override
		protected EntityHeader advance()												{
			EntityHeader header = null;
			// Once the blank line has been seen, later calls return null without reading, so the
			// body left in the stream is not consumed.
			if(!finished)																{
				while(null == header)													{
					final String line = nextLine();
					// An empty trimmed line ends the header block; nextLine also returns an empty
					// string at end of stream, so a page with no blank line stops here too.
					if(line.isEmpty()) 													{
						finished = true;
						return null;
					}
					
					final int delimiter = line.indexOf(':');
					// Lines without a colon are skipped and reading moves on to the next line.
					if(-1 == delimiter) 												{
						continue;
					}
					String name = line.substring(0, delimiter).trim();
					String value = line.substring(delimiter + 1).trim();
					// Matched case-insensitively; a line such as "Status: 302 Found" becomes the
					// internal status code header, with its value replaced by the code
					// HttpStatusCode.statusCode derives from it.
					if(STATUS_PSEUDO_HEADER.equalsIgnoreCase(name))						{
						name = InternalHeaders.STATUS_CODE.toString();
						value = "" + HttpStatusCode.statusCode(value);
					}
					
					final EntityHeader hdr = Entities.header(name, value);
					if(!ignored(hdr))													{
						header = hdr;
					}
				}
			}
			return header;
		}
		
		private String nextLine() 														{
			try {
				StringBuilder line = new StringBuilder();
				boolean eol = false;
				// Reads one byte at a time and turns each byte into one char; a trailing carriage
				// return is removed by the trim on return.
				int data = content.read();
				while(!eol)																	{
					switch(data)													 		{
					case -1:
					case '\n':
						eol = true;
						break;
					default:
						line.append((char)data);
						data = content.read();
					}
				}
				return line.toString().trim();
			}	catch(IOException e)	{
				throw new InternalServerException(e);
			}
		}
		
		private final InputStream content;
		private boolean finished = false;
		private static final String STATUS_PSEUDO_HEADER = "Status";
	}
	
	private static boolean ignored(EntityHeader header) 			{
		return HeaderUtils.isIgnored(header.name());
	}
	
	/**
	 * Used by render to copy the body onto the servlet output stream.
	 */
	private final IOStreams streams = IOStreamsProvider.getInstance();

}
