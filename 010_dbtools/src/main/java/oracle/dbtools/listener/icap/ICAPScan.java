package oracle.dbtools.listener.icap;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import oracle.dbtools.common.SecureConfiguration;
import oracle.dbtools.common.util.Files;
import oracle.dbtools.common.util.NullOrEmpty;
import oracle.dbtools.common.util.PrimitiveTypes;
import oracle.dbtools.common.util.StreamCopy;
import oracle.dbtools.icap.AVResponse;
import oracle.dbtools.icap.AVStatus;
import oracle.dbtools.icap.ICAPClient;
import oracle.dbtools.plugin.api.logging.Log;

public class ICAPScan {
	private final SecureConfiguration conf;
	private final Log log;
	
	/**
	 * Minimum size of a file to be scanned.
	 */
	private static final int MIN_FILE_SIZE = 5;
	
	/**
	 * Constructor
	 * 
	 * @param log logger to use
	 * @param conf configuration containing values to config using.
	 */
	public ICAPScan(Log log, SecureConfiguration conf) {
		this.log = log;
		this.conf = conf;
	}

	/**
	 * Function to scan an input uploaded file.
	 * In case no icap configuration is found in the secure
	 * configuration provided in the constructor the given stream
	 * is returned unchanged.
	 * If scanning is active the file is scanned:
	 *  - in case it is infected an InfectedFileException is thrown
	 *  - in case ICAP server is not available an UnavailableException is thrown.
	 * 
	 * @param content stream to scan
	 * @return stream over the buffered content, or the content given in the argument in case icap is not used (compatibility)
	 */
	public InputStream scanStream(InputStream content) {
		if (isVirusEnabled()) {
			InputStream bufferedContent = null;
			File buffered = null;
			try {
				buffered = buffer(content);
				// Content shorter than five bytes is never sent to the scanner; it is still handed
				// back as a temp-file stream, which is deleted once the caller closes it.
				if (buffered.length() >= MIN_FILE_SIZE) {

					ICAPClient av = getScanner();
					AVResponse response = av.scanfile(buffered.getAbsolutePath());

					// Any status other than CLEAN ends the upload with an exception, so only a
					// clean verdict reaches the stream that is returned.
					switch (response.getStatus()) {
					case CLEAN:
						if (response.getStatus() != AVStatus.CLEAN) {
							throw InfectedFileException.fileInfected();
						}
						break;
					case INFECTED:
						throw InfectedFileException.fileInfected();
					case UNAVAILABLE:
						throw UnavailableException.icapServerUnavailable(response.getError());
					default:
						throw UnavailableException.icapServerUnavailable(response.getError());
					}

				}
				bufferedContent = new BufferedStream(buffered);
				return bufferedContent;
			} catch (ICAPException e) {
				// On a scan verdict the temp file is removed here, because no BufferedStream will
				// exist to remove it on close.
				delete(buffered);
				throw e;
			} catch (IOException e) {
				log.severe(e);
				// An I/O failure during buffering or scanning is reported to the caller as the
				// server being unavailable.
				throw UnavailableException.icapServerUnavailable(e);
			}
		} else {
			return content;
		}
	}

	private static void delete(File file) {
		if (file != null) {
			file.delete();
		}
	}

	/**
	 * Creates a buffer area to perform the scanning.
	 * @param content stream to buffer
	 * @return file containing the buffered content
	 * @throws IOException in case something goes wrong on an IO level
	 */
	public File buffer(InputStream content) throws IOException {

		// The temp file must be deleted by the caller, either through BufferedStream.close() or on
		// a scan failure.
		File tmp = File.createTempFile("virusScanning", ".tmp");
		try {
			try (OutputStream out = Files.outputStream(tmp)) {
				// The whole stream is drained before scanning, so the size check and the scan both
				// see the complete content.
				StreamCopy.drain(content, out);
			}
		} catch (IOException e) {
			if (tmp != null) {
				log.severe("Error buffering into file named: " + tmp.getAbsolutePath());
			}
			delete(tmp);
			throw e;
		}
		return tmp;
	}

	/**
	 * Private method to retrieve a scanner properly configured
	 * @return ICAPClient
	 */
	private ICAPClient getScanner() {
		Boolean sendPreview;
		// When the key is absent, previews are sent by default; when it is present, any value
		// other than "true" (ignoring case) turns them off.
		String preview = conf.get("icap.prview");
		sendPreview= preview==null ? 
				true
				:Boolean.parseBoolean(conf.get("icap.prview"));
		// A numeric secure port takes precedence over icap.port and also switches the client to
		// secure mode.
		ICAPClient.ICAPClientBuilder icapBuilder = new ICAPClient.ICAPClientBuilder(conf.get("icap.server"),
				PrimitiveTypes.isNumeric(conf.get("icap.secure.port"))
						? Integer.parseInt(conf.get("icap.secure.port"))
						: Integer.parseInt(conf.get("icap.port"))
					)
				.scanPolicy("SCAN")
				.sendPreview(sendPreview)
				.secure(PrimitiveTypes.isNumeric(conf.get("icap.secure.port")));
		ICAPClient av = icapBuilder.build();
		return av;
	}

	/**
	 * Aware of different and multiple icap provider configurations
	 * @return true if any parametrization is found
	 */
	/* default */ boolean isVirusEnabled() {
		
		// Enabled only when a server is set and at least one port parses as an integer; an
		// unparsable port is logged and ignored.
		boolean isValid = false;
		if (!NullOrEmpty.nullOrEmpty(conf.get("icap.server"))) {
			if (!NullOrEmpty.nullOrEmpty(conf.get("icap.secure.port"))) {
				// First check we have a valid port #
				try {
					Integer.parseInt(conf.get("icap.secure.port"));
					isValid = true;
				} catch (NumberFormatException nfe) {
					log.severe("Invalid secure port number for ICAP scanner (icap.secure.port)");
				}
			}
			if (!NullOrEmpty.nullOrEmpty(conf.get("icap.port"))) {
				try {
					Integer.parseInt(conf.get("icap.port"));
					if (isValid) {
						log.info("Found icap.secure.port parameter. Ignoring icap.port");
					}
					isValid = true;
				} catch (NumberFormatException nfe) {
					log.severe("Invalid port number for ICAP scanner (icap.port)");
				}
			}
		}
		return isValid;

	}

	/**
	 * Private final class to provide a stream that deletes a the underlying file 
	 * when closed.
	 *
	 */
	private static final class BufferedStream extends FileInputStream {
		/**
		 * Underlying file to remove after reading.
		 */
		private final File buffered;

		/**
		 * Private constructor
		 * @param buffered file to use underlying.
		 * @throws IOException in case FileInuputStream constructor encounters problems.
		 */
		private BufferedStream(File buffered) throws IOException {
			super(buffered);
			this.buffered = buffered;
		}

		@Override
		public void close() throws IOException {
			super.close();
			ICAPScan.delete(buffered);
		}
	}
}
