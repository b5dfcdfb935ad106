/*
 * Adapts Readable and CharSequence text into a Reader or a Readable by handing each conversion to
 * the shared TextStreams instance; the private constructor stops instantiation.
 */
package oracle.dbtools.syntax.server.common.bridge.scripts;

import java.io.Reader;

import oracle.dbtools.syntax.utils.core.TextStreams;

abstract class ReadableReader {

    private ReadableReader() {
    }

    static Reader of(Readable text) {
        return TextStreams.instance().asReader(text);
    }

    static Reader of(CharSequence text) {
        return TextStreams.instance().asReader(text);
    }

    static Readable readable(CharSequence text) {
        return TextStreams.instance().asReadable(text);
    }
}
