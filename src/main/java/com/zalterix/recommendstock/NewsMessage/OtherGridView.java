/*
 * A GridView that measures its height with a very large AT_MOST limit, so it takes the full height
 * of all its rows instead of scrolling within a fixed height.
 */
package com.zalterix.recommendstock.NewsMessage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class OtherGridView extends GridView {
	/*
	* 其他频道类
	*/

	public OtherGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}
	
	public void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a
		// MeasureSpec.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
