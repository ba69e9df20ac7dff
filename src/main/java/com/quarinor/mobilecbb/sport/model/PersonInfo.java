/*
 * Data holder for a user profile: name, sex, birth year, height, weight, walking target, first-use
 * flag and date, status, id, total mileage, and several server and portrait timestamps kept as
 * strings. It has no logic of its own. PersonManager fills it from the "person" preferences,
 * resets it to defaults and writes every field back, so the fields, the constructor and those
 * preference keys must change together.
 */
package com.quarinor.mobilecbb.sport.model;

public class PersonInfo {
    private String name;
    /**
     * PersonManager defaults this to true.
     */
    private boolean Sex;
    /**
     * PersonManager defaults birth year to 1980 and height to 175. Weight defaults to 65 when
     * read, but setPersonInfoDefault sets 50.
     */
    private int BornYear;
    private int Height;
    private int Weight;
    private boolean IsFirst;
    /**
     * Kept as a date string; PersonManager's default is today's date formatted as yyyy-MM-dd.
     */
    private String FirstTime;
    /**
     * PersonManager defaults the target to 5000.
     */
    private int Target;
    private int Status;
    private int Id;
    /**
     * Stored with putLong and getLong, so the preference type must stay long.
     */
    private long TotalMileage;
    /**
     * PersonManager defaults these five strings to the literal text "null", not a Java null, so
     * emptiness checks must compare against that text.
     */
    private String ToServerTime;
    private String ToUpdatTime;
    private String PortraitURL;
    private String PortraitServerTime;
    private String PortraitServerTimeOld;


    /**
     * Takes all 16 fields in declaration order. Several neighbouring parameters share a type, such
     * as the three ints BornYear, Height and Weight and the five trailing strings, so swapped
     * arguments still compile.
     */
    public PersonInfo(String name, boolean Sex, int BornYear, int Height, int Weight, boolean IsFirst, String FirstTime, int Target,
                      int Status, int Id, long TotalMileage, String ToServerTime, String ToUpdatTime, String PortraitURL,
                      String PortraitServerTime, String PortraitServerTimeOld) {
        this.name = name;
        this.Sex = Sex;
        this.BornYear = BornYear;
        this.Height = Height;
        this.Weight = Weight;
        this.IsFirst = IsFirst;
        this.FirstTime = FirstTime;
        this.Target = Target;
        this.Status = Status;
        this.Id = Id;
        this.TotalMileage = TotalMileage;
        this.ToServerTime = ToServerTime;
        this.ToUpdatTime = ToUpdatTime;
        this.PortraitURL = PortraitURL;
        this.PortraitServerTime = PortraitServerTime;
        this.PortraitServerTimeOld = PortraitServerTimeOld;
    }

    /**
     * Leaves strings null, numbers 0 and booleans false; PersonManager.getPersonInfo then sets
     * every field.
     */
    public PersonInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Named getSex rather than isSex; PersonManager calls it under this name.
     */
    public boolean getSex() {
        return Sex;
    }

    public void setSex(boolean mSex) {
        Sex = mSex;
    }

    public int getBornYear() {
        return BornYear;
    }

    public void setBornYear(int mBornYear) {
        BornYear = mBornYear;
    }

    public int getHeight() {
        return Height;
    }

    public void setHeight(int mHeight) {
        Height = mHeight;
    }

    public int getWeight() {
        return Weight;
    }

    public void setWeight(int mWeight) {
        Weight = mWeight;
    }

    public boolean getIsFirst() {
        return IsFirst;
    }

    public void setIsFirst(boolean IsFirst) {
        this.IsFirst = IsFirst;
    }

    public String getFirstTime() {
        return FirstTime;
    }

    public void setFirstTime(String FirstTime) {
        this.FirstTime = FirstTime;
    }

    public int getTarget() {
        return Target;
    }

    public void setTarget(int target) {
        Target = target;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public long getTotalMileage() {
        return TotalMileage;
    }

    public void setTotalMileage(long TotalMileage) {
        this.TotalMileage = TotalMileage;
    }

    public String getToServerTime() {
        return ToServerTime;
    }

    public void setToServerTime(String toServerTime) {
        ToServerTime = toServerTime;
    }

    public String getToUpdatTime() {
        return ToUpdatTime;
    }

    public void setToUpdatTime(String toUpdatTime) {
        ToUpdatTime = toUpdatTime;
    }

    public String getPortraitURL() {
        return PortraitURL;
    }

    public void setPortraitURL(String portraitURL) {
        PortraitURL = portraitURL;
    }

    public String getPortraitServerTime() {
        return PortraitServerTime;
    }

    public void setPortraitServerTime(String portraitServerTime) {
        PortraitServerTime = portraitServerTime;
    }

    public String getPortraitServerTimeOld() {
        return PortraitServerTimeOld;
    }

    public void setPortraitServerTimeOld(String portraitServerTimeOld) {
        PortraitServerTimeOld = portraitServerTimeOld;
    }
}
