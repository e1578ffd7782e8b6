/*
 * Builds asset and storage paths for a named game and answers per-game and per-device questions
 * used when picking those assets. Paths are made by joining the game name into a fixed
 * "Titles/<game>/..." layout; nothing here checks that a file exists. Three sized-image methods
 * share one density rule: on a device that isLowMemoryDevice reports as low-memory they return the
 * mdpi variant, otherwise they match the display density to a bucket name. The class is a lazily
 * created singleton reached through getInstance.
 */
package com.tordazo.lifelineengine;

import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class ContentManager {
	
	private static ContentManager instance = null;
	private String[] adEligibleGames = {"whiteout2"};
	/**
	 * Only whether Build.MODEL is a key matters, checked with containsKey as an exact,
	 * case-sensitive match.
	 */
	private Map<String,Boolean> lowMemoryDeviceMap= createLowMemoryDeviceMap();
    
    private static Map<String,Boolean> createLowMemoryDeviceMap(){
        Map<String,Boolean> myMap = new HashMap<String,Boolean>();
        myMap.put("SAMSUNG-SM-N900A", true);
        myMap.put("SAMSUNG-SGH-I337", true);
        return myMap;
    }
	
	private ContentManager() {
		
	}

	/**
	 * The first call creates the instance; every later call returns that same object.
	 */
	public static ContentManager getInstance() {
		if (instance == null) {
			instance = new ContentManager();
		}
		return instance;
	}
	
	public String splashImageFilename(String game) {
		return "Titles/"+game+"/splash_en.jpg";
	}
    
    // density is f.ex (float)getResources().getDisplayMetrics().density;
    public String splashSizedImageFilename(String game, float density){
        String densityString = "mdpi";
        // The device model is logged on every call.
        Log.d("ContentManager", "Android model: "+Build.MODEL);
		if (!isLowMemoryDevice()) {
	        // Float equality only picks exact densities: 1.0, 1.5, 2.0, or any value of 3 or more.
	        // A density such as 0.75, 2.625 or 2.5 matches no branch and keeps the mdpi default,
	        // while 4.0 gives xxhdpi.
	        if (density == 1){//mdpi
	            densityString = "mdpi";
	        }
	        else if (density == 1.5){//hdpi
	            densityString = "hdpi";
	        }
	        else if (density == 2){//xhdpi
	            densityString = "xhdpi";
	        }
	        else if (density >= 3){//xxhdpi
	            densityString = "xxhdpi";
	        }
		}
        return "Titles/"+game+"/splash_"+densityString+".jpg";
    }
	
	public String loadingAnimationPath(String game) {	
		return "Titles/"+game+"/loading.png";
	}
    
    // density is f.ex (float)getResources().getDisplayMetrics().density;
    public String loadingSizedAnimationFilename(String game, float density){
      // With no file type given this defaults to "jpg", so ("whiteout2", 2.0f) gives
      // "Titles/whiteout2/loading_xhdpi.jpg" on a device that is not low-memory.
      return loadingSizedAnimationFilename(game, density, "jpg");
    }
    
    // density is f.ex (float)getResources().getDisplayMetrics().density;
    public String loadingSizedAnimationFilename(String game, float density, String filetype){
        String densityString = "mdpi";
		if (!isLowMemoryDevice()) {
	        if (density == 1){//mdpi
	            densityString = "mdpi";
	        }
	        else if (density == 1.5){//hdpi
	            densityString = "hdpi";
	        }
	        else if (density == 2){//xhdpi
	            densityString = "xhdpi";
	        }
	        else if (density >= 3){//xxhdpi
	            densityString = "xxhdpi";
	        }
		}
        return "Titles/"+game+"/loading_"+densityString+"."+filetype;
    }
    
    // density is f.ex (float)getResources().getDisplayMetrics().density;
    public String dropdownLogoFilename(String game, float density){
        String densityString = "mdpi";
		if (!isLowMemoryDevice()) {
	        if (density == 1){//mdpi
	            densityString = "mdpi";
	        }
	        else if (density == 1.5){//hdpi
	            densityString = "hdpi";
	        }
	        else if (density == 2){//xhdpi
	            densityString = "xhdpi";
	        }
	        else if (density >= 3){//xxhdpi
	            densityString = "xxhdpi";
	        }
		}
        // Unlike the splash and loading images, the logo is always a png.
        return "Titles/"+game+"/drop_down_logo_"+densityString+".png";
    }
	
	public String audioPath(String game) {
		return "Titles/"+game+"/audio";
	}
	
	public String gameFilename(String game, String filename) {
		// Prefixes a file name with the game, for example ("whiteout2", "data") gives
		// "whiteout2_data".
		return game+"_"+filename;
	}
	
	public String savePath(String game) {
		// The result ends with an underscore, so "whiteout2" gives "saves_whiteout2_" with room
		// for a suffix.
		return "saves_"+game+"_";
	}
	
	public String stringsPath(String game, String lang) {
		return "Titles/"+game+"/strings_"+lang+".json";
	}
	
	public String stylesPath(String game) {
		return "Titles/"+game+"/styles.json";
	}
	
	public String categoriesPath(String game, String lang) {
		return "Titles/"+game+"/categories_"+lang+".json";
	}
	
	public String waypointsPath(String game, String lang) {
		return "Titles/"+game+"/waypoints_"+lang+".json";
	}
	
	public String downloadPath(String game) {
		return "";
	}
	
	public String firstRunVariable(String game) {
		return "first_run_"+game;
	}
	
	public boolean isGameAdEligible(String game) {
		boolean isAdEligible = false;
		// This is a linear search with equals on the list entries, so a null or unknown game
		// returns false and does not throw.
		for (String str : adEligibleGames) {
			if (str.equals(game)) {
				isAdEligible = true;
				break;
			}
		}
		return isAdEligible;
	}
    
    // Devices above KitKat and the listed models always get the mdpi assets
    public boolean isLowMemoryDevice() {
        // Either condition is enough: a listed model counts as low-memory on any SDK level.
        return (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT || lowMemoryDeviceMap.containsKey(Build.MODEL));
    }

}
