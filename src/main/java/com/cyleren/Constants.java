package com.cyleren;

public abstract class Constants {

    //region Static Fields
    public static final Snapshot ZERO_VALUE = new Snapshot(0);
    //endregion
}
