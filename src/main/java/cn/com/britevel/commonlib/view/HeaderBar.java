/*
 * Wraps a header layout found under R.id.header_layout and drives its parts: a title text, a back
 * image, a background view and a horizontal row of extra buttons. The constructor finds the header
 * root, either in a given view or in the activity. It caches the child views, registers itself as
 * the click listener for the back and title views, and then fills in the title and the buttons.
 * Back and title clicks go through onClick to the registered listeners. Extra buttons come from
 * resource ids or OtherBtn descriptors, each with its own listener class, and lookups search the
 * row by view id or tag.
 */
package cn.com.britevel.commonlib.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.britevel.commonlib.R;
import cn.com.britevel.commonlib.utils.UIUtils;

/**
 * 将标题栏封装成一个类
 */
public class HeaderBar implements View.OnClickListener{

	/**
	 * 回调接口
	 */
	@Deprecated
	public interface HeaderOtherListener {
		/**
		 * Called by OtherListener with the clicked view, only for buttons built by
		 * setOther(int...).
		 */
		public void onHeaderOtherButton(View other);
	}

	public interface HeaderBackListener {
		public void onHeaderBackButton(View back);
	}

	public interface HeaderTitleListener {
		public void onHeaderTitleButton(View tile);
	}

	public interface HeaderOtherBtnClickListener {
		/**
		 * Receives the clicked view and the id given in its OtherBtn, not its resource id.
		 */
		public void onHeaderOtherBtnClick(View view,int btn_id);
	}

	/**
	 * Each listener slot holds one listener, stays null until its add method is called, and is
	 * replaced on each later add.
	 */
	private HeaderBackListener headerBackListener;
	private HeaderOtherListener headerOtherListener;
	private HeaderTitleListener headerTitleListener;
	private HeaderOtherBtnClickListener mHeaderOtherBtnClickListener;

	/**
	 * 基本布局
	 */
	private View barView;
	private View bgView;

	/**
	 * 标题
	 */
	private TextView titleView;

	/**
	 * 其它按钮
	 */
	private LinearLayout otherLayout;
	private ImageView backView;
	private Activity activity;

	/**
	 * 不带参有带几个参数的构造方法
	 */
	public HeaderBar(Activity _activity) {
		// The casts pick the four-argument constructor; a null title is passed to
		// setTitle(String), and null buttons just leave the row empty.
		this(_activity, null, (String) null, (int[]) null);
	}

	public HeaderBar(Activity _activity, String _title) {
		this(_activity, null, _title, (int[]) null);
	}

	public HeaderBar(Activity _activity, String _title, int... _others) {
		this(_activity, null, _title, _others);
	}

	public HeaderBar(Activity _activity, View _view, String _title,
			int... _others) {
		activity = _activity;
		// The layout must contain header_layout and its four children, because initView and
		// initListener use them without checks.
		if (_view != null) {
			barView = _view.findViewById(R.id.header_layout);
		} else {
			barView = activity.findViewById(R.id.header_layout);
		}
		// Order matters: initView needs barView, and initListener needs the backView and titleView
		// that initView sets.
		initView();
		initListener();

		setTitle(_title);
		setOther(_others);
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		bgView = barView.findViewById(R.id.header_bg_view);
		titleView = barView.findViewById(R.id.header_title_view);
		otherLayout = (LinearLayout) barView
				.findViewById(R.id.header_other_view);
		backView = barView.findViewById(R.id.header_back_view);
	}

	private void initListener() {
		backView.setOnClickListener(this);
		titleView.setOnClickListener(this);
	}

	// ///////公共方法

	/**
	 * 给标题赋值
	 */
	public void setTitle(int _resourceId) {
		titleView.setText(activity.getResources().getString(_resourceId));
	}

	public void setTitle(String _title) {
		titleView.setText(_title);
	}

	/**
	 * 设置标题文字右侧显示资源
     */
	public  void  setTitleRightIcon(int resId){
		UIUtils.setTextViewDrawables(activity,titleView,resId, 3);
	}

	/**
	 * 显示返回按钮
	 * 
	 * @param resId
	 *            小于等于0,则不显示
	 */
	public void setBack(int resId) {
		// This also replaces the view id with resId, so setBack(0) gives id 0 and hides the
		// button; onClick compares by reference, so the new id does not affect it.
		backView.setId(resId);
		if (resId <= 0) {
			backView.setImageDrawable(null);
			backView.setVisibility(View.GONE);
		} else {
			backView.setImageResource(resId);
			backView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示其它按钮
	 * 
	 * @param others
	 */
	 @Deprecated
	public void setOther(int... others) {
		// Clearing first makes each call replace the earlier buttons rather than add to them.
		otherLayout.removeAllViews();
		if (others != null && others.length > 0) {
			// The same horizontal padding is used for every button; text buttons wrap their width
			// and fill the height, while image buttons are square with side x72.
			int pad = activity.getResources().getDimensionPixelSize(
					R.dimen.x15);
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					activity.getResources().getDimensionPixelOffset(R.dimen.x72),
					activity.getResources().getDimensionPixelOffset(R.dimen.x72));
			for (int other : others) {
				// Ids of zero or below are skipped, and resource types other than string or
				// drawable add nothing.
				if (other > 0) {
					String typeName = activity.getResources()
							.getResourceTypeName(other);
					if (typeName.equalsIgnoreCase("string")) {
						TextView btn = new TextView(activity);
						// The view id and the tag are both the resource id, so getOtherViewById
						// and getOtherButtonById both find this button by that id.
						btn.setId(other);
						btn.setText(other);
						btn.setGravity(Gravity.CENTER);
						btn.setTextColor(Color.parseColor("#333333"));
						btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						btn.setPadding(pad, 0, pad, 0);
						btn.setTag(other);
						// Each button gets its own OtherListener, which reads headerOtherListener
						// at click time, so a listener registered after setOther still receives
						// clicks.
						btn.setOnClickListener(new OtherListener());
						otherLayout.addView(btn, textParams);
					} else if (typeName.equalsIgnoreCase("drawable")) {
						ImageView btn = new ImageView(activity);
						btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						btn.setId(other);
						btn.setImageResource(other);
						btn.setPadding(pad, 0, pad, 0);
						btn.setOnClickListener(new OtherListener());
						btn.setTag(other);
						otherLayout.addView(btn, imageParams);
					}
				}
			}
		}
	}


	/**
	 * 设置其他按钮，文字，图片资源dawable
	 * @param otherBtn（顺序显示在标题右侧）
     */
	public void setOther(OtherBtn... otherBtn){
		otherLayout.removeAllViews();

		if (otherBtn != null && otherBtn.length > 0) {
			int pad = activity.getResources().getDimensionPixelSize(
					R.dimen.x15);

			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);

			LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
					activity.getResources().getDimensionPixelOffset(R.dimen.x72),
					activity.getResources().getDimensionPixelOffset(R.dimen.x72));


			for (int i = 0; i < otherBtn.length ; i++ ){
				OtherBtn ob = otherBtn[i];
				// Null entries and entries with a null resource are skipped, and they leave no gap
				// in the row.
				if(ob != null && ob.getBtnRes() != null){
					Object res = ob.getBtnRes();
					int btnId = ob.getId();

					// The kind of view is chosen from the runtime type of the resource; types
					// other than the four handled here add nothing.
					if(res instanceof String){
						TextView btn = new TextView(activity);
						btn.setText((String) res);
						btn.setGravity(Gravity.CENTER);
						btn.setTextColor(Color.parseColor("#333333"));
						btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
						btn.setPadding(pad, 0, pad, 0);
						btn.setOnClickListener(new OtherBtnClickListener(btnId));
						// The tag holds the caller's button id, which getOtherButtonById matches;
						// these views get no explicit view id.
						btn.setTag(btnId);
						otherLayout.addView(btn,textParams);
					}else if(res instanceof  Uri){
						ImageView btn = new ImageView(activity);
						btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						btn.setImageURI((Uri)res);
						btn.setPadding(pad, 0, pad, 0);
						btn.setOnClickListener(new OtherBtnClickListener(btnId));
						btn.setTag(btnId);
						otherLayout.addView(btn,imageParams);
					}else if(res instanceof  Bitmap){
						ImageView btn = new ImageView(activity);
						btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
						btn.setImageBitmap((Bitmap)res);
						btn.setPadding(pad, 0, pad, 0);
						btn.setOnClickListener(new OtherBtnClickListener(btnId));
						btn.setTag(btnId);
						otherLayout.addView(btn,imageParams);
					}else if(res instanceof Integer){
						// An Integer is handled like the resource-id path: the view id is the
						// resource id, but the tag and callback use btnId. For example,
						// OtherBtn(R.string.x, 7) reports 7 on click.
						int other = (Integer) res;
						String typeName = activity.getResources()
								.getResourceTypeName(other);
						if (typeName.equalsIgnoreCase("string")) {
							TextView btn = new TextView(activity);
							btn.setId(other);
							btn.setText(other);
							btn.setGravity(Gravity.CENTER);
							btn.setTextColor(Color.parseColor("#333333"));
							btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
							btn.setPadding(pad, 0, pad, 0);
							btn.setOnClickListener(new OtherBtnClickListener(btnId));
							btn.setTag(btnId);

							otherLayout.addView(btn, textParams);
						} else if (typeName.equalsIgnoreCase("drawable")) {
							ImageView btn = new ImageView(activity);
							btn.setScaleType(ImageView.ScaleType.FIT_CENTER);
							btn.setId(other);
							btn.setImageResource(other);
							btn.setPadding(pad, 0, pad, 0);
							btn.setOnClickListener(new OtherBtnClickListener(btnId));
							btn.setTag(btnId);
							otherLayout.addView(btn, imageParams);
						}
					}
				}
			}

		}
	}


	public void showHeadBar() {
		// Both show and hide do nothing when no header root was found.
		if (barView == null) {
			return;
		}
		barView.setVisibility(View.VISIBLE);
	}

	public void hideHeadBar() {
		if (barView == null) {
			return;
		}
		barView.setVisibility(View.GONE);
	}

	public void setOtherTextColor(int res, int color) {
		View other = getOtherViewById(res);
		if (other instanceof TextView) {
			TextView tv = (TextView) other;
			// color is a color resource id resolved through the resources, unlike setTitleColor,
			// which takes a color value.
			tv.setTextColor(activity.getResources().getColor(color));
		}
	}

	public void setTitleColor(int color) {
		titleView.setTextColor(color);
	}

	/**
	 * 设置HeadBar背景色
	 * 
	 * @param color
	 */
	public void setHeadBarBackgroundColor(int color) {
		// This colours the bar root, while setAlpha changes only the separate background view, so
		// the two can be combined.
		barView.setBackgroundColor(color);
	}

	/**
	 * 只是设置背景的透明度
	 * 
	 * @param alpha
	 */
	public void setAlpha(float alpha) {
		bgView.setAlpha(alpha);
	}

	/**
	 * 单击事件
	 */
	@Override
	final public void onClick(View view) {
		// Views are matched by reference, because setBack may change the back view's id.
		if (view == backView) {
			if (null != headerBackListener) {
				headerBackListener.onHeaderBackButton(view);
			} else {
				// With no back listener, the back button closes the activity.
				activity.finish();
			}
		} else if (view == titleView) {
			if (null != headerTitleListener) {
				headerTitleListener.onHeaderTitleButton(view);
			}
		}
	}

	public TextView getTitleView() {
		return titleView;
	}

	public View getBarView() {
		return barView;
	}

	/**
	 * 根据id取相关的组件
	 * 
	 * @param viewId
	 * @return
	 */
	@Deprecated
	public View getOtherViewById(int viewId) {
		// Returns the first child whose view id matches. Buttons built from OtherBtn String, Uri
		// or Bitmap resources have no explicit id.
		View view = null;
		int count = otherLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			view = otherLayout.getChildAt(i);
			if (viewId == view.getId()) {
				return view;
			}
		}
		return null;
	}

	/**
	 * 根据按钮id取按钮
	 * @return
     */
	public  View getOtherButtonById(int button_id){
		View view = null;
		int count = otherLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			view = otherLayout.getChildAt(i);
			// The tag is unboxed as an Integer. setOther(int...) tags buttons with their resource
			// id, and setOther(OtherBtn...) tags them with the caller's id.
			if (button_id == (Integer) view.getTag()) {
				return view;
			}
		}
		return null;

	}

	// ////////监听器
	@Deprecated
	public void addHeaderOtherListener(HeaderOtherListener listener) {
		this.headerOtherListener = listener;
	}

	public void addHeaderOtherBtnClickListener(HeaderOtherBtnClickListener listener){
		this.mHeaderOtherBtnClickListener = listener;
	}

	public void addHeaderBackListener(HeaderBackListener listener) {
		this.headerBackListener = listener;
	}

	public void addHeaderTitleListener(HeaderTitleListener listener) {
		this.headerTitleListener = listener;
	}

	// ///////////内部类
	@Deprecated
	class OtherListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (headerOtherListener != null) {
				headerOtherListener.onHeaderOtherButton(v);
			}
		}
	}

	/**
	 * Captures the caller's id when the button is built, and reads the shared listener field only
	 * at click time.
	 */
	class OtherBtnClickListener implements View.OnClickListener{
		private int mBtnId;

		OtherBtnClickListener(int btnId){
			this.mBtnId = btnId;
		}

		@Override
		public void onClick(View v) {
			if(mHeaderOtherBtnClickListener != null){
				mHeaderOtherBtnClickListener.onHeaderOtherBtnClick(v,mBtnId);
			}
		}
	}

	/**
	 * Pairs one displayable resource (String text, Uri image, Bitmap, or string or drawable
	 * resource id) with a caller-chosen id reported on click.
	 */
	public static class OtherBtn{
		//按钮显示资源
		private Object mBtnRes;
		//按钮id
		private int mId;

		public OtherBtn(String res, int id){
			this.mBtnRes = res;
			this.mId = id;
		}

		public OtherBtn(Uri res, int id){
			this.mBtnRes = res;
			this.mId = id;
		}

		public OtherBtn(Bitmap res,int id){
			this.mBtnRes = res;
			this.mId = id;
		}

		public OtherBtn(Integer res,int id){
			this.mBtnRes = res;
			this.mId = id;
		}

		public Object getBtnRes() {
			return mBtnRes;
		}

		/**
		 * This accepts any Object, but setOther builds a button only for the four types the
		 * constructors take.
		 */
		public void setBtnRes(Object btnRes) {
			mBtnRes = btnRes;
		}

		public int getId() {
			return mId;
		}

		public void setId(int id) {
			mId = id;
		}
	}
}
