/*
 * Holds one mission as read from JSON by Gson: each @SerializedName gives the wire key of the
 * field under it, and the unannotated fields (extension, state, title, address, distance,
 * imageError, missionArrayId, documents) are keyed by their own names under Gson's default naming.
 * The class declares no constructor, so the implicit no-arg constructor runs the field
 * initializers, and keys missing from the JSON keep the defaults written here. It is Serializable
 * so a whole mission can be passed as one object. As a ClusterItem, it gives its map position from
 * its address.
 */
package com.lanvaria.myseryshop492187.models;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Java serialization writes every non-transient field, so the Address, CampainInformation,
 * ImageError and Document objects held here must also be serializable when written, or writeObject
 * throws NotSerializableException.
 */
public class Mission implements Serializable, ClusterItem{

    @SerializedName("id")
    private String id;

    @SerializedName("builder_id")
    private String builderId;

    /**
     * Reads 0 when updated_at is absent, and update_state_at behaves the same way; createdAt and
     * approvedAt also stay 0 as unset primitives.
     */
    @SerializedName("updated_at")
    private long updatedAt = 0;

    @SerializedName("update_state_at")
    private long updatedStateAt = 0;

    @SerializedName("created_at")
    private long createdAt;

    @SerializedName("approved_at")
    private long approvedAt;

    /**
     * Has no annotation, so its JSON key is extension. It is null when that key is absent, so
     * callers of getExtension must check for null.
     */
    private MissionExtension extension;

    /**
     * Stays null when information is absent, unlike documents, which starts as an empty list.
     */
    @SerializedName("information")
    private ArrayList<CampainInformation> campainInformations;

    @SerializedName("record_audio")
    private boolean recordAudio = false;

    @SerializedName("is_pro")
    private boolean proAgent = false;

    /**
     * isClone, hasRequiredLevel, scheduledForToday and countryId are package-private, so classes
     * in this package can change them without the setters.
     */
    @SerializedName("is_clone")
    boolean isClone;

    @SerializedName("has_required_level")
    boolean hasRequiredLevel;

    @SerializedName("scheduled_for_today")
    boolean scheduledForToday;

    @SerializedName("air_miles")
    private int airMiles = 0;

    @SerializedName("need_toc_validation")
    private boolean needTocValidation = false;

    public boolean isProAgent() {
        return proAgent;
    }

    public void setProAgent(boolean proAgent) {
        this.proAgent = proAgent;
    }

    public int getAirMiles() {
        return airMiles;
    }

    public void setAirMiles(int airMiles) {
        this.airMiles = airMiles;
    }

    public boolean isRecordAudio() {
        return recordAudio;
    }

    public void setRecordAudio(boolean recordAudio) {
        this.recordAudio = recordAudio;
    }

    @SerializedName("home_check")
    private boolean homeCheck;

    public boolean isHomeCheck() {
        return homeCheck;
    }

    public void setHomeCheck(boolean homeCheck) {
        this.homeCheck = homeCheck;
    }

    public ArrayList<CampainInformation> getCampainInformations() {
        return campainInformations;
    }

    public void setCampainInformations(ArrayList<CampainInformation> campainInformations) {
        this.campainInformations = campainInformations;
    }

    public boolean isNeedTocValidation() {
        return needTocValidation;
    }

    public void setNeedTocValidation(boolean needTocValidation) {
        this.needTocValidation = needTocValidation;
    }

    @SerializedName("amount")
    private int amount = 0;


    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /**
     * Paired with setCreatedAt, whose name differs; Gson fills createdAt directly and uses neither
     * method.
     */
    public long getCreateAt() {
        return createdAt;
    }

    public void setCreatedAt(long createAt) {
        this.createdAt = createAt;
    }

    public long getUpdatedStateAt() {
        return updatedStateAt;
    }

    public void setUpdatedStateAt(long updatedStateAt) {
        this.updatedStateAt = updatedStateAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getApprovedAt() {
        return approvedAt;
    }

    public void setApprovedAt(long approvedAt) {
        this.approvedAt = approvedAt;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBuilderId() {
        return builderId;
    }

    public void setBuilderId(String builderId) {
        this.builderId = builderId;
    }

    /**
     * Keyed as state. It starts empty, so getState returns null only after setState(null) or an
     * explicit JSON null.
     */
    private String state = "";

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    @SerializedName("is_prioritary")
    private boolean prioritary;

    @SerializedName("face_vs_face_frequency")
    private String faceVsFaceFrequency;

    /**
     * Defaults to true, so a mission whose JSON omits capture_coordenates returns true from
     * isCaptureCoordenates.
     */
    @SerializedName("capture_coordenates")
    private boolean captureCoordenates = true;

    @SerializedName("country_id")
    int countryId;

    public boolean isCaptureCoordenates() {
        return captureCoordenates;
    }

    public void setCaptureCoordenates(boolean captureCoordenates) {
        this.captureCoordenates = captureCoordenates;
    }

    public int getCountryId() {
        return countryId;
    }

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    /**
     * Keyed as distance and 0 unless that key or setDistance supplies a value; nothing here
     * derives it from getPosition.
     */
    private float distance = 0;

    private String title;

    private ImageError imageError;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SerializedName("logo")
    private String imageUrl;

    @SerializedName("car_check_type")
    private String carCheckType = "";

    @SerializedName("campain_scope")
    private String campainScope = "";

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getCampainScope() {
        return campainScope;
    }

    public void setCampainScope(String campainScope) {
        this.campainScope = campainScope;
    }

    public String getPublicName() {
        return publicName;
    }

    public void setPublicName(String publicName) {
        this.publicName = publicName;
    }

    @SerializedName("public_name")
    private String publicName;

    @SerializedName("campain_type")
    private String campainType = "";

    public String getCampainType() {
        return campainType;
    }

    public void setCampainType(String campainType) {
        this.campainType = campainType;
    }

    /**
     * Starts as an empty Address so getPosition works on a fresh mission. After setAddress(null)
     * or a JSON null address, getPosition throws NullPointerException.
     */
    private Address address = new Address();

    public Address getAddress() {
        return address;
    }

    @SerializedName("campain_id")
    private int campainId;

    public int getCampainId() {
        return campainId;
    }

    public void setCampainId(int campainId) {
        this.campainId = campainId;
    }

    @SerializedName("headquarter_name")
    private String headquarterName;

    public String getHeadquarterName() {
        return headquarterName;
    }

    public void setHeadquarterName(String headquarterName) {
        this.headquarterName = headquarterName;
    }

    @SerializedName("headquarter_id")
    private int headquarterId;

    public int getHeadquarterId() {
        return headquarterId;
    }

    public void setHeadquarterId(int headquarterId) {
        this.headquarterId = headquarterId;
    }

    public boolean isClone() {
        return isClone;
    }

    public void setClone(boolean clone) {
        isClone = clone;
    }

    public boolean isHasRequiredLevel() {
        return hasRequiredLevel;
    }

    public void setHasRequiredLevel(boolean hasRequiredLevel) {
        this.hasRequiredLevel = hasRequiredLevel;
    }

    public boolean isScheduledForToday() {
        return scheduledForToday;
    }

    public void setScheduledForToday(boolean scheduledForToday) {
        this.scheduledForToday = scheduledForToday;
    }

    public String getDays(){
        if(this.isScheduledForToday()){
            return "";
        }else{
            return "Todos los días";
        }
    }

    public ImageError getImageError() {
        return imageError;
    }

    public void setImageError(ImageError imageError) {
        this.imageError = imageError;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    /**
     * Builds a new LatLng from the current address on each call, so a replaced or edited address
     * shows up the next time the clustering code asks for the position.
     */
    @Override
    public LatLng getPosition() {
        return new LatLng(address.getLatitude(), address.getLongitude());
    }


    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    private String missionArrayId = "";

    public String getMissionArrayId() {
        return missionArrayId;
    }

    public void setMissionArrayId(String missionArrayId) {
        this.missionArrayId = missionArrayId;
    }

    public MissionExtension getExtension() {
        return extension;
    }

    public void setExtension(MissionExtension extension) {
        this.extension = extension;
    }

    /**
     * getDocuments returns this same list, so anything a caller adds changes the mission.
     * setDocuments stores the given reference as is, which may be null.
     */
    private List<Document> documents = new ArrayList<>();

    public List<Document> getDocuments(){
        return documents;
    }

    public void setDocuments(List<Document> list){
        documents = list;
    }

    public String getFaceVsFaceFrequency() {
        return faceVsFaceFrequency;
    }

    public void setFaceVsFaceFrequency(String faceVsFaceFrequency) {
        this.faceVsFaceFrequency = faceVsFaceFrequency;
    }

    /**
     * Converted to a Date by whatever date handling the Gson instance in use has. It is null when
     * schedule is absent, and scheduleEnd below behaves the same way.
     */
    @SerializedName("schedule")
    private Date schedule;

    public Date getSchedule() {
        return schedule;
    }

    public void setSchedule(Date schedule) {
        this.schedule = schedule;
    }

    @SerializedName("schedule_end")
    private Date scheduleEnd;

    public Date getScheduleEnd() {
        return scheduleEnd;
    }

    public void setScheduleEnd(Date scheduleEnd) {
        this.scheduleEnd = scheduleEnd;
    }

    public boolean isPrioritary() {
        return prioritary;
    }

    public void setPrioritary(boolean prioritary) {
        this.prioritary = prioritary;
    }
}
