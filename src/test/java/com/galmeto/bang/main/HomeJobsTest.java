package com.galmeto.bang.main;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmeto.bang.AppTestBase;
import com.galmeto.bang.R;
import com.galmeto.bang.framework.api.SettingManager;
import com.galmeto.bang.main.account.UserLogin;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J7-J11: hot rooms, followed rooms, search, the user card, my fans and my follows. */
public class HomeJobsTest extends AppTestBase {

	/** Signs in through UserLogin with a QQ account; returns the main screen it opens. */
	static MainActivity signIn(String platformUserId, String name) {
		ShareSDK.setAccount(QQ.NAME, platformUserId, name, "http://127.0.0.1/x.png", "tok_" + platformUserId);
		UserLogin login = launch(UserLogin.class, new Intent());
		login.qqLogin(null);
		assertTrue(waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null, 15000));
		return (MainActivity) follow(login);
	}

	/** All TextView texts under a view. */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<>();
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				out.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return out;
	}

	@Test
	public void hotRooms() {
		MainActivity main = signIn("qq_hot_" + System.nanoTime(), "Hot");
		View root = main.getWindow().getDecorView();
		waitUntil(() -> texts(root).contains("Lily"), 15000);
		System.out.println("TEXTS " + texts(root));
		RecyclerView rv = (RecyclerView) root.findViewById(R.id.recycler_view);
		System.out.println("RV " + rv.getAdapter().getItemCount() + " children " + rv.getChildCount() + " h " + rv.getHeight());
		System.out.println("layoutReq " + rv.isLayoutRequested() + " parentReq " + ((View) rv.getParent()).isLayoutRequested() + " root " + root.isLayoutRequested() + " shown " + rv.isShown()+ " attached " + rv.isAttachedToWindow());
		Object vri = root.getParent();
		System.out.println("VRI " + vri);
		for (String f : new String[]{"mTraversalScheduled", "mStopped", "mAdded", "mFirst", "mLayoutRequested", "mAppVisible", "mIsInTraversal", "mPausedForTransition"}) {
			try { java.lang.reflect.Field fl = vri.getClass().getDeclaredField(f); fl.setAccessible(true); System.out.println("  " + f + "=" + fl.get(vri)); } catch (Exception e) { System.out.println("  " + f + " ?"); }
		}
		rv.requestLayout(); idle(200);
		System.out.println("RV2 children " + rv.getChildCount());
		for (int i = 0; i < rv.getChildCount(); i++) System.out.println("  child " + rv.getChildAt(i) + " h " + rv.getChildAt(i).getHeight() + texts(rv.getChildAt(i)));
		shot(main, "j7-hot");
	}
}
