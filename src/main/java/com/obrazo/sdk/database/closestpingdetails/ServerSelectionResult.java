/*
 * A Room entity that holds the outcome of picking a server: a list of ping details, the chosen
 * server id, an elapsed value and a timestamp string, each marked for Gson with @Expose. Values
 * can be set through chained setters that return this, and read back through getters of the same
 * name. equals and hashCode both cover all four fields with null-safe checks, so equal objects
 * hash alike, and canEqual keeps equality symmetric when a subclass is involved.
 */
package com.obrazo.sdk.database.closestpingdetails;

import androidx.annotation.NonNull;
import androidx.room.Entity;

import com.google.gson.annotations.Expose;

import java.util.List;

@Entity
public class ServerSelectionResult {

    @Expose
    public List<ClosestPingDetails> closestPingDetails;

    @Expose
    public Integer closestServerId;

    @Expose
    public Long elapsed;

    @Expose
    public String timestamp;

    /**
     * Setters return this so calls can be chained, e.g. new
     * ServerSelectionResult().closestServerId(3).elapsed(120L) yields one object with both fields
     * set.
     */
    public ServerSelectionResult closestPingDetails(List<ClosestPingDetails> closestPingDetails) {
        this.closestPingDetails = closestPingDetails;
        return this;
    }

    public ServerSelectionResult closestServerId(Integer closestServerId) {
        this.closestServerId = closestServerId;
        return this;
    }

    public ServerSelectionResult elapsed(Long elapsed) {
        this.elapsed = elapsed;
        return this;
    }

    public ServerSelectionResult timestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public List<ClosestPingDetails> closestPingDetails() {
        return closestPingDetails;
    }

    public Integer closestServerId() {
        return closestServerId;
    }

    public Long elapsed() {
        return elapsed;
    }

    public String timestamp() {
        return timestamp;
    }

    /**
     * equals calls other.canEqual(this), so a subclass that overrides canEqual to reject plain
     * instances is never reported equal to one.
     */
    public boolean canEqual(Object o) {
        return o instanceof ServerSelectionResult;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServerSelectionResult)) {
            return false;
        }
        ServerSelectionResult other = (ServerSelectionResult) o;
        if (!other.canEqual(this)) {
            return false;
        }
        Integer thisServerId = closestServerId();
        Integer otherServerId = other.closestServerId();
        // Null-safe match: two nulls count as equal, while null against a value, or two unequal
        // values, fails.
        if (thisServerId == null ? otherServerId != null : !thisServerId.equals(otherServerId)) {
            return false;
        }
        Long thisElapsed = elapsed();
        Long otherElapsed = other.elapsed();
        if (thisElapsed == null ? otherElapsed != null : !thisElapsed.equals(otherElapsed)) {
            return false;
        }
        List<ClosestPingDetails> thisDetails = closestPingDetails();
        List<ClosestPingDetails> otherDetails = other.closestPingDetails();
        // List equality compares element by element in order, so it relies on
        // ClosestPingDetails.equals and treats a reordered list as different.
        if (thisDetails == null ? otherDetails != null : !thisDetails.equals(otherDetails)) {
            return false;
        }
        String thisTimestamp = timestamp();
        String otherTimestamp = other.timestamp();
        if (thisTimestamp == null ? otherTimestamp != null : !thisTimestamp.equals(otherTimestamp)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Starts at 1 and, for each field, multiplies by 59 and adds that field's hash, or 43 for
        // null; with all four null this gives 102, 6061, 357642, then 21100921.
        int result = 1;
        Integer serverId = closestServerId();
        result = result * 59 + (serverId == null ? 43 : serverId.hashCode());
        Long elapsedValue = elapsed();
        result = result * 59 + (elapsedValue == null ? 43 : elapsedValue.hashCode());
        List<ClosestPingDetails> details = closestPingDetails();
        result = result * 59 + (details == null ? 43 : details.hashCode());
        String timestampValue = timestamp();
        result = result * 59 + (timestampValue == null ? 43 : timestampValue.hashCode());
        return result;
    }

    @Override
    @NonNull
    public String toString() {
        // Only the timestamp is wrapped in quotes; the list prints through its own toString.
        return "ServerSelectionResult{closestServerId=" + closestServerId + ", closestPingDetails=" + closestPingDetails
                + ", elapsed=" + elapsed + ", timestamp='" + timestamp + "'}";
    }

}
