/*
 * Wraps a bindable call so that files uploaded with the request can be bound like other values.
 * bind replaces each RequestFileParameter value with its input stream, passes every other value
 * through unchanged, and binds the wrapped call. execute and close also go to the wrapped call,
 * which does all the work.
 */
package oracle.dbtools.rest.resource.jdbc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.dbtools.common.stmt.jdbc.BindableCall;
import oracle.dbtools.common.stmt.jdbc.BindableCallResults;
import oracle.dbtools.rest.requests.RequestFileParameter;

/**
 * A call some of whose parameters are files uploaded in a multipart request: each file is bound as
 * its content, read as a stream. Everything else is left to the call it wraps.
 */
class BindableCallWithORDSFileUpload extends BindableCall {

	/**
	 * The connection is the one the wrapped call runs on.
	 */
	BindableCallWithORDSFileUpload(BindableCall call, Connection conn) {
		super(null, call.statement());
		this.call = call;
	}

	@Override
	public BindableCall bind(Map<String, ?> parameters) throws SQLException {
		// A LinkedHashMap keeps the caller's parameter order when the values are passed on.
		Map<String, Object> values = new LinkedHashMap<>();
		for (Map.Entry<String, ?> parameter : parameters.entrySet()) {
			Object value = parameter.getValue();
			if (value instanceof RequestFileParameter) {
				// The IOException is wrapped unchecked because bind may only declare SQLException.
				try {
					value = ((RequestFileParameter) value).inputStream();
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
			values.put(parameter.getKey(), value);
		}
		call.bind(values);
		// Returning the wrapper rather than the wrapped call means a chained execute or close
		// still goes through this object.
		return this;
	}

	@Override
	public void close() throws SQLException {
		call.close();
	}

	@Override
	public BindableCallResults execute() throws SQLException {
		return call.execute();
	}

	@Override
	public String toString() {
		return "BindableCallWithORDSFileUpload [" + call + "]";
	}

	private final BindableCall call;
}
