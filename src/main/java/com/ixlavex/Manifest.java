package com.ixlavex;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.ixlavex.permission.C2D_MESSAGE";
    }
}
