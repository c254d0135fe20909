package com.mail.core.mime;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The ordered header fields of a message or body part.
 */
public final class MimeHeader {

    private final List<String[]> fields = new ArrayList<String[]>();

    public String[] getHeader(String name) {
        List<String> values = new ArrayList<String>();
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(name)) values.add(field[1]);
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * @return the first value of that name, unfolded, or null.
     */
    public String getFirstHeader(String name) {
        for (String[] field : fields) {
            if (field[0].equalsIgnoreCase(name)) return MimeUtility.unfold(field[1]);
        }
        return null;
    }

    public void setHeader(String name, String value) {
        removeHeader(name);
        if (value != null) addHeader(name, value);
    }

    public void addHeader(String name, String value) {
        fields.add(new String[] {name, value});
    }

    public void clear() {
        fields.clear();
    }

    private void removeHeader(String name) {
        for (Iterator<String[]> it = fields.iterator(); it.hasNext(); ) {
            if (it.next()[0].equalsIgnoreCase(name)) it.remove();
        }
    }

    /**
     * Writes the fields and the empty line that ends the header; folds written with a bare LF
     * get their CR.
     */
    public void writeTo(OutputStream out) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            sb.append(field[0]).append(": ").append(field[1].replaceAll("\r?\n", "\r\n")).append("\r\n");
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }
}
