/*
 * Pulls one int out of a NetworkRegistrationInfo by writing the object into a Parcel and reading
 * past the fields that come before that int.
 */
package com.cyleren;

import android.os.Parcel;
import android.telephony.CellIdentity;
import android.telephony.NetworkRegistrationInfo;

import java.util.ArrayList;

public final class NetworkRegistrationParser extends RegistrationInfoReader {
    @Override
    public Integer readValue(NetworkRegistrationInfo info) {
        Parcel parcelObtain = Parcel.obtain();
        info.writeToParcel(parcelObtain, 1);
        // Rewinds to the start so that reading begins at the first field written.
        parcelObtain.setDataPosition(0);
        // Skip the fields written before the value that is returned
        parcelObtain.readInt();
        parcelObtain.readInt();
        parcelObtain.readInt();
        parcelObtain.readInt();
        parcelObtain.readInt();
        parcelObtain.readInt();
        parcelObtain.readInt();
        parcelObtain.readBoolean();
        parcelObtain.readList(new ArrayList(), Integer.class.getClassLoader(), Integer.class);
        parcelObtain.readParcelable(CellIdentity.class.getClassLoader(), CellIdentity.class);
        parcelObtain.readParcelable(Object.class.getClassLoader());
        parcelObtain.readParcelable(Object.class.getClassLoader());
        // Each read must match the type and order in which the platform writes the fields; if that
        // layout differs, the int comes from the wrong position or a read throws.
        return Integer.valueOf(parcelObtain.readInt());
    }
}
