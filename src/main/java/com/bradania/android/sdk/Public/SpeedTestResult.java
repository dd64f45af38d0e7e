/*
 * Holds the measurements of one speed test as a serializable object: throughput, transferred
 * volume, ping, jitter, packet loss, location, server, thread counts and signal samples. The
 * constructor is private, so instances come only from the nested Builder. A caller sets values on
 * the Builder in any order, then build() copies them into a new instance, gives it a fresh random
 * UUID and derives serverInfo from the target server. After that the object is read through
 * getters, with a few setters left for location, ping, packet loss and the UUID. The has* methods
 * report which measurements are present, the is* methods check that values are non-negative, and
 * isValid combines those checks.
 */
package com.bradania.android.sdk.Public;

import android.content.Context;

import com.bradania.android.sdk.Public.Model.SCellInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.UUID;

/*
 * Transfer object that represents result of speed test.
 */
@SuppressWarnings("unused")
public class SpeedTestResult implements Serializable {
    /**
     * Serialization matches classes by this fixed value, so changing it makes instances serialized
     * earlier fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = 0L;
    private ArrayList<Double> linkSpeedSamples;
    private ArrayList<Integer> RSSISamples;
    /**
     * Filled by build() from server.printInfo() only when a target server was set, so it stays
     * null otherwise and hasServerInfo() then returns false.
     */
    private String serverInfo;
    private Server server;
    private String crossTrafficStatsErrors;
    private Double packetLossDL;
    private Double packetLossUL;
    /**
     * users ip
     */
    public String UserIP;
    /**
     * users isp
     */
    public String UserISP;
    /**
     * indoor outdoor status
     */
    public Integer indoorOutdoorStatus = null;
    /**
     * location time
     */
    public Long locationTime = null;
    private long length;
    private String deviceInfo;
    private Float uploadCrossTrafficSpeed;
    private Float downloadCrossTrafficSpeed;
    private Float uploadCrossTrafficTransferredMb;
    private Float downloadCrossTrafficTransferredMb;
    private ArrayList<Long> downloadSamples;
    private ArrayList<Long> uploadSamples;
    /**
     * The Builder holds the location values as primitives, so after build() these fields are never
     * null; any value the caller did not set arrives as 0.
     */
    private Float locationSpeed;
    private Double locationAltitude;
    private Float locationAccuracy;
    private Float locationLongitude;
    private Float locationLatitude;
    private Integer jitter;
    private Integer ping;
    private String connectionTypeHuman;
    private Integer connectionType;
    private double uploadTransferredMb;
    private double downloadTransferredMb;
    /**
     * The speeds are boxed and stay null when the matching Builder setter was not called;
     * hasUploadSpeed() and hasDownloadSpeed() rely on that null.
     */
    private Float uploadSpeed;
    private Float downloadSpeed;
    /**
     * Milliseconds since the epoch, copied from Builder.date(); if date() was never called the
     * value is 0.
     */
    private long dateInMillis;
    private Double packetLoss;
    private ArrayList<Double> pingToRouterSamples;
    private String cityName;
    private ArrayList<Float> preTestPingSamples;
    private ArrayList<Integer> uploadUsedThreadSamples;
    private ArrayList<Integer> downloadUsedThreadSamples;
    private Integer downloadThreadsUsed;
    private Integer uploadThreadsUsed;
    private SpeedTestOptions testOptions;
    private List<SCellInfo> sCellInfoList;
    /**
     * build() assigns a new random UUID string here, and setTestUUID() can replace it afterwards.
     */
    private String testUUID;

    /**
     * Reached only from Builder.build(), which fills every field it knows about; fields the
     * Builder never sets keep null or 0.
     */
    private SpeedTestResult() {
    }

    public boolean hasDownloadSpeed() {
        return downloadSpeed != null;
    }

    public boolean hasPing() {
        return ping != null;
    }

    /**
     * Returns false for both null and the empty string; a string of spaces still counts as
     * present.
     */
    public boolean hasServerInfo() {
        return serverInfo != null && !serverInfo.equals("");
    }

    public boolean hasUploadSpeed() {
        return uploadSpeed != null;
    }

    public Float getDownloadSpeed() {
        return downloadSpeed;
    }

    public void setLocationAccuracy(Float locationAccuracy) {
        this.locationAccuracy = locationAccuracy;
    }

    public void setLocationAltitude(Double locationAltitude) {
        this.locationAltitude = locationAltitude;
    }

    public void setLocationLatitude(Float locationLatitude) {
        this.locationLatitude = locationLatitude;
    }

    public void setLocationLongitude(Float locationLongitude) {
        this.locationLongitude = locationLongitude;
    }

    public void setLocationSpeed(Float locationSpeed) {
        this.locationSpeed = locationSpeed;
    }

    public Double getPacketLoss() {
        return packetLoss;
    }

    /**
     * The int is autoboxed into the Integer field, so hasPing() is true after this call.
     */
    public void setPing(int ping) {
        this.ping = ping;
    }

    public void setPacketLoss(Double packetLoss) {
        this.packetLoss = packetLoss;
    }

    public String getCityName() {
        return cityName;
    }

    public Float getUploadCrossTrafficSpeed() {
        return uploadCrossTrafficSpeed;
    }

    public Float getDownloadCrossTrafficSpeed() {
        return downloadCrossTrafficSpeed;
    }

    public Float getUploadCrossTrafficTransferredMb() {
        return uploadCrossTrafficTransferredMb;
    }

    public Float getDownloadCrossTrafficTransferredMb() {
        return downloadCrossTrafficTransferredMb;
    }

    public String getCrossTrafficStatsErrors() {
        return crossTrafficStatsErrors;
    }

    public void setTestUUID(String testUUID) {
        this.testUUID = testUUID;
    }

    /*
     * get download samples
     */
    public ArrayList<Long> getDownloadSamples() {
        // Returns the list held by this result itself, so changes made by the caller show up here
        // and in any other result built from the same builder list.
        return downloadSamples;
    }

    /*
     * get upload samples
     */
    public ArrayList<Long> getUploadSamples() {
        return uploadSamples;
    }

    /**
     * Returns the same field as getConnectionTypeId().
     */
    @Deprecated
    public Integer getConnectionType() {
        return connectionType;
    }

    public Integer getConnectionTypeId() {
        return connectionType;
    }

    public ArrayList<Double> getLinkSpeedSamples() {
        return linkSpeedSamples;
    }

    public ArrayList<Integer> getRSSISamples() {
        return RSSISamples;
    }

    public ArrayList<Double> getPingToRouterSamples() {
        return pingToRouterSamples;
    }

    public ArrayList<Float> getPreTestPingSamples() {
        return preTestPingSamples;
    }

    public String getConnectionTypeHuman() {
        return connectionTypeHuman;
    }

    public String getDeviceInfo() {
        return deviceInfo;
    }

    public double getDownloadTransferredMb() {
        return downloadTransferredMb;
    }

    public Float getLocationAccuracy() {
        return locationAccuracy;
    }

    public Double getLocationAltitude() {
        return locationAltitude;
    }

    public Float getLocationLatitude() {
        return locationLatitude;
    }

    public Float getLocationLongitude() {
        return locationLongitude;
    }

    public Float getLocationSpeed() {
        return locationSpeed;
    }

    public long getLength() {
        return length;
    }

    public Double getPacketLossDL() {
        return packetLossDL;
    }

    public Double getPacketLossUL() {
        return packetLossUL;
    }

    public ArrayList<Integer> getDownloadUsedThreadSamples() {
        return downloadUsedThreadSamples;
    }

    public ArrayList<Integer> getUploadUsedThreadSamples() {
        return uploadUsedThreadSamples;
    }

    public Integer getDownloadThreadsUsed() {
        return downloadThreadsUsed;
    }

    public Integer getUploadThreadsUsed() {
        return uploadThreadsUsed;
    }

    public SpeedTestOptions getTestOptions() {
        return testOptions;
    }

    public List<SCellInfo> getsCellInfoList() {
        return sCellInfoList;
    }

    public double getUploadTransferredMb() {
        return uploadTransferredMb;
    }

    /**
     * @return {@link Date} when this test is executed
     */
    public Date getDate() {
        // A new Date is created on every call, so changing the returned object does not alter this
        // result; with dateInMillis at 0 it yields the epoch.
        return new Date(dateInMillis);
    }

    public Server getServer() {
        return server;
    }

    public String getServerInfo() {
        return serverInfo;
    }

    public Float getUploadSpeed() {
        return uploadSpeed;
    }

    public String getTestUUID() {
        return testUUID;
    }

    public Integer getJitter() {
        return jitter;
    }

    /*
     * Return true if server was tested, false otherwise
     */
    public boolean isServerValid() {
        // Checks only that a server object exists, not its contents.
        return getServer() != null;
    }

    /*
     * Return true if ping is bigger than or equal to zero, false otherwise
     */
    public boolean isPingValid() {
        // A ping of 0 counts as valid, while a value such as -1 does not.
        return getPing() >= 0;
    }

    /*
     * Return true if download server speed is bigger than or equal to zero,
     * false otherwise
     */
    public boolean isDownloadSpeedValid() {
        // 0.0 counts as valid; any negative value gives false.
        return getDownloadSpeed() >= 0;
    }

    /*
     * Return true if upload server speed is bigger than or equal to zero, false
     * otherwise
     */
    public boolean isUploadSpeedValid() {
        return getUploadSpeed() >= 0;
    }

    /*
     * Return true if test was completed succesfully
     */
    public boolean isValid() {
        // The checks run in the order server, ping, download, upload, and the first false one
        // stops the rest, so a result without a server returns false without reading ping or
        // speeds.
        return this.isServerValid() && this.isPingValid() && this.isDownloadSpeedValid() && this.isUploadSpeedValid();
    }

    public Integer getPing() {
        return ping;
    }

    @Override
    public String toString() {
        // UserIP, UserISP, indoorOutdoorStatus, locationTime, testUUID, packetLossDL and
        // packetLossUL are not part of this text. The cell list is printed through an array, or as
        // the word null when unset.
        return "SpeedTestResult{" +
                "dateInMillis=" + dateInMillis +
                ", downloadSpeed=" + downloadSpeed +
                ", uploadSpeed=" + uploadSpeed +
                ", downloadTransferredMb=" + downloadTransferredMb +
                ", uploadTransferredMb=" + uploadTransferredMb +
                ", ping=" + ping +
                ", jitter=" + jitter +
                ", connectionType=" + connectionType +
                ", connectionTypeHuman='" + connectionTypeHuman + '\'' +
                ", serverInfo='" + serverInfo + '\'' +
                ", locationLatitude=" + locationLatitude +
                ", locationAltitude=" + locationAltitude +
                ", locationLongitude=" + locationLongitude +
                ", locationAccuracy=" + locationAccuracy +
                ", locationSpeed=" + locationSpeed +
                ", server=" + server +
                ", length=" + length +
                ", downloadCrossTrafficSpeed=" + downloadCrossTrafficSpeed +
                ", uploadCrossTrafficSpeed=" + uploadCrossTrafficSpeed +
                ", downloadCrossTrafficTransferredMb=" + downloadCrossTrafficTransferredMb +
                ", uploadCrossTrafficTransferredMb=" + uploadCrossTrafficTransferredMb +
                ", crossTrafficStatsErrors='" + crossTrafficStatsErrors + '\'' +
                ", downloadSamples=" + downloadSamples +
                ", uploadSamples=" + uploadSamples +
                ", linkSpeedSamples=" + linkSpeedSamples +
                ", pingToRouterSamples=" + pingToRouterSamples +
                ", RSSISamples=" + RSSISamples +
                ", preTestPingSamples=" + preTestPingSamples +
                ", downloadUsedThreadSamples=" + downloadUsedThreadSamples +
                ", uploadUsedThreadSamples=" + uploadUsedThreadSamples +
                ", downloadThreadsUsed=" + downloadThreadsUsed +
                ", uploadThreadsUsed=" + uploadThreadsUsed +
                ", testOptions=" + testOptions +
                ", deviceInfo='" + deviceInfo + '\'' +
                ", packetLoss=" + packetLoss +
                ", cityName='" + cityName + '\'' +
                ", sCellInfoList='" + (sCellInfoList == null ? "null" : Arrays.toString(sCellInfoList.toArray())) + '\'' +
                '}';
    }

    /**
     * Collects the values for one result. Each setter returns the builder so calls can be chained,
     * and the list setters copy the argument into a new ArrayList, so later changes to the
     * caller's list are not seen. build() may be called more than once; each call creates a new
     * result with a new UUID but passes it the same list objects the builder holds.
     */
    public static class Builder {
        /**
         * speed, altitude, longitude, latitude and accuracy are primitives, so a result built
         * without setting them reports 0 rather than null for those location values.
         */
        private float speed;
        private String userIP;
        private String userISP;
        private long dateInMillis;
        private double altitude;
        private float longitude;
        private float latitude;
        private float accuracy;
        private Server server;
        private long length;
		private Integer indoorOutdoorStatus;
        private Long locationTime;
        /**
         * The boxed fields from here down reach the result as null when their setter is never
         * called, which is what the has* methods test.
         */
        private Float downloadSpeed;
		private Float uploadSpeed;
		private double downloadTransferredMb;
		private double uploadTransferredMb;
		private Integer jitter;
		private Integer ping;
		private Integer connectionType;
		private String connectionTypeHuman;
        private ArrayList<Long> downloadSamples;
        private ArrayList<Long> uploadSamples;
		private ArrayList<Double> linkSpeedSamples;
        private ArrayList<Double> pingToRouterSamples;
        private ArrayList<Integer> RSSISamples;
		private Float downloadCrossTrafficSpeed;
		private Float uploadCrossTrafficSpeed;
		private Float downloadCrossTrafficTransferredMb;
		private Float uploadCrossTrafficTransferredMb;
		private String crossTrafficStatsErrors;
		private Integer downloadThreadsUsed;
		private Integer uploadThreadsUsed;
		private SpeedTestOptions testOptions;
        private String deviceInfo;
		private Double packetLoss;
		private Double packetLossDL;
		private Double packetLossUL;
		private String cityName;
		private ArrayList<Float> preTestPingSamples;
		private ArrayList<Integer> uploadUsedThreadSamples;
		private ArrayList<Integer> downloadUsedThreadSamples;
		private List<SCellInfo> sCellInfoList;

        /**
         * Starts with every field at its default: null for objects and 0 for primitives.
         */
        public Builder(Context context) {

        }

        public Builder RSSISamples(ArrayList<Integer> RSSISamples) {
            // The copy means later changes to the caller's list do not reach the builder; a null
            // argument throws NullPointerException from the ArrayList constructor.
            this.RSSISamples = new ArrayList<>(RSSISamples);
            return this;
        }

        public Builder accuracy(double accuracy) {
            // Narrowing the double to float keeps about seven significant digits, so 12.3456789 is
            // stored as roughly 12.345679.
            this.accuracy = (float) accuracy;
            return this;
        }

        public Builder altitude(double altitude) {
            this.altitude = altitude;
            return this;
        }

        /**
         * Copies each builder field into a new result, in no order that matters except that
         * serverInfo is derived after server is assigned.
         */
        public SpeedTestResult build() {
            SpeedTestResult result = new SpeedTestResult();

            result.indoorOutdoorStatus = this.indoorOutdoorStatus;
            result.locationTime = this.locationTime;
            // Each call draws a new random UUID, so two results built from one builder differ in
            // testUUID.
            result.testUUID = UUID.randomUUID().toString();
            result.UserIP = this.userIP;
            result.UserISP = this.userISP;
            result.connectionType = this.connectionType;
            result.connectionTypeHuman = this.connectionTypeHuman;
            result.downloadSpeed = this.downloadSpeed;
            result.uploadSpeed = this.uploadSpeed;
            result.ping = this.ping;
            result.locationLongitude = this.longitude;
            result.locationLatitude = this.latitude;
            result.locationAltitude = this.altitude;
            result.locationAccuracy = this.accuracy;
            result.packetLoss = packetLoss;
            result.packetLossDL = packetLossDL;
            result.packetLossUL = packetLossUL;
            result.locationSpeed = this.speed;
            result.downloadTransferredMb = this.downloadTransferredMb;
            result.uploadTransferredMb = this.uploadTransferredMb;
            result.dateInMillis = this.dateInMillis;

            result.server = this.server;
            // serverInfo is derived only when a server was supplied; without one it stays null.
            if (this.server != null) {
                result.serverInfo = server.printInfo();
            }

            result.length = this.length;
            // The lists are handed over by reference, not copied again, so results built from one
            // builder share the same list objects.
            result.downloadSamples = this.downloadSamples;
            result.uploadSamples = this.uploadSamples;
            result.linkSpeedSamples = this.linkSpeedSamples;
            result.pingToRouterSamples =this.pingToRouterSamples;
            result.RSSISamples = this.RSSISamples;
            result.downloadCrossTrafficSpeed = this.downloadCrossTrafficSpeed;
            result.uploadCrossTrafficSpeed = this.uploadCrossTrafficSpeed;
            result.downloadCrossTrafficTransferredMb = this.downloadCrossTrafficTransferredMb;
            result.uploadCrossTrafficTransferredMb = this.uploadCrossTrafficTransferredMb;
            result.crossTrafficStatsErrors = this.crossTrafficStatsErrors;
            result.downloadThreadsUsed = this.downloadThreadsUsed;
            result.uploadThreadsUsed = this.uploadThreadsUsed;
            result.testOptions = this.testOptions;
            result.jitter = jitter;
            result.preTestPingSamples = this.preTestPingSamples;
            result.downloadUsedThreadSamples = this.downloadUsedThreadSamples;
            result.uploadUsedThreadSamples = this.uploadUsedThreadSamples;
            result.deviceInfo = this.deviceInfo;
            result.sCellInfoList = this.sCellInfoList;
            result.cityName = this.cityName;
            return result;
        }

        public Builder cellInfoList(List<SCellInfo> cellInfoList) {
            // Copies into a new ArrayList; a null argument throws NullPointerException.
            this.sCellInfoList = new ArrayList<>(cellInfoList);
            return this;
        }

        public Builder cityName(String cityName) {
            this.cityName = cityName;
            return this;
        }

        public Builder connectionType(Integer connectionType) {
            this.connectionType = connectionType;
            return this;
        }

        public Builder connectionTypeHuman(String connectionTypeHuman) {
            this.connectionTypeHuman = connectionTypeHuman;
            return this;
        }

        public Builder crossTrafficStatsErrors(String crossTrafficStatsErrors) {
            this.crossTrafficStatsErrors = crossTrafficStatsErrors;
            return this;
        }

        public Builder date(Date date) {
            // Only the millisecond value is kept, so later changes to the passed Date are not
            // seen; a null date throws NullPointerException from getTime().
            this.dateInMillis = date.getTime();
            return this;
        }

        public Builder deviceInfo(String deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        public Builder downloadCrossTrafficSpeed(Float downloadCrossTrafficSpeed) {
            this.downloadCrossTrafficSpeed = downloadCrossTrafficSpeed;
            return this;
        }

        public Builder downloadCrossTrafficTransferredMb(Float downloadCrossTrafficTransferredMb) {
            this.downloadCrossTrafficTransferredMb = downloadCrossTrafficTransferredMb;
            return this;
        }

        public Builder downloadSamples(ArrayList<Long> downloadSamples) {
            this.downloadSamples = new ArrayList<>(downloadSamples);
            return this;
        }

        public Builder downloadSpeed(float speed) {
            // Once this is called, the built result reports hasDownloadSpeed() as true, even for a
            // value of 0.
            this.downloadSpeed = speed;
            return this;
        }

        public Builder downloadThreadsUsed(Integer downloadThreadCount) {
            this.downloadThreadsUsed = downloadThreadCount;
            return this;
        }

        public Builder downloadTransferredMb(double downloadTransferredMb) {
            this.downloadTransferredMb = downloadTransferredMb;
            return this;
        }

        public Builder downloadUsedThreadSamples(List<Integer> downloadUsedThreadSamples) {
            // Accepts any List and copies it into an ArrayList, which is the type the result
            // stores.
            this.downloadUsedThreadSamples = new ArrayList<>(downloadUsedThreadSamples);
            return this;
        }

        public Builder indoorOutdoorStatus(Integer indoorOutdoorStatus) {
            this.indoorOutdoorStatus = indoorOutdoorStatus;
            return this;
        }

        public Builder jitter(Integer jitter) {
            this.jitter = jitter;
            return this;
        }

        public Builder latitude(double latitude) {
            // Narrowed to float the same way as accuracy, so precision beyond about seven
            // significant digits is lost.
            this.latitude = (float) latitude;
            return this;
        }

        public Builder length(long length) {
            this.length = length;
            return this;
        }

        public Builder linkSpeedSamples(ArrayList<Double> linkSpeedSamples) {
            this.linkSpeedSamples = new ArrayList<>(linkSpeedSamples);
            return this;
        }

        public Builder locationTime(Long locationTime) {
            this.locationTime = locationTime;
            return this;
        }

        public Builder longitude(double longitude) {
            // Narrowed to float like latitude.
            this.longitude = (float) longitude;
            return this;
        }

        public Builder packetLoss(Double packetLoss) {
            this.packetLoss = packetLoss;
            return this;
        }

        public Builder packetLossDL(Double packetLossDL) {
            this.packetLossDL = packetLossDL;
            return this;
        }

        public Builder packetLossUL(Double packetLossUL) {
            this.packetLossUL = packetLossUL;
            return this;
        }

        public Builder ping(Integer ping) {
            this.ping = ping;
            return this;
        }

        public Builder pingToRouterSamples(ArrayList<Double> pingToRouterSamples) {
            this.pingToRouterSamples = new ArrayList<>(pingToRouterSamples);
            return this;
        }

        public Builder preTestPingSamples(List<Float> preTestPingSamples) {
            // Copies any List<Float> into the ArrayList type the result stores.
            this.preTestPingSamples = new ArrayList<>(preTestPingSamples);
            return this;
        }

        public Builder setUserIP(String userip) {
            this.userIP = userip;
            return this;
        }

        public Builder setUserISP(String userisp) {
            this.userISP = userisp;
            return this;
        }

        /**
         * Sets the location speed that build() stores in locationSpeed, not a download or upload
         * speed.
         */
        public Builder speed(float speed) {
            this.speed = speed;
            return this;
        }

        public Builder targetServer(Server server) {
            // Stores a new Server constructed from the argument rather than the caller's object,
            // and build() later reads printInfo() from this copy.
            this.server = new Server(server);
            return this;
        }

        public Builder testOptions(SpeedTestOptions testOptions) {
            this.testOptions = testOptions;
            return this;
        }

        public Builder uploadCrossTrafficSpeed(Float uploadCrossTrafficSpeed) {
            this.uploadCrossTrafficSpeed = uploadCrossTrafficSpeed;
            return this;
        }

        public Builder uploadCrossTrafficTransferredMb(Float uploadCrossTrafficTransferredMb) {
            this.uploadCrossTrafficTransferredMb = uploadCrossTrafficTransferredMb;
            return this;
        }

        public Builder uploadSamples(ArrayList<Long> uploadSamples) {
            this.uploadSamples = new ArrayList<>(uploadSamples);
            return this;
        }

        public Builder uploadSpeed(float speed) {
            // Once this is called, the built result reports hasUploadSpeed() as true.
            this.uploadSpeed = speed;
            return this;
        }

        public Builder uploadThreadsUsed(Integer uploadThreadCount) {
            this.uploadThreadsUsed = uploadThreadCount;
            return this;
        }

        public Builder uploadTransferredMb(double uploadTransferredMb) {
            this.uploadTransferredMb = uploadTransferredMb;
            return this;
        }

        public Builder uploadUsedThreadSamples(List<Integer> uploadUsedThreadSamples) {
            this.uploadUsedThreadSamples = new ArrayList<>(uploadUsedThreadSamples);
            return this;
        }
    }
}
