/*
 * Holds the app's custom C2D_MESSAGE permission name as a constant in the nested permission class.
 */
package com.welveza.skill.snd.luckylitepreview;

public final class Manifest {

    public Manifest() {}

    public static final class permission {

        public static final String C2D_MESSAGE = "com.welveza.skill.snd.luckylitepreview.permission.C2D_MESSAGE";
        public permission() {}
    }
}
