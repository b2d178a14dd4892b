/*
 * Drives a search screen for one content kind, chosen by the "type" extra, where "3" leads to
 * AudioInfoUI and "2" to VideoDetialsUI. Search history comes from one of two places. When
 * application.getC() is empty, it is a JSON list kept in the application and edited here;
 * otherwise it is the list the server sends to setSearcHomeList. setControlBasis must run before
 * prepareData, because prepareData uses the presenter and, for local history, the searchlist that
 * setControlBasis builds. Typed or tapped keywords go through search(), which asks the
 * AudioSearchUIP presenter for results that come back to setSearchList; the same presenter also
 * delivers the recommend list and the server history.
 */
package com.elsanix.jingbang.ui.audio;

import android.content.Intent;
import android.os.Handler;
import android.os.RemoteException;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.adapter.AudioLvAdapter;
import com.elsanix.jingbang.adapter.SearchHistoryAdapter;
import com.elsanix.jingbang.beans.HomeResultListBean;
import com.elsanix.jingbang.beans.SearchBean;
import com.elsanix.jingbang.beans.SearchHomeBean;
import com.elsanix.jingbang.beans.SearchResultBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.ui.service.MusicUtil;
import com.elsanix.jingbang.ui.video.VideoDetialsUI;
import com.elsanix.jingbang.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 音频搜索的界面
 * 
 */
@ContentView(R.layout.audiosearch)
public class AudioSearchUI extends BaseUI implements AudioSearchUIP.AudioSearchUIface {

	@ViewInject(R.id.tv_search_back)
	private TextView tv_search_back;
	@ViewInject(R.id.tv_history_empty)
	private TextView tv_history_empty;
	@ViewInject(R.id.mlv_search_history)
	private ListView mlv_search_history;
	@ViewInject(R.id.ll_search_history)
	private LinearLayout ll_search_history;
	@ViewInject(R.id.mlv_search_people)
	private ListView mlv_search_people;
	@ViewInject(R.id.ll_people_search)
	private LinearLayout ll_people_search;

	/**
	 * Content kind from the launching intent: "3" selects audio history and AudioInfoUI, "2"
	 * selects video history and VideoDetialsUI; it is also passed to each adapter and each
	 * request.
	 */
	private String type;

	@ViewInject(R.id.mlv_search_results)
	private ListView mlv_search_results;
	@ViewInject(R.id.ll_search_results)
	private LinearLayout ll_search_results;
	@ViewInject(R.id.tv_search_result)
	private TextView tv_search_result;
	@ViewInject(R.id.ll_null_search)
	private LinearLayout ll_null_search;

	/** 定义搜索历史的适配器 */
	@SuppressWarnings("rawtypes")
	private SearchHistoryAdapter searchHistoryAdapter;
	/** 定义推荐搜索的适配器 */
	@SuppressWarnings("rawtypes")
	private AudioLvAdapter searchPeopleAdapter;
	/** 定义搜索结果的适配器 */
	@SuppressWarnings("rawtypes")
	private AudioLvAdapter searchResultsAdapter;
	/**
	 * 搜索的手势操作
	 */
	private GestureDetector mGestureDetector;
	/** 上下文关系 */
	private AudioSearchUIP searchUIP;
	/**
	 * Bound to the thread that builds the activity, and used to run the delayed load-more work
	 * back on that thread after 2000 ms.
	 */
	private Handler handler = new Handler();
	/** 历史搜索 */
	private List<SearchBean> searchlist;
	/** 历史搜索部分 */
	private List<SearchBean> partsearchlist = new ArrayList<SearchBean>();

	/** 加载更多按钮的显示 */
	private View loadMoreView;
	private TextView loadMoreButton;
	@ViewInject(R.id.et_search)
	private EditText et_search;

	/**
	 * Last text seen by the watcher, handed to the results adapter on each change.
	 */
	private String userInput = "";

	@Override
	protected void back() {
		// Finishes with a reverse slide animation; the back swipe from goPrePage also ends here.
		finish();
		overridePendingTransition(R.anim.back_left_to_center,
				R.anim.back_center_to_right);

	}

	@Override
	protected void setControlBasis() {

		type = getIntent().getStringExtra("type");

		searchPeopleAdapter = new AudioLvAdapter<HomeResultListBean>(type);
		searchResultsAdapter = new AudioLvAdapter(type);
		searchUIP = new AudioSearchUIP(this, this.getActivity());

		// Local history only: the stored JSON for the current type is parsed into searchlist, and
		// an empty list hides the history panel from the start. In server mode searchlist stays
		// null until setSearcHomeList fills it.
		if (TextUtils.isEmpty(application.getC())) {
			// 历史搜索添加jsonlist
			if ("3".equals(type)) {
				searchlist = JSONObject.parseArray(application.getAudioJSON(),
						SearchBean.class);
			} else if ("2".equals(type)) {
				searchlist = JSONObject.parseArray(application.getVideoJSON(),
						SearchBean.class);
			}
			if (searchlist.size() == 0) {
				ll_search_history.setVisibility(View.GONE);

			}

		}

		// Inflated without a parent; it is added to the history list only when there are more than
		// four keywords.
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (TextView) loadMoreView
				.findViewById(R.id.loadMoreButton);
		// Tapping the footer shows a loading label, then after 2000 ms swaps the four-item preview
		// for the full searchlist and removes the footer, so it acts once per list.
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMoreButton.setText("正在加载中...");
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						searchHistoryAdapter.setList(searchlist);
						searchHistoryAdapter.notifyDataSetChanged();
						mlv_search_history.removeFooterView(loadMoreView); // 加载完后把"更多"布局去掉
					}

				}, 2000);
			}
		});

		// A back swipe closes the screen the same way as back(); a forward swipe does nothing.
		prepareGestureDetector(new MyGestureListener() {

			@Override
			public void goPrePage() {
				AudioSearchUI.this.back();
			}

			@Override
			public void goNextPage() {

			}
		});
		mGestureDetector = getMyGestureDetector();

	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// The floating ball is shown only when the shared music service is bound and playing;
			// a RemoteException from the service is printed and the screen carries on.
			if (MusicUtil.sService != null) {
				if (MusicUtil.sService.isPlaying()) {
					MusicUtil.sService.isPlaying();
					System.out.println("-------------------->vvvvvvvvvvvvvvvvvv");
					showDailog();
				}
			}
		} catch (RemoteException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * 清空历史搜索
	 */
	@OnClick(R.id.tv_history_empty)
	private void empty(View view) {

		// Server history is cleared by a request, while local history is cleared in memory and in
		// storage. Both paths drop the load-more footer and hide the panel right away without
		// waiting for any reply.
		if (TextUtils.isEmpty(application.getC())) {
			if ("3".equals(type)) {
				searchlist.clear();
				// Writing "[]" keeps the stored value parseable, so the next visit parses it to an
				// empty list and hides the panel.
				application.setAudioJSON("[]");
			} else if ("2".equals(type)) {
				searchlist.clear();
				application.setVideoJSON("[]");
			}
			searchHistoryAdapter.setList(searchlist); // 不再显示前4条的副本

		} else {
			searchUIP.getEmptySearchHistoryP(type);
		}

		mlv_search_history.removeFooterView(loadMoreView);
		searchHistoryAdapter.notifyDataSetChanged();
		ll_search_history.setVisibility(View.GONE);

	}

	/**
	 * 点击搜索后的返回键
	 * 
	 * @param v
	 */
	@OnClick(R.id.tv_search_back)
	private void searchback(View v) {
		// Unlike back(), this closes without overriding the exit animation.
		finish();
	}

	/**
	 * 历史记录
	 */
	@OnClick(R.id.loadMoreButton)
	private void loadmore(View v) {
		loadMoreButton.setText("正在加载中...");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				searchHistoryAdapter.setList(searchlist);
				searchHistoryAdapter.notifyDataSetChanged();
				loadMoreButton.setText("查看更多...");
			}
		}, 2000);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is fed to the detector first, but the result of normal dispatch is returned,
		// so swipes never stop taps or scrolling.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void prepareData() {

		// The history adapter is created here, so the footer click and search() depend on this
		// method having run.
		searchHistoryAdapter = new SearchHistoryAdapter();
		// The recommend list and, for server history, searchlist arrive later through
		// setSearcHomeList, from this one request.
		searchUIP.getAudioSearchP(type);

		if (TextUtils.isEmpty(application.getC())) {
			// With more than four keywords, only copies of the first four are shown, plus the
			// footer. For example, six stored keywords show four rows and a "more" footer, and
			// load more then shows all six.
			if (searchlist.size() > 4) {
				mlv_search_history.addFooterView(loadMoreView); // 设置列表底部视图
				for (int i = 0; i < 4; i++) {
					SearchBean searchbean = new SearchBean();
					searchbean.setKeyword(searchlist.get(i).getKeyword());
					partsearchlist.add(searchbean);
				}
				searchHistoryAdapter.setList(partsearchlist);
			} else {
				searchHistoryAdapter.setList(searchlist);

			}

		}

		mlv_search_history.setAdapter(searchHistoryAdapter);
		mlv_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Fills the box with the tapped keyword and searches it at once; in local mode the
				// keyword is already in searchlist, so history order does not change.
				et_search.setText(((SearchBean) searchHistoryAdapter.getItem(id))
						.getKeyword());

				search(((SearchBean) searchHistoryAdapter.getItem(id)).getKeyword());
			}
		});

		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// A blank or whitespace-only box only shows a hint, closes the keyboard and
				// consumes the action.
				if (TextUtils.isEmpty(et_search.getText().toString().trim())) {
					makeText("请输入要搜索的内容哦！");
					closeKeyboard();
					return true;
				}
				// A search runs only for an unspecified or search action that arrives with a
				// KeyEvent; returning false also leaves the action to default handling.
				if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
						|| actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (event != null) {
						closeKeyboard();
						String string = et_search.getText().toString().trim();
						
						search(string);
					}

				}
				return false;
			}

		});

		et_search.addTextChangedListener(watcher);

	}

	private TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Each change hands the full current text to the results adapter.
			userInput = String.valueOf(s);
			searchResultsAdapter.setUserInput(userInput);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			// Clearing the box returns to the history view: both result panels hide, and history
			// shows only when there are keywords.
			if (TextUtils.isEmpty(s)) {
				ll_search_results.setVisibility(View.GONE);
				ll_null_search.setVisibility(View.GONE);
				if (searchlist == null || searchlist.size() == 0) { // 服务器历史未返回时为null
					ll_search_history.setVisibility(View.GONE);
				} else {
					ll_search_history.setVisibility(View.VISIBLE);
				}
			}

		}
	};

	private void search(String searchContext) {

		// Empty keywords are ignored, so no request is sent and history stays as it is.
		if (!TextUtils.isEmpty(searchContext)) {
			if (TextUtils.isEmpty(application.getC())) {

				SearchBean bean = new SearchBean();
				bean.setKeyword(searchContext);
				// Linear scan for the keyword; i reaches the size only when the keyword is absent.
				// For example, with [b, c], searching a gives [a, b, c], while searching b leaves
				// the list unchanged.
				int i = 0;
				for (; i < searchlist.size(); i++) {
					if (searchContext.equals(searchlist.get(i).getKeyword())) {
						break;
					}
				}
				if (i == searchlist.size()) {
					if (searchlist.size() == 0) {
						searchlist.add(bean);
					} else {
						searchlist.add(0, bean);
					}
				}
				searchHistoryAdapter.notifyDataSetChanged();

				// The whole list is saved back as JSON under the current type, which is what
				// setControlBasis parses on the next visit.
				if ("3".equals(type)) {
					application.setAudioJSON(JSON.toJSONString(searchlist));
				} else if ("2".equals(type)) {
					application.setVideoJSON(JSON.toJSONString(searchlist));
				}
				// Requests the first page, with a page size of 15.
				searchUIP.getSearchP(type, searchContext, "15", "1");

			} else {
				searchUIP.getSearchP(type, searchContext, "15", "1");
				// In server mode the search home is fetched again, so the updated server history
				// arrives through setSearcHomeList.
				searchUIP.getAudioSearchP(type);
			}

			// History hides on every non-empty search; the watcher shows it again once the box is
			// cleared.
			ll_search_history.setVisibility(View.GONE);

		}
	}

	@Override
	public void onLoadOver() {

	}

	/**
	 * 取出来不同类型的搜索
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setSearcHomeList(final SearchHomeBean searchHomeBean) {

		// Server mode only: the server list replaces searchlist and is shown either in full or as
		// a four-item preview.
		if (!TextUtils.isEmpty(application.getC())) {

			searchlist = searchHomeBean.getSearch();

			if (searchlist.size() == 0) {
				ll_search_history.setVisibility(View.GONE);
			} else {
				if (searchlist.size() > 4) {
					// The footer count check keeps repeated replies from adding a second footer.
					if (mlv_search_history.getFooterViewsCount() == 0) {
						mlv_search_history.addFooterView(loadMoreView); // 设置列表底部视图
					}
					// Each call rebuilds the four-item preview, so a repeated call adds no copies.
					partsearchlist.clear();
					for (int i = 0; i < 4; i++) {
						SearchBean searchbean = new SearchBean();
						searchbean.setKeyword(searchlist.get(i).getKeyword());
						partsearchlist.add(searchbean);
					}
					searchHistoryAdapter.setList(partsearchlist);
				} else {
					searchHistoryAdapter.setList(searchlist);

				}
			}
		}

		// The recommend panel shows only for a non-null, non-empty list.
		if (searchHomeBean.getRecommend() != null
				&& searchHomeBean.getRecommend().size() != 0) {
			ll_people_search.setVisibility(View.VISIBLE);
			searchPeopleAdapter.setList(searchHomeBean.getRecommend());
		} else {
			ll_people_search.setVisibility(View.GONE);

		}

		mlv_search_people.setAdapter(searchPeopleAdapter);

		// Each reply installs a new listener bound to that reply's bean. Video rows open
		// VideoDetialsUI with title, URL and id; audio rows open AudioInfoUI with the whole
		// recommend list as JSON plus the tapped position.
		mlv_search_people.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if ("2".equals(type)) {
					Intent intent = new Intent(getActivity(), VideoDetialsUI.class);
					intent.putExtra("title", searchHomeBean
							.getRecommend().get(position).getTitle());
					intent.putExtra("URL", searchHomeBean
							.getRecommend().get(position).getFileUrl());
					intent.putExtra("articleId", searchHomeBean
							.getRecommend().get(position).getId());
					startActivity(intent);
				} else if ("3".equals(type)) {
					String homeList = JSON.toJSONString(searchHomeBean
							.getRecommend());
					Intent intent = new Intent(getActivity(), AudioInfoUI.class);
					intent.putExtra("position", position);
					intent.putExtra("mSong", homeList);
					intent.putExtra("articleId", searchHomeBean
							.getRecommend().get(position).getId());
					getActivity().startActivity(intent);
				}
			}
		});

	}

	/**
	 * 
	 * 显示搜索结果
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setSearchList(final SearchResultBean searchResultBeen) {

		// The results panel always shows; a null or empty list hides the header and shows the
		// no-results panel instead.
		ll_search_results.setVisibility(View.VISIBLE);
		if (searchResultBeen.getList() != null
				&& searchResultBeen.getList().size() != 0) {
			ll_null_search.setVisibility(View.GONE);
			tv_search_result.setVisibility(View.VISIBLE);
			tv_search_result.setText("搜索结果");
		} else {
			ll_null_search.setVisibility(View.VISIBLE);
			tv_search_result.setVisibility(View.GONE);
		}
		searchResultsAdapter.setList(searchResultBeen.getList());
		mlv_search_results.setAdapter(searchResultsAdapter);
		// Same routing as the recommend list: video rows open VideoDetialsUI, and audio rows open
		// AudioInfoUI with the entire result list serialized along with the tapped position.
		mlv_search_results.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if ("2".equals(type)) {
					Intent intent = new Intent(getActivity(), VideoDetialsUI.class);
					intent.putExtra("title", searchResultBeen.getList()
							.get(position).getTitle());
					intent.putExtra("URL", searchResultBeen.getList()
							.get(position).getFileUrl());
					intent.putExtra("articleId", searchResultBeen.getList()
							.get(position).getId());
					startActivity(intent);
				} else if ("3".equals(type)) {
					String homeList = JSON
							.toJSONString(searchResultBeen.getList());
					Intent intent = new Intent(getActivity(), AudioInfoUI.class);
					intent.putExtra("position", position);
					intent.putExtra("mSong", homeList);
					intent.putExtra("articleId", searchResultBeen.getList()
							.get(position).getId());
					getActivity().startActivity(intent);
				}
			}
		});
	}

	private void showKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

		inputMethodManager.showSoftInput(et_search, 0);
	}

	private void closeKeyboard() {
		// peekDecorView returns null when the window has no decor yet, and in that case there is
		// nothing to hide.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	private void showDailog() {
		// The float ball is shown only when running in the process named after the app package.
		if (AppUtils.getProcessName(AudioSearchUI.this).equals(
				"com.elsanix.jingbang")) {
			application.showFloatBall(AudioSearchUI.this);
		}
	}
}
