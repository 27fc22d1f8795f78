/*
 * Holds one panic alert, filled by Gson from JSON keys named in @SerializedName, and carries it
 * between Android components as a Parcelable. Every getter returns "" in place of a null field.
 * toLatLng turns the comma-separated coordinate text into a map LatLng. The Parcel constructor and
 * writeToParcel must handle the seventeen strings and the final accepted byte in one shared order.
 */
package ca.lantarix.b2b.guard.panic.model;

import android.os.Parcel;
import android.os.Parcelable;

import ca.lantarix.b2b.guard.helper.AppHelper;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PanicAlert implements Parcelable {

    private static final String TAG = PanicAlert.class.getSimpleName();
    /**
     * Android uses this creator to rebuild alerts from a Parcel, either one at a time or as a
     * typed array.
     */
    public static final Creator<PanicAlert> CREATOR = new Creator<PanicAlert>() {
        @Override
        public PanicAlert createFromParcel(Parcel in) {
            return new PanicAlert(in);
        }

        @Override
        public PanicAlert[] newArray(int size) {
            return new PanicAlert[size];
        }
    };
    @Expose
    @SerializedName("panic_id")
    private String panicId;
    @Expose
    @SerializedName("client_id")
    private String clientId;
    @Expose
    @SerializedName("panic_type_id")
    private String panicTypeId;
    @Expose
    @SerializedName("panic_type")
    private String panicType;
    @Expose
    @SerializedName("panic_type_image")
    private String panicTypeImage;
    /**
     * Coordinates arrive as one string, which toLatLng reads as latitude, a comma, then longitude.
     */
    @Expose
    @SerializedName("c_latlng")
    private String latLng;
    @Expose
    @SerializedName("distance")
    private String distance;
    @Expose
    @SerializedName("fname")
    private String firstName;
    @Expose
    @SerializedName("cov_picture")
    private String coverPicture;
    @Expose
    @SerializedName("email")
    private String email;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    @Expose
    @SerializedName("mobile_code")
    private String mobileCode;
    @Expose
    @SerializedName("gender")
    private String gender;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("panic_address")
    private String panicAddress;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Public and without a getter, so unlike the other strings it can be read as null.
     */
    @Expose
    @SerializedName("client_unread_msg")
    public String clientUnreadMsg;
    public boolean accepted;

    public PanicAlert() {
    }

    /**
     * Reads must follow writeToParcel's order exactly: reading one string out of turn shifts every
     * later field into the wrong member.
     */
    protected PanicAlert(Parcel in) {
        panicId = in.readString();
        clientId = in.readString();
        panicTypeId = in.readString();
        panicType = in.readString();
        panicTypeImage = in.readString();
        latLng = in.readString();
        distance = in.readString();
        firstName = in.readString();
        coverPicture = in.readString();
        email = in.readString();
        mobile = in.readString();
        mobileCode = in.readString();
        gender = in.readString();
        country = in.readString();
        panicAddress = in.readString();
        createdAt = in.readString();
        clientUnreadMsg = in.readString();
        // Any nonzero byte counts as true, matching the 1 or 0 that writeToParcel stores.
        accepted = in.readByte() != 0;
    }

    /**
     * Each getter substitutes "" for null, so callers can compare or display values without null
     * checks.
     */
    public String getPanicAddress() {
        return StringUtils.nullToEmpty(panicAddress);
    }

    public String getCoverPicture() {
        return StringUtils.nullToEmpty(coverPicture);
    }

    public String getCountry() {
        return StringUtils.nullToEmpty(country);
    }

    public String getCreatedAt() {
        return StringUtils.nullToEmpty(createdAt);
    }

    /**
     * Zero means the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getMobileCode() {
        return StringUtils.nullToEmpty(mobileCode);
    }

    public String getDistance() {
        return StringUtils.nullToEmpty(distance);
    }

    public String getEmail() {
        return StringUtils.nullToEmpty(email);
    }

    public String getFirstName() {
        return StringUtils.nullToEmpty(firstName);
    }

    public String getGender() {
        return StringUtils.nullToEmpty(gender);
    }

    public String getMobile() {
        return StringUtils.nullToEmpty(mobile);
    }

    public String getPanicId() {
        return StringUtils.nullToEmpty(panicId);
    }

    public String getLatLng() {
        return StringUtils.nullToEmpty(latLng);
    }

    public String getPanicTypeImage() {
        return StringUtils.nullToEmpty(panicTypeImage);
    }

    public String getPanicType() {
        return StringUtils.nullToEmpty(panicType);
    }

    public String getClientId() {
        return StringUtils.nullToEmpty(clientId);
    }

    /**
     * The arrays exist because the lambda may only capture effectively final locals, so the parsed
     * numbers are written into array slots. For "43.65, -79.38", the split yields "43.65" and "
     * -79.38"; Double.parseDouble trims the space, giving LatLng(43.65, -79.38). An empty string
     * splits into one element, so the second index cannot be read, and coordinates that are never
     * parsed keep their 0 default.
     */
    public LatLng toLatLng() {
        final double[] coords = {0d, 0d};
        final String[] latLng = getLatLng().split(",");
        AppHelper.runSafely(TAG, () -> {
            coords[0] = Double.parseDouble(latLng[0]);
            coords[1] = Double.parseDouble(latLng[1]);
        });
        return new LatLng(coords[0], coords[1]);
    }

    /**
     * Writes fields in the constructor's read order; a new field must be added at the same
     * position in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(panicId);
        dest.writeString(clientId);
        dest.writeString(panicTypeId);
        dest.writeString(panicType);
        dest.writeString(panicTypeImage);
        dest.writeString(latLng);
        dest.writeString(distance);
        dest.writeString(firstName);
        dest.writeString(coverPicture);
        dest.writeString(email);
        dest.writeString(mobile);
        dest.writeString(mobileCode);
        dest.writeString(gender);
        dest.writeString(country);
        dest.writeString(panicAddress);
        dest.writeString(createdAt);
        dest.writeString(clientUnreadMsg);
        // The boolean is stored as a single byte, 1 or 0.
        dest.writeByte((byte) (accepted ? 1 : 0));
    }
}
