/*
 * Loads a paged feed of headline photo items into a custom scroll view and opens a full-screen
 * popup pager to browse one item's images. getPhoto asks the API for the next page, keeps items
 * that have at least one image, and maps each item's cover URL to its non-null image entries.
 * onClick looks up a clicked cover in that map and fills the pager. PointChangeListener rebuilds a
 * window of at most three image views around curPage on each swipe. The isLoading flag and
 * mCurrentPageNum are shared by the footer trigger and the network callbacks.
 */
package com.garmetro.jktt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.fragment.AbFragment;
import com.garmetro.jktt.R;
import com.garmetro.jktt.api.APIHeadlines;
import com.garmetro.jktt.api.VolleyCallback;
import com.garmetro.jktt.bean.HeadLinesInfoBean;
import com.garmetro.jktt.utils.ImageLoaderUtil;
import com.garmetro.jktt.utils.LogUtil;
import com.garmetro.jktt.view.CustomScrollViewXC;
import com.garmetro.jktt.view.FlowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on FlowView covers and on LinearLayout views tagged with an image URL; any other
 * view is ignored.
 */
public class HeadlinesInfoFragmentXC extends AbFragment implements View.OnClickListener{

	protected View rootView; // 当前的view，缓存起来
	private CustomScrollViewXC scrollView;
	private int mCurrentPageNum=1;
	private Activity mActivity;
	private String mModel;
	private List<HeadLinesInfoBean> mPhotoList = new ArrayList<HeadLinesInfoBean>();
	/**
	 * Cover URL to that item's non-null image entries. It is filled by getPhoto and read by
	 * onClick, and it grows across pages.
	 */
	private Map<String,List<HeadLinesInfoBean.IntroBean>> map;
	private PopupWindow pop;
	private ViewPager viewPager;
	private ViewGroup viewGrop;
	private ViewPagerAdapter  adapter;
	/**
	 * Views currently handed to the adapter. Each click and each page change builds a new list,
	 * and onDismiss cancels loads on the latest one.
	 */
	private ArrayList<View> imgViews;//viewPager的资源
	private TextView txtViewCurPage;//分页
	/**
	 * Full image list of the item open in the popup; curPage indexes this list, not the pager.
	 */
	private List<HeadLinesInfoBean.IntroBean> curImgList;
	/**
	 * Index into curImgList. The pager position is only 0, 1 or 2 inside the current window.
	 */
	private int curPage;//当前页数
	private int totalPage;//总页数
	/**
	 * Set while a request is in flight so footer loads cannot start a second, overlapping request.
	 */
	private boolean isLoading;


	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_headlines_info_xc, null);
		rootView = view;
		mActivity = getActivity();
		ImageLoaderUtil.init(mActivity);//初始化ImageLoader
		Bundle bundle = getArguments();
		if (bundle != null) {
			mModel = bundle.getString("model");
		}
		map = new HashMap<String, List<HeadLinesInfoBean.IntroBean>>();
		curImgList = new ArrayList<HeadLinesInfoBean.IntroBean>();
		getPhoto();
		scrollView = (CustomScrollViewXC) view.findViewById(R.id.my_scroll_view);

		//获取pupupwindow的布局，并实例出来
		viewGrop = (ViewGroup) ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_photo_view, null);
		// Full-screen popup; the last argument makes it focusable so it can take touches and the
		// back key.
		pop = new PopupWindow(viewGrop, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		pop.setContentView(viewGrop);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		// On older platform versions a PopupWindow reacts to outside touches only when it has a
		// background, so an empty BitmapDrawable is set.
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Stops pending image loads for the views that were in the pager, so closing the
				// popup drops downloads nobody will see.
				for (View iv:imgViews) {
					ImageLoaderUtil.canceldisplayImage((ImageView)iv);
				}
			}
		});

		//获取pupupwindow布局的里面的控件
		viewPager = (ViewPager) viewGrop.findViewById(R.id.imagePages);
		txtViewCurPage = (TextView) viewGrop.findViewById(R.id.txtViewcurpage);

		scrollView.setOnFooterLoadListener(new CustomScrollViewXC.OnFooterLoadListener() {
			@Override
			public void onFooterLoad(CustomScrollViewXC view) {
				// Reaching the footer requests the next page; getPhoto returns at once if a
				// request is still running.
				getPhoto();
			}
		});
		return rootView;
	}

	@Override
	public void onClick(View v) {
		//判断当前点击的view的类型 并且根据url从Map中取到对应url的imageViews 给新建的viewpage加载适配器
		if(v instanceof FlowView) {
			viewPager.destroyDrawingCache();//清除缓存
			FlowView fv=(FlowView)v;
			String url = fv.get_url();
			// The FlowView's URL is the cover URL that getPhoto used as the map key.
			curImgList = map.get(url);
			imgViews = new ArrayList<View>();
			// Only the first two images get views: the current page and its right neighbour. For 5
			// images, views are built for indices 0 and 1 and the label reads "1/5".
			if(curImgList.size()<=2){
				for (int i = 0; i < curImgList.size(); i++) {
					ImageView imageView = new ImageView(mActivity);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
					ImageLoaderUtil.displayImage(curImgList.get(i).getImg(),imageView);
					imgViews.add(imageView);
				}
			}else{
				for (int i = 0; i < 2; i++) {
					ImageView imageView = new ImageView(mActivity);
					imageView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							pop.dismiss();
						}
					});
					ImageLoaderUtil.displayImage(curImgList.get(i).getImg(),imageView);
					imgViews.add(imageView);
				}
			}
			if(adapter==null) {
				adapter = new ViewPagerAdapter();
			}
			// totalPage is the full image count, not the number of pager views, so the label shows
			// the real position.
			totalPage = curImgList.size();
			curPage = 0;
			txtViewCurPage.setText(Integer.toString(curPage + 1) + "/" + Integer.toString(totalPage));
			adapter.updateImgViews(imgViews);
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(new PointChangeListener());
			// A click while the popup is showing closes it instead of reopening it.
			if (pop.isShowing()) {
				pop.dismiss();// 关闭
			} else {
				viewPager.setCurrentItem(0);
				pop.showAtLocation(viewGrop, Gravity.CENTER, 0, 0);
			}
		}else if(v instanceof LinearLayout){
			// The URL comes from the tag stored under R.string.image_url; views without that tag
			// do nothing. The steps below match the FlowView branch.
			String url = (String)v.getTag(R.string.image_url);
			if(url!=null) {
				viewPager.destroyDrawingCache();//清除缓存
				curImgList = map.get(url);
				imgViews = new ArrayList<View>();
				if (curImgList.size() <= 2) {
					for (int i = 0; i < curImgList.size(); i++) {
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				} else {
					for (int i = 0; i < 2; i++) {
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				}
				if (adapter == null) {
					adapter = new ViewPagerAdapter();
				}
				totalPage = curImgList.size();
				curPage = 0;
				txtViewCurPage.setText(Integer.toString(curPage + 1) + "/" + Integer.toString(totalPage));
				adapter.updateImgViews(imgViews);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new PointChangeListener());
				if (pop.isShowing()) {
					pop.dismiss();// 关闭
				} else {
					viewPager.setCurrentItem(0);
					pop.showAtLocation(viewGrop, Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	private  LinkedHashMap<String,String> setParas() {
		// LinkedHashMap keeps the request parameters in insertion order: model, then pageNum.
		LinkedHashMap<String,String> pars=new LinkedHashMap<String,String>();
		pars.put("model",mModel);
		// Post-increment: the first request asks for page 1. The counter advances whenever
		// parameters are built, so each call asks for the next page; a failed request steps it back.
		pars.put("pageNum", String.valueOf(mCurrentPageNum++));

		return pars;
	}

	@SuppressLint("WrongCall")
	private void getPhoto(){
		if(isLoading) return;
		isLoading = true;
		String url = "http://api.photos.example/v1/toutiao/app_toutiao_info.php";
		APIHeadlines.getHeadlinesInfoList(setParas(),url, new VolleyCallback<Map<String, Object>>() {
			@Override
			public void onSuccess(Map<String,Object> result) {
				isLoading = false;
				// A usable result carries a "data" list of items and an Integer "pageCount" for
				// the scroll view.
				if(result!=null&&result.get("data")!=null){
					List<HeadLinesInfoBean> t = (List<HeadLinesInfoBean>) result.get("data");
					scrollView.setPageCount((Integer)result.get("pageCount"));
					if (t != null && t.size() > 0) {
						// mPhotoList holds every page loaded so far, and the loop rescans all of
						// it. The lists passed to the scroll view therefore cover all loaded
						// items, not just the new page.
						mPhotoList.addAll(t);
						List<String> photoList = new ArrayList<>();
						List<HeadLinesInfoBean> existPhotoList = new ArrayList<>();
						for (HeadLinesInfoBean bean : mPhotoList) {
							List<HeadLinesInfoBean.IntroBean> introBeanList = bean.getIntro();
							if(introBeanList!=null && introBeanList.size() > 0){
								boolean isExist = false;
								int showIndex = -1;
								// The cover is the first entry with a non-empty image URL. For
								// entries [null, img "", img "a"], showIndex is 2 and the cover is
								// "a"; an item with no such entry is skipped.
								for (int i = 0; i < introBeanList.size(); i++) {
									if(bean.getIntro().get(i)!=null&&bean.getIntro().get(i).getImg()!=null&&bean.getIntro().get(i).getImg().length()>0){
										isExist = true;
										showIndex = i;
										break;
									}
								}
								if (isExist) {
									photoList.add(bean.getIntro().get(showIndex).getImg());
									// Keyed by cover URL, without null entries. If two beans share a
									// cover URL, the later one overwrites the earlier entry.
									List<HeadLinesInfoBean.IntroBean> introList = new ArrayList<HeadLinesInfoBean.IntroBean>(introBeanList);
									introList.removeAll(Collections.singleton(null));
									map.put(bean.getIntro().get(showIndex).getImg(),introList);
									existPhotoList.add(bean);
								}
							}
						}
						// photoList and existPhotoList line up index by index: cover URL i belongs
						// to item i.
						scrollView.updateImageList(photoList, existPhotoList);
						scrollView.loadMoreImages();
					}
				}else{
					LogUtil.d("api","数据异常！");
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMessage) {
				isLoading = false;
				// Steps the page counter back so the next footer load asks for the same page
				// again.
				mCurrentPageNum--;
			}
		});

	}

	/**
	 * 指引页面更改事件监听器
	 */
	class PointChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

		@Override
		public void onPageSelected(int position) {
			boolean f = false;
			imgViews = new ArrayList<View>();
			//判断当前的位置 以及滑选的位置 如果刚好大于当前夜的位置就后移1位，如果刚好小于当前页的位置就前移1位，否则不做操作
			if(curPage==0&&position==1){
				curPage+=1;
				f = true;
			}else if(curPage==(curImgList.size()-1)&&position==0){
				curPage-=1;
				f = true;
			}else if(curPage!=0&&curPage!=curImgList.size()-1){
				if(position==0){
					curPage-=1;
					f=true;
				}else if(position==2){
					curPage+=1;
					f=true;
				}
			}
			if(f){
				//如果当前页刚好是最后一页就根据curImgList.size()-2与curImgList.size()-1展示
				if(curPage==curImgList.size()-1){
					for (int i = curImgList.size()-2; i <= curImgList.size()-1; i++) {
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(),imageView);
						imgViews.add(imageView);
					}
					//如果当前页刚好是第一页就根据0，1展示
				}else if(curPage==0){
					for (int i = 0; i <= 1; i++) {
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(),imageView);
						imgViews.add(imageView);
					}
					//如果当前页在中间就根据左右页展示
				}else{
					for (int i = curPage-1; i <= curPage+1; i++) {
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(),imageView);
						imgViews.add(imageView);
					}
				}
				if(adapter==null){
					adapter = new ViewPagerAdapter();
				}
				adapter.updateImgViews(imgViews);
				//让viewPage展示当前页
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new PointChangeListener());
				// The current image sits at item 0 only on the first page. Otherwise it is item 1,
				// the middle of three or the second of the last pair.
				if(curPage==0){
					viewPager.setCurrentItem(0);
				}else{
					viewPager.setCurrentItem(1);
				}
				//更改分页显示
				txtViewCurPage.setText(Integer.toString(curPage + 1) + "/" + Integer.toString(totalPage));
			}
		}
	}

	/**
	 * 自定义指引页面适配器
	 */
	class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Set through updateImgViews before the adapter is given to the pager; getCount reads its
		 * size.
		 */
		private ArrayList<View> pagerImgViews; //滑动展示的图片

		/**
		 * 刷新imgVies
		 */
		public void updateImgViews(ArrayList<View> imgViews) {
			// Keeps the caller's list itself. The caller then calls setAdapter again so the pager
			// picks up the new window.
			this.pagerImgViews = imgViews;
		}

		@Override
		public int getCount() {
			return pagerImgViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the ImageViews themselves, so the view and its key object are the same
			// instance.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public void destroyItem(View container, int position, Object object) {
			// The bound check skips positions past the end of the current list, since the list may
			// have been replaced by a shorter window.
			if(position<pagerImgViews.size())
				((ViewPager) container).removeView(pagerImgViews.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pagerImgViews.get(position));
			return pagerImgViews.get(position);
		}


		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Parcelable saveState() {
			// No pager state is saved, so nothing is restored after recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}
	}
}
