/*
 * Holds process-wide settings and shared state as public static fields that other classes read and
 * assign directly, with no synchronization or persistence here. Although the class is
 * Serializable, serializing an instance carries none of these values, because static fields are
 * never written.
 */
package com.ixmedex.utils;

import android.net.Uri;

import app.core.entity.AppInfo;
import app.core.entity.Category2;
import app.core.entity.HomeExtra;
import app.core.entity.UserInfo;
import app.core.entity.Wallpaper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

public class AppConfig implements Serializable {

    private static final long serialVersionUID = 1L;
    public static String apiUrl ="http://status.example/api.php";
    public static Boolean isLoggedIn;
    /**
     * Computed once when the class is initialised by removing "api.php" from apiUrl and appending
     * "images/"; reassigning apiUrl later does not change it.
     */
    public static final String imageBaseUrl = apiUrl.replace("api.php", "") + "images/";
    public static AppInfo appInfo;
    public static String userToken;
    public static UserInfo defaultProfile = new UserInfo("","","","","","normal");
    public static ArrayList<Wallpaper> wallpaperList = new ArrayList<Wallpaper>();
    public static ArrayList<Category2> gifList = new ArrayList<Category2>();
    public static int pageIndex = 0;
    public static int selectedPosition;
    public static String searchText="",gifFileName="", gifFolder="";
    public static Uri imageUri;
    public static File imageFile;
    /**
     * These are boxed Booleans, so unboxing one that holds null would throw; isLoggedIn above
     * starts as null.
     */
    public static Boolean profileEdited=false,loggedIn=false, adsEnabled=true, showAdsOnStart = true, rateDialogShown=false;
    public static Boolean autoPlay=true,vibrateEnabled=true,soundEnabled=false, ratingEnabled=true, shareEnabled=true, downloadEnabled=true;
    public static Boolean saveEnabled=true,wallpaperSetEnabled=true, privacyAccepted=false;
    public static String shareUrl ="", lastCategory="", lastName="", adUnitId="", interstitialId="", bannerId="", rewardedId="";
    public static String languageCode="1", versionName="", tagLine="";
    public static ArrayList<HomeExtra> colorList = new ArrayList<HomeExtra>();
    public static int gridColumns=5;
    public static int spanCount = 5, selectedTab=0,textSize=12, maxTextSize=12;
    public static Boolean colorsEnabled=true;

}
