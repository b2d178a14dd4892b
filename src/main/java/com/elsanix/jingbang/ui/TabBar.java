package com.elsanix.jingbang.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elsanix.jingbang.R;
import com.elsanix.jingbang.ui.audio.AudioUI;
import com.elsanix.jingbang.ui.home.HomeUI;
import com.elsanix.jingbang.ui.video.VideoUI;
import com.elsanix.jingbang.ui.vip.VipUI;

/**
 * 底部导航: the four tab roots, each brought to the front when its tab is tapped.
 */
public class TabBar {
	/**
	 * TABS and ROOTS are parallel arrays: the tab at each index opens the root at the same index,
	 * so keep their order and length equal.
	 */
	private static final int[] TABS = { R.id.tab_home, R.id.tab_audio, R.id.tab_video, R.id.tab_vip };
	private static final Class<?>[] ROOTS = { HomeUI.class, AudioUI.class, VideoUI.class, VipUI.class };

	/** Wires the bar of a screen that includes it; does nothing on other screens. */
	public static void attach(final Activity activity) {
		for (int i = 0; i < TABS.length; i++) {
			View tab = activity.findViewById(TABS[i]);
			// A missing tab means this screen has no bar, so wiring stops here.
			if (tab == null) {
				return;
			}
			final Class<?> root = ROOTS[i];
			tab.setSelected(root == activity.getClass());
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the tab of the screen already shown does nothing.
					if (root != activity.getClass()) {
						Intent intent = new Intent(activity, root);
						// Reordering brings an existing instance of the root forward instead of
						// stacking a new copy on each tap.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						activity.startActivity(intent);
						// A zero transition makes switching tabs look instant.
						activity.overridePendingTransition(0, 0);
					}
				}
			});
		}
	}
}
