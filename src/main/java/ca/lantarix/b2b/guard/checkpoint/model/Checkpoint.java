/*
 * Carries one checkpoint record between the JSON API, through Gson field names, and Android
 * components, through the Parcelable contract. The CREATOR rebuilds an instance with the protected
 * Parcel constructor, and writeToParcel produces the matching stream, so the read order in one
 * must mirror the write order in the other field for field.
 */
package ca.lantarix.b2b.guard.checkpoint.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Checkpoint implements Parcelable {

    /**
     * Android finds this static field by its exact name to unparcel Checkpoint objects, so it must
     * stay public, static and called CREATOR.
     */
    public static final Creator<Checkpoint> CREATOR = new Creator<Checkpoint>() {
        @Override
        public Checkpoint createFromParcel(Parcel in) {
            return new Checkpoint(in);
        }

        @Override
        public Checkpoint[] newArray(int size) {
            return new Checkpoint[size];
        }
    };

    @Expose
    @SerializedName("cp_id")
    public long cpId;
    @Expose
    @SerializedName("site_id")
    public long siteId;
    @Expose
    @SerializedName("route_id")
    public long routeId;
    @Expose
    @SerializedName("cp_name")
    public String cpName;
    @Expose
    @SerializedName("site_name")
    public
    String siteName;

    @Expose
    @SerializedName("cp_address")
    public String cpAddress;
    @Expose
    @SerializedName("cp_lat")
    public double cpLat;
    @Expose
    @SerializedName("cp_lng")
    public double cpLng;
    @Expose
    @SerializedName("incident_created")
    public String incidentCreated;
    @Expose
    @SerializedName("rs_time")
    public String rsTime;
    public String remark;

    @Expose
    @SerializedName("rs_id")
    public long rsId;

    public Checkpoint() {
    }

    /**
     * The reads follow writeToParcel exactly, including remark before rsTime; swapping any two
     * reads would silently assign values to the wrong fields, since Parcel carries no field names.
     */
    protected Checkpoint(android.os.Parcel in) {
        cpId = in.readLong();
        siteId = in.readLong();
        routeId = in.readLong();
        cpName = in.readString();
        siteName = in.readString();
        cpAddress = in.readString();
        cpLat = in.readDouble();
        cpLng = in.readDouble();
        incidentCreated = in.readString();
        remark = in.readString();
        rsTime = in.readString();
        rsId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(cpId);
        dest.writeLong(siteId);
        dest.writeLong(routeId);
        dest.writeString(cpName);
        dest.writeString(siteName);
        dest.writeString(cpAddress);
        dest.writeDouble(cpLat);
        dest.writeDouble(cpLng);
        dest.writeString(incidentCreated);
        dest.writeString(remark);
        dest.writeString(rsTime);
        dest.writeLong(rsId);
    }
}
