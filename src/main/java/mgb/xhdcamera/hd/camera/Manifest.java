/*
 * Declares the app's custom C2D_MESSAGE permission name as a compile-time string constant,
 * prefixed with the package name.
 */
package mgb.xhdcamera.hd.camera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "mgb.xhdcamera.hd.camera.permission.C2D_MESSAGE";
    }
}
