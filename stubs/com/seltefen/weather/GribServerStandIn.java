// Stand-in for the forecast servers (the grib script and the file downloads), answering from files in a folder.
package com.seltefen.weather;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * A small HTTP server on the loopback address. Point the app at it with
 * AppSettings.setServerBaseUrl(baseUrl()).
 *
 * POST /grib/grib.php with body d=HEX (every character XOR 0x56, two hex digits each) answers:
 * c=rf&id=1 (ugrib): "OK" and "/ugrib.grb" when the folder holds ugrib.grb;
 * c=rs3 (yr.no): two header lines, a 15-line block (id, 4 lines, url, 9 lines) for yrno_ne.grb
 * (id 11) and yrno_ce.grb (id 12) when present, and three footer lines;
 * c=rf2&id=10 / 30 (NOAA / NOAA waves): "OK", the file count and one url per file in NOAA/ or
 * NOAAWaves/;
 * c=rf2&id=38/39/43/44 (BSH): "OK", the count and "/name" per file in grib/bsh/no|db|ba|wb/;
 * c=rf2&id=24 (Kustfijn): "OK", "1", "kustfijn.sbf" when grib/kustfijn.sbf exists, else "OK", "0".
 * When the folder holds reply.txt, every POST answers its lines instead.
 * GET /path answers the file folder/path, or 404.
 */
public class GribServerStandIn {

    private final File folder;
    private ServerSocket socket;
    private Thread thread;

    public GribServerStandIn(File folder) {
        this.folder = folder;
    }

    public String start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        answer(client);
                    } catch (IOException e) {
                        // closed, or the client went away
                    }
                }
            }
        }, "GribServerStandIn");
        thread.setDaemon(true);
        thread.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /** Returns once the serving thread has ended, so later connections are refused. */
    public void stop() throws IOException, InterruptedException {
        socket.close();
        thread.join(5000);
    }

    private void answer(Socket client) throws IOException {
        InputStream in = client.getInputStream();
        String requestLine = readLine(in);
        int contentLength = 0;
        String header;
        while ((header = readLine(in)) != null && header.length() > 0) {
            if (header.toLowerCase().startsWith("content-length:"))
                contentLength = Integer.parseInt(header.substring(15).trim());
        }
        if (requestLine == null)
            return;
        String[] parts = requestLine.split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        OutputStream out = client.getOutputStream();

        if (parts[0].equals("POST")) {
            byte[] body = new byte[contentLength];
            int read = 0;
            while (read < contentLength) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0)
                    break;
                read += n;
            }
            String text = new String(body, 0, read, StandardCharsets.ISO_8859_1);
            String reply = String.join("\n", script(decode(text.startsWith("d=") ? text.substring(2) : text))) + "\n";
            send(out, 200, reply.getBytes(StandardCharsets.ISO_8859_1));
        } else {
            File file = new File(folder, path.replaceFirst("^/+", ""));
            if (path.contains("..") || !file.isFile()) {
                send(out, 404, new byte[0]);
            } else {
                ByteArrayOutputStream data = new ByteArrayOutputStream();
                try (FileInputStream fin = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = fin.read(buffer)) > 0)
                        data.write(buffer, 0, n);
                }
                send(out, 200, data.toByteArray());
            }
        }
    }

    static String decode(String hex) {
        StringBuilder query = new StringBuilder();
        for (int i = 0; i + 1 < hex.length(); i += 2)
            query.append((char) (Integer.parseInt(hex.substring(i, i + 2), 16) ^ 0x56));
        return query.toString();
    }

    private ArrayList<String> script(String query) throws IOException {
        if (new File(folder, "reply.txt").isFile())
            return new ArrayList<>(java.nio.file.Files.readAllLines(new File(folder, "reply.txt").toPath()));
        HashMap<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(pair.substring(0, eq), pair.substring(eq + 1));
        }
        String command = params.get("c");
        String id = params.get("id");
        ArrayList<String> lines = new ArrayList<>();
        if ("rf".equals(command)) {
            lines.add("OK");
            if (new File(folder, "ugrib.grb").isFile())
                lines.add("/ugrib.grb");
        } else if ("rs3".equals(command)) {
            lines.add("yr.no");
            lines.add("models");
            addBlock(lines, "11", "yrno_ne.grb");
            addBlock(lines, "12", "yrno_ce.grb");
            lines.addAll(Arrays.asList("-", "-", "-"));
        } else if ("rf2".equals(command) && ("10".equals(id) || "30".equals(id))) {
            String dir = "10".equals(id) ? "NOAA" : "NOAAWaves";
            String[] names = list(dir);
            lines.add("OK");
            lines.add("" + names.length);
            for (String name : names)
                lines.add(baseUrl() + "/" + dir + "/" + name);
        } else if ("rf2".equals(command) && "24".equals(id)) {
            lines.add("OK");
            if (new File(folder, "grib/kustfijn.sbf").isFile()) {
                lines.add("1");
                lines.add("kustfijn.sbf");
            } else {
                lines.add("0");
            }
        } else if ("rf2".equals(command)) {
            String area = "38".equals(id) ? "no" : "39".equals(id) ? "db" : "43".equals(id) ? "ba" : "wb";
            String[] names = list("grib/bsh/" + area);
            lines.add("OK");
            lines.add("" + names.length);
            for (String name : names)
                lines.add("/" + name);
        }
        return lines;
    }

    private void addBlock(ArrayList<String> lines, String id, String fileName) {
        if (!new File(folder, fileName).isFile())
            return;
        lines.add(id);
        for (int i = 1; i < 15; i++)
            lines.add(i == 5 ? baseUrl() + "/" + fileName : "-");
    }

    private String[] list(String dir) {
        String[] names = new File(folder, dir).list();
        if (names == null)
            return new String[0];
        Arrays.sort(names);
        return names;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r')
                line.append((char) c);
        }
        return c < 0 && line.length() == 0 ? null : line.toString();
    }

    private static void send(OutputStream out, int status, byte[] body) throws IOException {
        String head = "HTTP/1.0 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
