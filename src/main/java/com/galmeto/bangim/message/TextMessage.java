/*
 * Wraps a text or face SDK message and builds its summary by concatenating, in element order, the
 * text of each text element and the UTF-8 decoded data of each face element; other element types
 * are skipped.
 */
package com.galmeto.bangim.message;

import com.tencent.TIMElem;
import com.tencent.TIMFaceElem;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.nio.charset.Charset;

public class TextMessage extends BaseMessage {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    @Override
    public String getSummary() {
        StringBuilder summary = new StringBuilder();
        for (int i=0;  i<message.getElementCount(); ++i) {
            TIMElem elem =  message.getElement(i);
            switch (elem.getType()) {
                case Text:
                    TIMTextElem textElement = (TIMTextElem) message.getElement(i);
                    summary.append(textElement.getText());
                    break;
                case Face:
                    TIMFaceElem faceElement = (TIMFaceElem)message.getElement(i);
                    byte[] data = faceElement.getData();
                    // A face element without data adds nothing; for example, the text "hi", a face
                    // holding the bytes of "[smile]" and an image give "hi[smile]".
                    if (null != data) {
                        String custom = new String(data, Charset.forName("UTF-8"));
                        summary.append(custom);
                    }
                    break;
                default:
            }
        }
        return summary.toString();
    }
}
