/*
 * Round-trips MIME through the program's builder and parser. The first test builds a
 * multipart/mixed message with non-ASCII header values and a binary file attachment, writes it to
 * bytes, parses those bytes with MimeMessage and compares headers, text and attachment content.
 * The second test parses a hand-written multipart/alternative message with RFC 2047 encoded words
 * and a quoted-printable body, and checks that each text part can be found by type and decoded.
 */
package com.core.lib.mime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.Message;
import com.mail.core.body.FileBody;
import com.mail.core.codec.ParameterEncoder;
import com.mail.core.message.BodyPart;
import com.mail.core.message.Multipart;
import com.mail.core.message.Part;
import com.mail.core.mime.MessageBuilder;
import com.mail.core.mime.MimeBodyPart;
import com.mail.core.mime.MimeUtility;
import com.mail.core.mime.MultipartBuilder;
import com.mail.core.mime.TextBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class MimeMessageTest {

    @Test
    public void builtMultipartMessageIsWrittenAndParsedBack() throws Exception {
        byte[] pdf = new byte[300];
        // The cast wraps, giving 0 to 255 and then 0 to 43, so every byte value occurs and the
        // transfer encoding must carry bytes outside ASCII.
        for (int i = 0; i < pdf.length; i++) pdf[i] = (byte) i;
        File file = File.createTempFile("attachment", ".bin");
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf);
        }

        MessageBuilder builder = new MessageBuilder();
        // The non-ASCII personal name and subject force encoded header words, which the parse must
        // decode back to the same strings.
        builder.setFrom(new EmailAddress("alice@example.com", "Alice Ärger"));
        builder.setRecipients(Message.RecipientType.TO, new EmailAddress[] {new EmailAddress("bob@example.com")});
        builder.setSubject("Grüße aus Köln");
        builder.setSentDate(new Date());

        MultipartBuilder mixed = new MultipartBuilder().setType("mixed");
        // The body uses a bare "\n"; the expected text below has "\r\n", so writing turns line
        // ends into CRLF.
        mixed.addBodyPart(new BodyPart(new TextBody("Hallo Bob,\nanbei der Bericht. Schöne Grüße"), "text/plain"));
        MimeBodyPart attachment = new MimeBodyPart(new FileBody(file.getPath()));
        // Folds the Content-Type onto a second line with a name parameter encoded by
        // ParameterEncoder in PARAMETER mode; the parser must unfold it and read the name back.
        attachment.addHeader("Content-Type", String.format("%s;\n name=\"%s\"", "application/pdf",
                ParameterEncoder.encode("Bericht.pdf", ParameterEncoder.Mode.PARAMETER)));
        // Whatever transfer encoding is chosen for the type, the byte comparison at the end
        // requires that it decode back exactly.
        attachment.setEncoding(MimeUtility.getEncodingForType("application/pdf"));
        // The folded disposition carries the filename and a size of 300, matching the array
        // length.
        attachment.addHeader("Content-Disposition", "attachment;\n filename=\"Bericht.pdf\";\n size=300");
        mixed.addBodyPart(attachment);
        builder.setBody(mixed);

        ByteArrayOutputStream written = new ByteArrayOutputStream();
        builder.writeTo(written);

        MimeMessage parsed = new MimeMessage(new ByteArrayInputStream(written.toByteArray()));
        assertEquals("Grüße aus Köln", parsed.getSubject());
        assertEquals("alice@example.com", parsed.getFrom()[0].getAddress());
        assertEquals("Alice Ärger", parsed.getFrom()[0].getPersonalName());
        assertEquals("bob@example.com", parsed.getRecipients(Message.RecipientType.TO)[0].getAddress());
        // A message without a CC header yields an empty array, not null.
        assertEquals(0, parsed.getRecipients(Message.RecipientType.CC).length);

        Part text = MimeUtility.findFirstPartByMimeType(parsed, "text/plain");
        assertEquals("Hallo Bob,\r\nanbei der Bericht. Schöne Grüße", MimeUtility.getTextFromPart(text));

        // Index 1 is the attachment, because it was added after the text part.
        BodyPart part = ((Multipart) parsed.getBody()).getBodyParts().get(1);
        assertEquals("application/pdf", part.getMimeType());
        assertEquals("Bericht.pdf", MimeUtility.getHeaderParameter(part.getContentType(), "name"));
        assertEquals("Bericht.pdf", MimeUtility.getHeaderParameter(part.getDisposition(), "filename"));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        try (InputStream in = part.getBody().openInputStream()) {
            com.mail.core.io.IOUtils.copy(in, content);
        }
        // ISO-8859-1 maps each byte to exactly one char, so equal strings mean equal bytes while a
        // failure still prints readable text.
        assertEquals(new String(pdf, StandardCharsets.ISO_8859_1), new String(content.toByteArray(), StandardCharsets.ISO_8859_1));
    }

    @Test
    public void plainTextPartIsFoundInsideAlternativeAndEncodedSubjectDecoded() throws Exception {
        // The HTML part comes first and the plain part second, so the text/plain lookup must go
        // past the first child; From and Subject use Q and B encoded words, and the plain body is
        // quoted-printable in ISO-8859-1.
        String raw = "From: =?ISO-8859-1?Q?J=F6rg?= <joerg@example.com>\r\n"
                + "Subject: =?UTF-8?B?w5xiZXJ3ZWlzdW5n?= erhalten\r\n"
                + "MIME-Version: 1.0\r\n"
                + "Content-Type: multipart/alternative; boundary=\"b1\"\r\n"
                + "\r\n"
                + "--b1\r\n"
                + "Content-Type: text/html; charset=utf-8\r\n"
                + "\r\n"
                + "<p>html</p>\r\n"
                + "--b1\r\n"
                + "Content-Type: text/plain; charset=iso-8859-1\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n"
                + "\r\n"
                + "Gr=FC=DFe\r\n"
                + "--b1--\r\n";
        // US-ASCII suffices because the raw text holds only ASCII; all non-ASCII content is
        // carried by the encodings.
        MimeMessage message = new MimeMessage(new ByteArrayInputStream(raw.getBytes(StandardCharsets.US_ASCII)));

        // The decoded word and the plain word that follows it must be joined with the single space
        // that separates them.
        assertEquals("Überweisung erhalten", message.getSubject());
        assertEquals("Jörg", message.getFrom()[0].getPersonalName());
        Part plain = MimeUtility.findFirstPartByMimeType(message, "text/plain");
        assertNotNull(plain);
        assertEquals("Grüße", MimeUtility.getTextFromPart(plain));
        // The CRLF before a boundary belongs to the delimiter under RFC 2046, so the HTML text
        // comes back without a trailing line break.
        assertEquals("<p>html</p>", MimeUtility.getTextFromPart(MimeUtility.findFirstPartByMimeType(message, "text/html")));
    }
}
