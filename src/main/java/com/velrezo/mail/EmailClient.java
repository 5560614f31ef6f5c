/*
 * Sends mail over SMTP with JavaMail. A constructor hands an EmailConfig to initEmailService,
 * which builds a Session from the host, port and auth settings and creates one MimeMessage with
 * the sender already set. Every send method reuses that single message, overwriting recipient,
 * subject, sent date and content before calling Transport.send, so the latest call's values are
 * what goes out. Errors are caught and printed rather than thrown, so callers get no signal of
 * failure.
 */
package com.velrezo.mail;

import java.io.IOException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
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

public class EmailClient {
	private EmailConfig emailConfig;
	private Message mailMessage;

	public EmailClient() {
		// This local shadows the field; the field is assigned inside initEmailService, not here.
		EmailConfig emailConfig = new EmailConfig();

		emailConfig.setMailServerHost("smtp.mail.example");
		emailConfig.setMailServerPort("25");
		emailConfig.setFromAddress("sender@mail.example");
		emailConfig.setPassword("YOUR_PASSWORD");
		emailConfig.setValidate(true);

		initEmailService(emailConfig);
	}

	public EmailClient(EmailConfig emailConfig) {
		initEmailService(emailConfig);
	}

	private void initEmailService(EmailConfig emailConfig) {
		this.emailConfig = emailConfig;
		Properties properties = new Properties();
		properties.put("mail.smtp.host", emailConfig.getMailServerHost());
		properties.put("mail.smtp.port", emailConfig.getMailServerPort());
		// The validate flag drives both the auth property and whether an authenticator is
		// supplied, so the two stay consistent.
		properties.put("mail.smtp.auth", emailConfig.isValidate() ? "true"
				: "false");
		Authenticator authenticator = emailConfig.isValidate() ? //
		new MailAuthenticator(emailConfig.getFromAddress(),
				emailConfig.getPassword()) : null;

		// getInstance creates a new Session for this client, so its own host, port and
		// authenticator always take effect.
		Session sendMailSession = Session.getInstance(properties,
				authenticator);
		mailMessage = new MimeMessage(sendMailSession);
		try {
			// A malformed sender address is printed and skipped, leaving the message without a
			// from address while mailMessage stays non-null.
			Address from = new InternetAddress(emailConfig.getFromAddress());
			mailMessage.setFrom(from);

		} catch (AddressException e) {
			e.printStackTrace();
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 以文本格式发送邮件
	 * 
	 * @param email
	 *            待发送的邮件的信息
	 */
	public void sendTextMail(Email email) {
		if (mailMessage == null)
			return;
		// A malformed recipient makes InternetAddress throw AddressException, a MessagingException
		// subtype, so the catch below prints it and nothing is sent.
		try {
			// 设置收信人
			Address to = new InternetAddress(email.getToAddress());
			// setRecipient replaces any TO address left by an earlier send, so only this email's
			// address receives it.
			mailMessage.setRecipient(Message.RecipientType.TO, to);

			// 设置邮件标题
			mailMessage.setSubject(email.getSubject());

			// 设置邮件的发送时间,默认立即发送
			mailMessage.setSentDate(new Date());

			// 设置邮件内容
			String mailContent = email.getContent();
			// setText replaces any multipart content left on the shared message by an earlier HTML
			// or attachment send.
			mailMessage.setText(mailContent);

			// Credentials go to Transport.send directly here, while the HTML and attachment
			// variants call send without them and depend on the Session's authenticator.
			Transport.send(mailMessage, emailConfig.getFromAddress(),
					emailConfig.getPassword());

		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 以HTML格式发送邮件
	 * 
	 * @param email
	 *            待发送的邮件信息
	 */
	public void sendHtmlMail(Email email) {
		if (mailMessage == null)
			return;

		try {
			// 设置收信人
			Address to = new InternetAddress(email.getToAddress());
			mailMessage.setRecipient(Message.RecipientType.TO, to);

			// 设置邮件标题
			mailMessage.setSubject(email.getSubject());

			// 设置邮件的发送时间,默认立即发送
			mailMessage.setSentDate(new Date());
			// The body is a one-part multipart holding HTML declared as UTF-8.
			Multipart mainPart = new MimeMultipart();
			BodyPart html = new MimeBodyPart();
			html.setContent(email.getContent(), "text/html; charset=utf-8");
			mainPart.addBodyPart(html);
			mailMessage.setContent(mainPart);
			Transport.send(mailMessage);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 发送带有附件的文本邮件
	 * 
	 * @param email
	 *            待发送的邮件信息
	 * @param attachFileNames
	 *            待发送的邮件的附件名
	 */
	public void sendTextAndFileMail(Email email, String[] attachFileNames) {
		if (mailMessage == null)
			return;

		try {
			// 设置收信人
			Address to = new InternetAddress(email.getToAddress());
			mailMessage.setRecipient(Message.RecipientType.TO, to);

			// 设置邮件标题
			mailMessage.setSubject(email.getSubject());

			// 设置邮件的发送时间,默认立即发送
			mailMessage.setSentDate(new Date());
			// 创建邮件正文
			MimeBodyPart text = new MimeBodyPart();
			text.setContent(email.getContent(), "text/html;charset=utf-8");

			// 创建容器描述数据关系
			MimeMultipart mainPart = new MimeMultipart();
			// The content part is added first, so attachments follow it in array order.
			mainPart.addBodyPart(text);

			// 创建邮件附件
			for (int i = 0; i < attachFileNames.length; i++) {
				MimeBodyPart attach = new MimeBodyPart();
				try {
					// A file that fails to load is printed, and the loop moves on to the next
					// name.
					attach.attachFile(attachFileNames[i]);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mainPart.addBodyPart(attach);

			}

			mailMessage.setContent(mainPart);

			Transport.send(mailMessage);
		} catch (MessagingException e) {
			e.printStackTrace();
		}
	}

}
