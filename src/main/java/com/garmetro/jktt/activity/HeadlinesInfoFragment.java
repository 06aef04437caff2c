/*
 * Shows a paged feed of headline photos and a full-screen image viewer. onCreateView and each
 * footer load call getPhoto, which requests the next page and appends the beans to mPhotoList. It
 * then rebuilds, from all beans so far, the thumbnail list handed to the CustomScrollView and map,
 * which links each thumbnail URL to its intro images. A click on a FlowView or a tagged
 * LinearLayout looks its URL up in map and opens the popup whose ViewPager pages through that
 * list. The pager holds at most three ImageViews at a time, and PointChangeListener moves this
 * window around curPage.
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
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.ab.fragment.AbFragment;
import com.garmetro.jktt.R;
import com.garmetro.jktt.api.APIHeadlines;
import com.garmetro.jktt.api.VolleyCallback;
import com.garmetro.jktt.bean.HeadLinesInfoBean;
import com.garmetro.jktt.bean.HeadLinesInfoBean.IntroBean;
import com.garmetro.jktt.utils.ImageLoaderUtil;
import com.garmetro.jktt.utils.LogUtil;
import com.garmetro.jktt.view.CustomScrollView;
import com.garmetro.jktt.view.FlowView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 功    能： 头条信息fragment
 */
public class HeadlinesInfoFragment extends AbFragment implements OnClickListener {
	
	protected View rootView;
	/**
	 * Holds every bean received across all pages; each successful load rescans the whole list, not
	 * just the new page.
	 */
	private List<HeadLinesInfoBean> mPhotoList;
	/**
	 * Page number the next request will send.
	 */
	private int mCurrentPageNum = 1;
	private Activity mActivity;
	private PopupWindow pop;
	private ViewPager viewPager;
	/**
	 * The ImageViews the pager holds right now: up to two after a click, up to three while paging.
	 * onDismiss cancels their pending loads.
	 */
	private ArrayList<View> imgViews;
	private TextView txtViewCurPage;
	/**
	 * Index in curImgList of the image on screen; with totalPage, the size of that list, it drives
	 * the "n/total" label.
	 */
	private int curPage;
	private int totalPage;
	/**
	 * Maps a thumbnail URL to that bean's intro images with nulls removed; filled by getPhoto and
	 * read by onClick.
	 */
	private Map<String,List<IntroBean>> map;
	private List<IntroBean> curImgList;
	private String mModel;
	private ViewPagerAdapter adapter;
	/**
	 * Set while a request is in flight, so a second trigger sends nothing and does not advance
	 * mCurrentPageNum.
	 */
	private boolean isLoading;
	private CustomScrollView scrollView;
	
	private ViewGroup viewGrop;
	
	public HeadlinesInfoFragment() {
		mPhotoList = new ArrayList<HeadLinesInfoBean>();
	}

	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_headlines_info, null);
		mActivity = getActivity();

		ImageLoaderUtil.init(mActivity);
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			// Without arguments mModel stays null and is still put into every request's
			// parameters.
			mModel = bundle.getString("model");
		}
		map = new HashMap<String, List<IntroBean>>();
		curImgList = new ArrayList<IntroBean>();
		getPhoto();

		scrollView = (CustomScrollView) rootView.findViewById(R.id.my_scroll_view);
		LayoutInflater mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		viewGrop = (ViewGroup) mLayoutInflater.inflate(R.layout.pop_photo_view, null);

		// The popup's content is the pager layout, so the pager and label below are looked up in
		// viewGrop, not rootView.
		pop = new PopupWindow(viewGrop, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		pop.setContentView(viewGrop);

		// 获取焦点
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);

		// 设置背景
		pop.setBackgroundDrawable(new BitmapDrawable());
		pop.update();

		pop.setOnDismissListener(new OnDismissListener() {

			// Stops image loads still pending for the views the pager held when it closed.
			public void onDismiss() {
				for (View iv : imgViews) {
					ImageLoaderUtil.canceldisplayImage((ImageView) iv);
				}
			}
		});
		
		viewPager = (ViewPager)viewGrop.findViewById(R.id.imagePages);
		txtViewCurPage = (TextView)viewGrop.findViewById(R.id.txtViewcurpage);
		
		// 上拉加载
		scrollView.setOnFooterLoadListener(new CustomScrollView.OnFooterLoadListener() {
			// Each footer load asks for the page after the last one sent; while a request is
			// running, the call does nothing.
			public void onFooterLoad(CustomScrollView scrollView) {
				getPhoto();
			}
		});
		return rootView;
	}

	/**
	 * Both branches build the same viewer. Only the first two images get views up front: a list of
	 * 5 gives views for items 0 and 1 and the label "1/5", and later views are made as the user
	 * pages. A click while the popup is showing only closes it.
	 */
	public void onClick(View v) {
		if(v instanceof FlowView){
			viewPager.destroyDrawingCache();
			FlowView fv = (FlowView)v;
			String url = fv.get_url();
			curImgList = map.get(url);
			imgViews = new ArrayList<View>();
			if(curImgList.size() <= 2){
				for(int i = 0; i < curImgList.size(); i++){
					ImageView imageView = new ImageView(mActivity);
					// Tapping any full-size image closes the viewer.
					imageView.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							pop.dismiss();
						}
					});
					ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
					imgViews.add(imageView);
				}
			}else{
				for(int i = 0; i < 2; i++){
					ImageView imageView = new ImageView(mActivity);
					imageView.setOnClickListener(new OnClickListener() {

						public void onClick(View arg0) {
							pop.dismiss();
						}
					});
					
					ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
					imgViews.add(imageView);
				}
			}
			if(adapter == null)
				adapter = new ViewPagerAdapter();
			totalPage = curImgList.size();
			curPage = 0;
			txtViewCurPage.setText(Integer.toString(curPage+1)+"/" + Integer.toString(totalPage));
			adapter.updateImgViews(imgViews);
			viewPager.setAdapter(adapter);
			// A fresh listener is set each time; it reads curPage, which was just reset to 0.
			viewPager.setOnPageChangeListener(new PointChangeListener());
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				viewPager.setCurrentItem(0);
				pop.showAtLocation(viewGrop, Gravity.CENTER, 0, 0);
			}
		}else if(v instanceof LinearLayout){
			// Thumbnail rows carry their map key under the R.string.image_url tag; rows without
			// one are ignored.
			String url =  (String)v.getTag(R.string.image_url);
			if(url != null){
				viewPager.destroyDrawingCache();
				curImgList = map.get(url);
				imgViews = new ArrayList<View>();
				if(curImgList.size() <= 2){
					for(int i = 0; i < curImgList.size(); i++){
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new OnClickListener() {

							public void onClick(View arg0) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				}else{
					for(int i = 0; i < 2; i++){
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new OnClickListener() {

							public void onClick(View arg0) {
								pop.dismiss();
							}
						});
						
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				}
				if(adapter == null)
					adapter = new ViewPagerAdapter();
				totalPage = curImgList.size();
				curPage = 0;
				txtViewCurPage.setText(Integer.toString(curPage+1)+"/" + Integer.toString(totalPage));
				adapter.updateImgViews(imgViews);
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new PointChangeListener());
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					viewPager.setCurrentItem(0);
					pop.showAtLocation(viewGrop, Gravity.CENTER, 0, 0);
				}
			}
		}
	}

	private LinkedHashMap<String, String> setParas() {
		LinkedHashMap<String, String> pars = new LinkedHashMap<String, String>();
		pars.put("model", mModel);
		// Post-increment: the first request sends pageNum 1 and the next sends 2. A failed request
		// steps the counter back, so its page is requested again.
		pars.put("pageNum", String.valueOf(mCurrentPageNum++));
		return pars;
	}

	/**
	 * Requests the next page. On success it stores pageCount in the scroll view, then rescans all
	 * of mPhotoList. The thumbnail and bean lists given to updateImageList therefore cover every
	 * page so far, in order, and hold only beans with a usable image.
	 */
	@SuppressLint("WrongCall")
	private void getPhoto() {
		if (!isLoading) {
			isLoading = true;
			String url = "http://api.headlines.example/v1/toutiao/app_toutiao_info.php";
			APIHeadlines.getHeadlinesInfoList(setParas(), url,
					new VolleyCallback<Map<String, Object>>() {

						public void onSuccess(Map<String, Object> result) {
							isLoading = false;
							if(result == null || result.get("data") == null){
								LogUtil.d("api", "数据异常！");
							}else{
								List<HeadLinesInfoBean> photos = (List<HeadLinesInfoBean>)result.get("data");
								// pageCount is read only when data is present, and it is cast
								// straight to Integer.
								scrollView.setPageCount((Integer)result.get("pageCount"));
								
								if (photos != null && photos.size() > 0) {
									// New beans are appended before the scan, so the map entries
									// from earlier pages are put again with the same keys.
									mPhotoList.addAll(photos);
									List<String> photoList = new ArrayList<String>();
									List<HeadLinesInfoBean> existPhotoList = new ArrayList<HeadLinesInfoBean>();
									for (HeadLinesInfoBean bean : mPhotoList) {
										List<IntroBean> introBeanList = bean.getIntro();
										if(introBeanList != null && introBeanList.size() > 0){
											boolean isExist = false;
											int showIndex = -1;
											// The first intro entry with a non-empty image becomes
											// the thumbnail and the key into map, whose list holds no
											// null entries; beans with none are left out. If two
											// beans share that image URL, only the later one's intro
											// list stays in map.
											for(int i = 0; i < introBeanList.size(); i++){
												if(bean.getIntro().get(i) != null && bean.getIntro().get(i).getImg() != null
														&& bean.getIntro().get(i).getImg().length() > 0){
													isExist = true;
													showIndex = i;
													break;
												}
											}
											if(isExist){
												photoList.add(bean.getIntro().get(showIndex).getImg());
												List<IntroBean> introList = new ArrayList<IntroBean>(introBeanList);
												introList.removeAll(Collections.singleton(null));
												map.put(bean.getIntro().get(showIndex).getImg(), introList);
												existPhotoList.add(bean);
											}
										}
									}
									scrollView.updateImageList(photoList, existPhotoList);
									scrollView.loadMoreImages();
								}
							}
						}

						// Clears the loading flag so the next footer load can retry.
						public void onFailure(String errorCode,
								String errorMessage) {
							isLoading = false;
							mCurrentPageNum--;
						}

					});
		}
	}

	// Pager 监听事件
	class PointChangeListener implements OnPageChangeListener {


		public void onPageScrollStateChanged(int arg0) {
			
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		/**
		 * Positions are relative to the window of at most three views, not to curImgList. With 5
		 * images: at curPage 0, pos 1 makes curPage 1 with window 0..2. Then pos 2 makes curPage 2
		 * with window 1..3. At curPage 3, pos 2 makes curPage 4, the last, with window 3..4. From
		 * there pos 0 goes back to 3 with window 2..4.
		 */
		public void onPageSelected(int pos) {
			// A new list is made on every call, even when no move follows, so onDismiss only
			// cancels loads for the newest list.
			imgViews = new ArrayList<View>();
			boolean isUpdate = false;
			// First image, swiped to the second view.
			if(curPage == 0 && pos == 1){
				curPage++;
				isUpdate = true;
			}else if(curPage == curImgList.size()-1 && pos == 0){
				curPage--;
				isUpdate = true;
			}else if(curPage != 0 && curPage != curImgList.size() - 1){
				if(pos == 0){
					curPage--;
					isUpdate = true;
				}else if(pos == 2){
					curPage++;
					isUpdate = true;
				}
			}
			if(isUpdate){
				// At the last image, the window is the last two images. A one-image list never
				// gets here, since no move is possible.
				if(curPage == curImgList.size()-1 ){
					for(int i = curImgList.size() - 2; i<= curImgList.size() - 1; i++){
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new OnClickListener() {

							public void onClick(View arg0) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				}else if(curPage == 0){
					for(int i = 0; i <= 1; i++){
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new OnClickListener() {

							public void onClick(View arg0) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				}else{
					// A middle image gets its neighbours on both sides, so the current one sits in
					// view 1.
					for(int i = curPage - 1; i <= curPage + 1; i++){
						ImageView imageView = new ImageView(mActivity);
						imageView.setOnClickListener(new OnClickListener() {

							public void onClick(View arg0) {
								pop.dismiss();
							}
						});
						ImageLoaderUtil.displayImage(curImgList.get(i).getImg(), imageView);
						imgViews.add(imageView);
					}
				}
				if(adapter == null)
					adapter = new ViewPagerAdapter();
				adapter.updateImgViews(imgViews);
				// Setting the adapter again makes the pager drop its old pages and build the new
				// window.
				viewPager.setAdapter(adapter);
				viewPager.setOnPageChangeListener(new PointChangeListener());
				// The current image is view 0 only at the start of the list; in every other window
				// it is view 1.
				if(curPage == 0)
					viewPager.setCurrentItem(0);
				else
					viewPager.setCurrentItem(1);
				txtViewCurPage.setText(Integer.toString(curPage+1)+"/" + Integer.toString(totalPage));
			}
		}

	}
	/**
	 * Serves the ImageViews in pagerImgViews directly as pages; each view is also its own page
	 * key.
	 */
	class ViewPagerAdapter extends PagerAdapter {

		// 界面列表
		private ArrayList<View> pagerImgViews;

		/**
		 * Replaces the list by reference. Callers set the adapter on the pager again right after,
		 * so the pager builds pages from the new list.
		 */
		public void updateImgViews(ArrayList<View> imgViews){
			pagerImgViews = imgViews;
		}
		public int getCount() {
			return pagerImgViews.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {

			return super.getItemPosition(object);
		}

		/**
		 * The pager may ask to remove a position from a longer, earlier window after
		 * updateImgViews swapped in a shorter list; such positions are skipped.
		 */
		public void destroyItem(View container, int position, Object object) {
			if (position < pagerImgViews.size())
				((ViewPager) container).removeView(pagerImgViews.get(position));
		}

		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pagerImgViews.get(position));
			return pagerImgViews.get(position);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is kept, so a restored viewer starts from whatever the next click builds.
		 */
		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}

		public void finishUpdate(View container) {
		}
	}
}
