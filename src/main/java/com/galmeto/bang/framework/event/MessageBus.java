package com.galmeto.bang.framework.event;

import com.galmeto.bang.framework.bus.EventWrapper;

/**
 * Another name of EventWrapper: MessageBus.MessageEvent is EventWrapper.MessageEvent.
 */
public class MessageBus extends EventWrapper {
}
