/*
 * Base dialog that builds an AlertDialog from a JSON function object and lets the host activity
 * read and change its views by dotted keys. onCreateDialog reads the object given to setFunction
 * for a title, an optional page layout and up to three buttons, deriving resource names from its
 * object_key. Button clicks and the page's onloaded event run as Events with this dialog as
 * caller. setElementProperty looks views up by id name in the inflated view v, and isActive, set
 * by the host and cleared in onDestroyView, tells the activity whether to forward properties.
 */
package com.ralrorio.baseproject.gui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.util.Util;
import com.google.android.material.textfield.TextInputEditText;
import com.bradera.radio.fm.am.free.stations.R;

import org.json.JSONObject;

public class BaseDialogFragment extends DialogFragment implements Event.EventCaller, View.OnClickListener {

    /**
     * Button indexes into events: 0 for OK, 1 for CANCEL.
     */
    public static final byte    OK     = 0;
    public static final byte    CANCEL = 1;

    private                 JSONObject           function;
            protected       Page                 page;
    /**
     * Shared press feedback: dims a view to a quarter opacity on touch down and restores it on
     * release or cancel; returning false leaves the event to the view, so clicks still fire.
     */
    public  static          View.OnTouchListener touchListener = new View.OnTouchListener() {

        /**
         * Implement a simple touch effect for views
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {

            switch( event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    view.setAlpha( 0.25f );
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.setAlpha( 1f);
                    break;
            }
            return false;
        }
    };

    String         text;
    String         title;
    /**
     * Indexed by OK and CANCEL, so setEvent accepts only button ids 0 and 1.
     */
    Object[]        events = new Object[2];
    /**
     * -1 means no label has been set.
     */
    int             positiveLabelID = -1;
    int             negativeLabelID = -1;
    public boolean  isActive = false;
    View            v;
    DialogListener  listener;
    /**
     * Refers to this dialog inside anonymous listeners, where this would mean the listener.
     */
    BaseDialogFragment instance = this;

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Also resolves the Page named by the function's "page" field; if that fails, page is left
     * unchanged and the exception is printed.
     */
    public void setFunction(JSONObject function, Context context) {
        this.function = function;
        try{
            page = Page.getPage( function.getString("page"), context);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    public void setPositiveButton(int stringID){
        positiveLabelID = stringID;
    }
    public void setNegativeButton(int stringID){
        negativeLabelID = stringID;
    }
    public void setEvent( int buttonID, Object event){
        events[buttonID] = event;
    }
    public void setTitle(String title){
        this.title = title;
    }
    public void setText( String text ){
        this.text = text;
    }
    @Override
    public void onStop() {
        super.onStop();
    }

    // Override to build your own custom Dialog container.  This is typically
    // used to show an AlertDialog instead of a generic Dialog; when doing so,
    // onCreateView() does not need to be implemented since the AlertDialog
    // takes care of its own content.
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The whole build runs in one try, so a failure part way leaves a dialog with only the
        // parts added before it.
        try{
            String object_key = function.getString("object_key");

            if( function.has("title") ){
                // Resource names come from object_key with dots turned into double underscores:
                // object_key "a.b" gives R.string.a__b__modal__title, and button labels use the
                // same stem with __modal__button__ok__label and so on.
                builder.setTitle( Util.getResId(object_key.replace( ".","__")+"__modal__title", R.string.class)  );
            }
            if( function.has("page")){
                Page pg = Page.getPage( function.getString("page"),getContext() );
                // The layout is found by name, "fragment_" plus the page name, and kept in v so
                // customizeView and setElementProperty can reach its views.
                v = getActivity().getLayoutInflater().inflate( Util.getResId( "fragment_"+pg.getName(), R.layout.class),null );
                builder.setView(v);
                customizeView();
            }

            if( function.has("buttons")){
                JSONObject buttons = function.getJSONObject("buttons");
                if( buttons.has("ok")){
                    builder.setPositiveButton( Util.getResId(object_key.replace( ".","__")+"__modal__button__ok__label",R.string.class), new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The handler is looked up in Config under the object key plus
                            // ".buttons.ok.onclick"; cancel and neutral follow the same pattern.
                            Event onClick = new Event( Config.getString(object_key+".buttons.ok.onclick"),instance,getContext());
                            onClick.execute(null);
                        }
                    });
                }
                if( buttons.has("cancel")){
                    builder.setNegativeButton( Util.getResId(object_key.replace( ".","__")+"__modal__button__cancel__label",R.string.class),new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Event onClick = new Event( Config.getString(object_key+".buttons.cancel.onclick"),instance,getContext());
                            onClick.execute(null);
                        }
                    });
                }
                if( buttons.has("neutral")){
                    builder.setNeutralButton( Util.getResId(object_key.replace( ".","__")+"__modal__button__neutral__label",R.string.class),new  DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Event onClick = new Event(Config.getString(object_key+".buttons.neutral.onclick"),instance,getContext());
                            onClick.execute(null);
                        }
                    });
                }
            }
        }catch (Exception e){e.printStackTrace();}

        AlertDialog ret = builder.create();
        // The page's onloaded event runs only once the dialog is on screen and the views in v are
        // attached.
        ret.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                try{
                    if( function.has("page") ){
                        Page pg = Page.getPage( function.getString("page"),getContext() );
                        pg.getEvent("onloaded", instance, getContext() ).execute( null );
                    }
                }catch (Exception e){e.printStackTrace();}


            }
        });

        return ret;

    }
    /**
     * Hook for subclasses, called right after v is inflated and before the dialog is created; the
     * base does nothing.
     */
    protected void customizeView(){

    }
    /**
     * Makes a view clickable with the shared press feedback and routes its clicks to onClick.
     */
    protected void setAsButton( View v ){
            v.setClickable(true);
        v.setOnTouchListener(touchListener);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Key form is "viewIdName.property": the first part is an R.id name searched in v, the second
     * picks the change. Unknown ids, views or properties are ignored, and parse or lookup failures
     * are printed and swallowed.
     */
    @Override
    public void setElementProperty(String key, String value) {

        try{
            String parts[] = key.split("\\.");
            int id = Util.getResId( parts[ 0 ], R.id.class );
            if( id > 0 ){
                View v = this.v.findViewById( id );
                if( v != null ){
                    if( parts[ 1 ].equals("alpha")){
                        v.setAlpha( Float.parseFloat(value));
                    }
                    else if( parts[ 1 ].equals("font")){
                        // An optional "@font" prefix and the character after it are dropped, then
                        // the rest is resolved through PropertyManager to a font resource name.
                        id = Util.getResId( (String )PropertyManager.get( value.startsWith("@font") ? value.substring(6) : value), R.font.class );
                        Typeface face = ResourcesCompat.getFont(getContext(), id);
                        if( v instanceof TextView ){
                            ((TextView) v).setTypeface(face);
                        }
                        else if( v instanceof TextInputEditText){
                            ((TextInputEditText) v).setTypeface(face);
                        }
                    }
                    else if( parts[ 1 ].equals("font_size")){
                        // The size is resolved through PropertyManager, parsed as a float and
                        // applied in setTextSize's default scaled-pixel unit.
                        float font_size = Float.parseFloat(PropertyManager.get(value).toString());
                        ((TextView)v).setTextSize(font_size);
                    }
                    else if( parts[ 1 ].equals("value")){
                        // Switches take "true" or "false", seek bars an integer progress; other
                        // views ignore the value.
                        if( v instanceof Switch){
                            ((Switch)v).setChecked( Boolean.parseBoolean( value ) );
                        }
                        else if( v instanceof SeekBar){
                            ((SeekBar)v).setProgress( Integer.parseInt( value )  );
                        }
                    }
                    else if( parts[ 1 ].equals("backgroundColor")){
                        if(value.startsWith("@color")){
                            // substring(7) drops "@color" and the one separator after it, so only
                            // the resource name is looked up in R.color.
                            id = Util.getResId( value.substring(7), R.color.class);
                            v.setBackgroundColor( getResources().getColor( id ));
                        }

                    }
                    else if( parts[ 1 ].equals("color")){
                        if(value.startsWith("@color")){
                            id = Util.getResId( value.substring(7), R.color.class);
                            if( v instanceof TextView ){
                                ((TextView)v).setTextColor( getResources().getColor( id ));
                            }
                        }
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }
    /**
     * The base exposes no readable properties; subclasses override this.
     */
    public Object getElementProperty(String key) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing isActive here stops BaseActivity from forwarding properties to a dialog whose
        // views are gone.
        isActive = false;
    }
}
