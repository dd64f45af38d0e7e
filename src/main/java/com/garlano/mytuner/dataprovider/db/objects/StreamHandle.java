/*
 * Wraps one stored stream entity; getById loads it by primary key and returns null when no row
 * exists.
 */
package com.garlano.mytuner.dataprovider.db.objects;

import com.garlano.mytuner.dataprovider.db.greendao.DaoSession;
import com.garlano.mytuner.dataprovider.db.greendao.Stream;

public class StreamHandle {
    /**
     * Set once at construction; getStreamId reads from it.
     */
    public final Stream stream;

    public StreamHandle(Stream stream) {
        this.stream = stream;
    }

    public static StreamHandle getById(DaoSession session, long idStream) {
        Stream stream = session.getStreamDao().load(idStream);
        if (stream != null)
            return new StreamHandle(stream);
        return null;
    }

    public long getStreamId() {
        return stream.getStreamId();
    }
}
