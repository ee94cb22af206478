/*
 * Holds the parsed reply of an authentication status query: an integer status and a rejection
 * reason, read through getters only.
 */
package com.galmeto.bang.push.authentication.bean;

import com.galmeto.bang.framework.bean.BaseBean;

/**
 * Reply of getAuthInfo: status 0 reviewing, 1 approved, -1 rejected (with rejectReason), -2 error.
 */
public class AuthStateBean extends BaseBean {
    private int status;
    private String rejectReason;

    public int getStatus() {
        return status;
    }

    public String getRejectReason() {
        return rejectReason;
    }
}
