/*
 * Plain Gson model of one ticket: four string fields, each mapped from a JSON key through
 * @SerializedName, with getters and setters that store and return values unchanged.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ticket {

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @SerializedName("ticket")
    @Expose
    private  String ticket;

    public String getTickettype() {
        return tickettype;
    }

    public void setTickettype(String tickettype) {
        this.tickettype = tickettype;
    }

    /**
     * The field names drop the _lang suffix of their keys, so ticket_type_lang,
     * display_text_1_lang and display_text_2_lang are the keys the JSON must use.
     */
    @SerializedName("ticket_type_lang")
    @Expose
    private  String tickettype;

    public String getDisplaytext1() {
        return displaytext1;
    }

    public void setDisplaytext1(String displaytext1) {
        this.displaytext1 = displaytext1;
    }

    @SerializedName("display_text_1_lang")
    @Expose
    private  String displaytext1;

    public String getDisplaytext2() {
        return displaytext2;
    }

    public void setDisplaytext2(String displaytext2) {
        this.displaytext2 = displaytext2;
    }

    @SerializedName("display_text_2_lang")
    @Expose
    private  String displaytext2;
}
