package cn.belverel.map.location.collector.bean;

/**
 * One access point heard in a Wi-Fi scan round.
 */
public class WifiDataResult {

    private String id;
    private String userId;
    private String bssid;
    private String ssid;
    private String capability;
    private int frequency;
    private int level;
    private int singleIntensity;
    private long timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBssid() {
        return bssid;
    }

    public void setBssid(String bssid) {
        this.bssid = bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getCapability() {
        return capability;
    }

    public void setCapability(String capability) {
        this.capability = capability;
    }

    public int getFrequency() {
        return frequency;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSingleIntensity() {
        return singleIntensity;
    }

    public void setSingleIntensity(int singleIntensity) {
        this.singleIntensity = singleIntensity;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
