/*
 * Groups event classes; MessageEvent wraps one MessageBean in a public field.
 */
package com.galmeto.bang.framework.bus;

import com.galmeto.bang.framework.bean.MessageBean;

public class EventWrapper {

    public static class MessageEvent{
        public MessageBean message;
    }
}
