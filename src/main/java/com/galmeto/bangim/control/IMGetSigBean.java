/*
 * Holds the signature string from that reply, readable only through getSig.
 */
package com.galmeto.bangim.control;

import com.galmeto.bang.framework.bean.BaseBean;

/**
 * Reply to the IM signature request (FuncTag 80010801): the user signature for the IM login.
 */
public class IMGetSigBean extends BaseBean {
    private String sig;

    public String getSig() {
        return sig;
    }
}
