package com.elsanix.jingbang.ui.vip;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.beans.GroupMemberBean;
import com.elsanix.jingbang.utils.NetworkUtils;
import com.lidroid.mutils.network.HttpBack;
import com.lidroid.xutils.view.annotation.ContentView;

/**
 * 我的粉丝: the people who follow me (getMyAttention, types "2"); a row's 移除 takes the fan away
 * (getDelFans).
 */
@ContentView(R.layout.me_people_list)
public class MyFansUI extends PeopleUI {

	@Override
	protected void setControlBasis() {
		super.setControlBasis();
		setTitle("我的粉丝");
		tv_empty.setText("暂无粉丝");
	}

	@Override
	protected String types() {
		return "2";
	}

	@Override
	protected String actionName() {
		return "移除";
	}

	/** 移除粉丝 */
	@Override
	protected void act(GroupMemberBean member, HttpBack<String> back) {
		// "2" is the same types value the fans list is loaded with. On success, PeopleUI takes the
		// row away.
		NetworkUtils.getNetworkUtils().getDelFans(member.getId(), "2", back);
	}
}
