/*
 * Carries the rproc and version keys shared by responses that extend it, such as Ambassador. rproc
 * is exposed through the RecordProcedure getter and setter.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseModel {

    @SerializedName("rproc")
    @Expose
    private String rproc;
    /**
     * Stays 0.0 when the key is absent.
     */
    @SerializedName("version")
    @Expose
    private float version;

    public String getRecordProcedure() {
        return rproc;
    }

    public void setRecordProcedure(String rproc) {
        this.rproc = rproc;
    }

    public float getVersion() {
        return version;
    }

    public void setVersion(float version) {
        this.version = version;
    }
}
