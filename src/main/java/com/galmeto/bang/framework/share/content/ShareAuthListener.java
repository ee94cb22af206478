/*
 * A share callback that is also told, just before sharing, whether the platform's client app is
 * valid.
 */
package com.galmeto.bang.framework.share.content;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

public interface ShareAuthListener extends PlatformActionListener {
	
	public void onClientChecked(boolean valid, Platform platform);

}
