/*
 * Wraps an image SDK message; its summary is always the fixed image string from resources, never
 * anything taken from the message itself.
 */
package com.galmeto.bangim.message;

import com.galmeto.bangim.AppContext;
import com.galmeto.bangim.R;
import com.tencent.TIMMessage;

public class ImageMessage extends BaseMessage {
    private static final String TAG = ImageMessage.class.getSimpleName();

    public ImageMessage(TIMMessage message) {
        super();
        this.message = message;
    }

    @Override
    public String getSummary() {
        return AppContext.getContext().getString(R.string.summary_image);
    }

}
