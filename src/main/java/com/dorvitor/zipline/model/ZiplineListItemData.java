/*
 * Holds one list entry's zipline and address details as plain strings, set once by the constructor
 * and only read back through getters. Nothing is parsed or checked, so the coordinates and the
 * favourite flag keep whatever string form the caller passed.
 */
package com.dorvitor.zipline.model;

public class ZiplineListItemData {

    private String mZiplineName,mZiplineCode,mZiplineAddress,mLongtitude,mLatitude,mIsFav,mAddress,mArea,mApartNo,
            mFloorNo;

    /**
     * Parameter order differs from the field order: code comes first, name sixth, and floor comes
     * before apartment, area and address. Every argument is a String, so a swapped argument still
     * compiles and silently lands in the wrong getter.
     */
    public ZiplineListItemData(String ziplineCode,String ziplineAddress, String longtitude,
                               String latitude, String isFav, String ziplineName,
                               String floorNo, String apartNo, String area, String address ){
        mZiplineAddress = ziplineAddress;
        mZiplineCode = ziplineCode;
        mLongtitude = longtitude;
        mLatitude = latitude;
        mIsFav = isFav;
        mZiplineName = ziplineName;
        mFloorNo = floorNo;
        mApartNo = apartNo;
        mArea = area;
        mAddress = address;
    }

    public String getZiplineCode(){
        return mZiplineCode;
    }


    public String getZiplineName(){return mZiplineName;}

    public String getZiplineAddress(){
        return mZiplineAddress;
    }


    public String getLongtitude() {
        return mLongtitude;
    }

    public String getLatitude(){
        return mLatitude;
    }

    public String getisFav(){
        return mIsFav;
    }

    public String getAddress(){return mAddress;}

    public String getArea(){return mArea;}

    public String getApartNo(){return mApartNo;}

    public String getFloorNo(){return mFloorNo;}
}
