package mgb.xhdcamera.hd.camera.utils;

import java.util.ArrayList;

public class Utilities {
    /**
     * Paths of the image files in the creations folder, shared by StartActivity and its grid adapter.
     */
    public static ArrayList<String> IMAGEGALLARY = new ArrayList<>();
    public static String app_name;
    public static String package_name;
}
