package org.privenor.ontour;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.location.Location;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.melvirex.amt.interfaces.ILocationListener;
import org.melvirex.amt.services.TrackerSupportService;
import org.privenor.ontour.models.DetourSettings;
import org.privenor.ontour.models.Site;
import org.privenor.ontour.utils.DetourParseUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class that handles the states of the application
 *
 */
public class Detour extends Application implements ILocationListener {
    //////////////////////////
    // GLOBAL CONSTANTS     //
    //////////////////////////
    // Tag for logging
    private static final String TAG = "DETOUR APP";
    /**
     * Set in onCreate, so getApp() returns null until the application has been created.
     */
    private static Detour singleton;
    public static Detour getApp() {
        return singleton;
    }
    // Files' names
    private static final String SAVED_TOUR_TIME_TAGS = "saved_tour_time_tags.json";
    private static final String SAVED_TOUR_DISTANCES = "saved_tour_distances.json";
    /**
     * All three files live under mSavedRoutesIndexesPath and are written together by
     * saveTourIndexes. Entry i of each file belongs to the same saved site.
     */
    private static final String SAVED_TOUR_INDEXES_PATH = "saved_tour_indexes.json";
    // Directory for JSON that is saved
    private static final String mSavedRoutesDirectoryName = "/saved-jsons/";
    private Gson gson = new Gson();
    //////////////////////////
    // PERSISTENT DATA      //
    //////////////////////////
    public static DetourSettings settings;
    /**
     * Stays null if the asset parse in onCreate throws, because those exceptions are only printed.
     */
    public static ArrayList<Site> sites;


    //////////////////////////
    // SETTINGS VARIABLES   //
    //////////////////////////
    private double[] tempDistances;
    private String[] tempTimeTags;

    //////////////////////////
    // TOUR VARIABLES       //
    //////////////////////////
    public double[] selectedMarkerPosition = new double[2];
    /**
     * Empty until onCreate fills it in. Every persistence method builds its file paths from it, so
     * they must run after onCreate.
     */
    private String mSavedRoutesIndexesPath = "";
    
    // Inner constants for different categories. DO NOT REARRANGE THEM!!
    // Church, Garden, Museum, Castle, Generic, Statue, Gate, Theater, Others
    public static final int CHURCH = 0;    public static final int GARDEN = 1;
    /**
     * These values are indexes into categories and into every categories* and coverColors array.
     * All of those arrays hold nine entries in this order, so a new category needs an entry in
     * each of them.
     */
    public static final int MUSEUM = 2;    public static final int CASTLE = 3;
    public static final int SQUARE = 4;    public static final int STATUE = 5;
    public static final int PORTAL = 6;    public static final int THEATRE = 7;
    public static final int OTHERS = 8;

    /**
     * Every category starts enabled, one flag per constant above.
     */
    public boolean[] categories = new boolean[]{true, true, true, true, true, true, true, true, true};
    public static final int[] categoriesCovers = {R.drawable.ic_cover_church, R.drawable.ic_cover_park, R.drawable.ic_cover_museum, R.drawable.ic_cover_castle, R.drawable.ic_cover_generic, R.drawable.ic_cover_fountain, R.drawable.ic_cover_generic, R.drawable.ic_cover_theater, R.drawable.ic_cover_generic};
    public static final int[] categoriesDrawables = {R.drawable.ic_church, R.drawable.ic_park, R.drawable.ic_museum, R.drawable.ic_castle, R.drawable.ic_generic, R.drawable.ic_fountain, R.drawable.ic_generic, R.drawable.ic_theater, R.drawable.ic_generic};
    public static final int[] categoriesMarkers = {R.drawable.ic_marker_church, R.drawable.ic_marker_park, R.drawable.ic_marker_museum, R.drawable.ic_marker_castle, R.drawable.ic_marker_generic, R.drawable.ic_marker_fountain, R.drawable.ic_marker_generic, R.drawable.ic_marker_theater, R.drawable.ic_marker_generic};
    public static final String[] categoriesNames   = { "chiese", "ville", "musei", "castelli", "piazze", "statue", "porte", "teatri", "altri siti"};
    public static final int[] categoriesTabs = {R.drawable.ic_tab_church, R.drawable.ic_tab_park, R.drawable.ic_tab_museum, R.drawable.ic_tab_castle, R.drawable.ic_tab_generic, R.drawable.ic_tab_fountain, R.drawable.ic_tab_generic, R.drawable.ic_tab_theater, R.drawable.ic_tab_generic};
    /**
     * One colour per category, in the same order as the constants.
     */
    public static final int[] coverColors = {-10849140, -10827659, -2642306, -10904891, -6710887, -14110540, -6710887, -278678, -6710887};


    //////////////////////////
    // LOCATION VARIABLES   //
    //////////////////////////
    private ArrayList<ILocationListener> locationListeners = new ArrayList<ILocationListener>(2);
    public static TrackerSupportService trackerSupportService;

    /**
     * Uses 160 dpi as the baseline density. For example, 10 dp on a 480 dpi screen gives 10 * 3 =
     * 30 px. It depends on getApp(), so it only works after onCreate.
     */
    public static float densityPixelToPixel(float dp){
        Resources r = getApp().getResources();
        DisplayMetrics metrics = r.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    /**
     * {@link ServiceConnection} used to connect to the {@link TrackerSupportService} to listen
     * for location changes.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The interval is set and this application is subscribed before updates start, so the
            // first fix already reaches onLocationChanged.
            trackerSupportService = ((TrackerSupportService.TrackerSupportBinder) binder).getService();
            trackerSupportService.setRequestsInterval(1000);
            trackerSupportService.addLocationSubscriber(Detour.this);
            trackerSupportService.startLocationUpdates();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };

    /**
     * Adds the given {@link ILocationListener} instance to the list of possible listeners.
     *
     * @param locationListener The {@link ILocationListener} implementation to add
     */
    public void addLocationListener(ILocationListener locationListener) {
        // There is no duplicate check, so a listener added twice is notified twice. Nothing in
        // this class removes listeners.
        locationListeners.add(locationListener);
    }

    /**
     * Binds to the desired services.
     */
    public void doBindServices() {
        bindService(new Intent(this, TrackerSupportService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Unbinds from the services.
     */
    public void doUnbindServices() {
        // The connection is a final field, so this check always passes. unbindService throws if
        // nothing is bound, so calls must be paired with doBindServices.
        if (mServiceConnection != null) {
            unbindService(mServiceConnection);
        }
    }

    /**
     * This method loads the saved settings of the app, or creates default ones if none are saved.
     */
    public void loadSettings(){
        String jsonSettings = "";
        File tourIndexesFile = new File(mSavedRoutesIndexesPath+"settings.json");
        jsonSettings=read(tourIndexesFile);
        // read returns "" when the file is missing or unreadable, so the default settings are used
        // in that case.
        if(jsonSettings!=null && !jsonSettings.isEmpty()) {
            settings = gson.fromJson(jsonSettings,DetourSettings.class);
        } else {
            settings = new DetourSettings();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        // The directory name starts and ends with "/", so file names can be appended directly.
        mSavedRoutesIndexesPath = getApplicationContext().getFilesDir().getAbsolutePath()+mSavedRoutesDirectoryName;
        loadSettings();
        try {
            InputStream is = getAssets().open("new-elenco-siti-turistici-visitabili.xml");
            sites = DetourParseUtils.parse(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Dispatch runs in registration order. A listener that adds another listener during this
        // loop makes the iteration throw ConcurrentModificationException.
        for (ILocationListener locationListener : locationListeners) {
            locationListener.onLocationChanged(location);
        }
    }

    /**
     * This method saves the settings of the app.
     * @param settings describes the settings of the app
     */
    public void saveSettings(DetourSettings settings) {
        File tourIndexesFile = new File(mSavedRoutesIndexesPath+"settings.json");
        String jsonSettings = gson.toJson(settings);
        save(tourIndexesFile, jsonSettings);
    }
    /**
     * This method saves in memory which touristic sites are saved to compose the route.
     * Together with the indexes, the previously calculated distances and time tags of the sites are saved.
     * @param itemsPosition is the list of indexes representing the items in the saved list
     */
    public void saveTourIndexes(int[] itemsPosition) {
        // Each index must be a valid position in sites. The distance and time tag are captured
        // from the Site at the moment of saving.
        tempDistances = new double[itemsPosition.length];
        tempTimeTags = new String[itemsPosition.length];
        for (int i = 0; i < itemsPosition.length; i++){
            tempDistances[i] = sites.get(itemsPosition[i]).mCurrentDistanceInMeters;
            tempTimeTags[i] = sites.get(itemsPosition[i]).timeTag;
        }
        String jsonTempDistances = gson.toJson(tempDistances);
        String jsonTempTimeTags = gson.toJson(tempTimeTags);
        File tourDistancesFile = new File(mSavedRoutesIndexesPath+SAVED_TOUR_DISTANCES);
        save(tourDistancesFile, jsonTempDistances);
        File tourTimeTagsFile = new File(mSavedRoutesIndexesPath+SAVED_TOUR_TIME_TAGS);
        save(tourTimeTagsFile, jsonTempTimeTags);
        // The indexes file is written last, and it is the only file loadTourIndexes checks for
        // existence.
        File tourIndexesFile = new File(mSavedRoutesIndexesPath+SAVED_TOUR_INDEXES_PATH);
        String jsonIndexes = gson.toJson(itemsPosition);
        save(tourIndexesFile, jsonIndexes);
    }
    /**
     * This method loads in memory which touristic sites are saved to compose the route.
     * After reloading the touristic sites saved, we also need to readd the previously calculated distance to the model.
     */
    public int[] loadTourIndexes() {
        String jsonIndexes = "";
        int[] result = null;
        File tourIndexesFile = new File(mSavedRoutesIndexesPath+SAVED_TOUR_INDEXES_PATH);
        // Only the indexes file is checked. A missing distances file reads as "", which Gson turns
        // into null, and then the restore loop is skipped.
        if(tourIndexesFile!=null && tourIndexesFile.exists()) {
            //Read the tour indexes
            jsonIndexes = read(tourIndexesFile);
            result = gson.fromJson(jsonIndexes,int[].class);
            //Read the tour distances
            File tourDistancesFile = new File(mSavedRoutesIndexesPath+SAVED_TOUR_DISTANCES);
            jsonIndexes = read(tourDistancesFile);
            tempDistances = gson.fromJson(jsonIndexes,double[].class);
            //Read the tour time tags
            File tourTimeTagsFile = new File(mSavedRoutesIndexesPath+SAVED_TOUR_TIME_TAGS);
            jsonIndexes = read(tourTimeTagsFile);
            tempTimeTags = gson.fromJson(jsonIndexes,String[].class);
            if(tempDistances!=null) {
                // The loop length comes from tempDistances, so result and tempTimeTags must be at
                // least as long as it.
                for (int i = 0; i < tempDistances.length; i++) {
                    // The saved values are written back into the shared Site objects, overwriting
                    // any distances computed since.
                    sites.get(result[i]).mCurrentDistanceInMeters = tempDistances[i];
                    sites.get(result[i]).timeTag = tempTimeTags[i];
                }
            }
        }

        return result;
    }
    private String read(File f){
        String nextLine ="";
        String buffer="";
        try (BufferedReader br = new BufferedReader(new FileReader(f))) {
            // readLine drops line terminators, so the lines are joined with no separator. This is
            // fine for JSON.
            while ((nextLine = br.readLine()) != null) {
                buffer += nextLine;
            }
        } catch(Exception e){
            Log.e(TAG,"EXCEPTION IN PERSIST DATA: "+e.toString());
        }
        return buffer;
    }
    private void save(File f, String jsonObject){
        try {
            // mkdir creates only the last directory level, and it relies on the files directory
            // already existing.
            f.getParentFile().mkdir();
            try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
                bw.write(jsonObject);
                bw.flush();
            }
        } catch(Exception e){
            Log.e(TAG,"EXCEPTION IN PERSIST DATA: "+e.toString());
        }
    }

    /**
     * Any value below 10, negatives included, gets the prefix. For example, 5 becomes "05" and 12
     * becomes "12".
     */
    public static String addZeroIfNeeds(int t){
        return t<10? "0"+t : ""+t;
    }

}
