/*
 * Holds one cellular signal reading: task id, network label, carrier, signal strength, user id and
 * time. It is Parcelable, so writeToParcel flattens the fields in a fixed order and CREATOR
 * rebuilds an instance through the protected Parcel constructor, which reads them back in that
 * same order.
 */
package cn.belverel.map.location.collector.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class BasebandDataResult implements Parcelable {
    private String id;
    private String basebandType;
    private String carrierType;
    /**
     * Boxed so the value can be null; it is written with writeValue and read with readValue, which
     * carry null, where writeInt could not.
     */
    private Integer signalStrength; //信号强度
    private String userId; //用户ID
    /**
     * Milliseconds since the epoch when filled by BasebandCollectorTask, which sets it from
     * System.currentTimeMillis.
     */
    private long timestamp;

    /**
     * Leaves every String and signalStrength null and timestamp 0 until the setters are called.
     */
    public BasebandDataResult() {

    }

    @Override
    public String toString() {
        // Each String field is wrapped in quotes, so a null field prints as 'null' and an empty
        // one as ''.
        return "BasebandDataResult{" +
                "id='" + id + '\'' +
                ", basebandType='" + basebandType + '\'' +
                ", carrierType='" + carrierType + '\'' +
                ", signalStrength=" + signalStrength +
                ", userId='" + userId + '\'' +
                ", timestamp=" + timestamp +
                '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBasebandType() {
        return basebandType;
    }

    public void setBasebandType(String basebandType) {
        this.basebandType = basebandType;
    }

    public String getCarrierType() {
        return carrierType;
    }

    public void setCarrierType(String carrierType) {
        this.carrierType = carrierType;
    }

    public Integer getSignalStrength() {
        return signalStrength;
    }

    public void setSignalStrength(Integer signalStrength) {
        this.signalStrength = signalStrength;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: id, basebandType,
     * carrierType, signalStrength, userId, timestamp. Any field added or moved must change in both
     * places, or every later field is read from the wrong position.
     */
    protected BasebandDataResult(Parcel in) {
        id = in.readString();
        basebandType = in.readString();
        carrierType = in.readString();
        // The Integer class loader lets readValue rebuild the boxed value, and a null written by
        // writeValue comes back as null.
        signalStrength = (Integer) in.readValue(Integer.class.getClassLoader());
        userId = in.readString();
        timestamp = in.readLong();
    }

    @Override
    public int describeContents() {
        // 0 because none of the written fields holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(basebandType);
        dest.writeString(carrierType);
        dest.writeValue(signalStrength);
        dest.writeString(userId);
        dest.writeLong(timestamp);
    }

    /**
     * Parcel looks up this static field by the name CREATOR, so it must keep that name; newArray
     * returns an array of nulls.
     */
    public static final Creator<BasebandDataResult> CREATOR = new Creator<BasebandDataResult>() {
        @Override
        public BasebandDataResult createFromParcel(Parcel in) {
            return new BasebandDataResult(in);
        }

        @Override
        public BasebandDataResult[] newArray(int size) {
            return new BasebandDataResult[size];
        }
    };
}
