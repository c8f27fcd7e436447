// Stand-in for the MiFi device the app talks to (resources udp_mifi_ip / mifi_port / mifi_http_port, overridden by the
// same-named settings, see UdpHelper.mifi), which cannot be had: a small working device on 127.0.0.1 only, ports given at
// start, keeping its state in memory (version, Wi-Fi password, its own logs, the installed firmware image).
// UDP: one JSON command per datagram, {"msg":"GET"} answers the status, {"msg":"SET","wifipwd":...} sets the password.
// HTTP: /file_list.json (the log directories, ?dir= the files in one), /<dir>/<file> (a log file), PUT /vad installs a
// firmware image: a .tgz (tar.gz) holding a file "version", which the device then reports (see firmware(version)).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class MifiDevice {

	private final String device; // 设备号
	private String version, wifipwd = "12345678";
	private byte[] image; // 已装的固件
	private final Map<String, Map<String, StringBuilder>> logs = new TreeMap<String, Map<String, StringBuilder>>(); // 目录 -> 文件 -> 内容
	private final DatagramSocket udp;
	private final HttpServer http;

	private MifiDevice(String device, String version, int udpPort, int httpPort) throws IOException {
		this.device = device;
		this.version = version;
		log("sys", "boot.log", "boot " + device + " " + version);
		udp = new DatagramSocket(udpPort, InetAddress.getByName("127.0.0.1"));
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
		http.createContext("/", this::handle);
		http.start();
		Thread t = new Thread(this::serveUdp, "mifi-udp");
		t.setDaemon(true);
		t.start();
	}

	/** 设备号 device、固件版本 version（如 "V1.2.0(20170301)"），在 127.0.0.1 的端口上启动（0 = 任一空闲端口） */
	public static MifiDevice start(String device, String version, int udpPort, int httpPort) throws IOException {
		return new MifiDevice(device, version, udpPort, httpPort);
	}

	public int udpPort() {
		return udp.getLocalPort();
	}

	public int httpPort() {
		return http.getAddress().getPort();
	}

	public synchronized String version() {
		return version;
	}

	public void stop() {
		udp.close();
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		MifiDevice d = start(args[0], args[1], Integer.parseInt(args[2]), Integer.parseInt(args[3]));
		System.out.println("udp " + d.udpPort() + ", http " + d.httpPort());
	}

	/** 设备自己的日志：追加一行 */
	private synchronized void log(String dir, String file, String line) {
		if (!logs.containsKey(dir)) {
			logs.put(dir, new TreeMap<String, StringBuilder>());
		}
		if (!logs.get(dir).containsKey(file)) {
			logs.get(dir).put(file, new StringBuilder());
		}
		logs.get(dir).get(file).append(line).append('\n');
	}

	private void serveUdp() {
		byte[] buf = new byte[2048];
		while (!udp.isClosed()) {
			try {
				DatagramPacket in = new DatagramPacket(buf, buf.length);
				udp.receive(in);
				byte[] out = command(new String(in.getData(), 0, in.getLength(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(out, out.length, in.getSocketAddress()));
			} catch (Exception e) {
				if (!udp.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 一条 UDP 命令的应答 */
	private synchronized String command(String text) throws Exception {
		log("log", "udp.log", text);
		JSONObject cmd = new JSONObject(text);
		String msg = cmd.optString("msg");
		JSONObject answer = new JSONObject().put("msg", msg).put("seq", cmd.opt("seq"));
		if ("GET".equals(msg)) {
			return answer.put("code", 200).put("data", new JSONObject().put("device", device).put("version", version)
					.put("wifipwd", wifipwd)).toString();
		}
		if ("SET".equals(msg) && cmd.has("wifipwd")) {
			wifipwd = cmd.getString("wifipwd");
			return answer.put("code", 200).toString();
		}
		return answer.put("code", 400).toString();
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), query = ex.getRequestURI().getRawQuery();
		byte[] out = null;
		int status = 200;
		if ("PUT".equals(ex.getRequestMethod()) && path.equals("/vad")) { // 装固件
			byte[] body = ex.getRequestBody().readAllBytes();
			String v = versionOf(body);
			log("log", "upgrade.log", body.length + " bytes, " + (v == null ? "not a firmware image" : version + " -> " + v));
			if (v != null) {
				version = v;
				image = body;
			}
			status = v == null ? 400 : 200;
			out = (v == null ? "bad firmware" : "OK").getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/file_list.json")) {
			String dir = query != null && query.startsWith("dir=") ? URLDecoder.decode(query.substring(4), "UTF-8") : null;
			JSONArray files = new JSONArray();
			try {
				for (String name : dir == null ? logs.keySet() : logs.containsKey(dir) ? logs.get(dir).keySet() : new TreeMap<String, Object>().keySet()) {
					files.put(new JSONObject().put("name", name));
				}
				out = new JSONObject().put("files", files).toString().getBytes(StandardCharsets.UTF_8);
			} catch (Exception e) {
				throw new IOException(e);
			}
		} else {
			String[] p = path.split("/"); // "", 目录, 文件
			if (p.length == 3 && logs.containsKey(p[1]) && logs.get(p[1]).containsKey(p[2])) {
				out = logs.get(p[1]).get(p[2]).toString().getBytes(StandardCharsets.UTF_8);
			}
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(status, out.length);
			ex.getResponseBody().write(out);
		}
		ex.close();
	}

	/** 固件包（tar.gz）里 version 文件的内容，不是固件包时为 null */
	private static String versionOf(byte[] tgz) {
		try {
			DataInputStream in = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(tgz)));
			byte[] h = new byte[512];
			while (true) {
				in.readFully(h);
				String name = field(h, 0, 100);
				if (name.isEmpty()) {
					return null;
				}
				byte[] data = new byte[Integer.parseInt(field(h, 124, 12).trim(), 8)];
				in.readFully(data);
				in.skipBytes((512 - data.length % 512) % 512);
				if (name.equals("version")) {
					return new String(data, StandardCharsets.UTF_8).trim();
				}
			}
		} catch (Exception e) {
			return null;
		}
	}

	private static String field(byte[] h, int from, int len) {
		String s = new String(h, from, len, StandardCharsets.US_ASCII);
		return s.indexOf(0) < 0 ? s : s.substring(0, s.indexOf(0));
	}

	/** 固件包：只含 version 文件（内容为 version）的 tar.gz，即厂家做给设备装的那种 */
	public static byte[] firmware(String version) throws IOException {
		byte[] data = version.getBytes(StandardCharsets.UTF_8), h = new byte[512];
		put(h, 0, "version");
		put(h, 100, "0000644");
		put(h, 124, String.format("%011o", data.length));
		put(h, 136, String.format("%011o", 0));
		Arrays.fill(h, 148, 156, (byte) ' ');
		h[156] = '0';
		int sum = 0;
		for (byte b : h) {
			sum += b & 0xff;
		}
		put(h, 148, String.format("%06o", sum));
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write(h);
		gz.write(data);
		gz.write(new byte[(512 - data.length % 512) % 512 + 1024]); // 补齐一块，再加两块全零的结尾
		gz.close();
		return bytes.toByteArray();
	}

	private static void put(byte[] h, int at, String s) {
		byte[] b = s.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(b, 0, h, at, b.length);
	}
}
