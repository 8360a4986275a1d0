/*
 * Holds the app's custom permission name as a string constant.
 */
package com.belsaria.weducmobile;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.belsaria.weducmobile.permission.C2D_MESSAGE";
    }
}
