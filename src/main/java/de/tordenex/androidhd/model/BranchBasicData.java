/*
 * Plain holder for a branch's name, address, branch id and merchant id, all public and changeable
 * after construction.
 */
package de.tordenex.androidhd.model;

public class BranchBasicData {

    public String name;
    public String address;
    public int branchId;
    public int merchantId;

    public BranchBasicData(String name, String address, int branchId, int merchantId) {
        this.name = name;
        this.address = address;
        this.branchId = branchId;
        this.merchantId = merchantId;
    }
}
