/*
 * Part of the stand-in for the vendor back-end (see StandInServer): the camera's own web side, which
 * the camera SDK (com.talsavan NodeSite / NodeConnection / HuntStreamManager) reaches through the
 * TUTK tunnel stand-in (com.tutk.IOTC.P2PTunnelAPIs forwards the mapped local port here).
 */
package standin.backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

import com.sun.net.httpserver.HttpExchange;

import standin.backend.Http.Request;

/**
 * The CGI pages of an IP camera as the SDK reads them: GetCameraType.cgi and GetMultimedia.cgi
 * ("key=value&lt;br&gt;" lines) and GetStream.cgi?Video=n, a live stream in the SDK's IP-camera
 * framing (20-byte headers starting "3297": one system frame announcing JPEG video and no audio,
 * then a generated JPEG picture every 200 ms until the client goes). HTTP Basic credentials must be
 * a camera's p2p_account / p2p_passwd (else 401 with a challenge, which the SDK's client answers);
 * each stream opened is noted in the gateway's "camera_events" list.
 */
final class CameraSite {

    /** The camera type the SDK takes for an IP camera (low byte 170..185). */
    private static final String CAMERA_TYPE = "170";
    private static final int WIDTH = 320;
    private static final int HEIGHT = 180;
    private static final int FRAME_MILLIS = 200;

    private final State state;
    private byte[] jpeg;

    CameraSite(State state) {
        this.state = state;
    }

    /** True for the camera pages: one path segment ending in ".cgi". */
    static boolean isCameraPage(Request req) {
        return req.size() == 1 && req.seg(0).endsWith(".cgi");
    }

    void handle(HttpExchange ex, Request req) throws IOException {
        int[] camera = camera(ex);
        if (camera == null) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"IPCAM\"");
            send(ex, 401, "Unauthorized<br>");
            return;
        }
        String page = req.seg(0);
        if (page.equals("GetCameraType.cgi")) {
            send(ex, 200, "CameraType=" + CAMERA_TYPE + "<br>VideoNum=1<br>AudioNum=0<br>IO_InputNum=0<br>Backup=no<br>");
        } else if (page.equals("GetMultimedia.cgi")) {
            send(ex, 200, "Mode=jpeg<br>Video_Size=" + WIDTH + "x" + HEIGHT + "<br>");
        } else if (page.equals("GetStream.cgi") && req.query.containsKey("Video")) {
            stream(ex, camera);
        } else {
            send(ex, 404, "Not Found<br>");
        }
    }

    /** {gateway id, device id} of the camera whose credentials the request carries, or null. */
    private int[] camera(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ")) {
            return null;
        }
        String pair;
        try {
            pair = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
        synchronized (state) {
            ArrayNode entries = state.gatewayEntries();
            for (int i = 0; i < entries.size(); i++) {
                ObjectNode e = (ObjectNode) entries.get(i);
                ArrayNode devices = Json.arrField(e, "devices");
                for (int j = 0; j < devices.size(); j++) {
                    ObjectNode settings = Json.objField((ObjectNode) devices.get(j), "device_settings");
                    String account = Json.text(settings, "p2p_account");
                    if (account.length() > 0 && pair.equals(account + ":" + Json.text(settings, "p2p_passwd"))) {
                        return new int[] {Json.intOf(e.get("gateway"), "gateway_id", 0),
                            Json.intOf(devices.get(j), "device_id", 0)};
                    }
                }
            }
        }
        return null;
    }

    /** Sends frames until the client closes the connection or the server stops. */
    private void stream(HttpExchange ex, int[] camera) throws IOException {
        synchronized (state) {
            ObjectNode e = state.entry(camera[0]);
            if (e != null) {
                ObjectNode event = Json.obj();
                event.put("device_id", camera[1]);
                event.put("event", "stream");
                event.put("time", State.now());
                Json.arrField(e, "camera_events").add(event);
            }
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // a live stream has no end: the client is told not to keep the connection, so closing the
        // stream drops it instead of reading on to the end
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(200, 0);
        OutputStream out = ex.getResponseBody();
        try {
            byte[] system = new byte[21];
            system[6] = 2; // video: JPEG
            system[10] = (byte) WIDTH;
            system[11] = (byte) (WIDTH >> 8);
            system[12] = (byte) HEIGHT;
            system[13] = (byte) (HEIGHT >> 8);
            out.write(header(0, system.length, 0));
            out.write(system);
            byte[] picture = picture();
            for (int time = 0; !Thread.currentThread().isInterrupted(); time += FRAME_MILLIS) {
                out.write(header(4, picture.length, time));
                out.write(picture);
                out.flush();
                Thread.sleep(FRAME_MILLIS);
            }
        } catch (IOException e) {
            // the client went away
        } catch (InterruptedException e) {
            // the server stops
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
            ex.close();
        }
    }

    /** A 20-byte frame header: "3297", type, the frame time (bytes 10-11) and the data length (bytes 12-15). */
    private static byte[] header(int type, int length, int time) {
        byte[] h = new byte[20];
        h[0] = '3';
        h[1] = '2';
        h[2] = '9';
        h[3] = '7';
        h[4] = 20;
        h[5] = (byte) type;
        h[10] = (byte) time;
        h[11] = (byte) (time >> 8);
        h[12] = (byte) ((length & 0x7f) << 1);
        h[13] = (byte) (length >> 7);
        h[14] = (byte) (length >> 15);
        h[15] = (byte) ((length >> 23) & 1);
        return h;
    }

    private synchronized byte[] picture() throws IOException {
        if (jpeg == null) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(Images.snapshot("live", WIDTH, HEIGHT)));
            BufferedImage rgb = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
            rgb.getGraphics().drawImage(img, 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(rgb, "jpg", out);
            jpeg = out.toByteArray();
        }
        return jpeg;
    }

    private static void send(HttpExchange ex, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/html");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
        ex.close();
    }
}
