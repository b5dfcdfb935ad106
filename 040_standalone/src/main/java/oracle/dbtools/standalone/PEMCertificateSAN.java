/*
 * Builds the subject alternative names for a self-signed certificate and hands them to
 * PEMCertificate.selfSigned. The DNS names come first: the given host name, then localhost. Every
 * address of every network interface follows. Both sets drop duplicates and keep insertion order,
 * so a host name of localhost yields a single DNS entry.
 */
package oracle.dbtools.standalone;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import oracle.dbtools.plugin.api.logging.Log;

import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;

/**
 * Self-signed certificates carrying subject alternative names: the host name, localhost and the
 * addresses of the machine's network interfaces, so that clients reaching the server by any of them
 * accept the certificate's name.
 */
final class PEMCertificateSAN {

    private PEMCertificateSAN() {
    }

    /**
     * A new self-signed certificate for the host with subject alternative names.
     *
     * @param jettyHome the folder the certificate is kept in by the caller
     */
    static PEMCertificate selfSigned(String hostName, Duration validity, Path jettyHome, Log log) throws StandaloneException {
        final Set<String> dnsNames = new LinkedHashSet<>();
        dnsNames.add(hostName);
        dnsNames.add("localhost");
        final Set<String> addresses = new LinkedHashSet<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // getHostAddress writes a scoped IPv6 address with a %scope suffix, and the
                    // regex drops it, so fe80:0:0:0:1%eth0 becomes fe80:0:0:0:1.
                    addresses.add(address.getHostAddress().replaceAll("%.*$", ""));
                }
            }
        } catch (SocketException e) {
            // Without the interface list the certificate still carries the two DNS names, just no
            // IP entries.
            log.fine(e);
        }
        final List<GeneralName> names = new ArrayList<>();
        for (String dnsName : dnsNames) {
            names.add(new GeneralName(GeneralName.dNSName, dnsName));
        }
        for (String address : addresses) {
            names.add(new GeneralName(GeneralName.iPAddress, address));
        }
        // jettyHome is used only in this message.
        log.info("Generating a self-signed certificate for " + jettyHome + " with subject alternative names: " + dnsNames + " " + addresses);
        return PEMCertificate.selfSigned(hostName, validity, new GeneralNames(names.toArray(new GeneralName[0])));
    }
}
