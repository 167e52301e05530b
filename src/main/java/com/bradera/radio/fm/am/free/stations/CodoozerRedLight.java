/*
 * Screen that CustomApplication.preloadPage shows in place of the requested page once the remote
 * check has turned navigation off. The continue button closes it, and the visit button passes a
 * fixed address to CustomApplication.openBrowser.
 */
package com.bradera.radio.fm.am.free.stations;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class CodoozerRedLight extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.cdz_freebies_red_light);

        final Button btnContinue = findViewById(R.id.cdz_freebies_button_continue);

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        final Button btnVisit = findViewById(R.id.cdz_freebies_button_visit);

        btnVisit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The application singleton starts the viewer with FLAG_ACTIVITY_NEW_TASK, because
                // it is not an activity.
                CustomApplication.instance.openBrowser("https://vendor.example");
            }
        });
    }
}
