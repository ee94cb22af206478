/*
 * Plays particle effects on this view when a piece of text contains configured keywords. Keywords
 * and their drawable names are parsed once per process from a JSON string resource into a static
 * list. showSnowForText posts an addSnowFlake call for each keyword found, and addSnowFlake queues
 * up to five items and schedules a handler tick when none is running. Each tick takes the oldest
 * item, starts an emitter from it and reschedules itself 5000 ms later. An empty queue ends the
 * loop, and stopSnow resets it at any time.
 */
package com.galmeto.bang.framework.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.galmeto.bang.framework.R;
import com.galmeto.bang.framework.bean.BaseBean;
import com.galmeto.bang.framework.room.bean.RoomBaseBean;
import com.galmeto.bang.framework.room.particle.ParticleEmitter;
import com.galmeto.bang.framework.util.AppInfo;
import com.galmeto.bang.framework.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class RoomSnowFlakeVeiw extends View {

	private Context context;
	/**
	 * Set only in onFinishInflate, so an instance that is never inflated ignores showSnowForText
	 * and addSnowFlake.
	 */
	private boolean initialized = false;

	private ParticleEmitter snowEmitter;
	private ArrayList<RoomBaseBean> snowFlakeQueue = new ArrayList<RoomBaseBean>();
	/**
	 * Static and filled only while empty, so all instances share the list loaded by the first
	 * inflated view.
	 */
	private static ArrayList<WordsGetter.KeyWordsBean> keyWords = new ArrayList<WordsGetter.KeyWordsBean>();
	/**
	 * True from the first dequeued item until a tick finds the queue empty; while true,
	 * addSnowFlake leaves scheduling to the running loop.
	 */
	private boolean emitting = false;

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				RoomBaseBean item = getSnowFlakeItem();
				if (item != null){
                    emitting = true;
                    if (item.isReady()){
                        // The context is cast to Activity, so this view must live in an Activity
                        // or the cast throws. isReady picks whether the emitter is built from the
                        // item's values or its URLs; both branches use the same settings.
                        snowEmitter = new ParticleEmitter((Activity) getContext(), 100, item.getValues(), 5000L)
                                .setSpeedRange(-0.05f, 0.05f, 0.1f, 0.3f)
                                .setFadeOut(200L, new DecelerateInterpolator())
                                .setRotationSpeedRange(-180.0f, 180.0f).setScaleRange(0.3f, 1.2f);
                        snowEmitter.emit(RoomSnowFlakeVeiw.this, 0, 15, 5000);
                    }else {
                        snowEmitter = new ParticleEmitter((Activity) getContext(), 100, item.getUrls(), 5000L)
                                .setSpeedRange(-0.05f, 0.05f, 0.1f, 0.3f)
                                .setFadeOut(200L, new DecelerateInterpolator())
                                .setRotationSpeedRange(-180.0f, 180.0f).setScaleRange(0.3f, 1.2f);
                        snowEmitter.emit(RoomSnowFlakeVeiw.this, 0, 15, 5000);
                    }
                    // Removing first leaves one pending tick even if addSnowFlake sent extra ones
                    // before this tick ran.
                    handler.removeMessages(1);
                    Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessageDelayed(message, 5000);
				}else {
					emitting = false;
					return;
				}
				break;

			default:
				break;
			}
		}
	};

	public RoomSnowFlakeVeiw(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		loadKeyWords();
		initialized = true;
	}

	private void loadKeyWords() {
		if (!isInEditMode() && keyWords.size() == 0) {
			WordsGetter words = JsonUtils.fromJson(context.getResources().getString(R.string.words), WordsGetter.class);
			keyWords.addAll(words.getKeyWords());
		}
	}

	public void stopSnow() {
		handler.removeMessages(1);
		snowFlakeQueue.clear();
		emitting = false;
		if (snowEmitter != null){
			snowEmitter.cancel();
		}
	}

	public void showSnowForText(String content) {
		if (initialized && !TextUtils.isEmpty(content) && keyWords.size() != 0) {
			int length = keyWords.size();
			for (int i = 0; i < length; i++) {
				final WordsGetter.KeyWordsBean keyWord = keyWords.get(i);
				// A plain case-sensitive substring test; text containing two keywords posts two
				// calls and so queues two items.
				if (content.contains(keyWord.getWord())) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							addSnowFlake(keyWord.getRes());
						}
					});
				}
			}
		}
	}

	/**
	 * 添加雪花
	 */
	public void addSnowFlake(int[] id) {
		// Checked here without the lock and again inside synchronized enqueue, so the queue never
		// exceeds five; items past that are dropped, not delayed.
		if (initialized && !isQueueFull()) {
			RoomBaseBean snowFlakeItem = createSnowFlakeItem(id);
			if (snowFlakeItem != null) {
				enqueue(snowFlakeItem);
				if (!emitting) {
				    Message message = handler.obtainMessage();
					message.what = 1;
					handler.sendMessageDelayed(message, 100);
				}
			}
		}
	}

	private synchronized void enqueue(RoomBaseBean item) {
		if (item != null && snowFlakeQueue.size() < 5) {
			snowFlakeQueue.add(item);
		}
	}

	private boolean isQueueFull() {
		return snowFlakeQueue.size() >= 5;
	}

	private synchronized RoomBaseBean getSnowFlakeItem() {
		// Takes from the front, so items play in the order they were added.
		return snowFlakeQueue.size() == 0 ? null : snowFlakeQueue.remove(0);
	}

    private RoomBaseBean createSnowFlakeItem(int res[]) {
        // A keyword with a null or empty resourceId list yields int[0] and so produces no item.
        if (res.length == 0) return null;
        return new RoomBaseBean(res);
    }


    class WordsGetter extends BaseBean{

        private List<KeyWordsBean> KeyWords;

        public List<KeyWordsBean> getKeyWords() {
            return KeyWords;
        }

        public void setKeyWords(List<KeyWordsBean> KeyWords) {
            this.KeyWords = KeyWords;
        }

        public class KeyWordsBean extends BaseBean{

            private String word;
            private List<String> resourceId;
            private int[] res;

            public String getWord() {
                return word;
            }

            public void setWord(String word) {
                this.word = word;
            }

            public List<String> getResourceId() {
                return resourceId;
            }

            public void setResourceId(List<String> resourceId) {
                this.resourceId = resourceId;
            }

            /**
             * Resolves the names to resource ids on the first call, caches the array and discards
             * the name list, so getResourceId returns null afterwards.
             */
            public int[] getRes() {
                if (res == null){
                    int length = resourceId != null ? resourceId.size() : 0;
                    res = new int[length];
                    for (int i =0;i < length;i++){
                        res[i] = AppInfo.getDrawableResId(resourceId.get(i));
                    }
					if (resourceId != null){
						resourceId.clear();
					}
                    resourceId = null;
                }
                return res;
            }
        }
    }
}
