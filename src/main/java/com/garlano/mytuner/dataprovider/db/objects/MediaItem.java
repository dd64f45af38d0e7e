package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.objects.userdata.UserData;

/**
 * An item the user can select as favourite or recent (a radio or a podcast).
 */
public interface MediaItem {

    long getObjectId();

    UserData.EntityType getSelectedEntityType();

    String getMediaID();
}
