// Stand-in for ShareSDK 2.x Platform: authorize/showUser/share call back on the main thread with the account or outcome set through ShareSDK's run/test calls.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {

	static final Object OUTCOME_CANCEL = new Object();
	private static final int ACTION_AUTHORIZING = 1;
	private static final int ACTION_USER_INFOR = 8;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private final PlatformDb db;
	private PlatformActionListener listener;
	String[] account;
	Object nextOutcome;
	boolean clientValid = true;
	HashMap<String, Object> lastShare;

	protected Platform(String name) {
		this.name = name;
		this.db = new PlatformDb(name);
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}

	public boolean isClientValid() {
		return clientValid;
	}

	public boolean isAuthValid() {
		return db.getToken().length() > 0 && db.getExpiresTime() > System.currentTimeMillis();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Empty in this stub, so the argument changes nothing; in ShareSDK, passing true turns off
	 * client-app SSO and authorizes through a web page.
	 */
	public void SSOSetting(boolean disabled) {
	}

	public void authorize() {
		act(ACTION_AUTHORIZING, null);
	}

	/**
	 * The account argument is ignored here; ShareSDK fetches that account's profile, or the
	 * signed-in one's when it is null.
	 */
	public void showUser(String account) {
		act(ACTION_USER_INFOR, null);
	}

	public void share(ShareParams params) {
		act(ACTION_SHARE, params);
	}

	public void removeAccount() {
		db.clear();
	}

	public void removeAccount(boolean removeCookie) {
		removeAccount();
	}

	private void act(final int action, final ShareParams params) {
		final PlatformActionListener l = listener;
		final Object outcome = nextOutcome;
		nextOutcome = null;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> res = new HashMap<String, Object>();
				if (outcome == null && params != null) {
					lastShare = params.map;
				} else if (outcome == null && account != null) {
					db.save(account);
					res.put("userId", account[0]);
					res.put("nickname", account[1]);
					res.put("icon", account[2]);
				}
				if (l == null) {
					return;
				}
				if (outcome == OUTCOME_CANCEL) {
					l.onCancel(Platform.this, action);
				} else if (outcome != null) {
					l.onError(Platform.this, action, (Throwable) outcome);
				} else if (params == null && account == null) {
					l.onError(Platform.this, action, new IllegalStateException("no " + name + " account set"));
				} else {
					l.onComplete(Platform.this, action, res);
				}
			}
		});
	}

	public static class ShareParams {

		final HashMap<String, Object> map = new HashMap<String, Object>();

		public void setText(String text) {
			map.put("text", text);
		}

		public void setTitle(String title) {
			map.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			map.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			map.put("url", url);
		}

		public void setImagePath(String imagePath) {
			map.put("imagePath", imagePath);
		}

		public void setImageUrl(String imageUrl) {
			map.put("imageUrl", imageUrl);
		}

		public void setShareType(int shareType) {
			map.put("shareType", shareType);
		}

		public void setSite(String site) {
			map.put("site", site);
		}

		public void setSiteUrl(String siteUrl) {
			map.put("siteUrl", siteUrl);
		}
	}
}
