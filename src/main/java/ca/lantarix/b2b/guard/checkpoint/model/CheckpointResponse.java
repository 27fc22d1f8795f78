/*
 * Wraps a checkpoint-list reply, in which Gson fills the status text, the "msg" message and a list
 * of Checkpoint objects taken from "data".
 */
package ca.lantarix.b2b.guard.checkpoint.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CheckpointResponse implements Serializable {


    @Expose
    @SerializedName("status")
    public String status;
    @Expose
    @SerializedName("msg")
    public String message;

    @Expose
    @SerializedName("data")
    public List<Checkpoint> data;




}
