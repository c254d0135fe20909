/*
 * Replaces the activity proxy of the rich-text editor library (com.onegravity.rteditor), the
 * maker's own: lets the editor start pickers from the activity that hosts it and get their result.
 */
package com.k10.mail.api;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;

import java.io.Serializable;

public class ActivityProxy implements Serializable {

    private static final long serialVersionUID = -1794457187420946346L;

    private static final String FRAGMENT_TAG = "rte_result_fragment";

    public interface ResultListener {
        void onResult(int requestCode, int resultCode, Intent data);
    }

    private transient Activity activity;

    public ActivityProxy(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Starts the intent; the result goes to the listener (through a fragment without a view, so
     * the hosting activity needs to forward nothing).
     */
    public void startActivityForResult(Intent intent, int requestCode, ResultListener listener) {
        FragmentManager fm = activity.getFragmentManager();
        ResultFragment fragment = (ResultFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ResultFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        fragment.listener = listener;
        fragment.startActivityForResult(intent, requestCode);
    }

    public static final class ResultFragment extends Fragment {
        ResultListener listener;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (listener != null) {
                listener.onResult(requestCode, resultCode, data);
            }
        }
    }

}
