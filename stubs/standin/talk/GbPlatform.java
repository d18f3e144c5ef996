// STAND-IN: a plain GB28181 platform (the SIP server that commands devices), for runs and tests on
// loopback. Own code, SIP as plain text over UDP. It answers REGISTER with a digest challenge and
// checks the answer, answers MESSAGEs (keepalive and others), and on command sends an INVITE with a
// GB28181 SDP and the ACK, a BYE, a Broadcast MESSAGE (then answers the device's INVITE to the
// source with an SDP and serves the audio on TCP) and TalkInteraction MESSAGEs. It receives the
// RTP that the device sends to the SDP's port.
package standin.talk;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One daemon thread receives and answers each datagram in turn, while media runs on threads of its
 * own. Unlike a SIP transaction layer, it never retransmits a request or resends a response, and
 * it binds to loopback only.
 */
public class GbPlatform {

    /** One SIP message as received or sent: start line, headers, body. */
    public static class Sip {
        public final String startLine;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final String body;
        public SocketAddress from;

        Sip(String text) {
            int end = text.indexOf("\r\n\r\n");
            String head = end < 0 ? text : text.substring(0, end);
            String rest = end < 0 ? "" : text.substring(end + 4);
            String[] lines = head.split("\r\n");
            startLine = lines[0];
            for (int i = 1; i < lines.length; i++) {
                int c = lines[i].indexOf(':');
                // Only the first header of each name is kept, and compact header names are not
                // expanded, whereas SIP allows repeated headers such as Via and one-letter forms
                // such as v or f.
                if (c > 0) headers.putIfAbsent(lines[i].substring(0, c).trim().toLowerCase(), lines[i].substring(c + 1).trim());
            }
            // Content-Length is applied to characters of the decoded text, while SIP counts bytes;
            // the two agree for ASCII bodies.
            int len = headers.containsKey("content-length") ? Integer.parseInt(header("content-length")) : rest.length();
            body = rest.substring(0, Math.min(len, rest.length()));
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public boolean isRequest() {
            return !startLine.startsWith("SIP/2.0");
        }

        /** The method of a request, or of the request that a response answers. */
        public String method() {
            return isRequest() ? startLine.split(" ")[0] : header("CSeq").split(" ")[1];
        }

        public int status() {
            return isRequest() ? 0 : Integer.parseInt(startLine.split(" ")[1]);
        }

        /** The user part of the Request-URI. */
        public String targetUser() {
            Matcher m = Pattern.compile("sip:([^@]+)@").matcher(startLine);
            return m.find() ? m.group(1) : "";
        }

        public String xml(String tag) {
            Matcher m = Pattern.compile("<" + tag + ">([^<]*)</" + tag + ">").matcher(body);
            return m.find() ? m.group(1) : null;
        }
    }

    /** An INVITE dialog that the platform opened towards the device. */
    public static class Call {
        public final String callId;
        public final int mediaPort;
        public final BlockingQueue<byte[]> rtp = new LinkedBlockingQueue<>();
        String deviceId;
        String fromTag;
        String toTag;
        int cseq = 1;
        volatile Closeable media;

        Call(String callId, int mediaPort) {
            this.callId = callId;
            this.mediaPort = mediaPort;
        }
    }

    interface Closeable {
        void close() throws IOException;
    }

    public final String serverId;
    public final String realm;
    private final Map<String, String> passwords;
    private final DatagramSocket socket;
    private final Random random = new Random();
    private final Map<String, SocketAddress> registered = new ConcurrentHashMap<>();
    private final Map<String, String> nonces = new ConcurrentHashMap<>(); // nonce -> device it was issued to
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    private final Map<String, String> sources = new ConcurrentHashMap<>();
    /** Every message the platform received, in order. */
    public final BlockingQueue<Sip> received = new LinkedBlockingQueue<>();
    private volatile boolean running = true;
    private int sn = 1;
    /** G.711 bytes served to a device that connects to a broadcast source's audio. */
    public volatile byte[] audio = new byte[0];
    /** The ssrc packet that the device sent on the audio connection. */
    public volatile String audioSsrcReceived;

    /**
     * Listens on 127.0.0.1:port (0 picks a free port). passwords: device id to its password.
     */
    public GbPlatform(String serverId, int port, Map<String, String> passwords) throws IOException {
        this.serverId = serverId;
        this.realm = serverId.substring(0, 10);
        this.passwords = passwords;
        socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(this::loop, "gb-platform");
        t.setDaemon(true);
        t.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public boolean isRegistered(String deviceId) {
        return registered.containsKey(deviceId);
    }

    /** Forgets a device's registration, as when it expired; its next keepalive is refused. */
    public void expire(String deviceId) {
        registered.remove(deviceId);
    }

    public void close() {
        running = false;
        socket.close();
        for (Call call : calls.values()) closeMedia(call);
    }

    /** Waits for the next received message of this method (request or response; status 0 = request). */
    public Sip await(String method, int status, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Sip sip = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
            if (sip != null && sip.method().equals(method) && sip.status() == status) return sip;
        }
        return null;
    }

    private void loop() {
        byte[] buf = new byte[65535];
        while (running) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);
                Sip sip = new Sip(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                sip.from = p.getSocketAddress();
                received.add(sip);
                if (sip.isRequest()) onRequest(sip); else onResponse(sip);
            } catch (Exception e) {
                if (running) e.printStackTrace();
            }
        }
    }

    private void onRequest(Sip req) throws Exception {
        String method = req.method();
        if (method.equals("REGISTER")) {
            onRegister(req);
        } else if (method.equals("MESSAGE")) {
            String device = userOf(req.header("From"));
            String target = req.targetUser();
            if ("Keepalive".equals(req.xml("CmdType"))) {
                respond(req, isRegistered(device) ? 200 : 403, null, null);
            } else if (target.equals(serverId) || sources.containsKey(target)) {
                respond(req, 200, null, null);
            } else {
                respond(req, 404, null, null);
            }
        } else if (method.equals("INVITE")) {
            onInviteToSource(req);
        } else if (method.equals("BYE")) {
            Call call = calls.remove(req.header("Call-ID"));
            if (call != null) closeMedia(call);
            respond(req, call == null ? 481 : 200, null, null);
        } else if (!method.equals("ACK")) {
            // Other methods get a 405 without an Allow header, which SIP requires in a 405.
            respond(req, 405, null, null);
        }
    }

    private void onRegister(Sip req) throws Exception {
        String device = userOf(req.header("From"));
        String auth = req.header("Authorization");
        if (auth == null) {
            String nonce = Long.toHexString(random.nextLong());
            nonces.put(nonce, device);
            // The challenge offers MD5 without qop, so the check below uses the plain digest form
            // without nc or cnonce. Each nonce is accepted once, and only from the device it was
            // issued to.
            respond(req, 401, "WWW-Authenticate: Digest realm=\"" + realm + "\", nonce=\"" + nonce + "\", algorithm=MD5\r\n", null);
            return;
        }
        String password = passwords.get(device);
        String nonce = param(auth, "nonce");
        String expected = password == null || nonce == null || !device.equals(nonces.remove(nonce)) ? null : md5(md5(param(auth, "username") + ":" + realm + ":" + password)
                + ":" + nonce + ":" + md5("REGISTER:" + param(auth, "uri")));
        if (expected == null || !expected.equals(param(auth, "response")) || !device.equals(param(auth, "username"))) {
            respond(req, 403, null, null);
            return;
        }
        String expires = req.header("Expires") == null ? "3600" : req.header("Expires");
        // The device is bound to the packet's source address rather than to its Contact header,
        // and Expires is echoed as given, with no timer that removes the registration.
        if (expires.equals("0")) registered.remove(device); else registered.put(device, req.from);
        respond(req, 200, "Expires: " + expires + "\r\n", null);
    }

    /** The device INVITEs a broadcast source: answer with the source's audio address on TCP. */
    private void onInviteToSource(Sip req) throws Exception {
        String source = req.targetUser();
        if (!sources.containsKey(source)) {
            respond(req, 404, null, null);
            return;
        }
        final String ssrc = sources.get(source);
        final ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Call call = new Call(req.header("Call-ID"), server.getLocalPort());
        call.media = server::close;
        calls.put(call.callId, call);
        Thread t = new Thread(() -> serveAudio(server, ssrc), "gb-audio");
        t.setDaemon(true);
        t.start();
        String sdp = "v=0\r\no=" + source + " 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio " + server.getLocalPort() + " TCP/RTP/AVP 8\r\na=sendonly\r\na=rtpmap:8 PCMU/8000\r\ny=" + ssrc + "\r\nf=v/////a/1/8/1\r\n";
        respond(req, 200, "Contact: <sip:" + source + "@127.0.0.1:" + port() + ">\r\n", sdp);
    }

    /**
     * Accepts the device's audio connection, reads its ssrc packet (2-byte length, the ssrc,
     * CRLFCRLF) and, when it names this source's ssrc, sends the audio as RTP/PS packets of 160
     * G.711 bytes, each after its 2-byte length, then closes its side of the connection.
     */
    private void serveAudio(ServerSocket server, String ssrc) {
        try (Socket s = server.accept()) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] hello = new byte[in.readUnsignedShort()];
            in.readFully(hello);
            audioSsrcReceived = new String(hello, StandardCharsets.US_ASCII).trim();
            if (!audioSsrcReceived.equals(ssrc)) return;
            OutputStream out = s.getOutputStream();
            byte[] data = audio;
            int seq = 0;
            for (int off = 0; off < data.length; off += 160, seq++) {
                int n = Math.min(160, data.length - off);
                byte[] pes = new byte[14 + 6 + 3 + n];
                byte[] pack = {0, 0, 1, (byte) 0xBA, 0x44, 0, 4, 0, 4, 1, 1, (byte) 0x89, (byte) 0xC3, (byte) 0xF8};
                System.arraycopy(pack, 0, pes, 0, 14);
                byte[] head = {0, 0, 1, (byte) 0xC0, (byte) ((n + 3) >> 8), (byte) (n + 3), (byte) 0x80, 0, 0};
                System.arraycopy(head, 0, pes, 14, 9);
                System.arraycopy(data, off, pes, 23, n);
                byte[] rtp = rtpHeader(8, seq, seq * 160, Long.parseLong(ssrc) & 0xFFFFFFFFL);
                int len = rtp.length + pes.length;
                out.write(new byte[]{(byte) (len >> 8), (byte) len});
                out.write(rtp);
                out.write(pes);
            }
            out.flush();
            s.shutdownOutput();
            while (in.read() >= 0) {
                // until the device closes its side
            }
        } catch (IOException e) {
            // the call ended
        } finally {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void onResponse(Sip resp) throws Exception {
        Call call = calls.get(resp.header("Call-ID"));
        if (call != null && resp.method().equals("INVITE") && resp.status() == 200) {
            call.toTag = param(resp.header("To"), "tag");
            // Only a 200 is acknowledged; a final error response to the INVITE gets no ACK and
            // leaves the call in the map, whereas a SIP client transaction acknowledges every
            // final response.
            send(inDialog(call, "ACK", call.cseq, ""), registered.get(call.deviceId));
        }
    }

    /**
     * Sends an INVITE for video to the device, with an SDP naming mediaPort (0: a free one) over
     * UDP (RTP/AVP) or TCP (TCP/RTP/AVP) and the ssrc as y=; the ACK follows the device's 200.
     * The RTP that the device sends there is collected in the call's rtp queue.
     */
    public Call invite(String deviceId, int mediaPort, boolean tcp, String ssrc) throws IOException {
        SocketAddress device = registered.get(deviceId);
        if (device == null) throw new IOException(deviceId + " is not registered");
        Call call;
        if (tcp) {
            ServerSocket server = new ServerSocket(mediaPort, 1, InetAddress.getByName("127.0.0.1"));
            call = new Call(newId(), server.getLocalPort());
            call.media = server::close;
            final Call c = call;
            Thread t = new Thread(() -> receiveTcp(server, c), "gb-rtp-tcp");
            t.setDaemon(true);
            t.start();
        } else {
            DatagramSocket udp = new DatagramSocket(new InetSocketAddress("127.0.0.1", mediaPort));
            call = new Call(newId(), udp.getLocalPort());
            call.media = udp::close;
            final Call c = call;
            Thread t = new Thread(() -> receiveUdp(udp, c), "gb-rtp-udp");
            t.setDaemon(true);
            t.start();
        }
        call.deviceId = deviceId;
        call.fromTag = newId();
        calls.put(call.callId, call);
        String sdp = "v=0\r\no=" + serverId + " 0 0 IN IP4 127.0.0.1\r\ns=Play\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=video " + call.mediaPort + (tcp ? " TCP/RTP/AVP" : " RTP/AVP") + " 96\r\na=recvonly\r\na=rtpmap:96 PS/90000\r\n"
                + "y=" + ssrc + "\r\nf=v/2/5/25/1/1024a///\r\n";
        send(inDialog(call, "INVITE", call.cseq, "Content-Type: APPLICATION/SDP\r\nSubject: " + deviceId + ":" + ssrc + "," + serverId + ":0\r\n", sdp), device);
        return call;
    }

    /** Sends a BYE in a call that the platform opened. */
    public void bye(Call call) throws IOException {
        calls.remove(call.callId);
        closeMedia(call);
        send(inDialog(call, "BYE", ++call.cseq, ""), registered.get(call.deviceId));
    }

    /** Commands a voice broadcast from sourceId to the device; the ssrc names the audio stream. */
    public void broadcast(String deviceId, String sourceId, String ssrc) throws IOException {
        sources.put(sourceId, ssrc);
        message(deviceId, "<?xml version=\"1.0\" encoding=\"GB2312\"?>\r\n<Notify>\r\n<CmdType>Broadcast</CmdType>\r\n<SN>" + (sn++)
                + "</SN>\r\n<SourceID>" + sourceId + "</SourceID>\r\n<TargetID>" + deviceId + "</TargetID>\r\n</Notify>\r\n");
    }

    /** Sends a text to the device's talk panel. */
    public void talkText(String deviceId, String text) throws IOException {
        message(deviceId, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<Notify>\r\n<CmdType>TalkInteraction</CmdType>\r\n<SN>" + (sn++)
                + "</SN>\r\n<DeviceId>" + deviceId + "</DeviceId>\r\n<Info><Message>" + text + "</Message></Info>\r\n</Notify>\r\n");
    }

    /** Marks a rectangle (fractions of the picture) on the device's video, colour as r/g/b. */
    public void talkRect(String deviceId, double top, double left, double bottom, double right, String color, int thickness) throws IOException {
        message(deviceId, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<Notify>\r\n<CmdType>TalkInteraction</CmdType>\r\n<SN>" + (sn++)
                + "</SN>\r\n<DeviceId>" + deviceId + "</DeviceId>\r\n<Info><id>1</id><top>" + top + "</top><left>" + left + "</left><bottom>"
                + bottom + "</bottom><right>" + right + "</right><size>1</size><thickness>" + thickness + "</thickness><color>" + color
                + "</color></Info>\r\n</Notify>\r\n");
    }

    private void message(String deviceId, String xml) throws IOException {
        SocketAddress device = registered.get(deviceId);
        if (device == null) throw new IOException(deviceId + " is not registered");
        Call call = new Call(newId(), 0);
        call.deviceId = deviceId;
        call.fromTag = newId();
        send(inDialog(call, "MESSAGE", 1, "Content-Type: Application/MANSCDP+xml\r\n", xml), device);
    }

    private String inDialog(Call call, String method, int cseq, String extra) {
        return inDialog(call, method, cseq, extra, "");
    }

    private String inDialog(Call call, String method, int cseq, String extra, String body) {
        InetSocketAddress device = (InetSocketAddress) registered.get(call.deviceId);
        String uri = "sip:" + call.deviceId + "@" + device.getAddress().getHostAddress() + ":" + device.getPort();
        return method + " " + uri + " SIP/2.0\r\n"
                + "Via: SIP/2.0/UDP 127.0.0.1:" + port() + ";rport;branch=z9hG4bK" + newId() + "\r\n"
                + "From: <sip:" + serverId + "@" + realm + ">;tag=" + call.fromTag + "\r\n"
                + "To: <sip:" + call.deviceId + "@" + realm + ">" + (call.toTag == null ? "" : ";tag=" + call.toTag) + "\r\n"
                + "Call-ID: " + call.callId + "\r\n"
                + "CSeq: " + (method.equals("ACK") ? 1 : cseq) + " " + method + "\r\n"
                + "Contact: <sip:" + serverId + "@127.0.0.1:" + port() + ">\r\n"
                + "Max-Forwards: 70\r\n" + extra
                + "Content-Length: " + body.getBytes(StandardCharsets.UTF_8).length + "\r\n\r\n" + body;
    }

    private void respond(Sip req, int status, String extra, String sdp) throws IOException {
        String to = req.header("To");
        // A new To tag is drawn for each response, so a retransmitted request gets a different
        // tag, unlike a SIP server, which reuses its transaction's tag.
        if (!to.contains("tag=")) to += ";tag=" + newId();
        StringBuilder sb = new StringBuilder("SIP/2.0 " + status + " " + reason(status) + "\r\n");
        for (String name : new String[]{"Via", "From"}) sb.append(name).append(": ").append(req.header(name)).append("\r\n");
        sb.append("To: ").append(to).append("\r\nCall-ID: ").append(req.header("Call-ID")).append("\r\nCSeq: ").append(req.header("CSeq")).append("\r\n");
        if (extra != null) sb.append(extra);
        String body = sdp == null ? "" : sdp;
        if (sdp != null) sb.append("Content-Type: application/sdp\r\n");
        sb.append("Content-Length: ").append(body.getBytes(StandardCharsets.UTF_8).length).append("\r\n\r\n").append(body);
        send(sb.toString(), req.from);
    }

    private void send(String text, SocketAddress to) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        socket.send(new DatagramPacket(b, b.length, to));
    }

    private void receiveUdp(DatagramSocket udp, Call call) {
        byte[] buf = new byte[65535];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] packet = new byte[p.getLength()];
                System.arraycopy(p.getData(), 0, packet, 0, packet.length);
                call.rtp.add(packet);
            }
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * RTP over TCP: each packet after its 2-byte length (RFC 4571). The device's connections are
     * accepted one after another (a restarted stream connects again) until the call closes them.
     */
    private void receiveTcp(ServerSocket server, Call call) {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                call.media = () -> {
                    server.close();
                    s.close();
                };
                while (true) {
                    byte[] packet = new byte[in.readUnsignedShort()];
                    in.readFully(packet);
                    call.rtp.add(packet);
                }
            } catch (IOException e) {
                // this connection ended
            }
        }
    }

    private void closeMedia(Call call) {
        try {
            if (call.media != null) call.media.close();
        } catch (IOException ignored) {
        }
    }

    private static byte[] rtpHeader(int payloadType, int seq, long timestamp, long ssrc) {
        return new byte[]{(byte) 0x80, (byte) payloadType, (byte) (seq >> 8), (byte) seq,
                (byte) (timestamp >> 24), (byte) (timestamp >> 16), (byte) (timestamp >> 8), (byte) timestamp,
                (byte) (ssrc >> 24), (byte) (ssrc >> 16), (byte) (ssrc >> 8), (byte) ssrc};
    }

    private static String userOf(String address) {
        Matcher m = Pattern.compile("sip:([^@>;]+)@").matcher(address);
        return m.find() ? m.group(1) : "";
    }

    private static String param(String header, String name) {
        Matcher m = Pattern.compile("[\\s,;]" + name + "=\"?([^\",;]*)\"?").matcher(" " + header);
        return m.find() ? m.group(1) : null;
    }

    private String newId() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 401: return "Unauthorized";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Call/Transaction Does Not Exist";
        }
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
