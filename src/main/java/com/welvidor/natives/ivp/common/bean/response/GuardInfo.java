/*
 * Holds a response payload of four integer counters and two lists of nested entries, and carries
 * it between Android components as a Parcelable. writeToParcel and the Parcel constructor work as
 * a pair: they write and read the same fields in the same order, four ints, then the record list,
 * then the task list. The nested TaskRecordBean and TaskListBean classes follow the same pattern
 * for their own fields. The static CREATOR fields are what the platform uses to rebuild each type
 * from a Parcel. The getters and setters do no checks, so values and list references are stored
 * exactly as given.
 */
package com.welvidor.natives.ivp.common.bean.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GuardInfo implements Parcelable {

    /**
     * These int fields stay zero when the object is built with the no-argument constructor and
     * never set.
     */
    private int bronzeDeamonDay;
    private int silverDeamonDay;
    private int silverDeamonVal;
    private int upgradeToGoldDeamon;
    /**
     * Items are written by writeList and read back with the TaskRecordBean class loader, so each
     * must be something Parcel can write.
     */
    private List<TaskRecordBean> records;
    private List<TaskListBean> taskList;

    public int getBronzeDeamonDay() {
        return bronzeDeamonDay;
    }

    public void setBronzeDeamonDay(int bronzeDeamonDay) {
        this.bronzeDeamonDay = bronzeDeamonDay;
    }

    public int getSilverDeamonDay() {
        return silverDeamonDay;
    }

    public void setSilverDeamonDay(int silverDeamonDay) {
        this.silverDeamonDay = silverDeamonDay;
    }

    public int getSilverDeamonVal() {
        return silverDeamonVal;
    }

    public void setSilverDeamonVal(int silverDeamonVal) {
        this.silverDeamonVal = silverDeamonVal;
    }

    public int getUpgradeToGoldDeamon() {
        return upgradeToGoldDeamon;
    }

    public void setUpgradeToGoldDeamon(int upgradeToGoldDeamon) {
        this.upgradeToGoldDeamon = upgradeToGoldDeamon;
    }

    public List<TaskRecordBean> getRecords() {
        return records;
    }

    public void setRecords(List<TaskRecordBean> records) {
        this.records = records;
    }

    public List<TaskListBean> getTaskList() {
        return taskList;
    }

    public void setTaskList(List<TaskListBean> taskList) {
        this.taskList = taskList;
    }

    @Override
    public int describeContents() {
        // Zero means none of the flattened fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format itself. The Parcel constructor reads the ints
        // and lists back in exactly this order, so adding or moving a field means changing both
        // places together.
        dest.writeInt(this.bronzeDeamonDay);
        dest.writeInt(this.silverDeamonDay);
        dest.writeInt(this.silverDeamonVal);
        dest.writeInt(this.upgradeToGoldDeamon);
        dest.writeList(this.records);
        dest.writeList(this.taskList);
    }

    public GuardInfo() {
    }

    protected GuardInfo(Parcel in) {
        this.bronzeDeamonDay = in.readInt();
        this.silverDeamonDay = in.readInt();
        this.silverDeamonVal = in.readInt();
        this.upgradeToGoldDeamon = in.readInt();
        // A fresh ArrayList is created before readList fills it, so after unparceling both lists
        // are non-null even when they hold nothing.
        this.records = new ArrayList<TaskRecordBean>();
        // The element class's loader is passed so Parcel can find TaskRecordBean when it recreates
        // each element.
        in.readList(this.records, TaskRecordBean.class.getClassLoader());
        this.taskList = new ArrayList<TaskListBean>();
        in.readList(this.taskList, TaskListBean.class.getClassLoader());
    }

    /**
     * Required by Parcelable. createFromParcel delegates to the protected Parcel constructor, and
     * newArray only allocates an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<GuardInfo> CREATOR = new Parcelable.Creator<GuardInfo>() {
        @Override
        public GuardInfo createFromParcel(Parcel source) {
            return new GuardInfo(source);
        }

        @Override
        public GuardInfo[] newArray(int size) {
            return new GuardInfo[size];
        }
    };

    /**
     * One history entry with three text fields, flattened in the order name, prize, time.
     */
    public static class TaskRecordBean implements Parcelable {

        private String name;
        private String prize;
        private String time;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getTime() {
            return time;
        }

        public void setTime(String time) {
            this.time = time;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Strings may be null; writeString and readString carry null through, and the read
            // order in the constructor below must mirror this one.
            dest.writeString(this.name);
            dest.writeString(this.prize);
            dest.writeString(this.time);
        }

        public TaskRecordBean() {
        }

        protected TaskRecordBean(Parcel in) {
            this.name = in.readString();
            this.prize = in.readString();
            this.time = in.readString();
        }

        public static final Parcelable.Creator<TaskRecordBean> CREATOR = new Parcelable.Creator<TaskRecordBean>() {
            @Override
            public TaskRecordBean createFromParcel(Parcel source) {
                return new TaskRecordBean(source);
            }

            @Override
            public TaskRecordBean[] newArray(int size) {
                return new TaskRecordBean[size];
            }
        };
    }

    /**
     * One task entry with two text fields and an integer status; the status values are not
     * interpreted anywhere in this class.
     */
    public static class TaskListBean implements Parcelable {

        private String name;
        private String prize;
        private int status;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as name, prize, then status. The constructor below reads them in the same
            // order, so a mismatch would shift the int into a string slot.
            dest.writeString(this.name);
            dest.writeString(this.prize);
            dest.writeInt(this.status);
        }

        public TaskListBean() {
        }

        protected TaskListBean(Parcel in) {
            this.name = in.readString();
            this.prize = in.readString();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<TaskListBean> CREATOR = new Parcelable.Creator<TaskListBean>() {
            @Override
            public TaskListBean createFromParcel(Parcel source) {
                return new TaskListBean(source);
            }

            @Override
            public TaskListBean[] newArray(int size) {
                return new TaskListBean[size];
            }
        };
    }
}
