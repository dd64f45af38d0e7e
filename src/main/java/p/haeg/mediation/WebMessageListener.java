/*
 * Receives messages on a WebMessagePort. Each non-empty message other than the ge_response reply
 * is posted through ThreadManager and reported to the owning controller's session, together with
 * its WebView and ad data.
 */
package p.haeg.mediation;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import java.lang.ref.WeakReference;

public class WebMessageListener extends WebMessagePort.WebMessageCallback {

    private final WebViewAdController owner;

    public WebMessageListener(WebViewAdController owner) {
        this.owner = owner;
    }

    @Override
    public void onMessage(WebMessagePort port, WebMessage message) {
        try {
            // Drops null messages, empty messages and ge_response in any letter case.
            if (message == null || StringUtils.isNullOrEmpty(message.getData())
                    || message.getData().equalsIgnoreCase("ge_response")) {
                return;
            }
            final String value = message.getData();
            ThreadManager.getInstance().post(new SafeRunnable(() -> notifyMessage(value)));
        } catch (Exception ignored) {
            // Ignore handler failure
        }
    }

    private void notifyMessage(String value) {
        // The session or listener may have been cleared between posting and running, so both are
        // checked.
        if (owner.adSession != null && owner.adListener != null) {
            owner.adSession.reportMessage(
                    new WeakReference<>(owner.webView),
                    owner.adListener.getAdData(),
                    value);
        }
    }
}
