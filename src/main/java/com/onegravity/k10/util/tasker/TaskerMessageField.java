/*
 * Lists the message fields offered as Tasker variables, each pairing a key with a string resource
 * for its label, which the getters turn into placeholder text.
 */
package com.onegravity.k10.util.tasker;

import com.onegravity.k10.K10Application;
import com.onegravity.k10.free.R;

public enum TaskerMessageField {
    FROM("katfrom", R.string.message_from_label),
    TO("katto", R.string.message_to_label),
    CC("katcc", R.string.message_view_cc_label),
    SUBJECT("katsubject", R.string.message_compose_subject_hint),
    PRIORITY("katpriority", R.string.priority),
    BODY("kattext", R.string.font_size_message_view_content),
    TIME("kattime", R.string.font_size_message_view_time),
    ACCOUNT_ID("kataccountid", R.string.tasker_account),
    MSG_ID("katmsgid", R.string.tasker_message_id);

    private final String key;
    private final int labelResId;
    
    private TaskerMessageField(String key, int labelResId) {
        this.key = key;
        this.labelResId = labelResId;
    }
    
    /**
     * For FROM this yields "%katfrom".
     */
    public final String getPlaceholder() {
        return "%" + key;
    }
    
    public final String getLabel() {
        // Removes every colon in the label, not only a trailing one.
        return K10Application.getResourceString(labelResId)
                .replace(":", "");
    }
    
    public final String getPlaceholderLine() {
        // FROM gives "%katfrom", a newline, its label without colons, and a final newline.
        return getPlaceholder() + "\n" + getLabel() + "\n";
    }


}
