/*
 * Base screen for a list of people. prepareData fetches the list for the subclass's types() and
 * fills the adapter, and each row's button runs the subclass's act for that person. When an act
 * request succeeds, the row is removed and the empty view is updated; showEmpty swaps list and
 * empty view by the adapter's count. Subclasses supply the type, button text and request, and
 * extend setControlBasis after calling super.
 */
package com.elsanix.jingbang.ui.vip;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lidroid.mutils.adapter.BaseListAdapter;
import com.lidroid.mutils.adapter.BaseViewHolder;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.mutils.utils.Utils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.GroupMemberBean;
import com.elsanix.jingbang.ui.BaseUI;
import com.elsanix.jingbang.utils.Colans;
import com.elsanix.jingbang.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 粉丝与关注的列表: the people getMyAttention gives for the screen's types, each row with the screen's
 * one action on that person. The subclass names its layout with @ContentView.
 */
public abstract class PeopleUI extends BaseUI {

	@ViewInject(R.id.me_lv_people)
	private ListView lv_people;
	@ViewInject(R.id.me_ll_empty)
	private LinearLayout ll_empty;
	@ViewInject(R.id.me_tv_empty)
	protected TextView tv_empty;

	private PeopleAdapter<GroupMemberBean> adapter;

	@Override
	protected void back() {
		finish();
	}

	/** getMyAttention's types: "1" follows, "2" fans */
	protected abstract String types();

	/** 行按钮的文字 */
	protected abstract String actionName();

	/** The row's action on this person, answering to back. */
	protected abstract void act(GroupMemberBean member, HttpBack<String> back);

	@Override
	protected void setControlBasis() {
		// prepareData, showEmpty and the row actions all use this adapter, so an override must
		// call super.
		adapter = new PeopleAdapter<GroupMemberBean>();
		lv_people.setAdapter(adapter);
	}

	@Override
	protected void prepareData() {
		Utils.getUtils().showProgressDialog(getActivity());
		NetworkUtils.getNetworkUtils().getMyAttention(types(), "", new HttpBack<GroupMemberBean>() {
			@Override
			public void onSuccess(List<GroupMemberBean> list) {
				// The result is copied, so later removals change the adapter's own list and not
				// the list the callback received.
				adapter.setList(new ArrayList<GroupMemberBean>(list));
				showEmpty();
			}
		});
	}

	protected void showEmpty() {
		// A count of 0, either after loading or after the last row is removed, shows the empty
		// view and hides the list.
		boolean empty = adapter.getCount() == 0;
		ll_empty.setVisibility(empty ? View.VISIBLE : View.GONE);
		lv_people.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	/**
	 * Wraps the subclass request: on success it shows "已" plus the button text, for example "已移除",
	 * then drops the row.
	 */
	private void act(final GroupMemberBean member) {
		act(member, new HttpBack<String>() {
			@Override
			public void onSuccess(String result) {
				makeText("已" + actionName());
				// Removal is by object rather than position, so the right row goes even if rows
				// shifted while the request was pending; List.remove drops the first element equal
				// to member.
				adapter.remove(member);
				showEmpty();
			}
		});
	}

	@Override
	public void onLoadOver() {
	}

	class PeopleAdapter<T extends GroupMemberBean> extends BaseListAdapter<T> {

		void remove(GroupMemberBean member) {
			list.remove(member);
			notifyDataSetChanged();
		}

		@Override
		protected BaseViewHolder<T> loadView(Context context, T t, int position) {
			// Every row uses the same layout.
			return new ViewHolder(context, getViewId(t, position));
		}

		@Override
		protected int getViewId(T t, int position) {
			return R.layout.me_people_item;
		}

		private class ViewHolder extends BaseViewHolder<T> {
			@ViewInject(R.id.me_iv_head)
			private ImageView iv_head;
			@ViewInject(R.id.me_tv_nick)
			private TextView tv_nick;
			@ViewInject(R.id.me_btn_action)
			private Button btn_action;

			public ViewHolder(Context context, int layoutID) {
				super(context, layoutID);
			}

			@Override
			protected void prepareData() {
				tv_nick.setText(bean.getNick_name());
				Glide.with(context).load(Colans.imgPath + bean.getHeadImg()).placeholder(R.drawable.default_head)
						.error(R.drawable.default_head).into(iv_head);
				btn_action.setText(actionName());
				// Captured so the click acts on the person bound when the row was filled;
				// rebinding the holder sets a new listener.
				final T member = bean;
				btn_action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						act(member);
					}
				});
			}
		}
	}
}
