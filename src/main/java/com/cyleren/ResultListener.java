/*
 * Status listener that stores the session id and token it receives on its owning player session.
 * It ignores the package name, and its start and stop callbacks do nothing.
 */
package com.cyleren;

public final class ResultListener implements StatusReporter.Listener {

    public final PlayerSession owner;

    public ResultListener(PlayerSession session) {
        this.owner = session;
    }

    @Override
    public void onStart(EventRecord.Attribute[] attributes) {

    }

    @Override
    public void onStatus(String packageName, String sessionId, String sessionToken) {
        owner.sessionId = sessionId;
        owner.sessionToken = sessionToken;
    }

    @Override
    public void onStop(EventRecord.Attribute[] attributes) {

    }
}
