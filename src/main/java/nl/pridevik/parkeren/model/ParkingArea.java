/*
 * Builds a read-only parking area record from one JSON object, copying each key into its field
 * once in the constructor and exposing the fields through getters. Missing keys do not fail:
 * org.json's optInt yields 0 and optString yields an empty string, so callers cannot tell an
 * absent value from a real zero.
 */
package nl.pridevik.parkeren.model;

import java.util.Date;

import org.json.JSONObject;

public class ParkingArea {

    private int parkingAreaId;
    private int areaManagerId;
    private String areaManagerDescription;
    /**
     * Kept as a string, unlike areaManagerId, so codes with leading zeros or letters survive as
     * sent.
     */
    private String areaId;
    private String areaDescription;
    private Date startDateArea;
    private Date endDateArea;
    private Date startDateAreaRegulation;
    private String regulationId;
    private Date endDateAreaRegulation;
    private String usageId;
    private String usageDesc;
    private Date startDateUsageId;
    private Date endDateusageId;
    private String overlyingUsageId;
    private String areaIdValidityExtension;
    private Date startValidityExtension;
    private Date endValidityExtension;
    private String validityExtensionType;
    private int indexNumberValidityRestriction;
    /**
     * Day and time frame bounds are kept as the raw JSON strings; nothing here parses them.
     */
    private String startDayTimeFrameValidityRestriction;
    private String endDayTimeFrameValidityRestriction;
    /**
     * Durations stay as the integers given by the JSON; no unit is applied here.
     */
    private int startDurationValidityRestriction;
    private int endDurationValidityRestriction;

    /**
     * Key names are matched exactly, case included, and mix styles: the id key is all capitals
     * with an underscore while the rest are camel case, so a renamed server key silently gives the
     * default.
     */
    public ParkingArea(JSONObject obj) {

        // optInt also accepts numbers sent as strings or decimals, e.g. "12" gives 12 and 3.7
        // gives 3.
        this.parkingAreaId = obj.optInt("PARKINGAREA_ID");
        this.areaManagerId = obj.optInt("AreaManagerId");
        this.areaManagerDescription = obj.optString("AreaManagerDesc");
        this.areaId = obj.optString("AreaId");
        this.areaDescription = obj.optString("AreaDesc");
        // String values are stored as given, with no trimming or validation; optString also turns
        // a number into its text, e.g. 5 becomes "5".
        this.regulationId = obj.optString("RegulationId");
        this.usageId = obj.optString("UsageId");
        this.usageDesc = obj.optString("UsageDesc");
        this.overlyingUsageId = obj.optString("OverlyingUsageId");
        this.areaIdValidityExtension = obj.optString("AreaIdValidityExtension");
        this.validityExtensionType = obj.optString("ValidityExtensionType");
        this.indexNumberValidityRestriction = obj.optInt("IndexNumberValidityRestriction");
        this.startDayTimeFrameValidityRestriction = obj.optString("StartDayTimeFrameValidityRestriction");
        this.endDayTimeFrameValidityRestriction = obj.optString("EndDayTimeFrameValidityRestriction");
        this.startDurationValidityRestriction = obj.optInt("StartDurationValidityRestriction");
        this.endDurationValidityRestriction = obj.optInt("EndDurationValidityRestriction");
    }

    /**
     * Zero here means the key was missing or held zero; the id is not checked for uniqueness.
     */
    public int getParkingAreaId() {
        return parkingAreaId;
    }

    public int getAreaManagerId() {
        return areaManagerId;
    }

    public String getAreaManagerDescription() {
        return areaManagerDescription;
    }

    public String getAreaId() {
        return areaId;
    }

    public String getAreaDescription() {
        return areaDescription;
    }

    public Date getStartDateArea() {
        return startDateArea;
    }

    public Date getEndDateArea() {
        return endDateArea;
    }

    public Date getStartDateAreaRegulation() {
        return startDateAreaRegulation;
    }

    public String getRegulationId() {
        return regulationId;
    }

    public Date getEndDateAreaRegulation() {
        return endDateAreaRegulation;
    }

    public String getUsageId() {
        return usageId;
    }

    public String getUsageDesc() {
        return usageDesc;
    }

    public Date getStartDateUsageId() {
        return startDateUsageId;
    }

    public Date getEndDateusageId() {
        return endDateusageId;
    }

    public String getOverlyingUsageId() {
        return overlyingUsageId;
    }

    public String getAreaIdValidityExtension() {
        return areaIdValidityExtension;
    }

    public Date getStartValidityExtension() {
        return startValidityExtension;
    }

    public Date getEndValidityExtension() {
        return endValidityExtension;
    }

    public String getValidityExtensionType() {
        return validityExtensionType;
    }

    public int getIndexNumberValidityRestriction() {
        return indexNumberValidityRestriction;
    }

    public String getStartDayTimeFrameValidityRestriction() {
        return startDayTimeFrameValidityRestriction;
    }

    public String getEndDayTimeFrameValidityRestriction() {
        return endDayTimeFrameValidityRestriction;
    }

    public int getStartDurationValidityRestriction() {
        return startDurationValidityRestriction;
    }

    public int getEndDurationValidityRestriction() {
        return endDurationValidityRestriction;
    }
}
