/*
 * Shows the signed-in user's album as a thumbnail strip (Gallery) kept in step with a full-screen
 * pager, and lets the user add, delete or mark a photo as the head image. The shared photos list
 * holds the real photos and, when there are fewer than maxPhotos entries, one trailing add-button
 * item. Both adapters read that list: the gallery shows every entry, while the pager leaves out
 * the add button. Network callbacks post MSG_UPDATE_PHOTOS or MSG_HIDE_LOADING to handler, which
 * calls showPhoto. Adding a photo runs through AvatarDialog, HeadImageUploader, onActivityResult,
 * the finish listener and then uploadHeadImage. Leaving through the back key or OnClick runs
 * saveChanges.
 */
package com.selnolix.qiniu.ui.personal;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.UserInfo;
import com.selnolix.qiniu.model.anchor.AlbumPhoto;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.db.dao.FriendDao;
import com.selnolix.qiniu.db.personal.PhotoDao;
import com.selnolix.qiniu.util.DensityUtil;
import com.selnolix.qiniu.util.HeadImageUploader;
import com.selnolix.qiniu.util.Logger2;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.util.UserUtil;
import com.selnolix.qiniu.ui.zone.HackyViewPager;
import com.selnolix.qiniu.view.FriendsZoneImageView;
import com.selnolix.qiniu.view.HeadImageView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人相册
 */
public class PersonalAlbumActivity extends FragmentActivity implements ViewPager.OnPageChangeListener{

	private static final String TAG = PersonalAlbumActivity.class.getSimpleName();
	
	private Gallery gallery;
	private HackyViewPager viewPager;
	private PhotoGalleryAdapter adapter;
	private PhotoPagerAdapter pagerAdapter;
	private ImageView noPictureIcon;
	private TextView noPictureHint;
	private TextView photoCountText;
	private ArrayList<AlbumPhoto> photos;
	private FriendDao userDbHelper;
	private Context context;
	private UserInfo user;
	private int addPhotoIconRes = R.drawable.personal_gallery_add_photo_button_selector;
	private HeadImageUploader headImageUploader;
	private AvatarDialog avatarDialog;
	/**
	 * Cap on list entries. A full album has maxPhotos real photos and no add button; otherwise the
	 * add button is the last entry, so at most maxPhotos - 1 real photos sit before it.
	 */
	private final int maxPhotos = 10;
	private View emptyView;   // Gallery空视图
	private PhotoFragment photoFragmentFactory;
	private GalleryMenuDialog actionDialog;
	private int deletePosition;
	private PhotoDao photoDao;
	/**
	 * Gate for showPhotoPicker. It is false from the moment the uploader finishes until the upload
	 * callback returns, so no second picker can open during an upload.
	 */
	private Boolean uploading = true;
	private ProgressBar progressBar ;
	private ApiClient2 apiClient;
	private String headUrl;
	private final int MSG_UPDATE_PHOTOS = 0;
	private final int MSG_HIDE_LOADING = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personal_gallery);
		photoFragmentFactory = new PhotoFragment();
		context = this;
		userDbHelper = new FriendDao(context);
		user = userDbHelper.queryUser(UserUtil.getUin(context));
		// Cached once here; saveChanges compares the flagged head photo's id against this value to
		// decide whether to send a head-image request.
		headUrl = user.getHeadUrl();
		photos = new ArrayList<AlbumPhoto>();
		// initViews must run before loadPhotos, because loadPhotos can call showPhoto, which uses
		// the adapters and views created there.
		initViews();
		loadPhotos();
	}
	
	/**
	 * 初始化界面控件
	 */
	private void initViews(){
		noPictureIcon = (ImageView) findViewById(R.id.no_picture_icon);
		noPictureHint = (TextView)findViewById(R.id.no_picture_hint);
		photoCountText = (TextView)findViewById(R.id.photo_count_text);
		progressBar = (ProgressBar) findViewById(R.id.content_loading);
		// photos is still empty at this point, so this shows the no-picture icon and hint until
		// data arrives.
		updateEmptyState();  // 显示或隐藏空图标
		gallery = (Gallery)findViewById(R.id.personal_gallery);
		// 初始化gallaryMargin，保持中间位置始终有image显示
		DisplayMetrics metrics=new DisplayMetrics();  
		getWindowManager().getDefaultDisplay().getMetrics(metrics);  
		final int width = metrics.widthPixels;
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
		// Temporary negative left margin of one screen width. showPhoto later replaces it through
		// layoutGallery once the list is known.
		mlp.setMargins(-width,mlp.topMargin,mlp.rightMargin,mlp.bottomMargin);
		adapter = new PhotoGalleryAdapter(this);
		gallery.setAdapter(adapter);
		emptyView = findViewById(R.id.empty_view);   // 自定义Gallery显示空的视图
		gallery.setEmptyView(emptyView);
		emptyView.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						showPhotoPicker();
					}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
				
				// Selecting the add-button entry leaves the pager and the counter unchanged.
				if(photos != null && photos.get(position).isAddButton()){
					return;
				}else{
					showPhoto(position);
				}
			
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				
				if(photos == null || photos.get(position).isAddButton()){	
		            // Only a tap on the final entry, where the add button lives, opens the picker.
		            if(position == photos.size() - 1){
		            	showPhotoPicker();
		            }
				}
			}
		});
		viewPager = (HackyViewPager) findViewById(R.id.personal_gallery_viewpager);
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(this);
	}
	
	private void loadPhotos(){
		photoDao = new PhotoDao(this);
		photos = photoDao.getPhotos();
		//判断本地图片是否为空
		if(photos != null && photos.size() !=0 && user.getHeadUrl() != null){	
			// The add-button item is appended only below the cap. A cache of exactly maxPhotos
			// photos gets none.
			if(photos.size() < maxPhotos){
				AlbumPhoto buttonItem = new AlbumPhoto();
				buttonItem.setAddButton(true);
				buttonItem.setIsHeadimg(false);
				photos.add(photos.size(),buttonItem);
			}
			// 默认显示第一个
			showPhoto(0);
		}
		headImageUploader = new HeadImageUploader(this);
		apiClient = ApiClient2.getInstance(context);
		// The server list replaces whatever the cache showed. Its success path hands display work
		// to handler instead of touching the views directly.
		apiClient.getPhotos(new ResponseCallback(){

			@Override
			public void onSuccess(Object object) {
				//添加加载等待提示框
				progressBar.setVisibility(View.VISIBLE);
				JSONObject data = (JSONObject) object;
				try {
					photos = AlbumPhoto.parseList(data);
					if(photos != null){
						// The cache is rewritten before the add button is appended, so the stored
						// list holds real photos only.
						photoDao.clear();
						photoDao.savePhotos(photos);
						if(photos.size() != 0 &&  photos.size() < maxPhotos){	
							// 如果图片的数量小于最大数量显示
							AlbumPhoto buttonItem = new AlbumPhoto();
							buttonItem.setAddButton(true);
							buttonItem.setIsHeadimg(false);
							photos.add(photos.size(),buttonItem);
						}
						// obj 0 makes the handler show the first photo and hide the progress bar.
						handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_UPDATE_PHOTOS, 0));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
				
			}
			
			@Override
			public void onFailure(int errorCode, String errorString) {
				ToastUtil.show(context, "系统繁忙，请稍后再试");
				handler.sendEmptyMessage(MSG_HIDE_LOADING);
			}});

	}
	
	/**
	 * 弹出头像上传提示框，共有拍照和相册选择两种方式
	 */
	private void showPhotoPicker(){
		
			// Does nothing while an upload is in flight, because uploading is false then.
			if(uploading){
			avatarDialog = new AvatarDialog(context);
			avatarDialog.setListener(new AvatarDialogListener());
			avatarDialog.show();
			
			if(headImageUploader != null){
				 // Re-registered on each open. When the uploader reports a finished pick, the gate
				 // closes first and then the upload starts.
				 headImageUploader.setOnFinishListener(new HeadImageUploader.OnFinishListener() {
	
					public void onFinish() {
						uploading = false;
						uploadHeadImage();
					}
				});
			}
		}
	}
	
	/**
	 * 根据索引显示对应的图片
	 */
	@SuppressWarnings("deprecation")
	private void showPhoto(int position){
		
		// 更新界面有无图片显示、图片数量显示及图片滚动区域
		updateEmptyState();
		int lastPosition;
		int numberOfPhoto;

		if(photos == null || photos.size() == 0){
			photoCountText.setText("0/0");
			pagerAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
			return;
		}
		
		// Counts real photos only. For example, 4 photos plus the add button gives size 5, so the
		// counter reads x/4. Ten real photos with no add button give 10.
		if(photos.size() == maxPhotos && !photos.get(maxPhotos - 1).isAddButton())
			numberOfPhoto = maxPhotos;
		else
			numberOfPhoto = photos.size() - 1;
		
		layoutGallery(findViewById(R.id.ly_gallery),gallery);
		adapter.notifyDataSetChanged();
		pagerAdapter.notifyDataSetChanged();
		viewPager.setCurrentItem(position);
		// The counter is one-based and read from the gallery selection. onPageSelected keeps that
		// selection tied to the pager position.
		lastPosition = gallery.getSelectedItemPosition() + 1;
		photoCountText.setText(lastPosition + "/" + numberOfPhoto);
	}
	
	/**
	 * 根据缩略图、图片icon尺寸调整图片滚动区域，保持中间位置始终有图展示
	 */
	private void layoutGallery(View layout,Gallery gallery){
		
		int adjustGalleryMargin;
		// Measured width of the container. It is 0 before the first layout pass, which lands in
		// the first branch below.
		int width = layout.getWidth();
		int imageSize = DensityUtil.dpToPx(context, 77);
		int diff = DensityUtil.dpToPx(context, 7);  // 调整尺寸，保证从父View正中间开始
	
		// With density 3, imageSize is 231 px and diff is 21 px. A 1080 px container gives 1080 -
		// 231 - 42 = 807, so the left margin becomes -807. A 0 px width gives 0 - 115 - 21 = -136,
		// so the margin becomes +136.
		if(width <= imageSize)
			adjustGalleryMargin = width / 2 - imageSize / 2 - diff;
		else
			adjustGalleryMargin = width - imageSize - 2 * diff;
		
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)gallery.getLayoutParams();
		mlp.setMargins(-adjustGalleryMargin,mlp.topMargin,mlp.rightMargin,mlp.bottomMargin);
	}
	
	/**
	 * 上传头像图片，并获得头像的id
	 */
	private void uploadHeadImage(){
		// No picked image reopens the gate, so the user can try again from the picker.
		if(headImageUploader.getSelectedImage() == null){	
				ToastUtil.show(context,"没有获取到头像，请重新选取");
				uploading = true;
		}else{
			//添加加载等待提示框
			progressBar.setVisibility(View.VISIBLE);
			headImageUploader.upload(new ResponseCallback() {
				
				public void onSuccess(Object object) {
					ToastUtil.show(context,"图片上传成功");
					AlbumPhoto imageItem = new AlbumPhoto();
					JSONObject jsonObject = (JSONObject) object;
					if(object != null){
						//获取图片ID
						JSONObject dataObject = jsonObject.optJSONObject("data");
						if(dataObject != null){
							// 设置其他图片为false
							for(int i = 0; i < photos.size(); i++){
								photos.get(i).setIsHeadimg(false);
							}
							imageItem.setOriginal(dataObject.optLong("original"));
							imageItem.setAddButton(false);
							// 标识此图片设置为头像
							imageItem.setIsHeadimg(true);
							// 如果小于最大数量使先前的ico向前末位前移一位
							if(photos.size() == maxPhotos){
								photos.set(maxPhotos - 1,imageItem);
							}else if(photos.size() < maxPhotos){  
								// Empty album: the list becomes the new photo followed by a fresh
								// add button.
								if(photos.size() == 0){
									photos.add(0,imageItem);
									AlbumPhoto buttonItem = new AlbumPhoto();
									photos.add(1,buttonItem);
									photos.get(1).setAddButton(true);
									photos.get(1).setIsHeadimg(false);
								}else{
									// Inserts just before the trailing add button, e.g. [a, b, +]
									// becomes [a, b, new, +]. The last entry is then re-flagged as
									// the add button.
									photos.add(photos.size() - 1,imageItem);  // 插入新照片
									photos.get(photos.size() - 1).setAddButton(true);  // 标识为添加用图片
									photos.get(photos.size() - 1).setIsHeadimg(false);
								}
									
							}
						}
						// Asks the handler to show the entry after the current selection. The
						// handler ignores indexes outside 0..size.
						handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_UPDATE_PHOTOS,gallery.getSelectedItemPosition() + 1));
					}
					uploading = true;
				}
				
				public void onFailure(int errorCode, String errorString) {
					ToastUtil.show(context,"系统繁忙，请稍后再试");
					uploading = true;
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}});
			}
		}
	
	/**
	 * 根据图片id获取图片的url
	 */
	private String getImageUrl(Long original){
		
		// Both overloads turn the id into a string and let HeadImageView build the full image URL.
		return HeadImageView.buildImgUrl(String.valueOf(original),context);
	}

	/**
	 * 根据头像id获取图片的url
	 */
	private String getImageUrl(String original){
		
		return HeadImageView.buildImgUrl(String.valueOf(original),context);
	}
	
	public void onPageScrollStateChanged(int state) {}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	public void onPageSelected(int position) {
		// Keeps the thumbnail strip selected on the same index as the visible page.
		gallery.setSelection(position);
	}
	
	/**
	 * 更新空视图
	 */
	private void updateEmptyState(){
		if(photos == null || photos.size() == 0){
			noPictureIcon.setVisibility(View.VISIBLE);
			noPictureHint.setVisibility(View.VISIBLE);
		}else{
			noPictureIcon.setVisibility(View.GONE);
			noPictureHint.setVisibility(View.GONE);
		}
	}
	
	private void showActionDialog(){
		
		// A list of one entry or none has no real photo to act on (a lone entry would be only the
		// add button), so no menu opens.
		if(photos.size() > 1){
			actionDialog = new GalleryMenuDialog(context);
			actionDialog.setOnMenuClickListener(new ActionDialogListener());
			Window dialogWindow = actionDialog.getWindow();
			WindowManager.LayoutParams lp = dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);
			dialogWindow.setAttributes(lp);
			actionDialog.show();	
		}
	}
	
	/**
	 * 删除相片
	 */
	private void deletePhoto(){
		deletePosition = gallery.getSelectedItemPosition();
		// Acts only on a real photo inside the cap, never on the add button.
		if(deletePosition >= 0 && deletePosition < maxPhotos && !photos.get(deletePosition).isAddButton()){
			//添加加载等待提示框
			progressBar.setVisibility(View.VISIBLE);
			// Captured before the request so the callback removes this photo even if the selection
			// changes while waiting.
			final AlbumPhoto target = photos.get(deletePosition);
			headImageUploader.deleteImage(String.valueOf(target.getOriginal()),new ResponseCallback() {
				
				public void onSuccess(Object object) {
					boolean isHeadImageDelete = false;
					if(target.getIsHeadimg())
						isHeadImageDelete = true;
					// The photo was captured when the request was sent, and this callback
					// removes that photo.
					photos.remove(target);
					
			    	// Nine entries whose ninth is not the add button means the list was a full ten
			    	// real photos. Removing one frees a slot, so an add button is appended at
			    	// index 9.
			    	if(photos.size() == maxPhotos - 1){
			    		if(!photos.get(maxPhotos - 2).isAddButton()){
							AlbumPhoto buttonItem = new AlbumPhoto();
							buttonItem.setAddButton(true);
							buttonItem.setIsHeadimg(false);
							photos.add(maxPhotos - 1,buttonItem);
			    		}
			    	}else if(photos.size() == 1){
			    		photos.clear();
			    	}
			    	
			    	// 设置删除后全新头像
			    	if(photos.size() > 1 && isHeadImageDelete)
			    		photos.get(photos.size() - 2).setIsHeadimg(true);
			    	
			    	handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_UPDATE_PHOTOS, gallery.getSelectedItemPosition() ));
			    	Toast.makeText(context, "图片已删除", Toast.LENGTH_SHORT).show();
				}
				
				public void onFailure(int errorCode, String errorString) {
					ToastUtil.show(context,"系统繁忙，请稍后再试",Toast.LENGTH_SHORT);
					handler.sendEmptyMessage(MSG_HIDE_LOADING);
				}
			});
		}
	}
	
	/**
	 * 设置头像
	 */
	private void setHeadImage(){
		// Only changes the local flags. The server learns of the new head image in saveChanges.
		int targetPosition = gallery.getSelectedItemPosition();
		if(targetPosition >= 0 && targetPosition < maxPhotos && !photos.get(targetPosition).isAddButton()){
			
			for(int index = 0; index < photos.size(); index++){
				if(targetPosition == index)
					photos.get(index).setIsHeadimg(true);  // 标识设置为头像图片
				else
					photos.get(index).setIsHeadimg(false);
			}
			updateEmptyState();
			pagerAdapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		
		if(avatarDialog != null){
			avatarDialog.cancel();
		}

		// The request values are copied into fields, which the runnable reads.
		requestCode = request;
		resultCode = result;
		resultData = data;
		new Thread(new Runnable() {
			
			public void run() {
				
				headImageUploader.handleActivityResult(requestCode,resultCode,resultData);
			}
		}).run();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}

	
	class ActionDialogListener implements GalleryMenuDialog.OnMenuClickListener
	{	
		public ActionDialogListener(){}
		
		public void onMenuItemClick(View v) {
			// btn_left deletes the selected photo and btn_right marks it as head. The dialog is
			// dismissed after any click.
			switch(v.getId()){
				case R.id.btn_left:
					deletePhoto();
					break;
				case R.id.btn_right:
					setHeadImage();
					break;
				default :
					break;
			}
			
			if(actionDialog != null)
				actionDialog.dismiss();
			
		}
	}
	
	private class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public int getCount() {
			// Same counting rule as showPhoto, so the pager never has a page for the add button.
			if(photos == null || photos.size() == 0){
				return 0;
			}else if(photos.size() == maxPhotos && !photos.get(maxPhotos - 1).isAddButton()){
				return maxPhotos;
			}else{
				return photos.size() - 1;
			}
		}
		
		@Override
		public Fragment getItem(int position) {
			
			PhotoFragment photoFragment = null;
			
			// Returns null when the list has one or fewer entries. Otherwise it builds a fragment
			// from the photo's image URL.
			if(photos != null && photos.size() > 1){
				String url;
				url = HeadImageView.buildImgUrl(String.valueOf(photos.get(position).getOriginal()),context);
				photoFragment = photoFragmentFactory.create(url);
			}
			return photoFragment;
		}
		
		public Object instantiateItem(ViewGroup container, int position) {
			PhotoFragment fragment = (PhotoFragment)super.instantiateItem(container, position);
			// The listener is attached on every instantiation, including fragments the state
			// adapter restores, so each page's tap opens the action dialog.
			fragment.setListener(new PhotoFragment.Listener() {
				
				public void onClick(View v) { 
					
					showActionDialog();
				}
			});
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {			
			// -2 is PagerAdapter.POSITION_NONE. notifyDataSetChanged therefore destroys and
			// recreates every page, so inserts and deletes never leave stale pages.
			return -2;  // 始终重新创建页面
		}
	}
	
	public class PhotoGalleryAdapter extends BaseAdapter{

		private Context context;
		
		public PhotoGalleryAdapter(Context context){
			this.context = context;
		}
		
		public int getCount() {
			
			// Includes the add-button entry, unlike the pager count.
			return (photos == null ? 0 : photos.size());
		}

		public Object getItem(int position) {
			return (photos == null ? 0 : photos.get(position));
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			View view;

			// Inflates once and caches the child views in a tag. Recycled views reuse that holder.
			if(convertView == null){
				view = LayoutInflater.from(context).inflate(R.layout.personal_gallery_item,null);
				viewHolder = new ViewHolder();
				viewHolder.photoImage = (FriendsZoneImageView)view.findViewById(R.id.personal_photo);
				viewHolder.headIcon = (ImageView)view.findViewById(R.id.head_portrait_icon);
				view.setTag(viewHolder);
			}else{
				view = convertView;
				viewHolder = (ViewHolder)view.getTag();
			}
			
			if(photos != null){
				// The head badge needs a flagged entry and a list with more than one entry.
				if(photos.size() > 1 && photos.get(position).getIsHeadimg()){
					viewHolder.headIcon.setVisibility(View.VISIBLE);
				}

				// The add button shows the local selector drawable. Real photos load from their
				// built URL, and failures are only logged.
				if(photos.get(position).isAddButton()){
					
					viewHolder.photoImage.setImageResource(addPhotoIconRes);
				}else{
					try{
						viewHolder.photoImage.setImageUrl(getImageUrl(photos.get(position).getOriginal()));
					}catch (Exception e) {
						Logger2.debug(TAG, "get the image error");
						e.printStackTrace();
					}
				}	
				viewHolder.photoImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			return view;
		}
		
		class ViewHolder{
			FriendsZoneImageView photoImage;
			ImageView headIcon;
		}
	}
	
	class AvatarDialogListener implements AvatarDialog.Listener{

		
		/**
		 * Both actions start an external pick; the result comes back through onActivityResult.
		 */
		public void onAlbumClick(View v) {
			
			headImageUploader.openAlbum();
			
		}

		
		public void onCameraClick(View v) {
			
			headImageUploader.openCamera();
		}
	}
	
	private int requestCode;
	private int resultCode;
	private Intent resultData;
	/**
	 * Network callbacks only post messages here, so list changes reach the views on the thread
	 * that created the activity. They post them at the front of the queue: the pager must hear of
	 * a changed list before its next layout, or it throws.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
				case MSG_UPDATE_PHOTOS:
					// obj carries the index to show. MSG_UPDATE_PHOTOS hides the progress bar only
					// when that index lies in 0..size.
					if(msg.obj != null){
						Integer index = (Integer) msg.obj;
						if(index >= 0 && index <= photos.size()){
							showPhoto(index);
							progressBar.setVisibility(View.GONE);
						}

					}
					break;
				case MSG_HIDE_LOADING:
					progressBar.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		};
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Saves on the back key before the default handling closes the activity.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			saveChanges();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Saves the album and then closes the screen.
	 */
	public void OnClick(View view) {
		
		saveChanges();
		
		finish();
	}
	
	/**
	 * 保存修改
	 */
	private void saveChanges(){
			// Strips the trailing add button from the shared list itself, so the cache and the
			// head-image loop see real photos only.
			if(photos.size() != 0 &&
				photos.get(photos.size() - 1).isAddButton()){
				photos.remove(photos.size() - 1);
			}
				
			if(photoDao != null){
				photoDao.clear();
				if(photos != null)
					photoDao.savePhotos(photos);
			}
			boolean isHeadImageChange = false;
			int i = 0;
			if(photos.size() > 0){
				for( i  = 0; i < photos.size(); i++){
					// Stops at the first flagged photo whose id differs from the headUrl cached at
					// start. i is left pointing at that photo for the request below.
					if(photos.get(i).getIsHeadimg() && headUrl.compareTo(String.valueOf(photos.get(i).getOriginal())) != 0){
						isHeadImageChange = true;
						break;
					}
				}	
				//如果以前无头像或有新的头像就将提交
				if(isHeadImageChange){
					final String headKey = String.valueOf(photos.get(i).getOriginal());
					headImageUploader.setAsHeadImage(headKey, new ResponseCallback() {
	
						public void onSuccess(Object object) {
							ToastUtil.show(context,"头像设置成功");
							Logger2.info(TAG,"object:"+object);		
							// The new key is written to the local user record only after the
							// server accepts it.
							user.setHeadUrl(headKey);
							userDbHelper.updateUser(user);
						}
						
							public void onFailure(int errorCode, String errorString) {
								ToastUtil.show(context, "系统繁忙，请稍后再试");
							}
						}
					);
				}
			}else{
				// An empty album clears the stored head URL locally, without a network call.
				user.setHeadUrl("");
				userDbHelper.updateUser(user);
			}
	}
}
