/*
 * Static helpers that turn the rich text editor's content into HTML and inline MIME parts.
 * getBodyWithCids asks the editor for its text in the CID flavour of HTML. It hands that text to
 * addInlineParts, which walks the images, builds a base64 MimeBodyPart for each InlineAttachment,
 * appends it to the caller's list and returns the editor text for that format.
 * getInlineAttachments only collects the images in plain HTML form and builds no parts.
 */
package com.k10.mail.compose;

import com.k10.mail.attachment.AttachmentBody;
import org.apache.james.mime4j.codec.EncoderUtil;
import com.k10.mail.format.Format;
import com.k10.mail.format.FormattedText;
import com.k10.mail.format.HtmlText;
import com.k10.mail.media.Audio;
import com.k10.mail.media.Image;
import com.k10.mail.media.Video;
import com.k10.mail.message.LocalStoreException;
import com.mail.core.message.Part;
import com.mail.core.mime.MimeBodyPart;
import com.k10.contacts.Logger;
import com.mail.core.util.MimeTypes;
import com.onegravity.rteditor.RTEditText;

import java.util.Collections;
import java.util.List;

public final class InlineAttachments {
	
	/**
	 * Create an HtmlText for the given text.
	 */
	public static HtmlText<InlineAttachment, Audio, Video> createSpannable(CharSequence text) {
		return new HtmlText<InlineAttachment, Audio, Video>(text);
	}
	
	@SuppressWarnings("unchecked")
	public static List<InlineAttachment> getInlineAttachments(RTEditText rtEdit) {
		// Asks for plain HTML; if the editor returns any other format, the result is an empty list
		// instead of a failed cast.
		FormattedText body = rtEdit.b(Format.HTML);
		if (body.getFormat() == Format.HTML) {
			return ((HtmlText<InlineAttachment, Audio, Video>) body).getImages();
		}
		else {
			return Collections.emptyList();
		}	
	}
	
	/**
	 * Returns the body of the message editor in the CID format and adds the inline parts to the given list.
	 */
	@SuppressWarnings("unchecked")
	public static String getBodyWithCids(RTEditText rtEdit, List<Part> outInlineMessageAttachments) {
		FormattedText body = rtEdit.b(InlineConstants.CID);
		// The instanceof test accepts the CidType subclass as well as plain HTML; any other format
		// yields an empty body and adds no parts to the list.
		if (body.getFormat() instanceof Format.Html) {
			return addInlineParts((HtmlText<Image, Audio, Video>) body, outInlineMessageAttachments);	
		}
		else {
			return "";
		}	
	}

	/**
	 * Add the inline parts to the given <code>outInlineParts</code> list AND 
	 * return the body as HTML with the inline parts being referenced as CIDs.
	 */
	public static String addInlineParts(HtmlText<Image, Audio, Video> spannableString, List<Part> outInlineParts) {
	    try {
	        List<Image> inlineAttachments = spannableString.getImages();
	        for (Image attachment : inlineAttachments) {
	            // Images of other types are skipped, so only InlineAttachment instances become
	            // MIME parts.
	            if (attachment instanceof InlineAttachment) {
	                Part part = new MimeBodyPart(new AttachmentBody((InlineAttachment) attachment));
	                String filename = attachment.getName();
	                // The name parameter is written as a MIME encoded-word so a non-ASCII file
	                // name fits in the header, and the MIME type is looked up from the file name.
	                part.setHeader("Content-Type", String.format("%s;\n name=\"%s\"", MimeTypes.getMimeType(filename), EncoderUtil.encodeEncodedWord(filename, EncoderUtil.Usage.TEXT_TOKEN)));
	                part.setHeader("Content-Transfer-Encoding", "base64");
	                part.setHeader("Content-Disposition", String.format("inline;\n filename=\"%s\";\n size=%d", filename, attachment.getSize()));
	                // The Content-ID is the attachment's reference in the CID format, the same
	                // format the body text was requested in.
	                part.setHeader("Content-ID", attachment.getReference(InlineConstants.CID));
	
	                outInlineParts.add(part);
	            }
	        }
	    }
	    catch (LocalStoreException e) {
            Logger.error("K-@", "Error while creating inline attachments", e);
        } 
	    return spannableString.getText();
	}
	
}
