/*
 * Gson model for one geocoding result, holding its address components and formatted address. The
 * getters pass the fields through ListUtils.emptyIfNull and StringUtils.nullToEmpty instead of
 * returning them raw. The setters store exactly what they receive, including null.
 */
package ca.lantarix.b2b.guard.geocode.model;

import ca.lantarix.b2b.guard.helper.ListUtils;
import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class GeocodeResult implements Serializable {

    @Expose
    @SerializedName("address_components")
    private List<AddressComponent> addressComponents;
    @Expose
    @SerializedName("formatted_address")
    private String formattedAddress;

    public List<AddressComponent> getAddressComponents() {
        return ListUtils.emptyIfNull(this.addressComponents);
    }

    public String getFormattedAddress() {
        return StringUtils.nullToEmpty(this.formattedAddress);
    }

    /**
     * Stores the given list reference itself, so later changes the caller makes to that list show
     * through getAddressComponents.
     */
    public void setAddressComponents(List<AddressComponent> addressComponents) {
        this.addressComponents = addressComponents;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }
}
