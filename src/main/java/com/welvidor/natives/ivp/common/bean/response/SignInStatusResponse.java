/*
 * Seven-day sign-in status that can travel in a Bundle as a Parcelable: a status int for today's
 * claim plus one SignInBean per day. writeToParcel writes the int and then the typed list, and the
 * Parcel constructor reads them back in the same order, using SignInBean.CREATOR for each element.
 * The nested SignInBean parcels its single status int the same way.
 */
package com.welvidor.natives.ivp.common.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 七日签到的状态。TaskView hands it to SignInDialog as the Parcelable argument
 * "sign_in_response".
 */
public class SignInStatusResponse implements Parcelable {
    private int status;// 今天是否已领取
    private List<SignInBean> list;// 每天一项

    public int getStatus() {
        return status;
    }

    public List<SignInBean> getList() {
        return list;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Read back in the same order by the Parcel constructor.
        dest.writeInt(this.status);
        // A null list is written as -1, and createTypedArrayList turns that back into null, so a
        // null list survives the round trip.
        dest.writeTypedList(this.list);
    }

    /**
     * Protected, so instances from a Parcel are made through CREATOR or by subclasses.
     */
    protected SignInStatusResponse(Parcel in) {
        this.status = in.readInt();
        // SignInBean.CREATOR rebuilds each element through SignInBean's own Parcel constructor.
        this.list = in.createTypedArrayList(SignInBean.CREATOR);
    }

    /**
     * Must be public static final and named CREATOR, since Android looks it up by that name when
     * unparcelling.
     */
    public static final Parcelable.Creator<SignInStatusResponse> CREATOR = new Parcelable.Creator<SignInStatusResponse>() {
        @Override
        public SignInStatusResponse createFromParcel(Parcel source) {
            return new SignInStatusResponse(source);
        }

        @Override
        public SignInStatusResponse[] newArray(int size) {
            return new SignInStatusResponse[size];
        }
    };

    /**
     * 一天的签到格。
     */
    public static class SignInBean implements Parcelable {
        private int status;// 0未签到 1已签到

        public int getStatus() {
            return status;
        }

        /**
         * The only setter here, so a day's status can be changed in place, for example after a
         * claim.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Exactly one int per day; the constructor must read exactly one int, or every later
            // entry in the list would be read from the wrong position.
            dest.writeInt(this.status);
        }

        protected SignInBean(Parcel in) {
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<SignInBean> CREATOR = new Parcelable.Creator<SignInBean>() {
            @Override
            public SignInBean createFromParcel(Parcel source) {
                return new SignInBean(source);
            }

            @Override
            public SignInBean[] newArray(int size) {
                return new SignInBean[size];
            }
        };
    }
}
