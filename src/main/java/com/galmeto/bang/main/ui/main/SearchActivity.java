/*
 * Lets the user search rooms by keyword and keeps a history of past keywords in SharedPreferences.
 * A search started from the button, the keyboard action or a history row puts the keyword at the
 * head of historyList, saves it, shows the progress bar and calls SearchPresenter. onSearchLoaded
 * or onSearchEmpty then hides the bar and shows either the result list or the no-result text,
 * while emptying the text field brings the history back. HistoryAdapter draws historyList with a
 * trailing row that clears it, and each change to the list is saved and followed by a full redraw.
 */
package com.galmeto.bang.main.ui.main;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmeto.bang.R;
import com.galmeto.bang.framework.bean.SearchBean;
import com.galmeto.bang.framework.ui.activity.BaseActivity;
import com.galmeto.bang.framework.ui.view.ListDividerDecoration;
import com.galmeto.bang.framework.util.CommonUtil;
import com.galmeto.bang.framework.util.StatusBarHelper;
import com.galmeto.bang.framework.widget.EditTextWithoutEnter;
import com.galmeto.bang.main.home.SearchPresenter;
import com.galmeto.bang.main.home.SearchView;
import com.galmeto.bang.main.ui.adapter.SearchAdapter;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements View.OnClickListener, SearchView
{
	private RelativeLayout rootLayout;
	private EditTextWithoutEnter searchEdit;
	private ImageView clearButton;
	private ImageButton searchButton;
	private RecyclerView searchRecyclerView, historyRecyclerView;
	private List<String> historyList;
	private ProgressBar progressBar;
	private TextView noResultView;
	private HistoryAdapter historyAdapter;

	private SearchAdapter searchResultAdapter;
	private SearchPresenter searchPresenter = new SearchPresenter(this);
	private SearchBean searchBean = new SearchBean();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			// Window enter transitions exist from API 21, hence the version check.
			Transition transition = TransitionInflater.from(this).inflateTransition(R.transition.explode);
			getWindow().setEnterTransition(transition);
		}
		// setupStatusBar also calls initViews, which finds historyRecyclerView, so it must run
		// before the history adapter is set below.
		setupStatusBar();
		// historyList must exist before the adapter is attached, as each adapter method reads it.
		historyList = loadHistory();
		historyAdapter = new HistoryAdapter();
		historyRecyclerView.setAdapter(historyAdapter);
	}

	private void setupStatusBar()
	{
		StatusBarHelper.getInstance()
			.setAlpha(50)
			.setColor(Color.parseColor("#fffff1"))
			.apply(this);

		initViews();
	}

	private void initViews()
	{
		rootLayout = (RelativeLayout) findViewById(R.id.room_search_root);
		// Touches that reach the root layout, not taken by a child, hide the keyboard and close
		// the screen with a fade; returning false lets the event go on.
		rootLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				CommonUtil.hideSoftInput(SearchActivity.this, searchEdit);
				finish();
				overridePendingTransition(0, R.anim.activity_fade);
				return false;
			}
		});

		searchEdit = (EditTextWithoutEnter) findViewById(R.id.search_edit);
		searchEdit.requestFocus();
		clearButton = (ImageView) findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(this);
		searchButton = (ImageButton) findViewById(R.id.search);
		searchButton.setOnClickListener(this);
		searchRecyclerView = (RecyclerView) findViewById(R.id.search_recycler_view);
		searchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		searchRecyclerView.addItemDecoration(
			new ListDividerDecoration(this, LinearLayout.VERTICAL, 2, getResources().getColor(R.color.placeholder)));
		searchResultAdapter = new SearchAdapter(this, searchBean);
		searchRecyclerView.setAdapter(searchResultAdapter);
		historyRecyclerView = (RecyclerView) findViewById(R.id.history_recycler_view);
		historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		historyRecyclerView.addItemDecoration(
			new ListDividerDecoration(this, LinearLayout.VERTICAL, 2, getResources().getColor(R.color.placeholder)));
		progressBar = (ProgressBar) findViewById(R.id.internal_search_progress);
		noResultView = (TextView) findViewById(R.id.no_result_view);
		// 更改搜索按钮的行为
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// Acts only when a KeyEvent comes with the action; with a null event it returns
				// false and the editor's default handling applies. A match goes through the search
				// button so both paths share onClick.
				boolean handled = false;
				if ((actionId == EditorInfo.IME_NULL
					|| actionId == EditorInfo.IME_ACTION_SEARCH
					|| actionId == KeyEvent.KEYCODE_ENTER
					|| actionId == EditorInfo.IME_ACTION_DONE)
					&& event != null)
				{
					searchButton.performClick();
					handled = true;
				}
				return handled;
			}
		});
		// 设置文本改变的监听
		searchEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				// Shows the cursor again after a search has hidden it.
				searchEdit.setCursorVisible(true);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// An empty field swaps back to the history list and hides results and the
				// no-result text; typing only hides the history, leaving earlier results as they
				// were.
				if (s.length() == 0)
				{
					clearButton.setVisibility(View.GONE);
					historyRecyclerView.setVisibility(View.VISIBLE);
					searchRecyclerView.setVisibility(View.GONE);
					noResultView.setVisibility(View.GONE);
				}
				else
				{
					clearButton.setVisibility(View.VISIBLE);
					historyRecyclerView.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.search:
				com.f.a.c_2.a(this, "search_enter");
				String keyword = searchEdit.getText().toString();
				// An empty keyword changes no history and sends no request.
				if (keyword.length() > 0)
				{
					// A keyword already present is moved rather than added again, so each appears
					// once, newest first: with [b, a], searching a gives [a, b].
					if (!historyList.contains(keyword))
					// 将搜索记录加入历史记录中
					{
						historyList.add(0, keyword);
					}
					else
					// 将搜索词提前到首位
					{
						historyList.remove(keyword);
						historyList.add(0, keyword);
					}
					// 清除焦点，显示加载进度条
					CommonUtil.hideSoftInput(this, searchEdit);
					searchEdit.clearFocus();
					searchEdit.setCursorVisible(false);
					// History is saved before the request is made, so it is kept whether or not an
					// answer arrives.
					saveHistory();
					progressBar.setVisibility(View.VISIBLE);
					searchPresenter.searchRooms(keyword);
					historyAdapter.notifyDataSetChanged();
				}
				break;
			case R.id.clear_btn:
				searchEdit.setText("");
				break;
		}
	}

	@Override
	public void onSearchLoaded(SearchBean searchBean)
	{
		progressBar.setVisibility(View.GONE);
		// An empty result shows the no-result text and leaves the previous results in searchBean.
		if (searchBean.getRoomList().size() == 0)
		{
			showResultState(false);
		}
		else
		{
			// The held rooms are emptied first so none of the earlier results remain before
			// produce takes the new ones; its return value becomes the held bean.
			this.searchBean.getRoomList().clear();
			this.searchBean = this.searchBean.produce(searchBean);
			searchResultAdapter.notifyDataSetChanged();
			showResultState(true);
		}
	}

	@Override
	public void onSearchEmpty()
	{
		progressBar.setVisibility(View.GONE);
		showResultState(false);
	}

	private void showResultState(boolean isSuccess)
	// 根据有无搜索到的结果显示视图界面
	{
		if (isSuccess)
		{
			searchRecyclerView.setVisibility(View.VISIBLE);
			historyRecyclerView.setVisibility(View.GONE);
			noResultView.setVisibility(View.GONE);
		}
		else
		{
			searchRecyclerView.setVisibility(View.GONE);
			historyRecyclerView.setVisibility(View.GONE);
			noResultView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 保存历史记录
	 */
	private void saveHistory()
	{
		// Entries are written as item_0 to item_(n-1) with the count beside them, and commit
		// writes synchronously before returning.
		SharedPreferences.Editor editor = getSharedPreferences("HistortyList", MODE_PRIVATE).edit();
		// 保存的数据的数量
		editor.putInt("HistortyListCount", historyList.size());
		// 保存数据本身
		for (int i = 0; i < historyList.size(); i++)
		{
			// Shrinking leaves old item keys behind: after 3 entries are cleared the count is 0
			// and item_0 to item_2 stay in the file but are never read.
			editor.putString("item_" + i, historyList.get(i));
		}
		// 提交数据
		editor.commit();
	}

	/**
	 * 加载历史记录
	 */
	private List<String> loadHistory()
	{
		List<String> historyList = new ArrayList<String>();
		SharedPreferences sharedPreferences = getSharedPreferences("HistortyList", MODE_PRIVATE);
		// 先去出之前数据数量
		int count = sharedPreferences.getInt("HistortyListCount", 0);
		// 加入已存在的历史记录
		for (int i = 0; i < count; i++)
		{
			// A missing key yields null here; the adapter's empty check skips such entries when
			// binding.
			historyList.add(sharedPreferences.getString("item_" + i, null));
		}
		return historyList;
	}

	@Override
	public void onBackPressed()
	{
		// Hides the keyboard and replaces the exit animation with the same fade used when the root
		// is touched.
		super.onBackPressed();
		CommonUtil.hideSoftInput(SearchActivity.this, searchEdit);
		finish();
		overridePendingTransition(0, R.anim.activity_fade);
	}

	/**
	 * Row for one keyword: its text and the icon that deletes it.
	 */
	private class HistoryHolder extends RecyclerView.ViewHolder
	{
		public final View root;

		private TextView contentText;
		private ImageView deleteIcon;

		public HistoryHolder(View view)
		{
			super(view);
			root = view;
			contentText = (TextView) view.findViewById(R.id.tv_content);
			deleteIcon = (ImageView) view.findViewById(R.id.img_del);
		}
	}

	/**
	 * Holds the single last row that clears the whole history.
	 */
	private class ClearHistoryHolder extends RecyclerView.ViewHolder
	{
		public final View root;

		public ClearHistoryHolder(View view)
		{
			super(view);
			root = view;
		}
	}

	/**
	 * Draws historyList followed by one clear row: 3 keywords give 4 rows, positions 0 to 2 for
	 * keywords and 3 for the clear row, while an empty list gives no rows at all.
	 */
	private class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			RecyclerView.ViewHolder holder;
			View view;
			if (viewType == 1)
			{
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.clear_history_item, parent, false);
				holder = new ClearHistoryHolder(view);
			}
			else
			{
				view = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_item, parent, false);
				holder = new HistoryHolder(view);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
		{
			int viewType = getItemViewType(position);
			if (viewType == 1)
			{
				((ClearHistoryHolder) holder).itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Empties the list, saves a count of 0 and redraws; the clear row goes
						// too, as getItemCount then returns 0.
						historyList.clear();
						saveHistory();
						notifyDataSetChanged();
					}
				});
			}
			else if (viewType == 0)
			{
				HistoryHolder historyHolder = (HistoryHolder) holder;
				final String text = historyList.get(position);
				// Null or empty entries, which loadHistory can produce, get no text and no
				// listeners.
				if (!TextUtils.isEmpty(text))
				{
					historyHolder.contentText.setText(text);
					historyHolder.root.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (!TextUtils.isEmpty(text))
							{
								// Puts the keyword in the field and runs the normal search path,
								// which also moves it to the head of the history.
								searchEdit.setText(text);
								searchButton.performClick();
							}
						}
					});
					historyHolder.deleteIcon.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							// position is the one captured at bind; the full redraw after saving
							// rebinds every row, so each listener holds its row's current position
							// again.
							historyList.remove(position);
							saveHistory();
							notifyDataSetChanged();
						}
					});
				}
			}
		}

		@Override
		public int getItemCount()
		{
			return historyList.size() == 0 ? 0 : historyList.size() + 1;
		}

		@Override
		public int getItemViewType(int position)
		{
			// The position equal to the list size is the clear row, type 1; all others are keyword
			// rows, type 0.
			return position == historyList.size() ? 1 : 0;
		}
	}
}
