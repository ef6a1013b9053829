/*
 * Stand-in for the scale maker's BLE library (not to be had): a user slot on a WSP scale.
 */
package com.qingniu.scale.wsp.model.send;

public class VisitUser {

    private int userIndex;

    public int getUserIndex() {
        return userIndex;
    }

    public void setUserIndex(int userIndex) {
        this.userIndex = userIndex;
    }
}
