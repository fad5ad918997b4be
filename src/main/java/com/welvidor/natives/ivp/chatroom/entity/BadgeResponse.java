/*
 * Holds six honor badge entries, each an HonorBadgeResponseInfo, which Gson fills from a JSON
 * object keyed by the numeric strings "100" through "105". A key missing from the JSON leaves its
 * field null. Instances cross Android component boundaries as a Parcelable. writeToParcel stores
 * each entry with Java serialization in a fixed order, and the protected constructor reads them
 * back in that same order, so the two must always change together.
 */
package com.welvidor.natives.ivp.chatroom.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BadgeResponse implements Parcelable {
    /**
     * Gson binds this field to the JSON key "100" rather than to its Java name, so renaming the
     * field is harmless but editing the annotation changes which key is read.
     */
    @SerializedName("100")
    private HonorBadgeResponseInfo guardInfo;//守护
    @SerializedName("101")
    private HonorBadgeResponseInfo angelInfo;//天使
    @SerializedName("102")
    private HonorBadgeResponseInfo loverInfo;//情侣
    @SerializedName("103")
    private HonorBadgeResponseInfo carInfo;//战车
    @SerializedName("104")
    private HonorBadgeResponseInfo spiritInfo;//玫瑰精灵
    @SerializedName("105")
    private HonorBadgeResponseInfo biaoInfo;


    public HonorBadgeResponseInfo getGuardInfo() {
        return guardInfo;
    }

    public void setGuardInfo(HonorBadgeResponseInfo guardInfo) {
        this.guardInfo = guardInfo;
    }

    public HonorBadgeResponseInfo getAngelInfo() {
        return angelInfo;
    }

    public void setAngelInfo(HonorBadgeResponseInfo angelInfo) {
        this.angelInfo = angelInfo;
    }

    public HonorBadgeResponseInfo getLoverInfo() {
        return loverInfo;
    }

    public void setLoverInfo(HonorBadgeResponseInfo loverInfo) {
        this.loverInfo = loverInfo;
    }

    public HonorBadgeResponseInfo getCarInfo() {
        return carInfo;
    }

    public void setCarInfo(HonorBadgeResponseInfo carInfo) {
        this.carInfo = carInfo;
    }

    public HonorBadgeResponseInfo getSpiritInfo() {
        return spiritInfo;
    }

    public void setSpiritInfo(HonorBadgeResponseInfo spiritInfo) {
        this.spiritInfo = spiritInfo;
    }

    public HonorBadgeResponseInfo getBiaoInfo() {
        return biaoInfo;
    }

    public void setBiaoInfo(HonorBadgeResponseInfo biaoInfo) {
        this.biaoInfo = biaoInfo;
    }

    /**
     * Gson and callers start from here, and every entry stays null until it is set.
     */
    public BadgeResponse() {
    }

    @Override
    public String toString() {
        return "BadgeResponse{" +
                "guardInfo=" + guardInfo +
                ", angelInfo=" + angelInfo +
                ", loverInfo=" + loverInfo +
                ", carInfo=" + carInfo +
                ", spiritInfo=" + spiritInfo +
                ", biaoInfo=" + biaoInfo +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero, because nothing written to the parcel is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these six writes is the parcel layout. Each entry goes through Java
        // serialization, and a null entry is written as null and read back as null.
        dest.writeSerializable(this.guardInfo);
        dest.writeSerializable(this.angelInfo);
        dest.writeSerializable(this.loverInfo);
        dest.writeSerializable(this.carInfo);
        dest.writeSerializable(this.spiritInfo);
        dest.writeSerializable(this.biaoInfo);
    }

    protected BadgeResponse(Parcel in) {
        // Must mirror writeToParcel line for line. Reading in another order would put one badge's
        // data into another badge's field without any error, since all six share one type.
        this.guardInfo = (HonorBadgeResponseInfo) in.readSerializable();
        this.angelInfo = (HonorBadgeResponseInfo) in.readSerializable();
        this.loverInfo = (HonorBadgeResponseInfo) in.readSerializable();
        this.carInfo = (HonorBadgeResponseInfo) in.readSerializable();
        this.spiritInfo = (HonorBadgeResponseInfo) in.readSerializable();
        this.biaoInfo = (HonorBadgeResponseInfo) in.readSerializable();
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a Parcel, and newArray returns an
     * array of nulls.
     */
    public static final Creator<BadgeResponse> CREATOR = new Creator<BadgeResponse>() {
        @Override
        public BadgeResponse createFromParcel(Parcel source) {
            return new BadgeResponse(source);
        }

        @Override
        public BadgeResponse[] newArray(int size) {
            return new BadgeResponse[size];
        }
    };
}
