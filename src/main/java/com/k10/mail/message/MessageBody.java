package com.k10.mail.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Body of a message part that can be written to a stream or read from one.
 */
public interface MessageBody
{
    /**
	 * Writes the body to the provided {@link OutputStream}.
     * 
     * @param out {@link OutputStream} to write the body to.
     */
    public void writeTo(OutputStream out) throws IOException, LocalStoreException;

    /**
	 * Returns an {@link InputStream} from which the body's content can be read.
     * 
     * @return {@link InputStream} to read the body's content.
     */ 
    public InputStream openInputStream() throws LocalStoreException;
    
    /**
     * Sets the name of the body part.
     * 
     * @param name The name for the body part
     * @throws LocalStoreException
     */
    public void setName(String name) throws LocalStoreException;
}
