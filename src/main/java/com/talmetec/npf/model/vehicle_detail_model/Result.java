/*
 * Read-only record of thirty-one camelCase string fields for vehicle and owner details and several
 * photo references, each exposed by a getter with no setter.
 */
package com.talmetec.npf.model.vehicle_detail_model;

public class Result {
    private String vehicleType;
    private String brandName;
    private String vehicleModel;
    private String chassisNumber;
    private String engineNumber;
    /**
     * engineChanged is a string, not a boolean, so callers compare its text; engineReasonChange is
     * a separate field the class never ties to it.
     */
    private String engineChanged;
    private String engineReasonChange;
    /**
     * yearOfManufacturer is text; a numeric comparison needs parsing first, which fails on
     * non-digits.
     */
    private String yearOfManufacturer;
    private String registrationNumber;
    /**
     * registrationNumberChanged and oldRegistrationNumber are independent strings; nothing here
     * keeps them consistent with registrationNumber.
     */
    private String registrationNumberChanged;
    private String oldRegistrationNumber;
    private String vehicleColor;
    /**
     * vehicleColorChanged is also a string flag; reasonChangeColor is stored separately and may be
     * null whatever the flag says.
     */
    private String vehicleColorChanged;
    private String reasonChangeColor;
    private String profilePic;
    private String ownerType;
    private String name;
    private String surName;
    private String nickName;
    /**
     * email and altEmail are stored as given, with no format check.
     */
    private String email;
    private String altEmail;
    private String address;
    private String mobileNumber;
    private String residenceAddress;
    private String officeAddress;
    private String stateOfResidence;
    private String countryName;
    private String documentProof;
    /**
     * The three photo fields and documentProof are plain strings; this class never loads what they
     * refer to.
     */
    private String frontPic;
    private String sidePhoto;
    private String backPhoto;

    /**
     * Like every getter here, returns the field as stored, or null if it was never filled.
     */
    public String getVehicleType() {
        return vehicleType;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getVehicleModel() {
        return vehicleModel;
    }

    public String getChassisNumber() {
        return chassisNumber;
    }

    public String getEngineNumber() {
        return engineNumber;
    }

    public String getEngineChanged() {
        return engineChanged;
    }

    public String getEngineReasonChange() {
        return engineReasonChange;
    }

    public String getYearOfManufacturer() {
        return yearOfManufacturer;
    }

    public String getRegistrationNumber() {
        return registrationNumber;
    }

    public String getRegistrationNumberChanged() {
        return registrationNumberChanged;
    }

    public String getOldRegistrationNumber() {
        return oldRegistrationNumber;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getVehicleColorChanged() {
        return vehicleColorChanged;
    }

    public String getReasonChangeColor() {
        return reasonChangeColor;
    }

    public String getProfilePic() {
        return profilePic;
    }

    public String getOwnerType() {
        return ownerType;
    }

    public String getName() {
        return name;
    }

    public String getSurName() {
        return surName;
    }

    public String getNickName() {
        return nickName;
    }

    public String getEmail() {
        return email;
    }

    public String getAltEmail() {
        return altEmail;
    }

    public String getAddress() {
        return address;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getResidenceAddress() {
        return residenceAddress;
    }

    public String getOfficeAddress() {
        return officeAddress;
    }

    public String getStateOfResidence() {
        return stateOfResidence;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getDocumentProof() {
        return documentProof;
    }

    public String getFrontPic() {
        return frontPic;
    }

    public String getSidePhoto() {
        return sidePhoto;
    }

    public String getBackPhoto() {
        return backPhoto;
    }
}
