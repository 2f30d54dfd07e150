/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant.
 */
package in.cyvaza.contraa;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="in.cyvaza.contraa.permission.C2D_MESSAGE";
    }
}
