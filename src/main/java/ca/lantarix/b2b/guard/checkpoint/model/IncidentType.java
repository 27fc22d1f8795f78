/*
 * Describes one incident type as an id and display name, usable by Gson, Java serialization and
 * Android parcels alike. Parcel transport relies on CREATOR and on the protected constructor
 * reading the long before the string, the same order writeToParcel writes them.
 */
package ca.lantarix.b2b.guard.checkpoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class IncidentType implements Serializable, Parcelable {
    public static final Creator<IncidentType> CREATOR = new Creator<IncidentType>() {
        @Override
        public IncidentType createFromParcel(Parcel in) {
            return new IncidentType(in);
        }

        @Override
        public IncidentType[] newArray(int size) {
            return new IncidentType[size];
        }
    };

    @Expose
    @SerializedName("incident_id")
    public long incidentId;

    @Expose
    @SerializedName("it_name")
    public String incidentName;

    public IncidentType() {

    }

    /**
     * Reads the id first and then the name, matching the order writeToParcel writes them; both
     * methods must change together.
     */
    protected IncidentType(Parcel in) {
        incidentId = in.readLong();
        incidentName = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(incidentId);
        dest.writeString(incidentName);
    }

}
