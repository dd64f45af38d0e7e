package com.garlano.coreprovider;

public abstract class CoreStringRes {

    /**
     * Public and non-final, so any code can reassign this id.
     */
    public static int resourceId = 2132017787;
}
