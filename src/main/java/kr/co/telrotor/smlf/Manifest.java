/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package kr.co.telrotor.smlf;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="kr.co.telrotor.smlf.permission.C2D_MESSAGE";
    }
}
