/*
 * Sends plain-text, HTML, or HTML-with-attachment mail over SMTP through JavaMail. A constructor
 * passes a config to initEmailService. That method builds a Session and a single MimeMessage with
 * the sender already set, and every send method then fills in that same message. Calls must go
 * construct, then send; each send replaces the previous recipient, subject, date and content on
 * the shared message.
 */
package velrezo.mail;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * 使用java的mail发送邮件
 * 
 */
public class EmailClient {
	/**
	 * Created once per client and reused by every send, so calls on one client overwrite each
	 * other's fields.
	 */
	private Message mailMessage;
	// 存储基本的email验证信息
	private EmailConfig emailConfig;

	/**
	 * Uses a fixed host, port 25 and sender, with authentication on.
	 */
	public EmailClient() {
		EmailConfig config = new EmailConfig();
		// 设置邮件服务器
		config.setMailServerHost("smtp.mail.example");
		// 设置server服务器端口号
		config.setMailServerPort("25");
		// 邮箱地址
		config.setFromAddress("sender@mail.example");
		config.setPassword("YOUR_MAIL_PASSWORD");
		// 发件人如果需要身份认证则需要将邮箱地址设置为用户名
		config.setValidate(true);
		// 初始化邮件发送服务
		initEmailService(config);
	}

	public EmailClient(EmailConfig config) {
		// 初始化邮件发送服务
		initEmailService(config);
	}

	/**
	 * smtp.auth is set to the string "true" or "false". An authenticator is built only when
	 * validation is on; otherwise the session gets null.
	 */
	private void initEmailService(EmailConfig emailConfig) {
		this.emailConfig = emailConfig;
		Properties properties = new Properties();
		properties.put("mail.smtp.host", emailConfig.getMailServerHost());
		properties.put("mail.smtp.port", emailConfig.getMailServerPort());
		
		// 如果发件人需要身份认证则使用MailAuthenticator作为参数。
		properties.put("mail.smtp.auth", (emailConfig.isValidate()) ? "true" : "false");
		MailAuthenticator authenticator = null;
		if (emailConfig.isValidate())
			authenticator = new MailAuthenticator(emailConfig
					.getFromAddress(), emailConfig.getPassword());
		// getInstance creates a separate session for each client, so each client's own
		// properties and authenticator stay in effect.
		Session mailSession = Session.getInstance(properties, authenticator);
		mailMessage = new MimeMessage(mailSession);
		try {
			// If the sender address is rejected, the error is only printed and the message stays
			// without a From header; the send methods still run.
			InternetAddress from = new InternetAddress(emailConfig
					.getFromAddress());
			mailMessage.setFrom(from);
		} catch (AddressException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 发送纯文本
	 * 
	 * @param email
	 */
	public void sendTextMail(Email email) {
		if (null != mailMessage) {
			try {
				InternetAddress to = new InternetAddress(email.getToAddress());
				mailMessage.setRecipient(Message.RecipientType.TO, to);
				mailMessage.setSubject(email.getSubject());
				mailMessage.setSentDate(new Date());
				
				String mailContent = email.getContent();
				mailMessage.setText(mailContent);
				// Passes the sender address and password to the transport as the user name and
				// password.
				Transport.send(mailMessage, emailConfig.getFromAddress(), emailConfig.getPassword());
			} catch (MessagingException ex) {
				ex.printStackTrace();
			}
		}
	}

	/*
	 * 发送html邮件
	 */
	public void sendHtmlMail(Email email) {
		if (null != mailMessage) {
			try {
				InternetAddress to = new InternetAddress(email.getToAddress());
				mailMessage.setRecipient(Message.RecipientType.TO, to);
				mailMessage.setSubject(email.getSubject());
				mailMessage.setSentDate(new Date());
				// MimeMultipart是一个容器类，包含MimeBodyPart类型的对象
				Multipart mainPart = new MimeMultipart();
				BodyPart html = new MimeBodyPart();

				html.setContent(email.getContent(),
								"text/html; charset=utf-8");
				
				mainPart.addBodyPart(html);
				mailMessage.setContent(mainPart);

				// Sends with no explicit credentials, so login relies on the session's properties
				// and authenticator.
				Transport.send(mailMessage);
			} catch (MessagingException ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 发送文本和文件
	 */
	public void sendTextAndFileMail(Email email, String[] filePathArray) {
		if (null != mailMessage) {
			try {
				InternetAddress to = new InternetAddress(email.getToAddress());
				mailMessage.setRecipient(Message.RecipientType.TO, to);
				mailMessage.setSubject(email.getSubject());
				mailMessage.setSentDate(new Date());
				BodyPart bodyPart = new MimeBodyPart();
				// The body text goes in first, as HTML in UTF-8, ahead of any attachments.
				bodyPart.setContent(email.getContent(), "text/html;charset=utf-8");  
				
				MimeMultipart mimeMulti = new MimeMultipart();
				
				mimeMulti.addBodyPart(bodyPart);

				// Each path becomes its own part. If a file fails to attach, the error is printed
				// and the part is added without that file.
				for (int i = 0; i < filePathArray.length; i++) {
					MimeBodyPart mimeBody = new MimeBodyPart();
					try {
						mimeBody.attachFile(filePathArray[i]);
					} catch (IOException e) {
						e.printStackTrace();
					}
					mimeMulti.addBodyPart(mimeBody);
				}
				// 设置邮件
				mailMessage.setContent(mimeMulti);
				// The whole multipart, body plus attachments, becomes the message content before
				// sending.
				Transport.send(mailMessage); // 发送邮件
			} catch (MessagingException ex) {
				ex.printStackTrace();
			}
		}
	}
	
}
