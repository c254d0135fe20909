/*
 * Holds the CID format marker, an HTML subtype that asks for inline images to be referenced by
 * content ID.
 */
package com.k10.mail.compose;

import com.k10.mail.format.Format;

public abstract class InlineConstants {

    public static final CidType CID = new CidType();

    /**
     * CID: "Content-ID for Inlined Attachments"
     */
    public static final class CidType extends Format.Html {}

}
