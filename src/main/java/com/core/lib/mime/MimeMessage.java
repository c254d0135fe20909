/*
 * Parses and writes RFC 822 / MIME messages, holding the header fields in a MimeHeader and the
 * body as a MessageBody. Parsing hands mime4j's stream parser a PartBuilder, which turns the
 * parser's events into a tree of parts and multipart bodies hung under this message. The typed
 * getters and setters convert between values and header strings: decoding or parsing on read, and
 * encoding or folding on write. writeTo writes the headers and then the body, applying the
 * transfer encoding at that point.
 */
package com.core.lib.mime;

import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.k10.mail.message.MessageBody;
import com.mail.core.io.IOUtils;
import com.mail.core.message.BodyPart;
import com.mail.core.message.Multipart;
import com.mail.core.message.Part;
import com.mail.core.mime.HeaderDecoder;
import com.mail.core.mime.MimeHeader;
import com.mail.core.mime.MimeMultipart;
import com.mail.core.mime.MimeUtility;

import org.apache.james.mime4j.MimeException;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.dom.field.DateTimeField;
import org.apache.james.mime4j.dom.field.ParsedField;
import org.apache.james.mime4j.field.LenientFieldParser;
import org.apache.james.mime4j.parser.AbstractContentHandler;
import org.apache.james.mime4j.parser.MimeStreamParser;
import org.apache.james.mime4j.stream.BodyDescriptor;
import org.apache.james.mime4j.stream.Field;
import org.apache.james.mime4j.stream.MimeConfig;
import org.apache.james.mime4j.util.MimeUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;
import java.util.Date;
import java.util.Deque;
import java.util.TimeZone;

/**
 * An RFC 822 / MIME message: its header fields and body. The body of a leaf part holds the
 * decoded content; the transfer encoding is applied when the message is written.
 */
public class MimeMessage extends Message {

    private final MimeHeader header = new MimeHeader();
    private MessageBody body;

    public MimeMessage() {
    }

    /**
     * Parses a message from the stream.
     */
    public MimeMessage(InputStream in) throws IOException, LocalStoreException {
        parse(in);
    }

    /**
     * Replaces headers and body with the message read from the stream.
     */
    public void parse(InputStream in) throws IOException, LocalStoreException {
        // PERMISSIVE relaxes mime4j's strictness limits. Content decoding makes body streams
        // arrive with their transfer encoding already removed, which is why ContentBody holds
        // decoded bytes. With no recursion, an embedded message/rfc822 part arrives as one body
        // rather than being split into its own parts.
        MimeStreamParser parser = new MimeStreamParser(MimeConfig.PERMISSIVE);
        parser.setContentDecoding(true);
        parser.setNoRecurse();
        parser.setContentHandler(new PartBuilder());
        // Clearing first makes a parse replace the headers instead of adding to those of earlier
        // content.
        header.clear();
        try {
            parser.parse(in);
        } catch (MimeException e) {
            // Only mime4j's MimeException is wrapped here; an IOException from the stream
            // propagates unchanged.
            throw new LocalStoreException("Cannot parse the message: " + e.getMessage());
        }
    }

    /**
     * Writes the message in RFC 822 format.
     */
    public void writeTo(OutputStream out) throws IOException, LocalStoreException {
        header.writeTo(out);
        // The body is encoded on output according to the first Content-Transfer-Encoding header.
        MimeUtility.writeBody(body, header.getFirstHeader("Content-Transfer-Encoding"), out);
        out.flush();
    }

    @Override
    public MessageBody getBody() {
        return body;
    }

    @Override
    public void setBody(MessageBody body) {
        this.body = body;
    }

    @Override
    public String[] getHeader(String name) {
        return header.getHeader(name);
    }

    @Override
    public void setHeader(String name, String value) {
        header.setHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        header.addHeader(name, value);
    }

    @Override
    public String getSubject() {
        return HeaderDecoder.decode(header.getFirstHeader("Subject"), null);
    }

    @Override
    public void setSubject(String subject) {
        // The subject is turned into RFC 2047 encoded words only when it needs them. The offset of
        // 9 ("Subject: ".length()) lets the encoder allow for the field name on the first line.
        header.setHeader("Subject", subject == null ? null
                : EncoderUtil.encodeIfNecessary(subject, EncoderUtil.Usage.TEXT_TOKEN, "Subject: ".length()));
    }

    @Override
    public EmailAddress[] getFrom() {
        return EmailAddress.parseMimeAddresses(header.getFirstHeader("From"));
    }

    @Override
    public void setFrom(EmailAddress from) {
        header.setHeader("From", from == null ? null : from.toEncodedString());
    }

    @Override
    public EmailAddress[] getReplyTo() {
        return EmailAddress.parseMimeAddresses(header.getFirstHeader("Reply-To"));
    }

    @Override
    public void setReplyTo(EmailAddress[] replyTo) {
        setAddressHeader("Reply-To", replyTo);
    }

    /**
     * @return the addresses, an empty array if there are none
     */
    @Override
    public EmailAddress[] getRecipients(RecipientType type) {
        return EmailAddress.parseMimeAddresses(header.getFirstHeader(getRecipientHeader(type)));
    }

    @Override
    public void setRecipients(RecipientType type, EmailAddress[] addresses) {
        setAddressHeader(getRecipientHeader(type), addresses);
    }

    private static String getRecipientHeader(RecipientType type) {
        // CC maps to "Cc" and BCC to "Bcc"; every other type, including TO, maps to "To".
        switch (type) {
            case CC: return "Cc";
            case BCC: return "Bcc";
            default: return "To";
        }
    }

    private void setAddressHeader(String name, EmailAddress[] addresses) {
        // A null array and an empty array both set the header with a null value.
        header.setHeader(name, addresses == null || addresses.length == 0 ? null : EmailAddress.joinEncoded(addresses));
    }

    /**
     * @return the date of the Date header, null if it is missing or malformed
     */
    @Override
    public Date getSentDate() {
        String date = header.getFirstHeader("Date");
        if (date == null) return null;
        try {
            // The field name is put back in front because LenientFieldParser parses a whole field
            // line. A value that parses to a field other than a date field also yields null.
            ParsedField field = LenientFieldParser.parse("Date: " + date);
            return field instanceof DateTimeField ? ((DateTimeField) field).getDate() : null;
        } catch (MimeException e) {
            return null;
        }
    }

    @Override
    public void setSentDate(Date sentDate) {
        // The date is written in the device's default time zone.
        header.setHeader("Date", sentDate == null ? null : MimeUtil.formatDate(sentDate, TimeZone.getDefault()));
    }

    @Override
    public String getMessageId() {
        String messageId = header.getFirstHeader("Message-ID");
        // Trimming strips whitespace left around the id.
        return messageId == null ? null : messageId.trim();
    }

    @Override
    public void setMessageId(String messageId) {
        header.setHeader("Message-ID", messageId);
    }

    /**
     * @return the values of the References headers, an empty array if there are none
     */
    @Override
    public String[] getReferences() {
        return header.getHeader("References");
    }

    @Override
    public void setReferences(String references) {
        // The value is folded with a 12-character offset ("References: ".length()) so the first
        // line allows for the field name.
        header.setHeader("References", references == null ? null : MimeUtil.fold(references, "References: ".length()));
    }

    /**
     * Fills this message from the parser's events: a stack of the parts and multiparts being
     * read, this message at the bottom.
     */
    private final class PartBuilder extends AbstractContentHandler {
        /**
         * The top of the stack is always the object the next event belongs to. For a multipart
         * message the steps run: push the message, add its fields, set a multipart as its body and
         * push it, add a part to that multipart and push the part, give the part its body, then
         * pop the part, the multipart and the message, leaving the stack empty.
         */
        private final Deque<Object> stack = new ArrayDeque<Object>();

        @Override
        public void startMessage() {
            stack.push(MimeMessage.this);
        }

        @Override
        public void endMessage() {
            stack.pop();
        }

        @Override
        public void startBodyPart() {
            // The cast holds because body parts are only reported between startMultipart and
            // endMultipart, while that multipart is on top of the stack.
            BodyPart part = new BodyPart();
            ((Multipart) stack.peek()).addBodyPart(part);
            stack.push(part);
        }

        @Override
        public void endBodyPart() {
            stack.pop();
        }

        @Override
        public void field(Field field) {
            ((Part) stack.peek()).addHeader(field.getName(), field.getBody());
        }

        @Override
        public void startMultipart(BodyDescriptor bd) {
            // The subtype and boundary from the descriptor are kept, so the multipart can be
            // written back with the same boundary.
            MimeMultipart multipart = new MimeMultipart(bd.getSubType(), bd.getBoundary());
            ((Part) stack.peek()).setBody(multipart);
            stack.push(multipart);
        }

        @Override
        public void endMultipart() {
            stack.pop();
        }

        @Override
        public void body(BodyDescriptor bd, InputStream is) throws IOException {
            ((Part) stack.peek()).setBody(new ContentBody(IOUtils.toByteArray(is)));
        }
    }

    /**
     * The decoded content of a parsed part.
     */
    private static final class ContentBody implements MessageBody {
        private final byte[] content;

        ContentBody(byte[] content) {
            this.content = content;
        }

        @Override
        public void writeTo(OutputStream out) throws IOException {
            // Writes the decoded bytes as they are; the transfer encoding is applied by the
            // caller, as MimeMessage.writeTo does through MimeUtility.writeBody.
            out.write(content);
        }

        @Override
        public InputStream openInputStream() {
            return new ByteArrayInputStream(content);
        }

        /**
         * The content has no name of its own; the part's headers carry it.
         */
        @Override
        public void setName(String name) {
        }
    }
}
