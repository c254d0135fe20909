/*
 * A horizontal or vertical footer bar that shows an optional text line and carries a show-progress
 * flag that survives instance-state saving. setText lazily finds and caches the child with id
 * main_text, then shows or hides it depending on the text. The flag is only stored here.
 * onSaveInstanceState wraps the superclass state with the flag, and onRestoreInstanceState unwraps
 * it before passing the inner state back to the superclass.
 */
package com.onegravity.k10.activity.message.view;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.k10.contacts.StringUtils;
import com.onegravity.k10.free.R;

public class MessageFooterLayout extends LinearLayout {

    private TextView mTextView;
    private boolean mShowProgress;

    public MessageFooterLayout(Context context) {
        super(context);
    }

    public MessageFooterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageFooterLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setText(String text) {
        // The child can only be found once the layout's children exist, so the lookup repeats on
        // each call until it succeeds; while it is null the call does nothing.
        if (mTextView == null) mTextView = (TextView) findViewById(R.id.main_text);
        if (mTextView != null) {
            boolean empty = StringUtils.isEmpty(text);
            // Empty or null text keeps the previous text but hides the view with GONE so it takes
            // no space; setText("") after setText("Done") leaves "Done" invisible.
            if (!empty) mTextView.setText(text);
            mTextView.setVisibility(empty ? GONE : VISIBLE);
        }
    }

    public void setShowProgress(boolean showProgress) {
        mShowProgress = showProgress;
    }

    public boolean showProgress() {
        return mShowProgress;
    }

    /* ------------------------- begin life cycle ------------------------- */

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        state = new MessageFooterLayoutState(state, mShowProgress);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // restore our own stuff
        if (state instanceof MessageFooterLayoutState) {
            // Only states built by onSaveInstanceState carry the flag; any other state goes to the
            // superclass unchanged and the flag keeps its current value.
            MessageFooterLayoutState ss = (MessageFooterLayoutState) state;
            super.onRestoreInstanceState(ss.getSuperState());
            mShowProgress = ss.mShowProgress;
        }
        else {
            super.onRestoreInstanceState(state);
        }
    }

    public static class MessageFooterLayoutState extends BaseSavedState {
        private boolean mShowProgress;

        public MessageFooterLayoutState(Parcelable superState, boolean showProgress) {
            super(superState);
            mShowProgress = showProgress;
        }

        private MessageFooterLayoutState(Parcel in) {
            super(in);
            // The flag is an int, 1 for true and 0 otherwise, read after the superclass fields in
            // the same order writeToParcel writes them.
            mShowProgress = in.readInt() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int arg1) {
            super.writeToParcel(out, arg1);
            out.writeInt(mShowProgress ? 1 : 0);
        }

        /**
         * Android looks this field up by name when recreating the state from a parcel, so it must
         * stay public, static and named CREATOR.
         */
        @SuppressWarnings("UnusedDeclaration")
        public static final Parcelable.Creator<MessageFooterLayoutState> CREATOR
                = new Parcelable.Creator<MessageFooterLayoutState>() {
            @Override
            public final MessageFooterLayoutState createFromParcel(Parcel in) {
                return new MessageFooterLayoutState(in);
            }

            @Override
            public final MessageFooterLayoutState[] newArray(int size) {
                return new MessageFooterLayoutState[size];
            }
        };
    }
}
