package com.galmeto.bang;

import android.app.Activity;
import android.content.Intent;

import com.galmeto.bang.main.LoadingActivity;

import org.junit.Test;

/**
 * A session as a person would have it: opens the launcher activity, then taps each point of
 * -Dapp.taps="x,y;x,y" in turn, following the screens the app opens; saves target/screens/stepN.png.
 */
public class AppSession extends AppTestBase {
	@Test
	public void run() {
		Activity current = launch(LoadingActivity.class, new Intent(Intent.ACTION_MAIN));
		current = settle(current);
		shot(current, "step0");
		String taps = System.getProperty("app.taps", "");
		int step = 1;
		for (String tap : taps.split(";")) {
			if (tap.trim().isEmpty()) {
				continue;
			}
			String[] xy = tap.split(",");
			tap(current, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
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
