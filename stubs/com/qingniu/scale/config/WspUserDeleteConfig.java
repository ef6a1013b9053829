/*
 * Stand-in for the scale maker's BLE library (not to be had): the users a WSP scale is to delete
 * on its next connection.
 */
package com.qingniu.scale.config;

import com.qingniu.scale.wsp.model.send.VisitUser;

import java.util.ArrayList;
import java.util.List;

public class WspUserDeleteConfig {

    private static final WspUserDeleteConfig INSTANCE = new WspUserDeleteConfig();

    private List<VisitUser> deleteUser = new ArrayList<>();

    private WspUserDeleteConfig() {
    }

    public static WspUserDeleteConfig getInstance() {
        return INSTANCE;
    }

    public List<VisitUser> getDeleteUser() {
        return deleteUser;
    }

    public void setDeleteUser(List<VisitUser> deleteUser) {
        this.deleteUser = deleteUser;
    }
}
