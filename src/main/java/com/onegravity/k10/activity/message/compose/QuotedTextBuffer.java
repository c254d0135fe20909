/*
 * Holds the message text, a quote and two insertion cursors, one before the quote position and one
 * after it. The quote state picks which cursor insertQuote uses. Every method that reads or
 * changes fields is synchronized on the instance.
 */
package com.onegravity.k10.activity.message.compose;

import java.io.Serializable;

public final class QuotedTextBuffer implements Serializable
{
    private static final long serialVersionUID = 2397327034L;

    private int beforeQuoteCursor;
    private int afterQuoteCursor;

    private StringBuffer text;
    private StringBuffer quote;
    private QuoteSection.QuotePosition quoteState;

    QuotedTextBuffer()
    {
        beforeQuoteCursor = 0;
        afterQuoteCursor = 0;
        text = new StringBuffer();
        quote = new StringBuffer();
        quoteState = QuoteSection.QuotePosition.BEFORE_QUOTE;
    }

    final synchronized void setBeforeQuoteCursor(int position)
    {
        // safety check, none of the cursor ranges should
        // be smaller than 0 and larger than the text buffer
        if (position < 0 || position > this.text.length())
            position = 0;

        this.beforeQuoteCursor = position;
    }

    final synchronized void setAfterQuoteCursor(int position)
    {
        int textLength = this.text.length();

        // Out-of-range positions fall back to the end of the current text.
        if (position < 0 || position > textLength)
            position = textLength;

        this.afterQuoteCursor = position;
    }

    final synchronized void setText(StringBuffer text)
    {
        this.text = text;
    }

    final synchronized void insertBeforeQuote(String newText)
    {
        text.insert(beforeQuoteCursor, newText);
        // Text inserted before the quote moves the later cursor forward by its length, so that
        // cursor still points at the same place.
        afterQuoteCursor += newText.length();
    }

    public final synchronized void insertAfterQuote(String newText)
    {
        text.insert(afterQuoteCursor, newText);
        // The cursor moves past each insert, so repeated calls add text in order. For example,
        // "abc" with the cursor at 3 and "X" gives "abcX" with the cursor at 4.
        afterQuoteCursor += newText.length();
    }

    public final synchronized void setQuote(StringBuffer text)
    {
        this.quote = text;
    }

    public final synchronized void setQuoteState(QuoteSection.QuotePosition position)
    {
        this.quoteState = position;
    }

    private synchronized int activeCursor()
    {
        return (this.quoteState == QuoteSection.QuotePosition.BEFORE_QUOTE ? this.beforeQuoteCursor : this.afterQuoteCursor);
    }

    final synchronized String getText()
    {
        return text.toString();
    }

    public final synchronized String insertQuote()
    {
        int cursorPos = activeCursor();
        // The quote is inserted only to build the returned string and then deleted again, so the
        // buffer is unchanged. For example, text "Hi" with quote "> q" at cursor 2 returns "Hi> q"
        // and leaves "Hi".
        String textString = text.insert(cursorPos, quote.toString()).toString();
        text.delete(cursorPos, cursorPos + quote.length());

        return textString;
    }
}
