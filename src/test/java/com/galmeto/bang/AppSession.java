package com.galmeto.bang;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.bang.main.LoadingActivity;

import org.junit.Test;

/**
 * A session as a person would have it: opens the launcher activity, then taps each point of
 * -Dapp.taps="x,y;x,y" in turn (a tap "back" presses back), following the screens the app opens; saves target/screens/stepN.png.
 */
public class AppSession extends AppTestBase {
	@Test
	public void run() {
		// -Dapp.account="QQ,qq_10004,Tom,http://icon,token" is the account the sign-in stand-in answers with.
		String account = System.getProperty("app.account", "");
		if (!account.isEmpty()) {
			String[] a = account.split(",", -1);
			cn.sharesdk.framework.ShareSDK.setAccount(a[0], a[1], a[2], a[3], a[4]);
		}
		Activity current = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		current = settle(current);
		shot(current, "step0");
		String taps = System.getProperty("app.taps", "");
		int step = 1;
		for (String tap : taps.split(";")) {
			if (tap.trim().isEmpty()) {
				continue;
			}
			if (tap.trim().equals("back")) {
				current.onBackPressed();
			} else {
				String[] xy = tap.split(",");
				tap(current, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
			}
			current = settle(current);
			shot(current, "step" + step++);
		}
	}

	/** Lets the app work for a while and moves on to any screen it opened. */
	private Activity settle(Activity current) {
		for (int i = 0; i < 10; i++) {
			waitUntil(() -> false, 400);
			Activity next = follow(current);
			if (next == null) {
				break;
			}
			current = next;
		}
		System.out.println("screen: " + current.getClass().getName());
		return current;
	}
}
