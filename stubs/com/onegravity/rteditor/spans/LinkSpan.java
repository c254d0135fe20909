/*
 * Replaces the link span of the rich-text editor library (com.onegravity.rteditor), the maker's
 * own: a link in the edited text. Clicking it hands it to the editor manager (to edit it) rather
 * than opening it.
 */
package com.onegravity.rteditor.spans;

import android.text.style.URLSpan;
import android.view.View;

import com.onegravity.rteditor.RTEditText;

public class LinkSpan extends URLSpan {

    public LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof RTEditText) {
            ((RTEditText) widget).onLinkClicked(this);
        }
    }

}
