package org.privenor.ontour;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Base activity that provides fade helpers and the location provider check.
 */
public class HomeActivity extends ActionBarActivity {

    // Tag for logging
    protected static final String TAG = "HOME MAP";
    
    // Indicates whether we have a gps service available or not.
    protected boolean mGpsEnabled = false;
    
    // Indicates whether we have a network service available or not.
    protected boolean mNetworkEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The check runs every time the activity becomes visible. Coming back from the location
     * settings screen therefore checks the providers again.
     */
    protected void onStart(){
        super.onStart();
        checkIfLocationServiceIsEnabled();
    }

    /**
     * Fades out the given view and hides it when the animation ends
     */
    public void hideView(final View v){
        // Set the animation fade out
       final  Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        // Set duration of the ainimation from resources
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        // Set animation listener
        animation.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
                
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
                
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {

                // Visibility changes only when the fade ends, so the view stays on screen while it
                // fades out and is removed from layout afterwards.
                v.setVisibility(View.GONE);
            }
        });
        // Set the animation to the div
        v.startAnimation(animation);
    }

    public void showView(final View v){
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }
        });
        // A GONE view is not drawn, so its fade-in would never run: it is shown as the fade starts.
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animation);
    }

    /**
     * Checks whether a location provider is enabled, otherwise offers to open the location settings
     */
    protected void checkIfLocationServiceIsEnabled() {
        LocationManager lm = null;
        // lm is always null at this point, so the system service is always fetched.
        if (lm == null)
            lm = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        
        try {
            // Each provider is queried in its own try block, so a failure on one still lets the
            // other be read. A failed query keeps the flag's previous value.
            mGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
            Log.e(TAG, "checkIfLocationServiceIsEnabled: " + ex.toString());
        }
        try {
            mNetworkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            Log.e(TAG, "checkIfLocationServiceIsEnabled: " + ex.toString());
        }

        // ask to enable location if no provider is enabled
        if (mGpsEnabled == false && mNetworkEnabled == false) {
            // The dialog appears only when both GPS and network providers are off. Having either
            // one on is enough to skip it.
            buildADialog(R.string.location_services_dialog_title, R.string.location_services_disabled,
                    R.string.open_location_settings, R.string.cancel)
                    .show();
        }
   
    }

    // Method that creates a simple dialog
    protected AlertDialog.Builder buildADialog(int title, int text, int openSettings, int cancel) {
        AlertDialog.Builder dialog= new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getString(title));
        dialog.setMessage(getResources().getString(text));
        dialog.setPositiveButton(getResources().getString(openSettings),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. The result is picked up by the check
                        // in onStart when the user returns.
                        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
                        startActivity(myIntent);
                    }
                });
        // The negative button passes the resource id directly. It has no action beyond dismissing
        // the dialog.
        dialog.setNegativeButton(cancel, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return dialog;
    }
}
