/*
 * Sends an account's mail over SMTP with Angus Mail. getInstance checks the transport URI and
 * decodes it into a ServerConfig. checkSettings and sendMessage both go through open, which
 * creates a session and connects only when no live connection exists. The connection and its
 * session are reused by later calls until close, which callers need to call when done. Failures
 * are mapped by ServerConfig.toStoreException into the app's store exceptions.
 */
package com.k10.core.transport;

import com.core.lib.mime.MimeMessage;
import com.k10.core.mail.ServerConfig;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.k10.mail.transport.TransportAuthType;
import com.onegravity.k10.Account2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

import jakarta.mail.Address;
import jakarta.mail.MessagingException;
import jakarta.mail.Session;
import jakarta.mail.internet.InternetAddress;

/**
 * Sends mail through the SMTP server of an account's transport URI (smtp, smtp+ssl+, smtp+tls+).
 * The connection opens on first use and stays open until {@link #close()}.
 */
public class Transport implements Closeable {

    private final Account2 mAccount;
    private final ServerConfig mConfig;
    /**
     * Set by open and needed by sendMessage to parse the outgoing copy, so open must run first.
     */
    private Session mSession;
    /**
     * Null until the first successful open, and again after a failed open or after close.
     */
    private jakarta.mail.Transport mTransport;

    private Transport(Account2 account, ServerConfig config) {
        mAccount = account;
        mConfig = config;
    }

    public static Transport getInstance(Account2 account) throws LocalStoreException {
        String uri = account.getTransportUri();
        // Only smtp schemes are accepted; a null URI is rejected here before decoding.
        if (uri == null || !uri.startsWith("smtp")) {
            throw new LocalStoreException("Unsupported transport URI: " + uri);
        }
        return new Transport(account, decodeUri(uri));
    }

    /**
     * Decodes a transport URI: smtp[+ssl+|+tls+]://user:password[:auth]@host:port.
     */
    public static ServerConfig decodeUri(String uri) {
        return ServerConfig.decode(uri, false);
    }

    public static String createUri(ServerConfig config) {
        // Uses the transport layout with AUTOMATIC as the default, so an AUTOMATIC auth type is
        // left out of the URI.
        return config.toUri(false, TransportAuthType.AUTOMATIC.getUriValue());
    }

    /**
     * Connects and logs in; throws {@link com.k10.core.mail.AuthenticationException} for a refused
     * login, {@link com.k10.core.mail.CertificateValidationException} for an untrusted certificate.
     */
    public void checkSettings() throws LocalStoreException {
        // The connection stays open afterward and a later sendMessage reuses it; call close when
        // done.
        open();
    }

    /**
     * Sends the message to its To, Cc and Bcc recipients.
     */
    public void sendMessage(MimeMessage message) throws LocalStoreException {
        List<Address> recipients = new ArrayList<Address>();
        // The SMTP envelope is built from every RecipientType of the message, so a Bcc address
        // counts like any other.
        for (Message.RecipientType type : Message.RecipientType.values()) {
            EmailAddress[] addresses = message.getRecipients(type);
            if (addresses != null) {
                for (EmailAddress address : addresses) {
                    try {
                        recipients.add(new InternetAddress(address.getAddress()));
                    } catch (MessagingException e) {
                        throw new LocalStoreException("Invalid recipient: " + address.getAddress(), e);
                    }
                }
            }
        }
        // Checked before connecting, so a message without recipients never opens a connection.
        if (recipients.isEmpty()) {
            throw new LocalStoreException("Message has no recipients");
        }
        open();
        try {
            // The app's message is serialized and parsed again as a Jakarta MimeMessage bound to
            // the session, the type the Jakarta transport sends.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            message.writeTo(out);
            jakarta.mail.internet.MimeMessage smtpMessage =
                    new jakarta.mail.internet.MimeMessage(mSession, new ByteArrayInputStream(out.toByteArray()));
            // Bcc recipients get the message but must not see each other
            smtpMessage.removeHeader("Bcc");
            // The explicit recipient list is the envelope, so Bcc recipients still get the message
            // after their header is removed.
            mTransport.sendMessage(smtpMessage, recipients.toArray(new Address[recipients.size()]));
        } catch (Exception e) {
            // Covers serializing, parsing and sending; a certificate or login failure keeps its
            // specific exception type.
            throw ServerConfig.toStoreException(e);
        }
    }

    private void open() throws LocalStoreException {
        // A dropped connection fails this test and is replaced by a new session and connection.
        if (mTransport != null && mTransport.isConnected()) {
            return;
        }
        try {
            mSession = mConfig.createSession(mAccount, false);
            mTransport = mSession.getTransport(mConfig.getProtocol());
            // With a null user name the smtp auth property is false, so no login is attempted.
            mTransport.connect(mConfig.host, mConfig.port, mConfig.username, mConfig.password);
        } catch (MessagingException e) {
            // Cleared so the next call starts again from scratch.
            mTransport = null;
            throw ServerConfig.toStoreException(e);
        }
    }

    @Override
    public void close() {
        if (mTransport != null) {
            try {
                // Errors while closing are ignored, and the field is cleared either way, so the
                // next send reconnects.
                mTransport.close();
            } catch (MessagingException ignore) {
            }
            mTransport = null;
        }
    }
}
