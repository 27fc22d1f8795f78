/*
 * Gson model for a directions field reported as text, such as a leg's distance or duration;
 * getText returns an empty string when the text is absent.
 */
package ca.lantarix.b2b.guard.data.rest.google.directions.models;

import ca.lantarix.b2b.guard.helper.StringUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TextValue implements Serializable {

    @SerializedName("text")
    @Expose
    private String text;

    public String getText() {
        return StringUtils.nullToEmpty(text);
    }

}
