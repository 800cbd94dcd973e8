package com.cydetec.common.vr.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a list position and a pixel offset. It travels through a Parcel as two ints, position
 * first.
 */
public class RecycleViewPosition implements Parcelable {
    private int mLastPosition = 0;
    private int mLastOffset = 0;

    public RecycleViewPosition(int lastPosition, int lastOffset) {
        this.mLastPosition = lastPosition;
        this.mLastOffset = lastOffset;
    }

    public int getLastPosition() {
        return mLastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.mLastPosition = lastPosition;
    }

    public int getLastOffset() {
        return mLastOffset;
    }

    public void setLastOffset(int lastOffset) {
        this.mLastOffset = lastOffset;
    }

    @Override
    public String toString() {
        return "RecycleViewPosition{" +
                "mLastPosition=" + mLastPosition +
                ", mLastOffset=" + mLastOffset +
                '}';
    }




    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of {@link #writeToParcel(Parcel, int)},
     * the return value of this method must include the
     * {@link #CONTENTS_FILE_DESCRIPTOR} bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     */
    @Override
    public int describeContents() {
        // Only two ints are written, so there are no file descriptors or other special objects to
        // report.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     *
     * @param dest  The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     *              May be 0 or {@link #PARCELABLE_WRITE_RETURN_VALUE}.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match readFromParcel and the Parcel constructor, or position and offset
        // swap on restore.
        dest.writeInt(this.mLastPosition);
        dest.writeInt(this.mLastOffset);
    }

    /**
     * Refills this instance in place from data written by writeToParcel, reading the two ints in
     * the same order.
     */
    public void readFromParcel(Parcel source) {
        this.mLastPosition = source.readInt();
        this.mLastOffset = source.readInt();
    }

    public RecycleViewPosition() {
    }

    protected RecycleViewPosition(Parcel in) {
        this.mLastPosition = in.readInt();
        this.mLastOffset = in.readInt();
    }

    public static final Parcelable.Creator<RecycleViewPosition> CREATOR = new Parcelable.Creator<RecycleViewPosition>() {
        @Override
        public RecycleViewPosition createFromParcel(Parcel source) {
            return new RecycleViewPosition(source);
        }

        @Override
        public RecycleViewPosition[] newArray(int size) {
            return new RecycleViewPosition[size];
        }
    };
}
