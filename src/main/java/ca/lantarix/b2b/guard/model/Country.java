/*
 * Country record that Gson maps from and to the JSON keys alpha-2, name and phone-code. Setters
 * store values as given, while every getter turns null into an empty string and trims it. copyFrom
 * reads through those getters, so the copy always holds non-null, trimmed strings. toString shows
 * the name.
 */
package ca.lantarix.b2b.guard.model;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Country implements Serializable {

    @SerializedName(value = "alpha-2")
    @Expose
    private String alpha2;
    @SerializedName(value = "name")
    @Expose
    private String name;
    @SerializedName(value = "phone-code")
    @Expose
    private String phoneCode;

    public Country() {
    }

    public Country(String name, String phoneCode, String alpha2) {
        this.name = name;
        this.phoneCode = phoneCode;
        this.alpha2 = alpha2;
    }

    /**
     * Never returns null. For example, a stored " CA " or null comes back as "CA" or "".
     */
    public String getAlpha2() {
        return StringUtils.nullToEmpty(alpha2).trim();
    }

    public String getName() {
        return StringUtils.nullToEmpty(name).trim();
    }

    public String getPhoneCode() {
        return StringUtils.nullToEmpty(phoneCode).trim();
    }

    public void setAlpha2(String alpha2) {
        this.alpha2 = alpha2;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * Reads through the normalizing getters, so the copied fields are trimmed and non-null. A null
     * argument throws NullPointerException on the first getter call.
     */
    public void copyFrom(Country country) {
        this.setAlpha2(country.getAlpha2());
        this.setName(country.getName());
        this.setPhoneCode(country.getPhoneCode());
    }

    @Override
    public String toString() {
        return getName();
    }
}
