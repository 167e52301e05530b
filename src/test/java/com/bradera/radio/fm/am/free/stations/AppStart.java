/*
 * Opens the launcher intent and prints, without asserting, the class of the screen it reaches, its
 * toolbar title, the fragment it shows, the URL its WebView loaded and the first child of the
 * banner container.
 */
package com.bradera.radio.fm.am.free.stations;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.ralrorio.baseproject.gui.activities.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric, its host here (run by the README's start command only), and prints
 * what the screen it reaches shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        Activity screen = Screens.start(new Intent(Intent.ACTION_MAIN));
        System.out.println("activity: " + screen.getClass().getName());
        // Fails with an exception when the screen is not an AppCompatActivity or has no support
        // action bar.
        System.out.println("toolbar title: " + ((AppCompatActivity) screen).getSupportActionBar().getTitle());
        BaseActivity base = (BaseActivity) screen;
        System.out.println("fragment: " + base.currentFragment.getClass().getName());
        WebView web = screen.findViewById(R.id.sc_app);
        System.out.println("web view loaded: " + shadowOf(web).getLastLoadedUrl());
        ViewGroup banner = screen.findViewById(R.id.component1620233592662);
        // getChildAt(0) gives null while the container holds no view, so this line shows whether
        // an ad view was added.
        System.out.println("banner's ad view: " + banner.getChildAt(0));
    }
}
