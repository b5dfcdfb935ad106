package oracle.dbtools.serviceconsole;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.dbtools.common.immutables.Immutables;
import oracle.dbtools.conf.ConfigurationMap;
import oracle.dbtools.conf.remote.RemoteConfiguration;
import oracle.dbtools.http.ecid.ECIDs;
import oracle.dbtools.plugin.api.collections.MultiMap;
import oracle.dbtools.plugin.api.logging.Log;
import oracle.dbtools.plugin.api.routes.PathTemplateMatch;
import oracle.dbtools.web.client.WebClients;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The service console routes are forwarded to the broker of the remote configuration, a small
 * HTTP server on 127.0.0.1 here, and the broker's answer is returned as is.
 */
class ServiceConsoleServletTest {

    private HttpServer broker;

    @AfterEach
    void stopBroker() {
        broker.stop(0);
    }

    @Test
    void aRouteIsForwardedToTheBrokerOfTheTenantsDatabaseAndItsAnswerReturned() throws Exception {
        List<String> forwarded = Collections.synchronizedList(new java.util.ArrayList<>());
        broker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broker.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            forwarded.add(path);
            byte[] body = (path.equals("/config") ? "{\"name\":\"central\",\"settings\":{},\"links\":[]}" : "{\"sessions\":[]}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        broker.start();
        URI configuration = URI.create("http://127.0.0.1:" + broker.getAddress().getPort() + "/config");
        RemoteConfiguration remote = new RemoteConfiguration(Log.get(getClass()), WebClients.getInstance(), configuration, null, ConfigurationMap.empty());
        ServiceConsoleServlet servlet = new ServiceConsoleServlet(null, null, Log.get(getClass()), remote, new ECIDs()) {
            private static final long serialVersionUID = 1L;

            @Override
            protected PathTemplateMatch matchedTemplate(HttpServletRequest req) {
                return match(SESSION_ACTIVITY);
            }
        };
        Map<String, String> headers = new HashMap<>();
        headers.put("tenant-name", "T1");
        headers.put("database-name", "DB1");
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        int[] status = {0};

        servlet.service(request("GET", headers), response(status, body));

        assertEquals("/broker/pdbcs/public/v1/service_console/tenants/T1/databases/DB1/sessions/activity", forwarded.get(forwarded.size() - 1));
        assertEquals(200, status[0]);
        assertEquals("{\"sessions\":[]}", body.toString(StandardCharsets.UTF_8));
    }

    private static PathTemplateMatch match(String name) {
        return new PathTemplateMatch() {
            @Override
            public String name() {
                return name;
            }

            @Override
            public String pattern() {
                return name;
            }

            @Override
            public MultiMap<String, String> parameters() {
                return Immutables.<String, String>multiMaps().builder().build();
            }

            @Override
            public Map<String, String> parameters(boolean decode) {
                return Collections.emptyMap();
            }
        };
    }

    private static HttpServletRequest request(String method, Map<String, String> headers) {
        return (HttpServletRequest) Proxy.newProxyInstance(ServiceConsoleServletTest.class.getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "getMethod":
                        return method;
                    case "getHeader":
                        return headers.get(args[0]);
                    case "getHeaders":
                        return Collections.enumeration(headers.containsKey(args[0]) ? List.of(headers.get(args[0])) : List.<String>of());
                    case "getProtocol":
                        return "HTTP/1.1";
                    default:
                        return null;
                    }
                });
    }

    private static HttpServletResponse response(int[] status, ByteArrayOutputStream body) {
        ServletOutputStream out = new ServletOutputStream() {
            @Override
            public void write(int b) throws IOException {
                body.write(b);
            }

            @Override
            public boolean isReady() {
                return true;
            }

            @Override
            public void setWriteListener(WriteListener listener) {
            }
        };
        return (HttpServletResponse) Proxy.newProxyInstance(ServiceConsoleServletTest.class.getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, (proxy, m, args) -> {
                    switch (m.getName()) {
                    case "setStatus":
                        status[0] = (Integer) args[0];
                        return null;
                    case "getOutputStream":
                        return out;
                    default:
                        return null;
                    }
                });
    }
}
