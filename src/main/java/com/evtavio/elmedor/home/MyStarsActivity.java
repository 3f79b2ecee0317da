/*
 * Shows the stars rewards screen: a coin balance, either the reward popup and widget or an opt-in
 * prompt, and navigation lists of reward categories. All of it is driven by a native facade
 * created in initContent() and addressed by cppHandle. Each onResume() empties rewardsItems, asks
 * fillRewardsItems to refill it, and refreshes the one RewardsAdapter shared by both navigation
 * lists. A click passes the item's RewardType ordinal to navigateTo, so the enum order is the type
 * id exchanged with native code. The facade is paused, resumed and destroyed alongside the popup
 * and widget.
 */
package com.evtavio.elmedor.home;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.elmedor.DrawerMenu;
import com.evtavio.elmedor.ElmeDorActivity;
import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.net.R;
import com.evtavio.elmedor.room.StarsRewardPopup;
import com.evtavio.elmedor.room.StarsRewardWidget;

import java.util.ArrayList;

public class MyStarsActivity extends ElmeDorActivity {

	private static class RewardsItem {
		private RewardType type;
		private String title;

		public RewardsItem(RewardType type, String title) {
			this.type = type;
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public RewardType getType() {
			return type;
		}
	}

	/**
	 * Zero until initContent() creates the facade; pause, resume and destroy check for zero before
	 * the native call.
	 */
	private long cppHandle;
	private StarsRewardPopup rewardPopup;
	private StarsRewardWidget rewardWidget;
	private LinearLayout controlHolder;
	private View notOptedInView;
	private View optInNudgeView;
	private TextView starscoinsAmountText;
	private View rewardsStoreView;
	private BaseAdapter adapter;
	/**
	 * Adapter positions index this list directly, both for rows and for click handling.
	 */
	private ArrayList<RewardsItem> rewardsItems = new ArrayList<RewardsItem>();

	private class RewardsAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return rewardsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return rewardsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RewardsItem item = (RewardsItem) getItem(position);
			RewardType type = item.getType();
			boolean tabletLayout = getResources().getBoolean(R.bool.is_tablet_layout);
			boolean visible = type.isVisibleFor(tabletLayout);
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.my_stars_activity_nav_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);

				ElmeDorApp.getInstance().translateViewTree(convertView, false, true);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(item.getTitle());
			// Holder views can be null when the row layout lacks them, so each one is checked.
			if (holder.balanceView != null) {
				// On a phone, InstantBonuses is hidden, so its balance shows "0" and the view is
				// GONE; on a tablet it becomes INVISIBLE and keeps its space. RewardsStore is
				// visible on both and reads getBalance with ordinal 0.
				String balance = visible ? getBalance(cppHandle, type.ordinal()) : "0";
				holder.balanceView.setVisibility(visible ? View.VISIBLE : tabletLayout ? View.INVISIBLE : View.GONE);
				holder.balanceView.setText(balance);
			}

			if (holder.iconView != null) {
				// Types built with one argument have a small icon of 0.
				holder.iconView.setImageResource(tabletLayout ? type.getIconRes() : type.getSmallIconRes());
			}

			return convertView;
		}

		class ViewHolder {
			TextView titleView;
			ImageView iconView;
			TextView balanceView;

			ViewHolder(View v) {
				titleView = (TextView) v.findViewById(R.id.title);
				balanceView = (TextView) v.findViewById(R.id.item_balance_text);
				iconView = (ImageView) v.findViewById(R.id.my_stars_nav_item_icon);
			}
		}
	}

	/**
	 * The int is an index into RewardType.values(); any value outside 0 to 7 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void _addRewardsItem(int type, String title) {
		rewardsItems.add(new RewardsItem(RewardType.values()[type], title));
	}

	@Override
	protected DrawerMenu.DrawerAction getDrawerAction() {
		return DrawerMenu.DrawerAction.ACTION_MY_STARS;
	}

	@Override
	public boolean isFullscreenMode() {
		return true;
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {

		// The facade is created before inflation, so later native calls in this method have a
		// handle.
		cppHandle = createCPPFacade();

		inflateContent(R.layout.my_stars_activity, false);

		rewardPopup = (StarsRewardPopup) findViewById(R.id.starsreward_popup);
		// The popup stays hidden until refreshRewardsUi() finds the user opted in.
		rewardPopup.findViewById(R.id.starsRewardPopup).setBackgroundResource(android.R.color.transparent);
		rewardPopup.setVisibility(View.GONE);

		rewardWidget = (StarsRewardWidget) findViewById(R.id.starsreward_widget);
		rewardWidget.layoutWidget(getResources().getDimensionPixelSize(R.dimen.StarsRewardMyStarsActivityWidth));
		rewardWidget.setNudgeHidden(true);


		notOptedInView = findViewById(R.id.notOptedInView);
		notOptedInView.findViewById(R.id.start_button_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ElmeDorApp.getInstance().starsRewardOptIn(false);
			}
		});

		optInNudgeView = notOptedInView.findViewById(R.id.start_button_nudge);
		optInNudgeView.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);

		controlHolder = (LinearLayout) findViewById(R.id.stars_rewards_control_holder);
		starscoinsAmountText = (TextView) findViewById(R.id.starscoins_amount);
		rewardsStoreView = findViewById(R.id.rewards_store_view);

		// The adapter must exist before both lists are set up; a list id missing from the layout
		// is skipped.
		adapter = new RewardsAdapter();
		setupNavigationList(R.id.navigation_menu);
		setupNavigationList(R.id.navigation_collection);

		// Fills the balance once at startup, before the first resume.
		_starscoinBalanceChanged();
	}

	@Override
	protected void onDestroy() {
		if (cppHandle != 0) {
			destroyCPPFacade(cppHandle);
		}

		if (rewardPopup != null) {
			rewardPopup.destroy();
		}

		if (rewardWidget != null) {
			rewardWidget.destroy();
		}

		super.onDestroy();
	}

	private void refreshAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void _cashierTournamentMoneyBalanceChanged() {
		refreshAdapter();
	}

	/**
	 * Navigates with RewardsStore's ordinal, 0.
	 */
	public void onOpenRewardsStore(View v) {
		navigateTo(cppHandle, RewardType.RewardsStore.ordinal());
	}

	@Override
	protected void onPause() {
		if (cppHandle != 0) {
			pauseCPPFacade(cppHandle);
		}

		if (rewardPopup != null) {
			rewardPopup.pause();
		}

		if (rewardWidget != null) {
			rewardWidget.pause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (cppHandle != 0) {
			resumeCPPFacade(cppHandle);
		}

		if (rewardPopup != null) {
			rewardPopup.resume();
		}

		if (rewardWidget != null) {
			rewardWidget.resume();
		}

		super.onResume();

		setTitle(ElmeDorApp.translateText("TXTCLI_My_Stars"));

		refreshRewardsUi();

		// Clearing before the refill keeps items from piling up across resumes.
		rewardsItems.clear();
		fillRewardsItems(cppHandle);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The rewards store view is always made invisible here, even when present.
	 */
	private void refreshRewardsUi() {
		controlHolder.setVisibility(isStarsRewardsControlVisible() ? View.VISIBLE : View.GONE);

		setStarsRewardVisible(ElmeDorApp.getInstance().isStarsRewardOptedIn());

		optInNudgeView.setVisibility(ElmeDorApp.getInstance().shouldShowOptInNudge() ? View.VISIBLE : View.GONE);
		if (rewardsStoreView != null) {
			rewardsStoreView.setVisibility(View.INVISIBLE);
		}
	}

	public void showStarsRewardInfo(View v) {
		ElmeDorApp.getInstance().showStarsRewardInfoPage(false);
	}

	/**
	 * Opted-in users see the info button, popup and widget; others see only the not-opted-in view.
	 */
	private void setStarsRewardVisible(boolean visible) {
		findViewById(R.id.info_button).setVisibility(visible ? View.VISIBLE : View.GONE);
		if (visible) {
			notOptedInView.setVisibility(View.GONE);
			rewardPopup.setVisibility(View.VISIBLE);
			rewardWidget.setVisibility(View.VISIBLE);
		} else {
			notOptedInView.setVisibility(View.VISIBLE);
			rewardPopup.setVisibility(View.GONE);
			rewardWidget.setVisibility(View.GONE);
		}
	}

	private void _handleStarsRewardsProgress() {
		refreshRewardsUi();
	}

	private void _handleRewardsModeChanged() {
		refreshRewardsUi();
	}

	/**
	 * With an amount text view the store balance is shown there; without one the adapter redraws
	 * rows so they fetch balances again.
	 */
	private void _starscoinBalanceChanged() {
		if (starscoinsAmountText != null) {
			starscoinsAmountText.setText(getBalance(cppHandle, RewardType.RewardsStore.ordinal()));
		} else {
			refreshAdapter();
		}
	}

	private void setupNavigationList(int resId) {
		AbsListView l = (AbsListView) findViewById(resId);
		if (l != null) {
			l.setAdapter(adapter);
			l.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The clicked row's type ordinal is the id passed to native navigation.
					navigateTo(cppHandle, rewardsItems.get(position).getType().ordinal());
				}
			});
		}
	}

	/**
	 * Ordinals are exchanged with native code, so reordering these constants changes which type
	 * each id means. One-argument constants are hidden on both phone and tablet.
	 */
	private enum RewardType {
		RewardsStore(R.drawable.my_stars_reward_store, R.drawable.my_stars_reward_store_small, true, true),
		TournamentTickets(R.drawable.my_stars_tournament_tickets, R.drawable.my_stars_tournament_tickets_small, true, true),
		TournamentMoney(R.drawable.my_stars_tournament_money, R.drawable.my_stars_tournament_money_small, true, true),
		InstantBonuses(R.drawable.my_stars_instant_bonuses),
		GameTickets(R.drawable.my_stars_prize_games),
		FreeSpins(R.drawable.my_stars_free_spins),
		FreeBets(R.drawable.my_stars_free_bets),
		Chests(R.drawable.my_chests, R.drawable.my_stars_chest_small, true, true);

		private final int iconRes;
		private final int smallIconRes;
		private final boolean showOnPhone;
		private final boolean showOnTablet;

		RewardType(int res) {
			this(res, 0, false, false);
		}

		RewardType(int res, int smallRes, boolean showOnPhone, boolean showOnTablet) {
			this.showOnPhone = showOnPhone;
			this.showOnTablet = showOnTablet;
			iconRes = res;
			smallIconRes = smallRes;
		}

		public int getIconRes() {
			return iconRes;
		}

		public int getSmallIconRes() {
			return smallIconRes;
		}

		/**
		 * Picks the tablet or phone flag set in the constructor.
		 */
		public boolean isVisibleFor(boolean tablet) {
			return tablet ? showOnTablet : showOnPhone;
		}
	}

	private native long createCPPFacade();

	private native void destroyCPPFacade(long cppHandle);

	private native String getBalance(long cppHandle, int type);

	private native void navigateTo(long cppHandle, int type);

	private native void fillRewardsItems(long cppHandle);

	private native void pauseCPPFacade(long cppHandle);

	private native void resumeCPPFacade(long cppHandle);

	/**
	 * Unlike the other native calls, this one takes no facade handle.
	 */
	private native boolean isStarsRewardsControlVisible();
}
