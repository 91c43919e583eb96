package com.cynero.truk.model;

/**
 * A member as stored under users/<uid> and location/<uid>. The fields carry the database keys'
 * names, "Long" included, and are filled from them.
 */
public class UserDAO {
    private String polnum, name, phone, photo, regional, status, statusKendaraan, nra, uid;
    private String bearing, lat, Long;

    public String getPolnum() {
        return polnum;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getRegional() {
        return regional;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusKendaraan() {
        return statusKendaraan;
    }

    public String getNra() {
        return nra;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBearing() {
        return bearing;
    }

    public String getLat() {
        return lat;
    }

    public String getLong() {
        return Long;
    }
}
