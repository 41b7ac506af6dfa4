package jp.co.evneren.tool.offwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class ScrollBgView extends HorizontalScrollView 
{
	/**
	 * Item width for each tag index, so tag_nb must be 0 to 3.
	 */
	private static final int[] tagDimens = {
		R.dimen.sel_style_area,
		R.dimen.sel_bg_area,
		R.dimen.sel_bg_area,
		R.dimen.sel_text_area
	};
	
	/**
	 * The base copy of the items starts this many item widths in from the left.
	 */
	private final int visibleCount = 6;
	private int tagIndex = 0;
	private OffWidgetFill owner;
	private float scrollPos;

	int itemWidth;
	int selectedIndex = 0;

	float offset;
	private int itemCount = 10;	
	private float wrapOffset;
	
	public ScrollBgView(Context context) {
		super(context);
		if (!isInEditMode()) init(context, null);
	}

	public ScrollBgView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (!isInEditMode()) init(context, attrs);		
	}

	public ScrollBgView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (!isInEditMode()) init(context, attrs);		
	}
	
	// keeps the scroll position inside one copy of the repeated items
	private void wrapScroll(float x, float y) {
		// Position from the start of the base copy, plus half an item so folding happens at item
		// centres. With item 100, offset -200 and 10 items, scrollX 300 gives -50. Then wrapOffset
		// is 950 and the view jumps to 1300.
		scrollPos = getScrollX() - (itemWidth * visibleCount + offset) + itemWidth / 2;
		
		if (scrollPos < 0 || scrollPos >= itemCount * itemWidth) {
			// Adding one full copy before % keeps the result non-negative for positions down to
			// minus one copy, since Java's % keeps the dividend's sign.
			wrapOffset = (scrollPos + itemCount * itemWidth) % (itemCount * itemWidth);
			scrollTo((int)(itemWidth * visibleCount + offset + wrapOffset - itemWidth / 2), 0);
		}		
	}
	
	private void init(Context context, AttributeSet attrs) {
		// The hosting context must be an OffWidgetFill, or this cast throws.
		owner = (OffWidgetFill) context;
		
		if (attrs != null) {
			// When attrs exist, both tag_nb and count must be present as integers, or parseInt
			// throws.
			tagIndex = Integer.parseInt(attrs.getAttributeValue(null, "tag_nb"));
			itemCount = Integer.parseInt(attrs.getAttributeValue(null, "count"));
		}
		this.setTag(tagIndex);		
		itemWidth = context.getResources().getDimensionPixelSize(tagDimens[tagIndex]);
		selectedIndex = owner.getOption(tagIndex);

		// Centres one item in the scroll area. For example, an area of 500 and item of 100 give
		// -200.
		offset = - (context.getResources().getDimensionPixelSize(R.dimen.scroll_area_width) / 2 - itemWidth / 2);
	}
	
	private void snapToItem(float x, float y) {
		
		wrapScroll(x, y);
		
		scrollPos = getScrollX() - (itemWidth * visibleCount + offset);
		// Rounds to the nearest item. For example, scrollX 730 with base 400 and item 100 gives
		// 3.3, which becomes 3, and the view scrolls to (3+6)*100-200 = 700.
		scrollPos = Math.round(scrollPos / itemWidth);		
		// Adding itemCount maps a rounded -1 to itemCount-1.
		selectedIndex = ((int) scrollPos + itemCount) % itemCount;
		smoothScrollTo((int)((selectedIndex + visibleCount) * itemWidth + offset), 0);
	}
	
	public void snapLater() {		
		// Defers snapping to a ScrollBgRunnable posted on this view's message queue.
		post(new ScrollBgRunnable(this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The superclass performs the scroll first, and wrapping and snapping then adjust the
		// result. Actions other than down, move and up return false.
		super.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			break;
		case MotionEvent.ACTION_MOVE:
			wrapScroll(x, y);
			break;
		case MotionEvent.ACTION_UP:
			snapToItem(x, y);
			owner.setOption(tagIndex, selectedIndex);
			owner.updateIcons();
			break;
		default:
			return false;
		}
		
		return true;
	}
}
