/*
 * Models one browse list row: it holds an item's four texts, icon bit mask, marked and play-money
 * flags and visibility mask, and draws them into a row through a ViewHolder of cached child views.
 * populateView adds up to three type icons and picks the top and bottom text colors from the icon
 * mask. It then fills the four texts, tints marked rows, and shows an overlay when the item fails
 * the shared-visibility check. Subclasses supply createViewHolder and may override the layout id,
 * click rule and drawing.
 */
package com.evtavio.elmedor.browse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evtavio.elmedor.ElmeDorApp;
import com.evtavio.elmedor.ResourceCache;
import com.evtavio.elmedor.net.R;

abstract class ListItem 
{
	
	/**
	 * Pairs one bit of iconMask with the image id fetched from ResourceCache.
	 */
	public static class IconDef {

		IconDef(int bit, int id) {
			this.bit = bit;
			this.id = id;
		}
		
		public int bit;
		public int id;
	}

	// Icon mask bit and the image id looked up in the resource cache
	public static IconDef[] iconDefs = {
		new IconDef(0x10000000,			50),
		new IconDef(0x00000010,			28),
		new IconDef(0x00020000,			37),
		new IconDef(0x00040000,			38),
		new IconDef(0x00080000,			39),
		new IconDef(0x00100000,			40),
		new IconDef(0x00200000,			41),
		new IconDef(0x00400000,			42),
		new IconDef(0x00800000,			43),
		new IconDef(0x01000000,			44),
		new IconDef(0x02000000,			45),
		new IconDef(0x08000000,			47),
		new IconDef(0x00000400,			48),
		new IconDef(0x00000002,			20),
		new IconDef(0x00000004,			21),
		new IconDef(0x00000008,			31),
		new IconDef(0x00000040,			22),
		new IconDef(0x00000080,			25),
		new IconDef(0x00000100,			26),
		new IconDef(0x00000200,			23),
		new IconDef(0x00001000,			24),
		new IconDef(0x00002000,			29),
		new IconDef(0x00000001,			32),
		new IconDef(0x04000000,			46),
		new IconDef(0x00000020,			27),
		new IconDef(0x00008000,			33),
		new IconDef(0x00010000,			36),
	};

	String textLeftTop;
	String textLeftBottom;
	String textRightTop;
	String textRightBottom;
	/**
	 * Bits tested against iconDefs, and against 0x6 to choose the golden text colors.
	 */
	int iconMask;
	String server;
	boolean marked;
	boolean playMoney;
	String siteVisibilityMask;
	
	public ListItem(
			String textLeftTop, String textLeftBottom,
			String textRightTop, String textRightBottom,
			int iconMask, String server, boolean marked,
			boolean playMoney, String siteVisibilityMask)
	{
		this.textLeftTop = textLeftTop;
		this.textLeftBottom = textLeftBottom;
		this.textRightTop = textRightTop;
		this.textRightBottom = textRightBottom;
		this.iconMask = iconMask;
		this.server = server;
		this.marked = marked;
		this.playMoney = playMoney;
		this.siteVisibilityMask = siteVisibilityMask;
	}
	
	class ViewHolder
	{
		public ViewHolder(View view) {
			context = view.getContext();
			viewLeftTop = (TextView) view.findViewById(R.id.lefttop);
			viewLeftBottom = (TextView) view.findViewById(R.id.leftbottom);
			viewRightTop = (TextView) view.findViewById(R.id.righttop);
			viewRightBottom = (TextView) view.findViewById(R.id.rightbottom);
			iconSet = (LinearLayout) view.findViewById(R.id.iconset);
			iconHolder = (ViewGroup) view.findViewById(R.id.iconholder);
			sharedVisibilityMaskView = (View) view.findViewById(R.id.shared_visibility_maskview);
			this.view = view;
		}		
		TextView viewLeftTop;
		TextView viewLeftBottom;
		TextView viewRightTop;
		TextView viewRightBottom;
		ViewGroup iconSet;
		ViewGroup iconHolder;
		View sharedVisibilityMaskView;
		View view;
		Context context;
	}

	public int getLayoutId() {
		return R.layout.itemsadapter_rowtable;
	}

	public boolean isClickable() {
		return true;
	}

	public void populateView(ViewHolder holder) {
		addTypeIcons(holder, 3);
		
		// Either bit in 0x6 switches both text colors to the golden variants. For example,
		// iconMask 0x4 gives golden text and 0x8 gives the default colors.
		final int color1 = ContextCompat.getColor(
			holder.context,
			(iconMask & 0x6) != 0 ? R.color.BrowseTopTextColorGolden :
				R.color.BrowseTopTextColorDefault
		);
		final int color2 = ContextCompat.getColor(
			holder.context,
			(iconMask & 0x6) != 0 ? R.color.BrowseBottomTextColorGolden :
				R.color.BrowseBottomTextColorDefault
		);
		
		holder.viewLeftTop.setText(ElmeDorApp.formatHtml(this.textLeftTop));
		holder.viewLeftTop.setTextColor(color1);
		holder.viewLeftBottom.setText(ElmeDorApp.formatHtml(this.textLeftBottom));
		holder.viewLeftBottom.setTextColor(color2);
		holder.viewRightTop.setText(ElmeDorApp.formatHtml(this.textRightTop));
		holder.viewRightTop.setTextColor(color1);
		// The bottom-right text goes through the stars-coin formatter, which also receives the
		// target view, rather than the plain HTML formatter.
		holder.viewRightBottom.setText(ElmeDorApp.getInstance().formatStarsCoin(this.textRightBottom, holder.viewRightBottom));
		holder.viewRightBottom.setTextColor(color2);

		holder.view.setBackgroundColor(this.marked ?
			ContextCompat.getColor(holder.context, R.color.SelectedItemColor) :
			ContextCompat.getColor(holder.context, R.color.V2TransparentWhiteBg)
		);
		
		// The overlay shows under the same condition that makes BrowseViewProvider.onItemClick
		// show a warning instead of opening the item.
		holder.sharedVisibilityMaskView.setVisibility(ElmeDorApp.getInstance().sharedVisibilityGameAvailable(playMoney, siteVisibilityMask) ? View.GONE : View.VISIBLE);
	}

	public abstract ViewHolder createViewHolder(View view);
	
	/**
	 * Adds icons in iconDefs order, not bit order, for each set bit with a nonzero id, and stops
	 * once maxCount views exist. Clearing first removes icons from an earlier fill of the same
	 * holder. Example: mask 0x10000012 with maxCount 3 adds the images for 0x10000000, then 0x10,
	 * then 0x2.
	 */
	protected void addTypeIcons(ViewHolder holder, int maxCount) {
		
		holder.iconSet.removeAllViews();
		for (IconDef def : iconDefs) {
			if ((this.iconMask & def.bit) != 0 && def.id != 0) {
				ImageView imgView = new ImageView(holder.iconSet.getContext());
				imgView.setImageBitmap(ResourceCache.getInstance().getBitmap(def.id));
				imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				int size = holder.iconSet.getContext().getResources().getDimensionPixelSize(R.dimen.LobbyIconSize);
				holder.iconSet.addView(imgView, size, size);
				if (holder.iconSet.getChildCount() == maxCount) {
					break;
				}
			}
		}
		// The icon strip collapses when no bit matched.
		holder.iconSet.setVisibility(holder.iconSet.getChildCount() > 0 ? View.VISIBLE : View.GONE);
	}

}
