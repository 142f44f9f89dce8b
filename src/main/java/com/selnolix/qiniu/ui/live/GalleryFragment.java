/*
 * Loads an anchor's album photos from the server, shows them in a grid, and opens a full-screen
 * pager when one is tapped. onCreate takes the anchor id from the LiveInfo argument. The first
 * onCreateView inflates the layout and starts the album request. The success callback stores the
 * parsed photos in the static galleryImages list and posts a message, so that showImages builds
 * the URL array and the adapter. The adapter and the click listener share that same array, so a
 * tap passes the whole list and its index to the pager.
 */
package com.selnolix.qiniu.ui.live;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.selnolix.qiniu.R;
import com.selnolix.qiniu.model.live.LiveInfo;
import com.selnolix.qiniu.model.anchor.AlbumPhoto;
import com.selnolix.qiniu.net.ApiClient2;
import com.selnolix.qiniu.net.ResponseCallback;
import com.selnolix.qiniu.util.ToastUtil;
import com.selnolix.qiniu.ui.BaseFragment;
import com.selnolix.qiniu.ui.zone.ImagePagerActivity;
import com.selnolix.qiniu.view.FriendsZoneImageView;
import com.selnolix.qiniu.view.HeadImageView;
import com.stats.agent.Analytics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends BaseFragment {
	private static final String TAG = GalleryFragment.class.getSimpleName(); 
	private View rootView;
	private Context context;
	private GridView gridView;
	/**
	 * Public and static, so it is shared by every instance; it is replaced in onCreate and again
	 * on each successful fetch.
	 */
	public static ArrayList<AlbumPhoto> galleryImages;
	private String[] imageUrls;
	private GalleryAdapter adapter;
	private ApiClient2 liveApi;
	/**
	 * Stays 0 when no LiveInfo is passed, and the album is then requested for "0".
	 */
	private int anchorId;

	private final int pageSize = 10;
	private final int startIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		liveApi = ApiClient2.getInstance(context);
		LiveInfo liveInfo = (LiveInfo) getArguments().getSerializable("intent_flag_is_live");
		if (liveInfo != null) {
			anchorId = liveInfo.getUin();
		}
		galleryImages = new ArrayList<AlbumPhoto>();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is inflated and the album loaded only on the first call; later calls
		// detach the kept view from its previous parent so it can be returned again.
		if (rootView != null) {
			ViewGroup rootViewParent = (ViewGroup) rootView.getParent();
			if (rootViewParent != null) {
				rootViewParent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_live_anchor_gallery, container, false);
			findViews();
			loadImages();
		}
		return rootView;
	}

	private void loadImages() {
		liveApi = ApiClient2.getInstance(context);
		String aId = String.valueOf(anchorId);
		if (aId != null) {
			liveApi.fetchAlbum(String.valueOf(anchorId), new ResponseCallback() {
				@Override
				public void onSuccess(Object data) {
					JSONObject response = (JSONObject)data;
					// A parse error is only printed and no message is sent, so the grid keeps
					// whatever it showed before.
					try {
						galleryImages = AlbumPhoto.parseList(response);
						handler.sendEmptyMessage(0);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int errCode, String errDesc) {
					ToastUtil.show(context, "系统繁忙，请稍后再试");
				}

			});
		}

	}
	/**
	 * Built with the default constructor, so showImages runs on the looper of the thread that
	 * creates the fragment; message 0 is the only one handled.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showImages();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void findViews() {
		gridView = (GridView) rootView.findViewById(R.id.img_grid_view);
	}

	private void showImages() {
		// A missing or empty list leaves the grid untouched.
		if (galleryImages == null || galleryImages.size() < 1)
			return;
		imageUrls  = new String[galleryImages.size()];
		// The adapter keeps this array itself, so filling it below and calling
		// notifyDataSetChanged at the end is enough for the grid to show the URLs.
		adapter = new GalleryAdapter(imageUrls, context);
		gridView.setAdapter(adapter);

		for (int i = 0; i < galleryImages.size(); i++) {
				// Each URL is built from the photo's original field by HeadImageView.buildImgUrl.
				imageUrls[i] = String.valueOf(HeadImageView.buildImgUrl(String.valueOf(galleryImages.get(i)
						.getOriginal()), context));
		}
		gridView.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openImagePager(position, imageUrls);
			}
		});
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		Analytics.onPageEnd(TAG);
	}

	@Override
	public void onResume() {
		super.onResume();
		Analytics.onPageStart(TAG);
	}

	private class GalleryAdapter extends BaseAdapter {

		private String[] urls;
		private LayoutInflater inflater;
		
		public GalleryAdapter(String[] files, Context context) {
			urls = files;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return urls == null ? 0 : urls.length;
		}

		@Override
		public Object getItem(int arg0) {
			return getUrl(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		public String getUrl(int position) {
			return urls[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a row is inflated only when no convertView is given, and its
			// image view is cached in the tag for later reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_live_anchor_gallery, parent, false);
				holder.image = (FriendsZoneImageView) convertView.findViewById(R.id.album_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String url = getUrl(position);
			holder.image.setImageUrl(url);
			return convertView;
		}

		private class ViewHolder {
			FriendsZoneImageView image;
		}

	}

	private void openImagePager(int position, String[] images) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", images);
		intent.putExtra("image_index", position);
		startActivity(intent);
	}

}
