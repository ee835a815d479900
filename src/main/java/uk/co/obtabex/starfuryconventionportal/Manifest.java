/*
 * Holds the app's custom permission name as a string constant.
 */
package uk.co.obtabex.starfuryconventionportal;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "uk.co.obtabex.starfuryconventionportal.permission.C2D_MESSAGE";
    }
}
