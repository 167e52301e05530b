/*
 * Launch activity with no layout of its own: it runs an optional event passed in the function
 * extra, then the configured events.onstart event, and then finishes.
 */
package com.bradera.radio.fm.am.free.stations;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorio.baseproject.app.Config;
import com.ralrorio.baseproject.app.Event;
import com.ralrorio.baseproject.util.Util;

import org.json.JSONArray;

public class MainActivity extends AppCompatActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        final Bundle extras = getIntent().getExtras();
        // The function extra may be a JSON array or a single object, which intoJSONArray wraps. If
        // that event succeeds but prevents page loading, the activity finishes without the start
        // events; if it fails, they still run.
        if(extras != null && extras.containsKey("function")){
        	final JSONArray function0 = Util.intoJSONArray(extras.getString("function"));
        	final Event eventStart = new Event(function0, null, getApplicationContext());
        	eventStart.execute(new Event.EventListener(){
				@Override
				public void onSuccess() {
					if(!eventStart.shouldPreventPageLoading()){
						fireEvents();
					}else{
						finish();
					}
				}
				@Override
				public void onFailed() {
					fireEvents();
				}
        	});
        }else{
        	fireEvents();
        }
	}

	private void fireEvents(){
		final Object eventObject = Config.getObject("events.onstart");
        final Event event = new Event(eventObject, null, this);
        // finish is called as soon as execute returns, and no listener is passed, so nothing here
        // waits on the outcome.
        event.execute(null);
        finish();
    }
}
