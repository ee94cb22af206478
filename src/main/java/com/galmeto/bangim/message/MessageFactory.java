/*
 * Builds the matching wrapper from the type of an SDK message's first element. Text and face
 * become TextMessage, image becomes ImageMessage and custom becomes CustomMessage; any other type
 * returns null.
 */
package com.galmeto.bangim.message;

import com.galmeto.bangim.util.Logger;
import com.tencent.TIMMessage;

public class MessageFactory {
    private static final String TAG = MessageFactory.class.getSimpleName();
    private MessageFactory(){
        
    }
    
    public static BaseMessage create(TIMMessage timMessage) {
        BaseMessage message = null;
        // Precondition: the message has at least one element, since element 0 is read here without
        // a count check.
        Logger.verbose(TAG, "getMessage : " + timMessage.getElement(0).getType());
        switch (timMessage.getElement(0).getType()) {
            case Text:
            case Face:
                message = new TextMessage(timMessage);
                break;
            case Image:
                message = new ImageMessage(timMessage);
                break;
            case Custom:
                message = new CustomMessage(timMessage);
                break;
            default:
                break;
        }
        return message;
    }
}
