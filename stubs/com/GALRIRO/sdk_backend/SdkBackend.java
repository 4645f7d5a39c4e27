/*
 * Stand-in for the VisualTAP ad backend (an ad service, not rebuilt here): an HTTPS server on
 * loopback that answers the SDK's calls under /sdk_backend/ from the campaigns and the rejected
 * products that its caller gives it, and records each request as "<page> <form>". Its key is the
 * JVM's javax.net.ssl.keyStore (the build makes target/backend.p12). Every answer leaves in one
 * write of headers and body.
 */
package com.GALRIRO.sdk_backend;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLServerSocketFactory;

public class SdkBackend {

    private static final String[] CAMPAIGN_FIELDS = {"id", "type", "rule", "duration"};

    private final ServerSocket server;
    private final List<String[]> campaigns = new ArrayList<String[]>();
    private final Set<String> rejectedProducts = new HashSet<String>();
    private final List<String> requests = new ArrayList<String>();
    private String serverURL;

    public SdkBackend() throws IOException {
        server = SSLServerSocketFactory.getDefault().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        serverURL = getURL();
        Thread thread = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        answer(server.accept());
                    } catch (Exception e) {
                    }
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public String getURL() {
        return "https://localhost:" + server.getLocalPort() + "/sdk_backend/";
    }

    // the server that getServerURL.php names instead of this one
    public void setServerURL(String url) {
        serverURL = url;
    }

    public synchronized void addCampaign(String id, String type, String rule, int duration, String landscapeHTML, String portraitHTML) {
        campaigns.add(new String[] {id, type, rule, Integer.toString(duration), landscapeHTML, portraitHTML});
    }

    public synchronized void rejectProduct(String productID) {
        rejectedProducts.add(productID);
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<String>(requests);
    }

    public void close() throws IOException {
        server.close();
    }

    private void answer(Socket socket) throws IOException {
        try {
            socket.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            int length = 0;
            for (String header = readLine(in); header.length() > 0; header = readLine(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            byte[] body = new byte[length];
            in.readFully(body);
            String form = new String(body, "UTF-8");
            String path = requestLine[1];
            String page = path.substring(path.lastIndexOf('/') + 1);
            String text = null;
            synchronized (this) {
                requests.add(page + " " + form);
                if (path.startsWith("/sdk_backend/")) {
                    text = respond(page, parse(form));
                }
            }
            String status = text == null ? "404 Not Found" : "200 OK";
            byte[] content = (text == null ? "" : text).getBytes("UTF-8");
            byte[] head = ("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: "
                    + content.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8");
            byte[] response = Arrays.copyOf(head, head.length + content.length);
            System.arraycopy(content, 0, response, head.length, content.length);
            OutputStream out = socket.getOutputStream();
            out.write(response);
            out.flush();
        } finally {
            socket.close();
        }
    }

    private String respond(String page, Map<String, String> form) {
        String command = String.valueOf(form.get("myCommand"));
        if (page.equals("getServerURL.php")) {
            return serverURL + "\n";
        }
        if (page.equals("adTracking.php") && command.equals("trackInstall")) {
            return "SUCCESS_IS_YES";
        }
        if (page.equals("adTracking.php") && command.equals("logBootUp")) {
            return rejectedProducts.contains(form.get("productID")) ? "SUCCESS_IS_PRODUCT_REJECTED" : "SUCCESS_IS_YES";
        }
        if (page.equals("returnHandler_android.php") && command.equals("getCampaign")) {
            List<String> abandoned = Arrays.asList(String.valueOf(form.get("abandoned_campaigns")).split("_"));
            for (String[] campaign : campaigns) {
                if (!abandoned.contains(campaign[0])) {
                    return "SUCCESS_IS_YES\nLANDSCAPE_" + segments(campaign) + campaign[4] + "\nPORTRAIT_" + segments(campaign) + campaign[5] + "\n";
                }
            }
            return "NO_CAMPAIGN\n";
        }
        return null;
    }

    // the campaign's fields, each a segment that ends in _AND_
    private static String segments(String[] campaign) {
        String segments = "";
        for (int i = 0; i < CAMPAIGN_FIELDS.length; i++) {
            String field = "campaign_" + CAMPAIGN_FIELDS[i];
            segments += "{vt_" + field + "}_IS_" + campaign[i] + "{vt_end_" + field + "}_AND_";
        }
        return segments;
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return fields;
    }

    private static String readLine(DataInputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }
}
