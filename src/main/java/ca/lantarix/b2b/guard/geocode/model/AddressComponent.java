package ca.lantarix.b2b.guard.geocode.model;

import java.io.Serializable;

/**
 * Has no fields, so a component parsed by Gson carries no data.
 */
public class AddressComponent implements Serializable {

    // The value is not stored.
    public void setLongName(String longName) {
    }

    // The value is not stored.
    public void setShortName(String shortName) {
    }
}
