/*
 * Plugs the followed-people case into PeopleUI: its title and empty text, list type "1", and an
 * unfollow request as the row action.
 */
package com.elsanix.jingbang.ui.vip;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.GroupMemberBean;
import com.elsanix.jingbang.utils.NetworkUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 我的关注: the people I follow (getMyAttention, types "1"); a row's 取消关注 unfollows
 * (getAttention, flag "0").
 */
@ContentView(R.layout.me_people_list)
public class MyAttentionUI extends PeopleUI {

	@Override
	protected void setControlBasis() {
		// super runs first because it creates and attaches the adapter.
		super.setControlBasis();
		setTitle("我的关注");
		tv_empty.setText("暂无关注");
	}

	@Override
	protected String types() {
		return "1";
	}

	@Override
	protected String actionName() {
		return "取消关注";
	}

	/** 取消关注 */
	@Override
	protected void act(GroupMemberBean member, HttpBack<String> back) {
		NetworkUtils.getNetworkUtils().getAttention("0", member.getId(), "1", back);
	}
}
