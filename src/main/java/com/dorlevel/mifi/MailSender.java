/*
 * Sends one email with one attached file by speaking SMTP directly over a plain socket. sendMail
 * reads the whole file into memory, then walks a fixed dialogue: greeting, EHLO, optional AUTH
 * PLAIN, MAIL FROM, RCPT TO, DATA, the MIME body, then QUIT. Each step goes through command, which
 * writes one CRLF-terminated line and lets reply check the server's code, throwing IOException on
 * a mismatch or a closed connection. in and out are set per connection inside sendMail, so command
 * and reply work only during a send.
 */
package com.dorlevel.mifi;

import android.util.Base64;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

/**
 * 用 SMTP 发送带一个附件的邮件。
 * 连接调用方给的邮件服务器（mailServer，端口 25），设置（系统属性 mail.smtp.host / mail.smtp.port）另指时连那里。
 * 需要认证时用户名、密码取自 mail.smtp.user（默认发件人地址）/ mail.smtp.password。
 */
public class MailSender {

	private final String host;
	private final int port;
	private final boolean auth;
	private BufferedReader in;
	private OutputStream out;

	public MailSender(String mailServer, boolean auth) {
		this.host = System.getProperty("mail.smtp.host", mailServer);
		this.port = Integer.parseInt(System.getProperty("mail.smtp.port", "25"));
		this.auth = auth;
	}

	/**
	 * @param subject        主题
	 * @param attachmentPath 附件路径
	 * @param attachmentName 附件名
	 * @param to             收件人
	 * @param from           发件人
	 */
	public void sendMail(String subject, String attachmentPath, String attachmentName, String to, String from) throws IOException {
		File file = new File(attachmentPath);
		// The file length is cast to int, so the whole attachment must fit in one byte array.
		byte[] data = new byte[(int) file.length()];
		DataInputStream dis = new DataInputStream(new FileInputStream(file));
		dis.readFully(data);
		dis.close();

		Socket socket = new Socket(host, port);
		try {
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = socket.getOutputStream();
			reply("220");
			command("EHLO localhost", "250");
			if (auth) {
				String user = System.getProperty("mail.smtp.user", from);
				String password = System.getProperty("mail.smtp.password", "");
				// The PLAIN credential is NUL, user, NUL, password, Base64-encoded without line
				// breaks; the server signals success with 235.
				command("AUTH PLAIN " + Base64.encodeToString(("\0" + user + "\0" + password).getBytes("UTF-8"), Base64.NO_WRAP), "235");
			}
			command("MAIL FROM:<" + from + ">", "250");
			command("RCPT TO:<" + to + ">", "250");
			command("DATA", "354");
			String boundary = "----=_MifiLog_" + System.currentTimeMillis();
			StringBuilder sb = new StringBuilder();
			sb.append("From: ").append(from).append("\r\n");
			sb.append("To: ").append(to).append("\r\n");
			sb.append("Subject: =?UTF-8?B?").append(Base64.encodeToString(subject.getBytes("UTF-8"), Base64.NO_WRAP)).append("?=\r\n");
			sb.append("MIME-Version: 1.0\r\n");
			sb.append("Content-Type: multipart/mixed; boundary=\"").append(boundary).append("\"\r\n\r\n");
			sb.append("--").append(boundary).append("\r\n");
			sb.append("Content-Type: application/octet-stream; name=\"").append(attachmentName).append("\"\r\n");
			sb.append("Content-Transfer-Encoding: base64\r\n");
			sb.append("Content-Disposition: attachment; filename=\"").append(attachmentName).append("\"\r\n\r\n");
			sb.append(Base64.encodeToString(data, Base64.CRLF));
			// The closing boundary is followed by a lone dot, and command appends CRLF, giving the
			// CRLF.CRLF that ends DATA; the server answers 250 once it accepts the message.
			sb.append("\r\n--").append(boundary).append("--\r\n.");
			command(sb.toString(), "250");
			command("QUIT", "221");
		} finally {
			socket.close();
		}
	}

	private void command(String line, String expect) throws IOException {
		out.write((line + "\r\n").getBytes("UTF-8"));
		out.flush();
		reply(expect);
	}

	/** 读一个（可能多行的）应答，应答码不对时抛异常 */
	private void reply(String expect) throws IOException {
		String line;
		do {
			line = in.readLine();
			if (line == null) {
				throw new IOException("SMTP connection closed");
			}
		} while (line.length() > 3 && line.charAt(3) == '-');
		if (!line.startsWith(expect)) {
			throw new IOException("SMTP: " + line);
		}
	}
}
