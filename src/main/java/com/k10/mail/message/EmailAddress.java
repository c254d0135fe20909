/*
 * Represents one mail recipient as an address and an optional personal name on top of the contact
 * picker's base type, with display text taken from the name or, failing that, the address. Static
 * methods parse address lists with either Android's RFC 822 tokenizer or mime4j. Others format
 * lists for display or for MIME headers, and round-trip arrays through a compact string with
 * comma-NUL and semicolon-NUL delimiters. Equality and hash code use only the address, so entries
 * with the same address but different names are equal.
 */
package com.k10.mail.message;

import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import org.apache.james.mime4j.field.address.DefaultAddressParser;
import org.apache.james.mime4j.field.address.ParseException;
import org.apache.james.mime4j.codec.DecodeMonitor;
import org.apache.james.mime4j.codec.EncoderUtil;
import org.apache.james.mime4j.dom.address.Mailbox;
import org.apache.james.mime4j.dom.address.MailboxList;
import org.apache.james.mime4j.MimeException;
import com.k10.contacts.ActivityHelper;
import com.k10.contacts.ContactUtils;
import com.k10.contacts.Logger;
import com.k10.contacts.StringUtils;
import com.onegravity.k10.K10Application;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class EmailAddress extends com.onegravity.contactpicker.core.b implements Serializable {

	private static final long serialVersionUID = -6346919735580484113L;
	
	/**
	 * Shared zero-length array, used both as the toArray target and as the empty result.
	 */
	private static final EmailAddress[] EMPTY = new EmailAddress[0];
	
    private String address;
    private String personal;
    
    public EmailAddress(String address, String personal) {
    	this(address, personal, true);
    }
    
	public EmailAddress(String address) {
    	this(address, null);
    }
    
    private EmailAddress(String address, String personal, boolean parse) {
    	super(0, address, personal, "", "", null);
    	
    	if (parse) {
	    	Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(address);
			if (tokens.length > 0) {
				address = tokens[0].getAddress();
				String personalFromAddress = tokens[0].getName();
				if (!StringUtils.isEmpty(personalFromAddress)) {
					personal = personalFromAddress;	
				}
				else if (personal != null) {
					// A name passed in is only trimmed when the token carried none of its own.
					personal = personal.trim();
				}
				
				this.address = address;
				this.personal = personal;
			}
    	}
    	else {
    		this.address = address;
    		this.personal = personal;
    	}
    	
    	// The display text handed to the superclass method a is the personal name, or the address
    	// when the name is empty.
    	String displayText = StringUtils.isEmpty(this.personal) ? this.address : this.personal;
    	a(displayText);
    }
    
    /**
     * Returns the contact photo URI for this address; it's looked up once and then cached.
     */
    @Override
    public Uri g() {
    	// The superclass value is used when present; otherwise the photo is looked up from
    	// contacts by address and passed to a.
    	Uri uri = super.g();
    	if (uri == null) {
    		uri = ContactUtils.getContactPhotoUri(address);
    		a(uri);
    	}
    	
    	return uri;
    }
    
    /**
     * Returns the address or an empty string if there is none.
     */
    public String getAddress() {
        return address == null ? "" : address;
    }
    
    /**
     * Returns the mailbox address that mime4j extracts from the stored address; an empty address
     * or a parse failure gives an empty string.
     */
    public String getDecodedAddress() {
    	if (!StringUtils.isEmpty(address)) {
	        try {
	            return DefaultAddressParser.DEFAULT.parseMailbox(address, DecodeMonitor.SILENT).getAddress();
	        }
	        catch (ParseException e) {
	            return ""; 
	        }
    	}
    	return "";
    }
    
    public String getPersonalName() {
        return personal;
    }

    /**
     * <p>
     * Parse a comma-delimited list of addresses in RFC822 format.
	 * This method does not account for group addressing.
     * </p>
     */
    public static EmailAddress[] parse(String addressList) {
    	List<EmailAddress> addresses = new ArrayList<EmailAddress>();
    	if (!StringUtils.isEmpty(addressList)) {
    		for (Rfc822Token token : Rfc822Tokenizer.tokenize(addressList)) {
    			if (!StringUtils.isEmpty(token.getAddress())) { 
                    EmailAddress address = new EmailAddress(token.getAddress(), token.getName(), false);
                    addresses.add(address);
    			}
    		}
        }
        return addresses.toArray(EMPTY);
    }
    
    /**
     * <p>
     * Parse an address list with the MIME address parser.
     * </p>
     */
    public static EmailAddress[] parseMimeAddresses(String addressList) {
        if (StringUtils.isEmpty(addressList)) {
            return EMPTY;
        }
        else {
            List<EmailAddress> addresses = new ArrayList<EmailAddress>();
            try {
                // flatten expands any groups into their member mailboxes.
                MailboxList mimeAddresses = DefaultAddressParser.DEFAULT.parseAddressList(addressList, DecodeMonitor.SILENT).flatten();
                for (int i = 0, count = mimeAddresses.size(); i < count; i++) {
                    Mailbox address = mimeAddresses.get(i);
                    
                    if (address instanceof Mailbox) {
                        Mailbox mailBox = (Mailbox) address;
                        // The address is rebuilt from the local part and domain only.
                        addresses.add(new EmailAddress(mailBox.getLocalPart() + "@" + mailBox.getDomain(), mailBox.getName(), false));
                    }
                    else {
                        Logger.warn("K-@", "Unknown address type from Mime4J: " + address.getClass().toString());
                    }
                }
            }
            catch (MimeException e) {
               	Logger.warn("K-@", "MimeException in Address.parse() -> SILENT FAILOVER / IGNORING: " + addressList);
                // On a parse failure the whole input becomes one entry with a null address and the
                // raw text as its name, so callers still get one element.
                addresses.add(new EmailAddress(null, addressList, false));
            }
            return addresses.toArray(EMPTY);
        }
    }
	
    /**
     * Two addresses are equal if their addresses are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof EmailAddress) {
            return getAddress().equals(((EmailAddress)o).getAddress());
        }
        // An object that is not an EmailAddress falls back to the superclass equality.
        return super.equals(o);
    }
    
    /**
     * We override this method to be consistent with {@link #equals(Object)}
     */
    @Override
    public int hashCode() {
        // getAddress maps null to an empty string, so an entry without an address hashes like, and
        // equals, one with an empty address.
        return getAddress().hashCode();
    }

    @Override
    public String toString() {
    	String displayText;
    	if (StringUtils.isEmpty(personal)) {
    		displayText = getAddress();
    	}
    	else {
    		displayText = ActivityHelper.quoteName(personal);
    		displayText += StringUtils.isEmpty(address) ? "" : (" <" + address + ">");
    	}
    	
        return displayText;
    }
    
    public static String join(EmailAddress[] addresses) {
        // Uses each element's toString, joined with comma and space; a null array gives null.
        return (addresses == null) ? null : TextUtils.join(", ", addresses);
    }
    
    public String toEncodedString() {
    	String encodedText;
    	if (StringUtils.isEmpty(personal)) {
    		encodedText = getAddress();
    	}
    	else {
    		// The display name is MIME-encoded for headers while the address is appended
    		// unchanged.
    		encodedText = EncoderUtil.encodeAddressDisplayName(personal); 
    		encodedText += StringUtils.isEmpty(address) ? "" : (" <" + address + ">");
    	}
        return encodedText;
    }
    
    public static String joinEncoded(EmailAddress[] addresses) {
    	if (addresses == null) {
    		return null;
    	}
    	
        StringBuilder sb = new StringBuilder();
        // Entries are separated by a bare comma without a space, unlike join.
        for (int i = 0; i < addresses.length; ++i) {
            sb.append(addresses[i].toEncodedString());
            if (i < addresses.length - 1) {
                sb.append(',');
            }
        }
        
        return sb.toString();
    }
    
    public CharSequence getDisplayText(boolean withContactPhoto) {
    	// When contact names are turned off, the raw address is returned, even if it is null.
    	if (!K10Application.isShowContactName()) {
    		return address;
    	}
    	else {
    		CharSequence displayText = null;
    		
        	// The contacts lookup only happens with withContactPhoto; a found contact name wins
        	// over the stored personal name and may be tinted with the configured colour.
        	if (withContactPhoto) {
        		String contactName = ContactUtils.getContactName(address);
            	if (contactName != null) { // null if no contact exists 
            		if (K10Application.isChangeContactNameColor()) {  
            			SpannableString coloredText = new SpannableString(contactName);
            			int color = K10Application.getContactNameColor();
            			coloredText.setSpan(new ForegroundColorSpan(color), 0, coloredText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            			return coloredText;
            		}
            		else {
                		return contactName;
            		}
            	}
        	}
        	
        	displayText = StringUtils.isEmpty(personal) ? address : personal;
    		return displayText;
    	}
    }
    
    public static CharSequence toDisplayText(EmailAddress[] addresses, boolean withContactPhoto) {
    	if (addresses == null) {
    		return null;
    	}
    	
        SpannableStringBuilder sb = new SpannableStringBuilder();

        boolean showPhoto = withContactPhoto;
    	// Lists of 50 or more skip the per-address contact lookup; for example, 49 addresses are
    	// looked up but 50 are not.
    	if (addresses.length >= 50) {
    		// no contact lookup for lists with 50 or more addresses
    		showPhoto = false;
    	}

    	for (int i = 0; i < addresses.length; i++) {
            sb.append(addresses[i].getDisplayText(showPhoto));
            if (i < addresses.length - 1) {
                sb.append(',');
            }
        }
        
        return sb;
    }

    /**
     * Each delimiter is a punctuation mark followed by a NUL character; serialize and deserialize
     * must use the same pair.
     */
    static private final String EMAIL_DELIMITER = ",\0";
    static private final String NAME_DELIMITER = ";\0";
    
    /**
     * Deserialize an array of {@link EmailAddress} from its (non-human readable) encoded string representation.
     */
    public static EmailAddress[] deserialize(String value) {
		// A null value gives an empty array, and so does an empty string, because the loop never
		// runs.
		if (value == null) {
			return new EmailAddress[0];
		}
		
		ArrayList<EmailAddress> addresses = new ArrayList<EmailAddress>();
		int index = 0;
		int length = value.length();

		while (index < length) {
			int endEmail = value.indexOf(EMAIL_DELIMITER, index);
			if (endEmail == -1) {
				endEmail = length;
			}
			String email;
			String name = null; 
			int endName = value.indexOf(NAME_DELIMITER, index);
			// A name delimiter beyond the current email delimiter belongs to a later entry and is
			// ignored for this one.
			if (endName == -1 || endName > endEmail) {
				email = value.substring(index, endEmail);
			}
			else {
				email = value.substring(index, endName);
				name = value.substring(endName + NAME_DELIMITER.length(), endEmail);
			}
			addresses.add(new EmailAddress(email, name, false));
			// Skipping past the two-character delimiter; at the last entry this moves index beyond
			// length and ends the loop.
			index = endEmail + EMAIL_DELIMITER.length();
		}
		return addresses.toArray(new EmailAddress[addresses.size()]);
	}

    /**
     * Serialize an array of {@link EmailAddress} to an (non-human readable) encoded string representation.
     */
	public static String serialize(EmailAddress[] addresses) {
		if (addresses == null) {
			return null;
		}
		
		StringBuilder out = new StringBuilder();
		int length = addresses.length;
		for (int i = 0; i < length; i++) {
			EmailAddress address = addresses[i];
			out.append(address.getAddress());
			String name = address.getPersonalName();
			// A null name writes no name delimiter, so deserialize restores null; an empty name
			// writes the delimiter and comes back as an empty string.
			if (name != null) {
				out.append(NAME_DELIMITER);
				out.append(name.replaceAll("\"", "\\\""));
			}
			// The email delimiter goes only between entries, never after the last one.
			if (i < length - 1) {
				out.append(EMAIL_DELIMITER);
			}
		}
		return out.toString();
	}
	
}
