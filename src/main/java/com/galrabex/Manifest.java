package com.galrabex;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the com.galrabex package. References to it must use exactly this
         * string.
         */
        public static final String C2D_MESSAGE="com.galrabex.permission.C2D_MESSAGE";
    }
}
