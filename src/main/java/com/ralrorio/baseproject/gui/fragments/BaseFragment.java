/*
 * Runs page-defined events for a fragment and exposes the fragment's views to those events through
 * string keys. onStart registers the fragment with the current activity, fires the page's
 * "onloaded" event on the first start, and fires "onreturned" on every later start. onBackPressed
 * runs "onbackpressed" and refuses further back presses until that event reports success or
 * failure. getElementProperty and setElementProperty resolve keys of the form "id.property"
 * against the root view in v, which subclasses set in onCreateView. setAsButton wires a view to
 * the shared fading touch listener and to this fragment's onClick.
 */
package com.ralrorio.baseproject.gui.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.ImageUtil;
import com.ralrorio.baseproject.util.Util;
import com.google.android.material.textfield.TextInputEditText;
import com.bradera.radio.fm.am.free.stations.CustomApplication;
import com.bradera.radio.fm.am.free.stations.R;

import java.io.File;

public class BaseFragment extends Fragment implements View.OnClickListener, Event.EventCaller {
    /**
     * Shared by every view using touchListener: set when a press starts on a view already below
     * full alpha, so the matching release leaves that alpha alone.
     */
    private static boolean shouldntTouch = false;
    /**
     * Gives pressed feedback by dimming a view to 0.25 alpha on down and restoring 1.0 on up or
     * cancel; returning false lets the click listener still receive the event.
     */
    public static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A view already dimmed, e.g. to 0.5 through the alpha property, keeps its
                    // alpha instead of being forced back to 1.0 when released.
                    if (v.getAlpha() < 1.0f) {
                        shouldntTouch = true;
                    } else {
                        v.setAlpha(0.25f);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (!shouldntTouch)
                        v.setAlpha(1.0f);
                    // Cleared after every up or cancel so the next gesture starts undimmed-state
                    // neutral.
                    shouldntTouch = false;
            }
            return false;
        }
    };
    public Page page;
    /**
     * Separates the first onStart, which fires onloaded, from later ones, which fire onreturned.
     */
    boolean alreadyStarted = false;
    /**
     * True while an onbackpressed event is running; either callback of that event clears it.
     */
    boolean blockBackPress = false;
    private OnFragmentInteractionListener mListener;
    BaseFragment instance = this;
    /**
     * Root view that subclasses assign in onCreateView; both element property methods search it
     * for ids.
     */
    View v;

    public BaseFragment() {
    }

    public void setPage(Page page) {
        this.page = page;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered on each start so the activity's current fragment is whichever fragment
        // started last.
        if(CustomApplication.instance.currentActivity != null)
            CustomApplication.instance.currentActivity.setCurrentFragment(this);

        if (!alreadyStarted) {
            if (page != null) {
                Event e = page.getEvent("onloaded", this, getContext());
                if (e != null)
                    e.execute(null);
            }
            alreadyStarted = true;
        } else {
            onReturned();
        }
    }

    /**
     * Fires onreturned only after a first start has happened; onStart calls it for every start
     * after the first.
     */
    public void onReturned() {
        if (alreadyStarted) {
            if (page != null) {
                Event e = page.getEvent("onreturned", this, getContext());
                if (e != null)
                    e.execute(null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void onButtonPressed(Uri uri) {
        // Forwarded only while a listener is set; onDetach clears it.
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Returns true only when this call starts an onbackpressed event; while an earlier one is
     * still running, or when the page has none, it returns false and leaves the back press to the
     * caller.
     */
    public boolean onBackPressed() {
        if(blockBackPress) return false;

        Event e = page == null ? null : page.getEvent("onbackpressed", this, getContext());
        if (e != null) {
            // Set before execute so a second back press that arrives before either callback
            // returns false instead of starting the event again.
            blockBackPress = true;
            e.execute(new Event.EventListener() {
                @Override
                public void onSuccess() {
                    blockBackPress = false;
                }

                @Override
                public void onFailed() {
                    blockBackPress = false;
                }
            });
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The base class has no layout; subclasses inflate their own and store it in v.
        return null;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void refresh(String key) {

    }

    @Override
    public Object getElementProperty(String key) {
        // Keys look like "title.visible": parts[0] names an R.id entry and parts[1] selects what
        // to read.
        String[] parts = key.split("\\.");

        int id = Util.getResId(parts[0], R.id.class);
        // Only ids greater than zero are looked up; any other name makes the method return null.
        if (id > 0) {
            View element = v.findViewById(id);
            if (parts[1].equals("visible")) {
                return element.getVisibility() == View.VISIBLE;
            } else if (parts[1].equals("shot")) {
                try {
                    File f = new File(CustomApplication.instance.localPath + "/temp/" + parts[0] +".png");
                    ImageUtil.saveViewShotToFile(element, Bitmap.CompressFormat.PNG,100, f);
                    return Uri.fromFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    public void setElementProperty(String key, String value) {
        try {
            // Uses the same "id.property" format; any exception during parsing, lookup or setting
            // is printed and the call ends.
            String[] parts = key.split("\\.");
            int id = Util.getResId(parts[0], R.id.class);

            if (id > 0) {
                View element = this.v.findViewById(id);
                if (element != null) {
                    if (parts[1].equals("alpha")) {
                        element.setAlpha(Float.parseFloat(value));
                    } else if (parts[1].equals("font")) {
                        // A value such as "@font.title" loses its six-character prefix before the
                        // PropertyManager lookup, and the resolved name must match an R.font
                        // entry.
                        String fontRef = (String) PropertyManager.get(value.startsWith("@font") ? value.substring(6) : value);
                        int customFont = Util.getResId(fontRef, R.font.class);
                        Typeface typeface = ResourcesCompat.getFont(getContext(), customFont);
                        if (element instanceof TextView) {
                            TextView t = (TextView) element;
                            t.setTypeface(typeface);
                        } else if (element instanceof TextInputEditText) {
                            TextInputEditText t = (TextInputEditText) element;
                            t.setTypeface(typeface);
                        }
                    } else if (parts[1].equals("font_size")) {
                        // The value is a property key, not a number; the resolved property is
                        // parsed and passed to setTextSize.
                        float size = Float.parseFloat(PropertyManager.get(value).toString());
                        if (element instanceof TextView) {
                            TextView t = (TextView) element;
                            t.setTextSize(size);
                        } else if (element instanceof TextInputEditText) {
                            TextInputEditText t = (TextInputEditText) element;
                            t.setTextSize(size);
                        }
                    } else if (parts[1].equals("value")) {
                        // Only a Switch (true or false) or a SeekBar (integer progress) takes a
                        // value; other view types are ignored.
                        if (element instanceof Switch) {
                            ((Switch) element).setChecked(Boolean.parseBoolean(value));
                        } else if (element instanceof SeekBar) {
                            ((SeekBar) element).setProgress(Integer.parseInt(value));
                        }
                    } else if (parts[1].equals("backgroundColor")) {
                        // Only color resource references are handled: "@color.accent" loses its
                        // seven-character prefix, leaving the R.color name "accent"; other values
                        // are ignored.
                        if (value.startsWith("@color")) {
                            int color = Util.getResId(value.substring(7), R.color.class);
                            element.setBackgroundColor(getResources().getColor(color));
                        }
                    } else if (parts[1].equals("color")) {
                        if (value.startsWith("@color")) {
                            int color = Util.getResId(value.substring(7), R.color.class);
                            if (element instanceof TextView) {
                                TextView t = (TextView) element;
                                t.setTextColor(getResources().getColor(color));
                            }else if (element instanceof TextInputEditText) {
                                TextInputEditText t = (TextInputEditText) element;
                                t.setTextColor(getResources().getColor(color));
                            }
                        }
                    } else if (parts[1].equals("visible")) {
                        // Any value other than exactly "true" hides the view with GONE, so it also
                        // gives up its layout space.
                        if (value.equals("true")) {
                            element.setVisibility(View.VISIBLE);
                        } else
                            element.setVisibility(View.GONE);
                    } else if (parts[1].equals("hintColor")) {
                        if (value.startsWith("@color")) {
                            int color = Util.getResId(value.substring(7), R.color.class);
                            TextInputEditText t = (TextInputEditText) element;
                            t.setHintTextColor(getResources().getColor(color));
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Makes the view clickable, fades it on press and routes its clicks to this fragment's
     * onClick, which subclasses override.
     */
    protected void setAsButton(View v) {
        v.setClickable(true);
        v.setOnTouchListener(touchListener);
        v.setOnClickListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Callback for interactions originating in this fragment.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
