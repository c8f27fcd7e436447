// Stand-in for the outside mail server the app mails the MiFi logs to (CzMifiLogLogic.sendLogEMail names
// smtp.exmail.qq.com), which cannot be had: a small SMTP receiver on 127.0.0.1 only, port given at start, that takes
// each mail (EHLO/HELO, AUTH, MAIL FROM, RCPT TO, DATA, RSET, QUIT) and keeps it in memory. The app reaches it through
// the settings mail.smtp.host / mail.smtp.port (see MailSender).
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MailServer {

	/** 收到的一封信：发件人、收件人和信本身（DATA 部分，行以 \n 相连） */
	public static class Mail {
		public final String from;
		public final List<String> to = new ArrayList<String>();
		public String data;

		Mail(String from) {
			this.from = from;
		}
	}

	private final ServerSocket socket;
	private final List<Mail> received = new CopyOnWriteArrayList<Mail>();

	private MailServer(int port) throws IOException {
		socket = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::serve, "MailServer");
		t.setDaemon(true);
		t.start();
	}

	public static MailServer start(int port) throws IOException {
		return new MailServer(port);
	}

	public int port() {
		return socket.getLocalPort();
	}

	/** 已收下的信，按收到的先后 */
	public List<Mail> received() {
		return received;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	private void serve() {
		while (!socket.isClosed()) {
			try (Socket s = socket.accept()) {
				session(new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)), s.getOutputStream());
			} catch (IOException e) {
				// 连接断了或已停止：等下一个
			}
		}
	}

	/** 一次 SMTP 会话：每条命令一个应答，信在 DATA 以单独一行 "." 结束时收下 */
	private void session(BufferedReader in, OutputStream out) throws IOException {
		reply(out, "220 127.0.0.1 ESMTP");
		Mail mail = null;
		for (String line; (line = in.readLine()) != null;) {
			String cmd = line.length() < 4 ? line.toUpperCase() : line.substring(0, 4).toUpperCase();
			if (cmd.equals("EHLO") || cmd.equals("HELO")) {
				reply(out, "250 127.0.0.1");
			} else if (cmd.equals("AUTH")) {
				reply(out, "235 Authentication successful");
			} else if (cmd.equals("MAIL")) {
				mail = new Mail(address(line));
				reply(out, "250 OK");
			} else if (cmd.equals("RCPT")) {
				if (mail == null) {
					reply(out, "503 MAIL first");
				} else {
					mail.to.add(address(line));
					reply(out, "250 OK");
				}
			} else if (cmd.equals("DATA")) {
				if (mail == null || mail.to.isEmpty()) {
					reply(out, "503 RCPT first");
					continue;
				}
				reply(out, "354 End data with <CR><LF>.<CR><LF>");
				StringBuilder data = new StringBuilder();
				for (String l; (l = in.readLine()) != null && !l.equals(".");) {
					data.append(l.startsWith(".") ? l.substring(1) : l).append('\n');
				}
				mail.data = data.toString();
				received.add(mail);
				mail = null;
				reply(out, "250 OK queued");
			} else if (cmd.equals("RSET")) {
				mail = null;
				reply(out, "250 OK");
			} else if (cmd.equals("QUIT")) {
				reply(out, "221 Bye");
				return;
			} else {
				reply(out, "502 Command not implemented");
			}
		}
	}

	/** "MAIL FROM:<a@b>" / "RCPT TO:<a@b>" 里的地址 */
	private static String address(String line) {
		int lt = line.indexOf('<'), gt = line.indexOf('>');
		return lt >= 0 && gt > lt ? line.substring(lt + 1, gt) : line.substring(line.indexOf(':') + 1).trim();
	}

	private static void reply(OutputStream out, String line) throws IOException {
		out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
		out.flush();
	}
}
