/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the XMPP side, enough for the
 * app's Smack 4.0.7 client as rest/ConnectXmpp configures it (plain TCP, no TLS, SASL DIGEST-MD5,
 * resource binding, session, empty roster, ping), to deliver the refresh / kick chat messages.
 */
package standin.backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;
import javax.security.sasl.Sasl;
import javax.security.sasl.SaslException;
import javax.security.sasl.SaslServer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * A minimal XMPP server: one thread per connection reads the stream, cuts it into top-level
 * stanzas and answers them; {@link #send} delivers a chat message to every bound resource of a
 * user, from one sender thread in call order.
 */
final class XmppServer {

    private static final String NS_SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String NS_BIND = "urn:ietf:params:xml:ns:xmpp-bind";
    private static final String NS_SESSION = "urn:ietf:params:xml:ns:xmpp-session";

    private final String host;
    private final int port;
    private final State state;
    private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
    private final List<JsonNode> sent = new ArrayList<JsonNode>();
    private final AtomicInteger ids = new AtomicInteger();
    private ServerSocket server;
    private Thread acceptThread;
    private ExecutorService sender;
    private volatile boolean running;

    XmppServer(String host, int port, State state) {
        this.host = host;
        this.port = port;
        this.state = state;
    }

    void open() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress(InetAddress.getByName(host), port), 50);
        running = true;
        sender = Executors.newSingleThreadExecutor(daemon("standin-xmpp-send"));
        Thread accept = daemon("standin-xmpp-accept").newThread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        });
        accept.start();
        acceptThread = accept;
    }

    void close() {
        running = false;
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            server = null;
        }
        if (acceptThread != null) {
            // the port is free only once the thread blocked in accept() has left it
            try {
                acceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            acceptThread = null;
        }
        for (Connection c : connections) {
            c.shutdown();
        }
        connections.clear();
        if (sender != null) {
            sender.shutdownNow();
            sender = null;
        }
    }

    private static ThreadFactory daemon(final String name) {
        final AtomicInteger n = new AtomicInteger();
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    private void acceptLoop() {
        ThreadFactory factory = daemon("standin-xmpp-conn");
        while (running) {
            try {
                Socket socket = server.accept();
                final Connection c = new Connection(socket);
                connections.add(c);
                factory.newThread(new Runnable() {
                    @Override
                    public void run() {
                        c.run();
                    }
                }).start();
            } catch (IOException e) {
                if (running) {
                    System.err.println("[standin] XMPP accept failed: " + e);
                }
            }
        }
    }

    /**
     * Sends a chat message with subject and body to bare JID "to" (every bound resource of that
     * user), with the stanza's to attribute set to the bare JID, as the app's kick check expects.
     */
    void send(final String to, final String subject, final String body) {
        ObjectNode rec = Json.obj();
        rec.put("to", to);
        rec.put("subject", subject);
        rec.put("body", body);
        synchronized (sent) {
            sent.add(rec);
        }
        ExecutorService s = sender;
        if (s == null) {
            return;
        }
        s.execute(new Runnable() {
            @Override
            public void run() {
                String stanza = "<message to='" + xml(to) + "' from='" + xml("standin@" + host + "/backend")
                        + "' type='chat' id='m" + ids.incrementAndGet() + "'><subject>" + xml(subject)
                        + "</subject><body>" + xml(body) + "</body></message>";
                for (Connection c : connections) {
                    if (c.bound && to.equals(c.bareJid)) {
                        c.write(stanza);
                    }
                }
            }
        });
    }

    /** Copies of the messages sent so far: {"to","subject","body"}. */
    List<JsonNode> sentCopy() {
        List<JsonNode> out = new ArrayList<JsonNode>();
        synchronized (sent) {
            for (JsonNode n : sent) {
                out.add(Json.copy(n));
            }
        }
        return out;
    }

    /** The bare JIDs with a bound resource now. */
    List<String> online() {
        List<String> out = new ArrayList<String>();
        for (Connection c : connections) {
            if (c.bound) {
                out.add(c.bareJid);
            }
        }
        return out;
    }

    static String xml(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            switch (ch) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&apos;");
                    break;
                default:
                    sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** One client connection and its stream state. */
    private final class Connection {
        private final Socket socket;
        private OutputStream out;
        private SaslServer sasl;
        private boolean saslFinal;
        private String user;
        volatile boolean bound;
        volatile String bareJid;

        Connection(Socket socket) {
            this.socket = socket;
        }

        void run() {
            try {
                socket.setTcpNoDelay(true);
                out = socket.getOutputStream();
                Reader in = new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8);
                readStream(in);
            } catch (IOException e) {
                // connection ended
            } finally {
                shutdown();
            }
        }

        void shutdown() {
            bound = false;
            connections.remove(this);
            try {
                socket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }

        synchronized void write(String text) {
            try {
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                shutdown();
            } catch (NullPointerException e) {
                shutdown();
            }
        }

        /**
         * Cuts the character stream into stream headers and top-level stanzas. Tags are read with
         * their quoted attribute values; depth counts the open elements below stream:stream.
         */
        private void readStream(Reader in) throws IOException {
            StringBuilder stanza = null;
            int depth = 0;
            int c;
            while ((c = in.read()) >= 0) {
                if (c != '<') {
                    if (stanza != null) {
                        stanza.append((char) c);
                    }
                    continue;
                }
                String tag = readTag(in);
                if (tag == null) {
                    return;
                }
                if (tag.startsWith("<?") || tag.startsWith("<!")) {
                    continue;
                }
                boolean end = tag.startsWith("</");
                boolean empty = tag.endsWith("/>");
                String name = tagName(tag);
                if (stanza == null) {
                    if (name.equals("stream:stream") || name.endsWith(":stream") || name.equals("stream")) {
                        if (end) {
                            write("</stream:stream>");
                            return;
                        }
                        openStream();
                        continue;
                    }
                    if (end) {
                        continue;
                    }
                    stanza = new StringBuilder(tag);
                    depth = empty ? 0 : 1;
                } else {
                    stanza.append(tag);
                    if (end) {
                        depth--;
                    } else if (!empty) {
                        depth++;
                    }
                }
                if (depth == 0) {
                    String text = stanza.toString();
                    stanza = null;
                    handle(text);
                }
            }
        }

        private String readTag(Reader in) throws IOException {
            StringBuilder sb = new StringBuilder("<");
            char quote = 0;
            int c;
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
                if (quote != 0) {
                    if (c == quote) {
                        quote = 0;
                    }
                } else if (c == '"' || c == '\'') {
                    quote = (char) c;
                } else if (c == '>') {
                    return sb.toString();
                }
            }
            return null;
        }

        private String tagName(String tag) {
            int i = tag.startsWith("</") ? 2 : 1;
            int j = i;
            while (j < tag.length()) {
                char ch = tag.charAt(j);
                if (Character.isWhitespace(ch) || ch == '>' || ch == '/') {
                    break;
                }
                j++;
            }
            return tag.substring(i, j);
        }

        private void openStream() {
            StringBuilder sb = new StringBuilder();
            sb.append("<?xml version='1.0' encoding='UTF-8'?>");
            sb.append("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'");
            sb.append(" id='s").append(ids.incrementAndGet()).append("' from='").append(xml(host));
            sb.append("' version='1.0' xml:lang='en'>");
            sb.append("<stream:features>");
            if (user == null) {
                sb.append("<mechanisms xmlns='").append(NS_SASL).append("'><mechanism>DIGEST-MD5</mechanism></mechanisms>");
            } else {
                sb.append("<bind xmlns='").append(NS_BIND).append("'/>");
                sb.append("<session xmlns='").append(NS_SESSION).append("'/>");
            }
            sb.append("</stream:features>");
            write(sb.toString());
        }

        private void handle(String text) {
            Element e;
            try {
                DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
                f.setNamespaceAware(false);
                e = f.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
            } catch (Exception ex) {
                return;
            }
            // Message and presence stanzas from a client go no further than this method, so unlike
            // an XMPP server, nothing one client sends reaches another; chat messages reach
            // clients only through send.
            String name = localName(e.getTagName());
            if (name.equals("auth")) {
                auth(e);
            } else if (name.equals("response")) {
                response(e);
            } else if (name.equals("abort")) {
                sasl = null;
                write("<failure xmlns='" + NS_SASL + "'><aborted/></failure>");
            } else if (name.equals("iq")) {
                iq(e);
            }
            // presence and message stanzas from the client need no answer
        }

        private String localName(String tag) {
            int i = tag.indexOf(':');
            return i < 0 ? tag : tag.substring(i + 1);
        }

        private void auth(Element e) {
            if (!"DIGEST-MD5".equals(e.getAttribute("mechanism"))) {
                write("<failure xmlns='" + NS_SASL + "'><invalid-mechanism/></failure>");
                return;
            }
            try {
                Map<String, Object> props = new HashMap<String, Object>();
                props.put(Sasl.QOP, "auth");
                sasl = Sasl.createSaslServer("DIGEST-MD5", "xmpp", host, props, new CallbackHandler() {
                    private String name;

                    @Override
                    public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
                        for (Callback cb : callbacks) {
                            if (cb instanceof NameCallback) {
                                NameCallback nc = (NameCallback) cb;
                                name = nc.getName() != null ? nc.getName() : nc.getDefaultName();
                            } else if (cb instanceof RealmCallback) {
                                RealmCallback rc = (RealmCallback) cb;
                                rc.setText(rc.getDefaultText() != null ? rc.getDefaultText() : host);
                            } else if (cb instanceof PasswordCallback) {
                                String pw = name == null ? null : state.xmppPassword(name);
                                ((PasswordCallback) cb).setPassword(
                                        (pw != null ? pw : State.randomToken(16)).toCharArray());
                            } else if (cb instanceof AuthorizeCallback) {
                                AuthorizeCallback ac = (AuthorizeCallback) cb;
                                String authn = ac.getAuthenticationID();
                                String authz = ac.getAuthorizationID();
                                boolean ok = authz == null || authz.equals(authn)
                                        || authz.equals(authn + "@" + host);
                                ac.setAuthorized(ok);
                                if (ok) {
                                    ac.setAuthorizedID(authn);
                                }
                            } else {
                                throw new UnsupportedCallbackException(cb);
                            }
                        }
                    }
                });
                saslFinal = false;
                String initial = e.getTextContent() == null ? "" : e.getTextContent().trim();
                byte[] in = initial.length() == 0 || initial.equals("=") ? new byte[0] : Base64.getDecoder().decode(initial);
                step(in);
            } catch (Exception ex) {
                fail();
            }
        }

        private void response(Element e) {
            if (sasl == null) {
                fail();
                return;
            }
            if (saslFinal) {
                succeed();
                return;
            }
            try {
                String text = e.getTextContent() == null ? "" : e.getTextContent().trim();
                byte[] in = text.length() == 0 || text.equals("=") ? new byte[0] : Base64.getDecoder().decode(text);
                step(in);
            } catch (Exception ex) {
                fail();
            }
        }

        private void step(byte[] in) throws SaslException {
            byte[] challenge = sasl.evaluateResponse(in);
            if (sasl.isComplete()) {
                if (challenge != null && challenge.length > 0) {
                    saslFinal = true;
                    write("<challenge xmlns='" + NS_SASL + "'>" + Base64.getEncoder().encodeToString(challenge)
                            + "</challenge>");
                } else {
                    succeed();
                }
            } else {
                write("<challenge xmlns='" + NS_SASL + "'>"
                        + (challenge == null ? "" : Base64.getEncoder().encodeToString(challenge)) + "</challenge>");
            }
        }

        private void succeed() {
            user = sasl.getAuthorizationID();
            if (user != null && user.indexOf('@') > 0) {
                user = user.substring(0, user.indexOf('@'));
            }
            sasl = null;
            saslFinal = false;
            write("<success xmlns='" + NS_SASL + "'/>");
        }

        private void fail() {
            sasl = null;
            saslFinal = false;
            write("<failure xmlns='" + NS_SASL + "'><not-authorized/></failure>");
        }

        private void iq(Element e) {
            String type = e.getAttribute("type");
            String id = e.getAttribute("id");
            if (!"get".equals(type) && !"set".equals(type)) {
                return;
            }
            Element child = firstChild(e);
            String childName = child == null ? "" : localName(child.getTagName());
            String ns = child == null ? "" : child.getAttribute("xmlns");
            String idAttr = " id='" + xml(id) + "'";
            if (user == null) {
                write("<iq type='error'" + idAttr + "><error type='auth'><not-authorized xmlns='"
                        + "urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
                return;
            }
            if (childName.equals("bind")) {
                String resource = "standin";
                Element r = child == null ? null : firstChild(child);
                if (r != null && r.getTextContent() != null && r.getTextContent().trim().length() > 0) {
                    resource = r.getTextContent().trim();
                }
                // Unlike an XMPP server, this stub never checks for resource conflicts: two
                // connections of one user that ask for the same resource both bind and get the
                // same full JID.
                bareJid = user + "@" + host;
                bound = true;
                write("<iq type='result'" + idAttr + "><bind xmlns='" + NS_BIND + "'><jid>"
                        + xml(bareJid + "/" + resource) + "</jid></bind></iq>");
            } else if (childName.equals("session")) {
                write("<iq type='result'" + idAttr + "/>");
            } else if (childName.equals("query") && "jabber:iq:roster".equals(ns)) {
                write("<iq type='result'" + idAttr + "><query xmlns='jabber:iq:roster'/></iq>");
            } else if (childName.equals("ping")) {
                write("<iq type='result'" + idAttr + "/>");
            } else {
                write("<iq type='error'" + idAttr + "><error type='cancel'><service-unavailable xmlns='"
                        + "urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
            }
        }

        private Element firstChild(Element e) {
            NodeList list = e.getChildNodes();
            for (int i = 0; i < list.getLength(); i++) {
                if (list.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    return (Element) list.item(i);
                }
            }
            return null;
        }
    }
}
