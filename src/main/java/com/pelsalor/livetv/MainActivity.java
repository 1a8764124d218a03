/*
 * Builds the main screen from the lists in the launching intent's extras. The channel grid is
 * filled once in onCreate, and the show grid is rebuilt each time the spinner picks a category.
 * The extras are copied once, given the subscription flag, and then copied again into each screen
 * this activity opens, so later screens see the same lists and username. Clicks from both grid
 * adapters arrive through the PlayerStateListener callbacks and go to openChannel or openShow,
 * which add the clicked id before starting the next screen. The options menu starts search, opens
 * the about screen, or lists push messages.
 */
package com.pelsalor.livetv;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Spinner;

import com.pelsalor.livetv.util.AppManager;
import com.pelsalor.livetv.util.ImageGridAdapter;
import com.pelsalor.livetv.util.VODGridViewAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import billing.Billing;

/**
 * 主界面：直播频道与点播节目的网格，选单提供搜寻、关于与推播讯息
 */
public class MainActivity extends Activity implements PlayerStateListener {
	// 点播列表：精选与各分类，与 LoadActivity 传入的键值对应
	private static final String[] IMAGE_KEYS = { "imagelist", "lifeimagelist", "kidsimagelist", "artimagelist",
			"sportsimglist", "barkleyimglist", "gamesimglist" };
	/**
	 * Spinner position i reads IMAGE_KEYS[i], SHOWID_KEYS[i] and CATEGORIES[i] together, so the
	 * three arrays must keep the same order and length; position 3, for example, reads
	 * artimagelist and artshowidlist and sets category 491.
	 */
	private static final String[] SHOWID_KEYS = { "showidlist", "lifeshowidlist", "kidsshowidlist", "artshowidlist",
			"sportsshowidlist", "barkleyshowidlist", "gamesshowidlist" };
	/**
	 * Position 0, the featured list, maps to category 0, which openShow then passes on unchanged.
	 */
	private static final int[] CATEGORIES = { 0, 489, 490, 491, 492, 493, 494 };
	private static final int MENU_SEARCH = 1;
	private static final int MENU_ABOUT = 2;
	private static final int MENU_MESSAGES = 3;

	/**
	 * Launch extras plus the subscription flag; each opened screen receives a copy, so a key added
	 * here reaches all of them.
	 */
	private Bundle extras;
	private GridView vodGrid;
	/**
	 * Category of the list shown last, set by showVodList and sent with each show click; it stays
	 * 0 until the spinner reports its first selection.
	 */
	private int category;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		AppManager.getAppManager();
		// Registers this screen so AppManager.exitApp finishes it along with the rest.
		AppManager.addActivity(this);
		// A new bundle lets the flag below be added without changing the intent's own extras.
		extras = new Bundle(getIntent().getExtras());
		// The flag is read once, at creation, for the username extra; a later subscription shows
		// up only when this screen is created again.
		extras.putBoolean("mSubscribedToInfiniteGas", Billing.isSubscribed(extras.getString("username")));

		GridView tvGrid = (GridView) findViewById(R.id.gridview_tv);
		// Channel images and ids become parallel string lists; a missing array becomes an empty
		// list, so the grid is left empty instead of failing.
		ImageGridAdapter tvAdapter = new ImageGridAdapter(this, asList(extras.getStringArray("cpimagelist")),
				asList(extras.getIntArray("cpid")), tvGrid);
		tvAdapter.setListener(this);
		tvGrid.setAdapter(tvAdapter);

		vodGrid = (GridView) findViewById(R.id.gridview_vod);
		Spinner categorySpinner = (Spinner) findViewById(R.id.spinner_vod);
		// The spinner also reports its starting selection after layout, and that first call is
		// what fills the show grid; until then vodGrid has no adapter.
		categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				showVodList(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 以所选列表更新点播网格，未取得的列表显示为空
	 */
	private void showVodList(int position) {
		// position indexes all three key arrays, so it must stay below their length of 7.
		category = CATEGORIES[position];
		// 先清空网格：新列表的 adapter 在建立时即以目前显示的项数载入图片
		vodGrid.setAdapter(null);
		VODGridViewAdapter vodAdapter = new VODGridViewAdapter(this, asList(extras.getStringArray(IMAGE_KEYS[position])),
				asList(extras.getIntArray(SHOWID_KEYS[position])), vodGrid);
		vodAdapter.setCallback(this);
		vodGrid.setAdapter(vodAdapter);
	}

	private static List<String> asList(String[] items) {
		// Arrays.asList wraps the array at a fixed size, so callers must not add or remove items.
		return items == null ? new ArrayList<String>() : Arrays.asList(items);
	}

	private static List<String> asList(int[] ids) {
		// Each id becomes its decimal text, e.g. {1, 2} gives ["1", "2"], so it pairs index by
		// index with the image list.
		List<String> list = new ArrayList<String>();
		if (ids != null) {
			for (int id : ids) {
				list.add(Integer.toString(id));
			}
		}
		return list;
	}

	// 频道封面点击
	@Override
	public void onChannelClick(int cpId) {
		// Cover and guide clicks open the same channel screen; only the tapped view differs.
		openChannel(cpId);
	}

	// 频道节目表图示点击
	@Override
	public void onChannelGuideClick(int cpId) {
		openChannel(cpId);
	}

	// 节目封面点击
	@Override
	public void onShowClick(int showId) {
		openShow(showId);
	}

	// 节目简介图示点击
	@Override
	public void onShowIntroClick(int showId) {
		openShow(showId);
	}

	private void openChannel(int cpId) {
		Bundle bundle = new Bundle(extras);
		bundle.putInt("cpid", cpId);
		// Besides the clicked cpid, the opened screen gets the full channel id array as cpidlist.
		bundle.putIntArray("cpidlist", extras.getIntArray("cpid"));
		open(CNLActivity.class, bundle);
	}

	private void openShow(int showId) {
		Bundle bundle = new Bundle(extras);
		bundle.putInt("showid", showId);
		// The category sent is the one last chosen in the spinner; it is not looked up from the
		// show id.
		bundle.putInt("category", category);
		open(VODContentActivity.class, bundle);
	}

	private void open(Class<?> screen, Bundle bundle) {
		Intent intent = new Intent();
		intent.setClass(this, screen);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids must match the cases in onOptionsItemSelected.
		menu.add(0, MENU_SEARCH, 0, "搜尋");
		menu.add(0, MENU_ABOUT, 0, "關於");
		menu.add(0, MENU_MESSAGES, 0, "訊息");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SEARCH:
			// Returns whether the search UI was started.
			return onSearchRequested();
		case MENU_ABOUT:
			// The about screen gets the shared extras bundle itself, not a copy.
			open(AboutActivity.class, extras);
			return true;
		case MENU_MESSAGES:
			showMessages();
			return true;
		}
		// Ids not handled here go to the framework.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 推播讯息列表，点选后以网页开启该讯息的连结
	 */
	private void showMessages() {
		new AlertDialog.Builder(this).setTitle("訊息")
				.setItems(extras.getStringArray("gcmlist"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = new Bundle(extras);
						bundle.putString("link", extras.getStringArray("gcmurllist")[which]);
						open(WebActivity.class, bundle);
					}
				}).show();
	}
}
