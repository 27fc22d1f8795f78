/*
 * Guard profile with identity and vehicle details added: id number, vehicle photo, make, model,
 * registration and rank id. It inherits GuardProfile's fields and behaviour. Its own getters apply
 * nullToEmpty without trimming. copyVehicleFrom copies a full vehicle profile by first running the
 * base copyFrom and then the vehicle fields.
 */
package ca.lantarix.b2b.guard.profile.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GuardVehicleProfile extends GuardProfile {

    @Expose
    @SerializedName("id_number")
    private String idNumber;
    @Expose
    @SerializedName("vehicle_pic")
    private String vehiclePic;
    @Expose
    @SerializedName("vehicle_make")
    private String vehicleMake;
    @Expose
    @SerializedName("vehicle_model")
    private String vehicleModel;
    @Expose
    @SerializedName("vehicle_reg_no")
    private String vehicleRegNo;
    @Expose
    @SerializedName("rank_id")
    private String rankId;

    public String getIdNumber() {
        return StringUtils.nullToEmpty(idNumber);
    }

    public String getVehiclePic() {
        return StringUtils.nullToEmpty(vehiclePic);
    }

    public String getVehicleMake() {
        return StringUtils.nullToEmpty(vehicleMake);
    }

    public String getVehicleModel() {
        return StringUtils.nullToEmpty(vehicleModel);
    }

    public String getVehicleRegNo() {
        return StringUtils.nullToEmpty(vehicleRegNo);
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public void setVehiclePic(String vehiclePic) {
        this.vehiclePic = vehiclePic;
    }

    public void setVehicleMake(String vehicleMake) {
        this.vehicleMake = vehicleMake;
    }

    public void setVehicleModel(String vehicleModel) {
        this.vehicleModel = vehicleModel;
    }

    public void setVehicleRegNo(String vehicleRegNo) {
        this.vehicleRegNo = vehicleRegNo;
    }

    /**
     * super.copyFrom runs first, so after this call every field listed in either copy comes from
     * g. All values are read through getters, so a null in g arrives as nullToEmpty's result and
     * not as null. status and msg are still left unchanged.
     */
    public void copyVehicleFrom(GuardVehicleProfile g) {
        super.copyFrom(g);
        setIdNumber(g.getIdNumber());
        setVehiclePic(g.getVehiclePic());
        setVehicleMake(g.getVehicleMake());
        setVehicleModel(g.getVehicleModel());
        setVehicleRegNo(g.getVehicleRegNo());
        setRankId(g.getRankId());
    }

    /**
     * Unlike the other vehicle fields, rank_id has a setter, and its getter sits after
     * copyVehicleFrom.
     */
    public String getRankId() {
        return StringUtils.nullToEmpty(rankId);
    }
}
