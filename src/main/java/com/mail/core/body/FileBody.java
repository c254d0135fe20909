package com.mail.core.body;

import com.k10.mail.message.LocalStoreException;
import com.k10.mail.message.MessageBody;
import com.mail.core.io.IOUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A body whose content is a file, read when the message is written.
 */
public class FileBody implements MessageBody {

    private final String filePath;

    public FileBody(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public InputStream openInputStream() throws LocalStoreException {
        try {
            return new FileInputStream(filePath);
        } catch (FileNotFoundException e) {
            throw new LocalStoreException("Attachment file missing: " + filePath);
        }
    }

    @Override
    public void writeTo(OutputStream out) throws IOException, LocalStoreException {
        InputStream in = openInputStream();
        try {
            IOUtils.copy(in, out);
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * The file keeps its name; the part's headers carry the name the recipient sees.
     */
    @Override
    public void setName(String name) {
    }
}
