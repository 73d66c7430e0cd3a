/*
 * Holds one task record as Gson maps it from JSON, with each field bound to its key by
 * @SerializedName and marked @Expose. Almost every value arrives and is stored as a String. A few
 * getters turn numeric strings into ints, returning 0 when UtilityMethods.checkNotNull rejects the
 * value, and showPayment reduces payment_flag to a boolean. Setters only assign, so nothing is
 * checked until a converting getter runs, and that is where malformed numbers surface.
 */
package com.draleren.socket.client.datamodels;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.draleren.socket.client.utils.UtilityMethods;

public class ActiveTask {

    @SerializedName("id")
    @Expose
    private String id;

    @SerializedName("idcomplaint")
    @Expose
    private String idcomplaint;

    @SerializedName("queue_status")
    @Expose
    private String queueStatus;

    @SerializedName("ticket_id")
    @Expose
    private String ticketId;

    @SerializedName("svc_address")
    @Expose
    private String svcAddress;

    /**
     * svc_lat and svc_long are kept as text, like the pick-up and drop coordinates; nothing here
     * checks that they are numeric.
     */
    @SerializedName("svc_lat")
    @Expose
    private String svcLat;

    @SerializedName("amb_id")
    @Expose
    private String ambId;

    @SerializedName("svc_long")
    @Expose
    private String svcLong;

    @SerializedName("vehicle_id")
    @Expose
    private String vehicleId;

    @SerializedName("cust_name")
    @Expose
    private String custName;

    @SerializedName("cust_mob1")
    @Expose
    private String custMob1;

    @SerializedName("cust_mob2")
    @Expose
    private String custMob2;

    /**
     * ticket_time is stored as received; this class neither parses nor checks any time format.
     */
    @SerializedName("ticket_time")
    @Expose
    private String ticketTime;

    /**
     * The JSON key screen_id_v3 differs from the field name. Only the annotation string decides
     * which key fills screenId, so renaming the field is harmless but editing that string stops
     * the value from being read.
     */
    @SerializedName("screen_id_v3")
    @Expose
    private String screenId;

    @SerializedName("svc_name")
    @Expose
    private String svcName;

    @SerializedName("name")
    @Expose
    private String name;

    /**
     * Kept as the raw String from JSON. Callers get it as an int through getTypeService, which
     * parses it again on every call.
     */
    @SerializedName("type_service")
    @Expose
    private String typeService;

    @SerializedName("svc_mobile")
    @Expose
    private String svcMobile;

    @SerializedName("amb_mobile")
    @Expose
    private String ambMobile;

    /**
     * Like start_time, end_time and est_time, queue_time is a plain string; comparing or
     * formatting these times is left to callers.
     */
    @SerializedName("queue_time")
    @Expose
    private String queueTime;

    @SerializedName("time_left")
    @Expose
    private String timeLeft;

    @SerializedName("eta")
    @Expose
    private String eta;

    @SerializedName("etavar")
    @Expose
    private String etaVar;

    @SerializedName("start_time")
    @Expose
    private String startTime;

    @SerializedName("end_time")
    @Expose
    private String endTime;

    @SerializedName("appx_hours")
    @Expose
    private String appxHours;

    @SerializedName("est_time")
    @Expose
    private String estTime;

    /**
     * present_rating, svc_rating and amb_rating stay as text with no parsing, unlike the task
     * amounts.
     */
    @SerializedName("present_rating")
    @Expose
    private String presentRating;

    @SerializedName("pick_up_add")
    @Expose
    private String pickUpAdd;

    @SerializedName("pick_up_lat")
    @Expose
    private String pickUpLat;

    @SerializedName("pick_up_long")
    @Expose
    private String pickUpLong;

    @SerializedName("drop_add")
    @Expose
    private String dropAdd;

    @SerializedName("drop_lat")
    @Expose
    private String dropLat;

    @SerializedName("drop_long")
    @Expose
    private String dropLong;

    @SerializedName("estimate")
    @Expose
    private String estimate;

    /**
     * Money fields such as inv_amount, adv_fee and estimate stay as text, so a value like
     * "1200.50" is kept untouched. Only the 4_tasks, 6_tasks and 8_tasks amounts are converted to
     * int.
     */
    @SerializedName("inv_amount")
    @Expose
    private String invAmount;

    @SerializedName("adv_fee")
    @Expose
    private String advFee;

    @SerializedName("svc_rating")
    @Expose
    private String svcRating;

    @SerializedName("amb_rating")
    @Expose
    private String ambRating;

    @SerializedName("brand_name")
    @Expose
    private String brandName;

    @SerializedName("rsa_desc")
    @Expose
    private String rsaDesc;

    @SerializedName("vehicle_reg_no")
    @Expose
    private String vehicleRegNo;

    @SerializedName("veh_model")
    @Expose
    private String vehModel;

    @SerializedName("drop_date_time")
    @Expose
    private String dropDateTime;

    @SerializedName("cash_approved")
    @Expose
    private String cashApproved;

    @SerializedName("close_svc")
    @Expose
    private String closeSvc;

    @SerializedName("svc_range")
    @Expose
    private String svcRange;

    @SerializedName("cust_range")
    @Expose
    private String custRange;

    @SerializedName("vehicle_type")
    @Expose
    private String vehicleType;

    /**
     * Filled from num_photos as text. It is read back only as an int through getNoOfPhotos, and no
     * getter returns the raw string.
     */
    @SerializedName("num_photos")
    @Expose
    private String photoCount;

    @SerializedName("queue_notes")
    @Expose
    private String queueNotes;

    @SerializedName("insurance_image")
    @Expose
    private String insuranceImage;

    @SerializedName("rc_image")
    @Expose
    private String rcImage;

    /**
     * Despite the flag-like name, this holds the car_ocr_ticket text, and isOcrTicketGenerated
     * returns it parsed to an int rather than a boolean.
     */
    @SerializedName("car_ocr_ticket")
    @Expose
    private String isOcrTicketAlreadyGenerated;

    /**
     * The only numeric field. Gson reads it straight from the JSON number, and when payment_type
     * is absent the field keeps its default of 0.
     */
    @SerializedName("payment_type")
    @Expose
    private int paymentType;

    @SerializedName("show_address")
    @Expose
    private String showAddress;

    /**
     * Bound to the distancevar key. The accessor names differ: getDistance reads the field and
     * setDistanceVar writes it.
     */
    @SerializedName("distancevar")
    @Expose
    private String distance;

    @SerializedName("appx_task_amount")
    @Expose
    private String appxTaskAmount;

    @SerializedName("task_count")
    @Expose
    private String taskCount;

    @SerializedName("brand_id")
    @Expose
    private String brandId;

    /**
     * The keys 4_tasks, 6_tasks and 8_tasks begin with a digit and cannot be Java identifiers.
     * These annotations are therefore the only link to taskAmount4, taskAmount6 and taskAmount8,
     * and each is read back as an int.
     */
    @SerializedName("4_tasks")
    @Expose
    private String taskAmount4;

    @SerializedName("6_tasks")
    @Expose
    private String taskAmount6;

    @SerializedName("8_tasks")
    @Expose
    private String taskAmount8;

    @SerializedName("service_sub_type")
    @Expose
    private String serviceSubType;

    @SerializedName("service_main_type")
    @Expose
    private String serviceMainType;

    /**
     * Has no getter or setter of its own; its only reader is showPayment.
     */
    @SerializedName("payment_flag")
    @Expose
    private String paymentFlag;

    @SerializedName("device_type")
    @Expose
    private String deviceType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getQueueStatus() {
        return queueStatus;
    }

    public void setQueueStatus(String queueStatus) {
        this.queueStatus = queueStatus;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getScreenId() {
        return screenId;
    }

    public void setScreenId(String screenId) {
        this.screenId = screenId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Parses on each call. When UtilityMethods.checkNotNull rejects the value the result is 0;
     * otherwise "3" gives 3, while "3a", " 3", "2.5" or a number outside the int range makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getTypeService() {
        if(UtilityMethods.checkNotNull(typeService))
            return Integer.parseInt(typeService);
        else
            return 0;
    }

    /**
     * Stores the string without checking it, so a bad value set here fails only later, inside
     * getTypeService.
     */
    public void setTypeService(String typeService) {
        this.typeService = typeService;
    }

    public String getQueueTime() {
        return queueTime;
    }

    public void setQueueTime(String queueTime) {
        this.queueTime = queueTime;
    }

    public String getPickUpAdd() {
        return pickUpAdd;
    }

    public void setPickUpAdd(String pickUpAdd) {
        this.pickUpAdd = pickUpAdd;
    }

    /**
     * Coordinates stay as text exactly as received, including null; turning them into numbers is
     * up to the caller.
     */
    public String getPickUpLat() {
        return pickUpLat;
    }

    public void setPickUpLat(String pickUpLat) {
        this.pickUpLat = pickUpLat;
    }

    public String getPickUpLong() {
        return pickUpLong;
    }

    public void setPickUpLong(String pickUpLong) {
        this.pickUpLong = pickUpLong;
    }

    public String getDropAdd() {
        return dropAdd;
    }

    public void setDropAdd(String dropAdd) {
        this.dropAdd = dropAdd;
    }

    public String getDropLat() {
        return dropLat;
    }

    public void setDropLat(String dropLat) {
        this.dropLat = dropLat;
    }

    public String getDropLong() {
        return dropLong;
    }

    public void setDropLong(String dropLong) {
        this.dropLong = dropLong;
    }

    public String getSvcName() {
        return svcName;
    }

    public void setSvcName(String svcName) {
        this.svcName = svcName;
    }

    public String getSvcMobile() {
        return svcMobile;
    }

    public void setSvcMobile(String svcMobile) {
        this.svcMobile = svcMobile;
    }

    public String getAmbMobile() {
        return ambMobile;
    }

    public void setAmbMobile(String ambMobile) {
        this.ambMobile = ambMobile;
    }

    public String getEstTime() {
        return estTime;
    }

    public void setEstTime(String estTime) {
        this.estTime = estTime;
    }

    public String getEstimate() {
        return estimate;
    }

    public void setEstimate(String estimate) {
        this.estimate = estimate;
    }

    public String getInvAmount() {
        return invAmount;
    }

    public void setInvAmount(String invAmount) {
        this.invAmount = invAmount;
    }

    public String getAdvFee() {
        return advFee;
    }

    public void setAdvFee(String advFee) {
        this.advFee = advFee;
    }

    public String getSvcRating() {
        return svcRating;
    }

    public void setSvcRating(String svcRating) {
        this.svcRating = svcRating;
    }

    public String getIdcomplaint() {
        return idcomplaint;
    }

    public void setIdcomplaint(String idcomplaint) {
        this.idcomplaint = idcomplaint;
    }

    public String getAmbId() {
        return ambId;
    }

    public void setAmbId(String ambId) {
        this.ambId = ambId;
    }

    public String getAmbRating() {
        return ambRating;
    }

    public void setAmbRating(String ambRating) {
        this.ambRating = ambRating;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getAppxHours() {
        return appxHours;
    }

    public void setAppxHours(String appxHours) {
        this.appxHours = appxHours;
    }

    public String getRsaDesc() {
        return rsaDesc;
    }

    public void setRsaDesc(String rsaDesc) {
        this.rsaDesc = rsaDesc;
    }

    public String getVehicleRegNo() {
        return vehicleRegNo;
    }

    public void setVehicleRegNo(String vehicleRegNo) {
        this.vehicleRegNo = vehicleRegNo;
    }

    public String getVehModel() {
        return vehModel;
    }

    public void setVehModel(String vehModel) {
        this.vehModel = vehModel;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMob1() {
        return custMob1;
    }

    public void setCustMob1(String custMob1) {
        this.custMob1 = custMob1;
    }

    public String getCustMob2() {
        return custMob2;
    }

    public void setCustMob2(String custMob2) {
        this.custMob2 = custMob2;
    }

    public String getSvcAddress() {
        return svcAddress;
    }

    public void setSvcAddress(String svcAddress) {
        this.svcAddress = svcAddress;
    }

    /**
     * Like the pick-up coordinates, the stored text is returned without parsing or a default.
     */
    public String getSvcLat() {
        return svcLat;
    }

    public void setSvcLat(String svcLat) {
        this.svcLat = svcLat;
    }

    public String getSvcLong() {
        return svcLong;
    }

    public void setSvcLong(String svcLong) {
        this.svcLong = svcLong;
    }

    /** A task without a ticket id has no open ticket, as "0". */
    public String getTicketId() {
        // The "0" fallback is only returned, never written back, so ticketId keeps whatever Gson
        // or setTicketId put in it.
        return UtilityMethods.checkNotNull(ticketId) ? ticketId : "0";
    }

    public void setTicketId(String ticketId) {
        this.ticketId = ticketId;
    }

    public String getDropDateTime() {
        return dropDateTime;
    }

    public void setDropDateTime(String dropDateTime) {
        this.dropDateTime = dropDateTime;
    }

    public String getCashApproved() {
        return cashApproved;
    }

    public void setCashApproved(String cashApproved) {
        this.cashApproved = cashApproved;
    }

    public String getTimeLeft() {
        return timeLeft;
    }

    public void setTimeLeft(String timeLeft) {
        this.timeLeft = timeLeft;
    }

    public String getPresentRating() {
        return presentRating;
    }

    public void setPresentRating(String presentRating) {
        this.presentRating = presentRating;
    }

    public String getEta() {
        return eta;
    }

    public void setEta(String eta) {
        this.eta = eta;
    }

    public String getTicketTime() {
        return ticketTime;
    }

    public void setTicketTime(String ticketTime) {
        this.ticketTime = ticketTime;
    }

    public String getCloseSvc() {
        return closeSvc;
    }

    public void setCloseSvc(String closeSvc) {
        this.closeSvc = closeSvc;
    }

    public String getSvcRange() {
        return svcRange;
    }

    public void setSvcRange(String svcRange) {
        this.svcRange = svcRange;
    }

    public String getCustRange() {
        return custRange;
    }

    public void setCustRange(String custRange) {
        this.custRange = custRange;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Reads the num_photos text: "4" gives 4, and a value rejected by UtilityMethods.checkNotNull
     * gives 0. Non-numeric text throws NumberFormatException, so a malformed count fails here
     * rather than during deserialization.
     */
    public int getNoOfPhotos() {

        if(UtilityMethods.checkNotNull(photoCount))
            return Integer.parseInt(photoCount);
        else
            return 0;
    }

    /**
     * Any string is accepted here; a value such as "x" surfaces as NumberFormatException only when
     * getNoOfPhotos reads it.
     */
    public void setPhotoCount(String photoCount) {
        this.photoCount = photoCount;
    }

    public String getQueueNotes() {
        return queueNotes;
    }

    public void setQueueNotes(String queueNotes) {
        this.queueNotes = queueNotes;
    }

    public String getInsuranceImage() {
        return insuranceImage;
    }

    public void setInsuranceImage(String insuranceImage) {
        this.insuranceImage = insuranceImage;
    }

    public String getRcImage() {
        return rcImage;
    }

    public void setRcImage(String rcImage) {
        this.rcImage = rcImage;
    }

    /**
     * Returns 0 both when payment_type was 0 and when it was missing from the JSON, so callers
     * cannot tell the two cases apart.
     */
    public int getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    /**
     * Returns the parsed car_ocr_ticket value: "1" gives 1, "2" gives 2, and a value rejected by
     * UtilityMethods.checkNotNull gives 0. Callers compare the number itself, and non-numeric text
     * throws NumberFormatException.
     */
    public int isOcrTicketGenerated() {
        if(UtilityMethods.checkNotNull(isOcrTicketAlreadyGenerated))
            return Integer.parseInt(isOcrTicketAlreadyGenerated);
        else
            return 0;
    }

    /**
     * Takes the raw string; parsing happens only in isOcrTicketGenerated.
     */
    public void setIsOcrTicketAlreadyGenerated(String isOcrTicketAlreadyGenerated) {
        this.isOcrTicketAlreadyGenerated = isOcrTicketAlreadyGenerated;
    }

    public String getShowAddress() {
        return showAddress;
    }

    public void setShowAddress(String showAddress) {
        this.showAddress = showAddress;
    }

    public String getDistance() {
        return distance;
    }

    /**
     * Writes the same field that getDistance reads; the name follows the distancevar JSON key.
     */
    public void setDistanceVar(String distance) {
        this.distance = distance;
    }

    public String getEtaVar() {
        return etaVar;
    }

    public void setEtaVar(String etaVar) {
        this.etaVar = etaVar;
    }

    public String getAppxTaskAmount() {
        return appxTaskAmount;
    }

    public void setAppxTaskAmount(String appxTaskAmount) {
        this.appxTaskAmount = appxTaskAmount;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    /**
     * Same conversion as the other numeric getters: "500" gives 500 and a rejected value gives 0.
     * "500.00" throws NumberFormatException because Integer.parseInt accepts no decimal point.
     */
    public int getTaskAmount4() {
        if(UtilityMethods.checkNotNull(taskAmount4))
            return Integer.parseInt(taskAmount4);
        else
            return 0;
    }

    /**
     * Stored unparsed; a non-integer value is accepted here and fails only when getTaskAmount4
     * runs.
     */
    public void setTaskAmount4(String taskAmount4) {
        this.taskAmount4 = taskAmount4;
    }

    /**
     * Applies the same conversion to the 6_tasks text.
     */
    public int getTaskAmount6() {
        if(UtilityMethods.checkNotNull(taskAmount6))
            return Integer.parseInt(taskAmount6);
        else
            return 0;
    }

    public void setTaskAmount6(String taskAmount6) {
        this.taskAmount6 = taskAmount6;
    }

    /**
     * Applies the same conversion to the 8_tasks text.
     */
    public int getTaskAmount8() {
        if(UtilityMethods.checkNotNull(taskAmount8))
            return Integer.parseInt(taskAmount8);
        else
            return 0;
    }

    public void setTaskAmount8(String taskAmount8) {
        this.taskAmount8 = taskAmount8;
    }

    public String getServiceSubType() {
        return serviceSubType;
    }

    public void setServiceSubType(String serviceSubType) {
        this.serviceSubType = serviceSubType;
    }

    public String getServiceMainType() {
        return serviceMainType;
    }

    public void setServiceMainType(String serviceMainType) {
        this.serviceMainType = serviceMainType;
    }

    /**
     * Only the exact string "1" returns true; "0", "01", " 1" and a missing payment_flag return
     * false.
     */
    public boolean showPayment() {
        // equals is called on the literal, so a null paymentFlag gives false instead of a
        // NullPointerException.
        return "1".equals(paymentFlag);
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }
}
