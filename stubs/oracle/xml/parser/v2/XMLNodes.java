// Part of the stand-in for the maker's oracle.xml.parser.v2 package (XML parser): makes XMLNode views
// of JDK DOM nodes. A view implements the DOM interfaces of its node and hands every call on to it;
// nodes it returns are views as well, and views given to it are replaced by their nodes.
package oracle.xml.parser.v2;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.LinkedHashSet;
import java.util.Set;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class XMLNodes {

    private XMLNodes() {
    }

    static Object wrap(Object value) {
        if (value instanceof Node && !(value instanceof XMLNode)) {
            Node node = (Node) value;
            Set<Class<?>> interfaces = new LinkedHashSet<>();
            interfaces.add(node instanceof Document ? XMLDocument.class : XMLNode.class);
            for (Class<?> c = node.getClass(); c != null; c = c.getSuperclass()) {
                addDomInterfaces(c, interfaces);
            }
            // Each call makes a new proxy, so two views of one node are equal by equals and
            // hashCode but not by ==, and a view is never an instance of the JDK node's class; in
            // the parser library a node is one object, the same each time it is returned.
            return Proxy.newProxyInstance(XMLNode.class.getClassLoader(), interfaces.toArray(new Class<?>[0]),
                    new View(node));
        } else if (value instanceof NodeList && !(value instanceof Node)) {
            NodeList list = (NodeList) value;
            return new NodeList() {
                @Override
                public Node item(int index) {
                    return (Node) wrap(list.item(index));
                }

                @Override
                public int getLength() {
                    return list.getLength();
                }
            };
        } else if (value instanceof NamedNodeMap) {
            return new Attributes((NamedNodeMap) value);
        }
        return value;
    }

    private static void addDomInterfaces(Class<?> type, Set<Class<?>> interfaces) {
        for (Class<?> i : type.getInterfaces()) {
            if (i.getName().startsWith("org.w3c.dom.")) {
                interfaces.add(i);
            }
            addDomInterfaces(i, interfaces);
        }
    }

    static Object unwrap(Object value) {
        if (value != null && Proxy.isProxyClass(value.getClass())
                && Proxy.getInvocationHandler(value) instanceof View) {
            return ((View) Proxy.getInvocationHandler(value)).node;
        }
        return value;
    }

    private static final class View implements InvocationHandler {
        private final Node node;

        private View(Node node) {
            this.node = node;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            switch (method.getName()) {
            case "equals":
                if (method.getParameterCount() == 1) {
                    return node == unwrap(args[0]);
                }
                break;
            case "hashCode":
                if (method.getParameterCount() == 0) {
                    return System.identityHashCode(node);
                }
                break;
            case "toString":
                if (method.getParameterCount() == 0) {
                    return node.toString();
                }
                break;
            default:
                break;
            }
            Object[] plain = args == null ? null : new Object[args.length];
            for (int i = 0; plain != null && i < args.length; i++) {
                plain[i] = unwrap(args[i]);
            }
            try {
                return wrap(method.invoke(node, plain));
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }
    }

    private static final class Attributes implements NamedNodeMap {
        private final NamedNodeMap map;

        private Attributes(NamedNodeMap map) {
            this.map = map;
        }

        @Override
        public Node getNamedItem(String name) {
            return (Node) wrap(map.getNamedItem(name));
        }

        @Override
        public Node setNamedItem(Node arg) throws DOMException {
            return (Node) wrap(map.setNamedItem((Node) unwrap(arg)));
        }

        @Override
        public Node removeNamedItem(String name) throws DOMException {
            return (Node) wrap(map.removeNamedItem(name));
        }

        @Override
        public Node item(int index) {
            return (Node) wrap(map.item(index));
        }

        @Override
        public int getLength() {
            return map.getLength();
        }

        @Override
        public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
            return (Node) wrap(map.getNamedItemNS(namespaceURI, localName));
        }

        @Override
        public Node setNamedItemNS(Node arg) throws DOMException {
            return (Node) wrap(map.setNamedItemNS((Node) unwrap(arg)));
        }

        @Override
        public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
            return (Node) wrap(map.removeNamedItemNS(namespaceURI, localName));
        }
    }
}
