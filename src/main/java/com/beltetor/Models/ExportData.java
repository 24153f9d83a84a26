/*
 * Pairs a route id with a list of participant results; it is the root object that Gson maps to and
 * from the import and export JSON.
 */
package com.beltetor.Models;

import java.util.List;

/**
 * Model class for Import/Export JSON data structure
 */
public class ExportData {
    private String rid;
    /**
     * Null when the parsed JSON has no participants key, and the importer returns early in that
     * case.
     */
    private List<Result> participants;
    
    public ExportData() {}
    
    public ExportData(String rid, List<Result> participants) {
        this.rid = rid;
        this.participants = participants;
    }
    
    public String getRid() {
        return rid;
    }
    
    public void setRid(String rid) {
        this.rid = rid;
    }
    
    public List<Result> getParticipants() {
        return participants;
    }
    
    public void setParticipants(List<Result> participants) {
        this.participants = participants;
    }
}
