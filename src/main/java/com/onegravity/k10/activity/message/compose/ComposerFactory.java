package com.onegravity.k10.activity.message.compose;

import com.app.common.mail.MessagePart;
import com.k10.contacts.Logger;
import com.k10.lib.html.HtmlConverter;
import com.k10.mail.message.EmailAddress;
import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.Message;
import com.mail.core.local.EventContext;
import com.mail.core.message.Part;
import com.mail.core.mime.MimeUtility;
import com.onegravity.k10.Account2;
import com.onegravity.k10.Account2.QuoteStyle;
import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Builds the quote of a reply or forward: the HTML version as a QuotedTextBuffer (with the
 * original's inline parts collected for the new message) and the plain text version.
 */
public final class ComposerFactory {

    private ComposerFactory() {}

    /**
     * @return a buffer whose text is the given HTML (an already built quote), the reply going in
     * before or after all of it
     */
    public static QuotedTextBuffer createQuotedTextBuffer(StringBuffer html) {
        QuotedTextBuffer buffer = new QuotedTextBuffer();
        buffer.setText(html);
        buffer.setBeforeQuoteCursor(0);
        buffer.setAfterQuoteCursor(html.length());
        return buffer;
    }

    /**
     * The HTML quote of the message for the action, in the quote style: PREFIX puts the message
     * under a "wrote:" line in a blockquote, HEADER (and every forward) under the original's
     * header block.
     *
     * @param inlineParts receives the message's inline parts (referenced by content id from the quote)
     * @param text the message text to quote; null to read it from the message
     * @param addPrefixPlaceholder put an empty line above the quote header for the reply text
     * @return the buffer, or null if the message has no text
     */
    public static QuotedTextBuffer createQuotedTextBuffer(Account2 account, MessageComposeActivity.Action action,
            EventContext message, List<? super MessagePart> inlineParts, String text, QuoteStyle quoteStyle,
            boolean addPrefixPlaceholder) {
        String html;
        try {
            if (text != null) {
                html = HtmlConverter.toHtml(stripSignature(account, action, text, SIGNATURE));
            } else {
                String textBody = message.getTextBody(); // loads the parts
                Part htmlPart = MimeUtility.findFirstPartByMimeType(message, "text/html");
                html = htmlPart != null ? stripSignature(account, action,
                        bodyOf(MimeUtility.getTextFromPart(htmlPart)), HTML_SIGNATURE) : null;
                if (html == null) {
                    html = HtmlConverter.toHtml(stripSignature(account, action, textBody, SIGNATURE));
                }
            }
            if (inlineParts != null) {
                for (Part part : message.getAttachments()) {
                    if (part instanceof MessagePart && ((MessagePart) part).getContentId() != null) {
                        inlineParts.add((MessagePart) part);
                    }
                }
            }
        } catch (LocalStoreException e) {
            Logger.warn("K-@", "Can't read the message to quote", e);
            return null;
        }
        if (html == null) {
            return null;
        }

        StringBuffer quote = new StringBuffer();
        if (addPrefixPlaceholder) {
            quote.append("<br>");
        }
        if (isHeaderStyle(action, quoteStyle)) {
            quote.append("<div>");
            for (String line : headerLines(account, message)) {
                quote.append(HtmlConverter.toHtml(line)).append("<br>");
            }
            quote.append("<br>").append(html).append("</div>");
        } else {
            quote.append("<div>").append(HtmlConverter.toHtml(replyHeader(message))).append("<br>")
                    .append("<blockquote style=\"margin:0 0 0 .8ex;border-left:1px solid #ccc;padding-left:1ex\">")
                    .append(html).append("</blockquote></div>");
        }
        return createQuotedTextBuffer(quote);
    }

    /**
     * The plain text quote of the message for the action, in the quote style: PREFIX puts a
     * "wrote:" line above the message's lines, each with the account's quote prefix, HEADER (and
     * every forward) the original's header block above its unchanged lines.
     *
     * @param text the message text to quote; null to read it from the message
     * @return the quote, or null if the message has no text
     */
    public static String createQuoteText(Account2 account, MessageComposeActivity.Action action,
            EventContext message, String text, QuoteStyle quoteStyle, boolean addPrefixPlaceholder) {
        if (text == null) {
            try {
                text = message.getTextBody();
            } catch (LocalStoreException e) {
                Logger.warn("K-@", "Can't read the message to quote", e);
                return null;
            }
        }
        if (text == null) {
            return null;
        }
        text = stripSignature(account, action, text.replace("\r\n", "\n"), SIGNATURE);

        StringBuilder quote = new StringBuilder();
        if (addPrefixPlaceholder) {
            quote.append('\n');
        }
        if (isHeaderStyle(action, quoteStyle)) {
            for (String line : headerLines(account, message)) {
                quote.append(line).append('\n');
            }
            quote.append('\n').append(text);
        } else {
            String prefix = account.getQuotePrefix() != null ? account.getQuotePrefix() : "";
            quote.append(replyHeader(message)).append('\n');
            for (String line : text.split("\n", -1)) {
                quote.append(prefix).append(line).append('\n');
            }
        }
        return quote.toString();
    }

    /**
     * @return the text up to the original's signature (from its "-- " line on) when the account
     * strips it from a reply's quote, else the text
     */
    private static String stripSignature(Account2 account, MessageComposeActivity.Action action, String text,
            Pattern delimiter) {
        if (text == null || !account.isStripSignature() || action == MessageComposeActivity.Action.FORWARD) {
            return text;
        }
        Matcher matcher = delimiter.matcher(text);
        return matcher.find() ? text.substring(0, matcher.start()) : text;
    }

    private static boolean isHeaderStyle(MessageComposeActivity.Action action, QuoteStyle quoteStyle) {
        return quoteStyle == QuoteStyle.HEADER || action == MessageComposeActivity.Action.FORWARD;
    }

    /**
     * "On date, sender wrote:"
     */
    private static String replyHeader(EventContext message) {
        Date date = message.getSentDate() != null ? message.getSentDate() : message.getInternalDate();
        String sentDate = date != null ? DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT).format(date) : "";
        return K10Application.getResourceString(R.string.message_compose_reply_header_fmt, sentDate,
                EmailAddress.join(message.getFrom()));
    }

    /**
     * The header block of the original: separator, From, Sent, To, Cc (if any), Subject.
     */
    private static List<String> headerLines(Account2 account, EventContext message) {
        List<String> lines = new ArrayList<String>();
        lines.add(K10Application.getResourceString(R.string.message_compose_quote_header_separator));
        lines.add(K10Application.getResourceString(R.string.message_compose_quote_header_from) + " "
                + EmailAddress.join(message.getFrom()));
        Date date = message.getSentDate();
        if (date != null) {
            lines.add(K10Application.getResourceString(R.string.message_compose_quote_header_send_date) + " "
                    + DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG).format(date));
        }
        lines.add(K10Application.getResourceString(R.string.message_compose_quote_header_to) + " "
                + EmailAddress.join(message.getRecipients(Message.RecipientType.TO)));
        EmailAddress[] cc = message.getRecipients(Message.RecipientType.CC);
        if (cc != null && cc.length > 0) {
            lines.add(K10Application.getResourceString(R.string.message_compose_quote_header_cc) + " "
                    + EmailAddress.join(cc));
        }
        lines.add(K10Application.getResourceString(R.string.message_compose_quote_header_subject) + " "
                + (message.getSubject() != null ? message.getSubject() : ""));
        return lines;
    }

    /**
     * @return what is inside the body element of an HTML document (all of it if it has none)
     */
    private static String bodyOf(String html) {
        if (html == null) {
            return null;
        }
        Matcher start = BODY_START.matcher(html);
        if (start.find()) {
            int end = -1;
            Matcher close = BODY_END.matcher(html);
            while (close.find()) {
                end = close.start();
            }
            return html.substring(start.end(), end > start.end() ? end : html.length());
        }
        return html;
    }

    /** The signature delimiter: a line that is "-- ", in plain text and in HTML (there also right after a closing paragraph or div). */
    private static final Pattern SIGNATURE = Pattern.compile("^-- $", Pattern.MULTILINE);
    private static final Pattern HTML_SIGNATURE = Pattern.compile(
            "(^|<br\\s*/?>|<div[^>]*>|<p[^>]*>|(?<=</div>|</p>)|\\n)\\s*--(\\s|&nbsp;)(<br\\s*/?>|</div>|</p>|\\n)",
            Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY_START = Pattern.compile("<body[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY_END = Pattern.compile("</body>", Pattern.CASE_INSENSITIVE);
}
