/*
 * Scales pixel sizes designed for a 1920x1080 reference screen to the device's real display. One
 * lazily created instance stores the display size read from the first context it is given, and
 * each scaled value is the input times the real-to-reference ratio on one axis. compact walks a
 * view tree depth-first and rewrites each view's size, margins, padding and text size in place.
 * compactWidth does the same walk but scales every dimension by the width ratio, apart from text
 * size. Values are multiplied on each run, so running compact twice on the same views scales them
 * twice.
 */
package com.calvatix.tv.plugin.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.TextView;

/**
 * 屏幕适配数值
 * 
 * 
 */
public class CalvatixLayout {

	/**
	 * Created by the first getInstance call and reused afterwards, so the display size never
	 * changes after that call.
	 */
	private static CalvatixLayout mSingleton;

	/**
	 * These defaults are replaced in the constructor by the display's pixel size.
	 */
	public float screenWidth = 1920;
	public float screenHeight = 1080;
	
	/**
	 * Reference design resolution that serves as the divisor of both scale ratios.
	 */
	private float mStandardScreenWidth = 1920;
	private float  mStandardScreenHeight = 1080;

	private CalvatixLayout(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Later calls with another context return the same instance and do not re-read the display
	 * metrics.
	 */
	public static CalvatixLayout getInstance(Context context) {

		if (mSingleton == null) {
			mSingleton = new CalvatixLayout(context);
		}

		return mSingleton;
	}

	private float computeWidth(float number) {

		// On a 1280-wide screen the ratio is 1280/1920 ≈ 0.667, so 300 becomes 200.
		return computeSize(number, screenWidth/mStandardScreenWidth);
	}

	private float computeHeight(float number) {
		return computeSize(number, screenHeight/mStandardScreenHeight);
	}

	private float computeSize(float number, float scale) {
		return number * scale;
	}

	public float getNumberWidth(float number) {
		return computeWidth(number);
	}

	/**
	 * The int cast truncates toward zero, so on a 1280-wide screen 100 becomes 66.67 and then 66.
	 */
	public int getNumberWidth(int number) {
		return (int) computeWidth(number);
	}

	public int getNumberHeight(int number) {
		return (int) computeHeight(number);
	}

	public float getNumberHeight(float number) {
		return computeHeight(number);
	}

	/**
	 * Text follows the height ratio only, so a 1280x720 screen scales text by 0.667 whatever its
	 * width.
	 */
	public float getFontSize(float size) {
		return computeHeight(size);
	}

	public float getScreenWidth() {
		return screenWidth;
	}

	public float getScreenHeight() {
		return screenHeight;
	}

	public float getWidthScale() {
		return screenWidth/mStandardScreenWidth;
	}

	public float getHeightScale() {
		return screenHeight/mStandardScreenHeight;
	}

	/**
	 * Each parent is scaled before its children; a null view is ignored.
	 */
	public void compact(View view) {
		if (view == null) {
			return;
		}
		if (view instanceof ViewGroup) {
			compactView(view);
			ViewGroup parent = (ViewGroup) view;
			for (int i = 0; i < parent.getChildCount(); i++) {
				compact(parent.getChildAt(i));
			}
		} else {
			compactView(view);
		}
	}
	
	
	/**
	 * Same depth-first walk as compact, but each view goes through compactViewByWidth.
	 */
	public void compactWidth(View view) {
		if(view == null) {
			return;
		}
		if(view instanceof ViewGroup) {
			compactViewByWidth(view);
			ViewGroup parent = (ViewGroup) view;
			for (int i = 0; i < parent.getChildCount(); i++) {
				compactWidth(parent.getChildAt(i));
			}
		}else {
			compactViewByWidth(view);
		}
	}
	
	
	// 宽度按屏宽、高度按屏高缩放
	public void compactView(View child) {
		if(child == null) {
			return;
		}
		// Left and right margins use the width ratio, top and bottom the height ratio, and each
		// result is truncated to int.
		LayoutParams params = child.getLayoutParams();
		// 判断如果是有margin的控件 就让他执行margin适配工作
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).leftMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberWidth(
							((MarginLayoutParams) params).leftMargin);
			((MarginLayoutParams) params).rightMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberWidth(
							((MarginLayoutParams) params).rightMargin);
			((MarginLayoutParams) params).topMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberHeight(
							((MarginLayoutParams) params).topMargin);
			((MarginLayoutParams) params).bottomMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberHeight(
							((MarginLayoutParams) params).bottomMargin);
		}
		//总是适配宽高
		if (params instanceof LayoutParams) {
			// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative markers, not sizes; scaling -2
			// by 0.667 would give -1 and turn WRAP_CONTENT into MATCH_PARENT.
			if (params.height != LayoutParams.MATCH_PARENT
					&& params.height != LayoutParams.WRAP_CONTENT) {
				params.height = CalvatixLayout.getInstance(child.getContext())
						.getNumberHeight(params.height);
			}
			if (params.width != LayoutParams.MATCH_PARENT
					&& params.width != LayoutParams.WRAP_CONTENT) {
				params.width = CalvatixLayout.getInstance(child.getContext())
						.getNumberWidth(params.width);
			}
		}
		if(params != null){
		// Setting the params again makes the view lay itself out with the new values.
		child.setLayoutParams(params);
		}
		// Padding is read from the view's current values and written back scaled.
		child.setPadding(
				//所有的查询结果 都用原来的
						CalvatixLayout.getInstance(child.getContext()).getNumberWidth(child.getPaddingLeft()),
						CalvatixLayout.getInstance(child.getContext()).getNumberHeight(child.getPaddingTop()),
						CalvatixLayout.getInstance(child.getContext()).getNumberWidth(child.getPaddingRight()),
						CalvatixLayout.getInstance(child.getContext()).getNumberHeight(child.getPaddingBottom()));
				// 字体大小设置
		// getTextSize returns pixels, so the scaled size is set with COMPLEX_UNIT_PX to avoid a
		// second density conversion.
		if (child instanceof TextView) {
			((TextView) child).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					CalvatixLayout.getInstance(child.getContext()).getFontSize(
							((TextView) child).getTextSize()));
		}
	}
	
	// 尺寸、边距、内边距均按屏宽缩放
	public void compactViewByWidth(View child) {
		// There is no null check here, so the child must be non-null; compactWidth drops null
		// views before calling.
		LayoutParams params = child.getLayoutParams();
		// 判断如果是有margin的控件 就让他执行margin适配工作
		if (params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).leftMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberWidth(
							((MarginLayoutParams) params).leftMargin);
			((MarginLayoutParams) params).rightMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberWidth(
							((MarginLayoutParams) params).rightMargin);
			((MarginLayoutParams) params).topMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberWidth(
							((MarginLayoutParams) params).topMargin);
			((MarginLayoutParams) params).bottomMargin = CalvatixLayout
					.getInstance(child.getContext()).getNumberWidth(
							((MarginLayoutParams) params).bottomMargin);
		}
		//总是适配宽高
		if (params instanceof LayoutParams) {
			if (params.height != LayoutParams.MATCH_PARENT
					&& params.height != LayoutParams.WRAP_CONTENT) {
				// Height uses the width ratio so shapes keep their proportions: on a 1280x1024
				// screen a 300x300 view becomes 200x200, not 200x284.
				params.height = CalvatixLayout.getInstance(child.getContext())
						.getNumberWidth(params.height);
			}
			if (params.width != LayoutParams.MATCH_PARENT
					&& params.width != LayoutParams.WRAP_CONTENT) {
				params.width = CalvatixLayout.getInstance(child.getContext())
						.getNumberWidth(params.width);
			}
		}
		if(params != null){
		child.setLayoutParams(params);
		}
		child.setPadding(
				//所有的查询结果 都用原来的
						CalvatixLayout.getInstance(child.getContext()).getNumberWidth(child.getPaddingLeft()),
						CalvatixLayout.getInstance(child.getContext()).getNumberWidth(child.getPaddingTop()),
						CalvatixLayout.getInstance(child.getContext()).getNumberWidth(child.getPaddingRight()),
						CalvatixLayout.getInstance(child.getContext()).getNumberWidth(child.getPaddingBottom()));
				// 字体大小设置
		// Text size still follows the height ratio.
		if (child instanceof TextView) {
			((TextView) child).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					CalvatixLayout.getInstance(child.getContext()).getFontSize(
							((TextView) child).getTextSize()));
		}
	}
	
}
