/*
 * Parses the URL once, in the constructor, into four fields that the getters only read. An
 * optional prefix up to the @ is removed first. The rest is tried as a connect descriptor when it
 * starts with a parenthesis, then as host:port:sid, then as host[:port]/service. The first form
 * that matches sets the fields and the others are not tried, so the fields of any other form stay
 * null.
 */
package oracle.dbtools.installer.utils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the host, port and service name or SID in a custom JDBC URL. The forms understood are
 * {@code jdbc:oracle:thin:@host:port:sid}, {@code jdbc:oracle:thin:@[//]host[:port]/service} and
 * the connect descriptor form {@code jdbc:oracle:thin:@(DESCRIPTION=...(HOST=h)(PORT=p)...
 * (SERVICE_NAME=s)|(SID=s)...)}. A part that cannot be found is null.
 */
public class CustomUrlParser {

    /**
     * Matches the scheme up to the first @, including anything between the driver name and @ such
     * as user/pass, so only the address part is parsed.
     */
    private static final Pattern PREFIX = Pattern.compile("^jdbc:oracle:[a-z]+:(?:[^@]*)@", Pattern.CASE_INSENSITIVE);
    private static final Pattern SID_FORM = Pattern.compile("^([^:/()]+):(\\d+):([^:/()]+)$");
    /**
     * The service runs up to the first colon, slash, parenthesis or question mark, and the rest is
     * ignored: //db:1521/svc?x=1 gives db, 1521 and svc.
     */
    private static final Pattern SERVICE_FORM = Pattern.compile("^(?://)?([^:/()]+)(?::(\\d+))?/([^:/()?]+).*$");

    private String hostname;
    private String port;
    private String servicename;
    private String sid;

    public CustomUrlParser(String url) {
        // A null URL is parsed as empty, which matches no form and leaves every part null.
        parse(url == null ? "" : url.trim());
    }

    private void parse(String url) {
        String rest = url;
        final Matcher prefix = PREFIX.matcher(rest);
        if (prefix.find()) {
            rest = rest.substring(prefix.end());
        }
        rest = rest.trim();
        // Each descriptor value is searched on its own, so a missing entry leaves only that part
        // null, and with several HOST entries the first is taken.
        if (rest.startsWith("(")) {
            hostname = descriptorValue(rest, "HOST");
            port = descriptorValue(rest, "PORT");
            servicename = descriptorValue(rest, "SERVICE_NAME");
            sid = descriptorValue(rest, "SID");
            return;
        }
        // The port must be all digits: db:1521:abc gives host db, port 1521 and sid abc.
        Matcher m = SID_FORM.matcher(rest);
        if (m.matches()) {
            hostname = m.group(1);
            port = m.group(2);
            sid = m.group(3);
            return;
        }
        m = SERVICE_FORM.matcher(rest);
        if (m.matches()) {
            hostname = m.group(1);
            // The port is null when the URL leaves it out, as in db/svc.
            port = m.group(2);
            servicename = m.group(3);
        }
    }

    private static String descriptorValue(String descriptor, String name) {
        // Matching ignores case and spaces around the name and the equals sign, so ( host = db )
        // gives db. The lazy group stops at the first closing parenthesis and drops trailing
        // spaces, and HOST never matches HOSTNAME because = must follow the name.
        final Matcher m = Pattern.compile("\\(\\s*" + name + "\\s*=\\s*([^)]*?)\\s*\\)", Pattern.CASE_INSENSITIVE)
                .matcher(descriptor);
        return m.find() ? m.group(1) : null;
    }

    public String getHostname() {
        return hostname;
    }

    public String getPort() {
        return port;
    }

    public String getServicename() {
        return servicename;
    }

    public String getSid() {
        return sid;
    }

    @Override
    public String toString() {
        return String.format(Locale.ROOT, "CustomUrlParser [hostname=%s, port=%s, servicename=%s, sid=%s]", hostname, port,
                servicename, sid);
    }
}
