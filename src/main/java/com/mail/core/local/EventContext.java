package com.mail.core.local;

import android.text.Html;

import com.core.lib.mime.MimeMessage;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.app.common.mail.MessagePart;
import com.mail.core.io.IOUtils;
import com.mail.core.message.BodyPart;
import com.mail.core.message.Multipart;
import com.mail.core.message.Part;
import com.mail.core.mime.MimeUtility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A message of the local store. It is read with its headers, flags and id; its parts are read
 * from the store when they are asked for (or fetched with BODY).
 */
public class EventContext extends MimeMessage {

	private final long id;
	private boolean bodyLoaded;

	EventContext(LocalFolder folder, long id, String uid) {
		this.id = id;
		setUid(uid);
		setFolder(folder);
	}

	/**
	 * @return the id of the message in the local store
	 */
	public long getId() {
		return id;
	}

	/**
	 * @return the text of the message: its text/plain part, else its text/html part as plain text;
	 * null if it has neither
	 */
	public String getTextBody() throws LocalStoreException {
		loadBody();
		return textOf(this);
	}

	/**
	 * @return the parts that are attachments, in the order of the message
	 */
	public List<Part> getAttachments() throws LocalStoreException {
		loadBody();
		List<Part> attachments = new ArrayList<Part>();
		collectAttachments(this, attachments);
		return attachments;
	}

	/**
	 * Reads the parts of the message from the store, once.
	 */
	void loadBody() throws LocalStoreException {
		if (bodyLoaded) {
			return;
		}
		File file = ((LocalFolder) getFolder()).getStore().getBodyFile(id);
		if (file.exists()) {
			InputStream in = null;
			try {
				in = new FileInputStream(file);
				setBody(new MimeMessage(in).getBody());
				numberAttachments(this, id << 16, new ArrayList<Part>());
			} catch (IOException e) {
				throw new LocalStoreException("Can't read message " + getUid(), e);
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		bodyLoaded = true;
	}

	/**
	 * Puts each attachment of the tree in place as a MessagePart whose id is the message id
	 * (upper bits) plus its position among the attachments, which the attachment provider reads
	 * back by that id. Its Content-Disposition gets the size of the content kept here as its
	 * "size" parameter (the message view reads it there).
	 */
	private static void numberAttachments(Part part, long firstId, List<Part> numbered) throws IOException {
		MessageBody body = part.getBody();
		if (body instanceof Multipart) {
			List<BodyPart> parts = ((Multipart) body).getBodyParts();
			for (int i = 0; i < parts.size(); i++) {
				BodyPart bodyPart = parts.get(i);
				if (!(bodyPart.getBody() instanceof Multipart) && MimeUtility.isAttachment(bodyPart)) {
					MessagePart attachment = new MessagePart(bodyPart.getBody(), firstId + numbered.size());
					for (String name : new String[] {"Content-Type", "Content-Transfer-Encoding", "Content-ID"}) {
						for (String value : bodyPart.getHeader(name)) {
							attachment.addHeader(name, value);
						}
					}
					String disposition = bodyPart.getDisposition();
					long size;
					InputStream content = bodyPart.getBody().openInputStream();
					try {
						// counted, not kept: an attachment may be large
						size = IOUtils.copy(content, new OutputStream() {
							@Override
							public void write(int b) {
							}

							@Override
							public void write(byte[] b, int off, int len) {
							}
						});
					} finally {
						IOUtils.closeQuietly(content);
					}
					attachment.addHeader("Content-Disposition", (disposition != null
							? disposition.replaceAll("(?i);\\s*size=[^;]*", "") : "attachment") + ";\n size=" + size);
					parts.set(i, attachment);
					numbered.add(attachment);
				} else {
					numberAttachments(bodyPart, firstId, numbered);
				}
			}
		}
	}

	static String textOf(Part message) {
		Part part = MimeUtility.findFirstPartByMimeType(message, "text/plain");
		if (part != null) {
			return MimeUtility.getTextFromPart(part);
		}
		part = MimeUtility.findFirstPartByMimeType(message, "text/html");
		String html = part != null ? MimeUtility.getTextFromPart(part) : null;
		return html != null ? Html.fromHtml(html).toString() : null;
	}

	static void collectAttachments(Part part, List<Part> attachments) {
		MessageBody body = part.getBody();
		if (body instanceof Multipart) {
			for (BodyPart bodyPart : ((Multipart) body).getBodyParts()) {
				collectAttachments(bodyPart, attachments);
			}
		} else if (MimeUtility.isAttachment(part)) {
			attachments.add(part);
		}
	}
}
