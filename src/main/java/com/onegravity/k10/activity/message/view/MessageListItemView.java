/*
 * A message-list row layout that adds nothing to LinearLayout except the SwipeDismissable type,
 * with constructors passing straight through for creation in code or XML inflation.
 */
package com.onegravity.k10.activity.message.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.onegravity.k10.activity.message.swipe2dismiss.SwipeDismissable;

public class MessageListItemView extends LinearLayout implements SwipeDismissable {

    public MessageListItemView(Context context) {
        super(context);
    }

    public MessageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
