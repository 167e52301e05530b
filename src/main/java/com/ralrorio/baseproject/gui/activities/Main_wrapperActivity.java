/*
 * Concrete BaseActivity that sets activity_main_wrapper as its content view and keeps the base
 * page loading, back handling and property routing; setElementProperty drops null or single-part
 * keys and passes the rest to the base.
 */
package com.ralrorio.baseproject.gui.activities;

import android.os.Bundle;
import android.view.View;

import com.bradera.radio.fm.am.free.stations.R;

public class Main_wrapperActivity extends BaseActivity implements View.OnClickListener {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before onStart, where BaseActivity's first loadPage replaces into
        // R.id.fragment_content.
        setContentView(R.layout.activity_main_wrapper);

    }
    @Override
    public void onBackPressed() {


        super.onBackPressed();
    }

    @Override
    public void setElementProperty(String key, String value) {
        if( key == null ){
            return;
        }

        String[] parts = key.split("\\.");
        if( parts == null || parts.length < 2){
            return;
        }

        if( parts[0].equals("@wrapper")){


        }
        else if(parts[0].equals("@section")){

        }

        // Check for properties of the activity itself
        super.setElementProperty(key,value );

    }
    @Override
    public void onClick(View v) {

    }
}
