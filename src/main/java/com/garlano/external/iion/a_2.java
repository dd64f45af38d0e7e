package com.garlano.external.iion;

import com.tordato.countryradios.R;

/**
 * Resource ids read by the iion mediation adapter.
 */
public final class a_2 {
    public static int a = R.id.iion_a;
}
