package com.tappx.ads;

import java.io.Serializable;

/**
 * @hide
 */

public class Tracker extends AdSettingsBase
        implements Serializable
{

}
