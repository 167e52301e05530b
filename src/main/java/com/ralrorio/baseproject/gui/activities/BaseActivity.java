/*
 * Hosts one fragment container and swaps pages into it, keeping a history stack of visited pages
 * for back navigation. loadPage posts work to the main thread, sets the toolbar title, replaces
 * the fragment in R.id.fragment_content and records the page in pageStack; goBack pops that stack
 * and reloads the earlier page. Element property reads and writes arrive as dotted keys and are
 * routed to the toolbar, the active dialog or the current fragment. The activity registers itself
 * as CustomApplication's current activity while started or resumed, and showModal shows dialogs
 * whose button events run with this activity as caller.
 */
package com.ralrorio.baseproject.gui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.app.Page;
import com.ralrorio.baseproject.app.data.PropertyManager;
import com.ralrorio.baseproject.gui.dialogs.BaseDialogFragment;
import com.ralrorio.baseproject.gui.dialogs.DialogFactory;
import com.ralrorio.baseproject.gui.dialogs.DialogListener;
import com.ralrorio.baseproject.gui.fragments.BaseFragment;
import com.ralrorio.baseproject.util.Util;
import com.bradera.radio.fm.am.free.stations.CustomApplication;
import com.bradera.radio.fm.am.free.stations.R;

import java.util.Vector;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity implements Event.EventCaller{
    /**
     * Fragment shown in the content container; replaced by each loadPage and consulted for back
     * handling, element properties and refresh.
     */
    public  BaseFragment        currentFragment;
    /**
     * History of pages loaded with keepInHistory(); the last entry is normally the page on screen,
     * and a name appears at most once because updatePageStack truncates back to an existing entry
     * instead of adding a duplicate.
     */
    Vector<Page>                pageStack;
    /**
     * Last dialog created by showModal; it receives element properties only while its isActive
     * flag is set.
     */
    BaseDialogFragment          dialog;
    BaseActivity                instance;
    /**
     * Guards onStart so the intent-requested first page is loaded once per activity instance, not
     * again each time the activity restarts from the background.
     */
    boolean                     pageLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        pageStack = new Vector<>();
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Set in both onStart and onResume so the application's current-activity reference points
        // here whenever this activity is visible or in front.
        CustomApplication.instance.currentActivity = this;

        if(!pageLoaded){
            // loadPage(null) takes CustomApplication.instance.nextPage, so nothing is loaded if
            // that is not set before the activity starts.
            if( getIntent().getBooleanExtra("loadPage", false)){
                loadPage(null);
            }
            pageLoaded = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        CustomApplication.instance.currentActivity = this;
    }
    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer activity that already registered itself
        // is not unset by this one's destruction.
        if( CustomApplication.instance.currentActivity == this){
            CustomApplication.instance.currentActivity = null;
        }
        super.onDestroy();
    }
    public void setCurrentFragment( BaseFragment baseFragment ){
        currentFragment = baseFragment;
    }

    /**
     * Returns true when the back press was consumed, either by the current fragment's own
     * onBackPressed or by reloading an earlier page; false lets the system handle it. Example:
     * with stack [A, B] and B on screen, B is dropped, A is popped and reloaded, and loadPage
     * later adds A back, leaving [A].
     */
    public boolean goBack(){

        if( currentFragment != null ){
            if( currentFragment.onBackPressed() ){
                return true;
            }
        }

        // walk back through the page history
        if( pageStack != null ){
            int size = pageStack.size();
            Page pageToLoad;
            if( size > 1){

                // is the last page identical to the current ?
                pageToLoad = pageStack.get( size - 1);
                // Compares by reference, so only the same Page object as the one on screen counts
                // as the current entry.
                if( pageToLoad == currentFragment.page){

                    // then remove the last page, as we need to go 2 pages before
                    pageStack.remove( size - 1);
                    size--;
                }
                if( size > 0){
                    // get the last visited page and load it
                    pageToLoad = pageStack.get( size - 1);
                    // Popped here because loadPage puts it back on the stack when the page keeps
                    // history.
                    pageStack.remove( size - 1 );
                    loadPage(pageToLoad);
                    return true;
                }

            }
            else{
                // normally capacity shall be 1 when arrives here
                pageStack.clear();
            }


        }

        return false;
    }
    @Override
    public void onBackPressed() {
        // The default behavior, usually finishing the activity, runs only when neither the
        // fragment nor the history consumed the press.
        if( goBack() ){
            return;
        }
        super.onBackPressed();
    }
    /**
     * Shows a page on the main looper, so it may be called from any thread and the fragment swap
     * happens after the caller returns. A null argument means CustomApplication.instance.nextPage,
     * and if that is also null nothing happens. Any exception during the swap is printed and
     * swallowed.
     */
    public void loadPage(final Page fpage){
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Page page;
                try{
                    page = fpage;
                    if( page == null ){
                        page = CustomApplication.instance.nextPage;
                        if( page == null )
                            return;
                    }

                    // Set the toolbar title
                    if( currentFragment == null || !currentFragment.page.getName().equals( page.getName() ) ){
                        // The title resource is found by name, so page "home" looks up
                        // R.string.home_title; the title changes only when the page name differs
                        // from the current one and the resource exists.
                        ActionBar toolbar = getSupportActionBar();
                        if( toolbar != null ){
                            int resId = Util.getResId(page.getName() + "_title", R.string.class);
                            if (resId > 0) {
                                toolbar.setTitle(resId);
                            }
                        }
                    }
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    currentFragment = (BaseFragment) page.getFragment();
                    currentFragment.setPage(page);
                    // commitAllowingStateLoss lets the swap go through even after the activity
                    // state has been saved, at the cost of the transaction not being kept in that
                    // saved state.
                    transaction.replace(R.id.fragment_content, currentFragment ).commitAllowingStateLoss();
                    if( page.keepInHistory() ){
                        updatePageStack( page );
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });


    }
    /**
     * Appends a page unless one with the same name is already stacked, in which case every entry
     * after it is dropped and the stack ends there. Example: [A, B, C] loading B removes C and
     * leaves [A, B].
     */
    protected void updatePageStack( Page page){

        int capacity = pageStack.size();
        String name = page.getName();

        for( int x = 0; x < capacity; x++){
            if(  pageStack.get(x).getName().equals( name ) ){
                x++;
                for( int y = x; y < capacity; y++){
                    // Always removes at index x because each removal shifts the following entries
                    // down; the loop repeats it once per trailing entry.
                    pageStack.remove( x );
                }
                return;
            }
        }

        pageStack.add( page);
    }

    /**
     * Returns 0 before onCreate has created the stack.
     */
    public int getStackSize(){
        if(pageStack!=null)
            return pageStack.size();
        return 0;
    }
    /**
     * Builds a dialog named by the "dialog" field of the function object through DialogFactory and
     * shows it; nothing is shown if the factory returns null, and any exception is printed and
     * dropped.
     */
    public void showModal( JSONObject function , Event.EventCaller caller ){



        try {

            String dialogName;
            if( function.optString("dialog") == null)
                return;
            dialogName = function.optString("dialog");

            dialog = DialogFactory.createDialog( dialogName, this);
            if(dialog==null)
                return;

            // Marked active before showing so setElementProperty starts forwarding to it;
            // BaseDialogFragment clears the flag in onDestroyView.
            dialog.isActive = true;
            FragmentManager fragmentManager = getSupportFragmentManager();
            // call when the user presses a button
            dialog.setListener(new DialogListener() {
                @Override
                public void onEvent(Object source) {
                    // The event source from the dialog runs with this activity both as caller and
                    // as context.
                    Event event = new Event(source,instance,instance);
                    event.execute(null);
                }
            });
            // The timestamp gives dialogs shown at different moments distinct fragment tags.
            dialog.show(fragmentManager, "fragment_dialog"+System.currentTimeMillis());
        }catch (Exception e){e.printStackTrace();}


    }

    @Override
    public void setElementProperty(String key, String value) {
        if( key == null)
            return;

        String[] parts = key.split("\\.");
        if( parts == null || parts.length < 2)
            return;

        try{
            // a wrapper element is usually in main layout
            if(parts[0].equals("@wrapper") || parts[0].equals("@section") ) {
                if (parts[1].equals("toolbar") && parts[2].equals("title")) {
                    ActionBar toolbar = getSupportActionBar();
                    if (toolbar != null) {
                        toolbar.setTitle((String) PropertyManager.get(value));
                    }
                }
            }
            else{
                if( dialog != null && dialog.isActive )
                    dialog.setElementProperty( key,value);
                if( currentFragment != null )
                    currentFragment.setElementProperty(key,value);
            }
        }catch (Exception e){e.printStackTrace();}


    }

    @Override
    public Object getElementProperty(String key) {
        if( key == null)
            return null;

        String[] parts = key.split("\\.");
        if( parts == null || parts.length < 2)
            return null;

        try{
            // the active dialog is asked first, then the current fragment
            if( parts[0].equals("@element") ) {
                Object value = null;
                if( dialog != null && dialog.isActive )
                    value = dialog.getElementProperty( key.substring( 9 ));
                if( value == null && currentFragment != null )
                    return currentFragment.getElementProperty(key.substring( 9 ));
                return value;
            }
        }catch (Exception e){e.printStackTrace();}
        return null;
    }
    public Page getPage(){
        if( currentFragment != null )
            return currentFragment.page;
        return null;
    }
    private void  refreshFragment(){
        if( currentFragment != null )
            currentFragment.refresh( null );
    }
    /**
     * Runs the current page's "onloaded" event first and refreshes the fragment once it finishes,
     * whether it succeeds or fails; without such an event the fragment is refreshed at once.
     */
    public void refresh(String elementId){
        if( currentFragment != null ){

           Event onloaded =
                currentFragment.page.getEvent("onloaded",currentFragment, this);
            if( onloaded != null ){
                onloaded.execute(new Event.EventListener() {
                    @Override
                    public void onSuccess() {
                        refreshFragment();
                    }

                    @Override
                    public void onFailed() {
                        refreshFragment();
                    }
                });
            }
            else{
                refreshFragment();
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // The application sees the permission result before the default activity handling.
        CustomApplication.instance.onRequestPermissionsResult(requestCode,permissions,grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
