/*
 * Holds process-wide lists of search terms and an array of location strings in static fields.
 * Every member is static, so any code can read and replace the lists at any time.
 */
package com.zalrera.yp.model;

import java.io.Serializable;
import java.util.ArrayList;

public class BusinessSearch implements Serializable {
    /**
     * Java serialization skips static fields, so a serialized instance carries none of these lists
     * even though the class implements Serializable.
     */
    private static ArrayList<BusinessItems> standardSearchTerm;
    private static ArrayList<BusinessItems> popularSearchTerm;
    private static ArrayList<BusinessItems> autoCompleteSearchTerm;
    /**
     * Starts null until set, as do the three lists above.
     */
    private static String[] autoCompleteSearchLocaion;

    public static ArrayList<BusinessItems> getStandardSearchTerm() {
        return standardSearchTerm;
    }
    public static void setStandardSearchTerm(ArrayList<BusinessItems> standardSearchTerm) {
        BusinessSearch.standardSearchTerm = standardSearchTerm;
    }
    public static ArrayList<BusinessItems> getPopularSearchTerm() {
        return popularSearchTerm;
    }
    public static void setPopularSearchTerm(ArrayList<BusinessItems> popularSearchTerm) {
        BusinessSearch.popularSearchTerm = popularSearchTerm;
    }
    public static ArrayList<BusinessItems> getAutoCompleteSearchTerm() {
        return autoCompleteSearchTerm;
    }
    public static void setAutoCompleteSearchTerm(ArrayList<BusinessItems> autoCompleteSearchTerm) {
        BusinessSearch.autoCompleteSearchTerm = autoCompleteSearchTerm;
    }
    public static String[] getAutoCompleteSearchLocaion() {
        return autoCompleteSearchLocaion;
    }
    public static void setAutoCompleteSearchLocaion(String[] autoCompleteSearchLocaion) {
        BusinessSearch.autoCompleteSearchLocaion = autoCompleteSearchLocaion;
    }
}
