/*
 * Shows the device's images in a three-column grid, headed by a camera cell and a library cell,
 * and lets the user pick images to post. onCreate reads its settings from the launching intent or
 * from saved state. Once storage read permission is held, it queries MediaStore in a channel task
 * and hands the cursor to the adapter. Taps on grid cells add or remove entries in
 * selectedImageList, which binding reads to draw each cell's border and order number; camera and
 * library results add one entry in onActivityResult. finishSelectImage then either returns the
 * list to the caller or starts the upload or decoration screen, chosen by from and
 * maxImagesCanPost.
 */
package jp.lanmezo.android.prcm.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import jp.lanmezo.android.prcm.R;
import jp.lanmezo.android.prcm.activity.basic.ActivityNeedLogin;
import jp.lanmezo.android.prcm.activity.basic.PrcmActivityMainV2;
import jp.lanmezo.android.prcm.activity.basic.PrcmToast;
import jp.lanmezo.android.prcm.adapter.CursorRecyclerViewAdapter;
import jp.lanmezo.android.prcm.api.data.TalkDetailResult;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedData;
import jp.lanmezo.android.prcm.api.data.list.ImageGallerySelectedList;
import jp.lanmezo.android.prcm.constants.PrcmUrl;
import jp.lanmezo.android.prcm.exception.AuthorizationRequiredException;
import jp.lanmezo.android.prcm.util.AnalyticsUtils;
import jp.lanmezo.android.prcm.util.CrashlyticsUtils;
import jp.lanmezo.android.prcm.util.FirebaseUtils;
import jp.lanmezo.android.prcm.util.Log;
import jp.lanmezo.android.prcm.util.PermissionUtil;
import jp.lanmezo.android.prcm.worker.ApiChannelTask;
import jp.lanmezo.android.prcm.worker.Channel;

import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.Transition;

public class ImageGalleryActivity extends PrcmActivityMainV2 implements ActivityNeedLogin {

	// デバイス内画像を何から開いたかの定数
	public static final int FROM_NAVIGATION = 0;
	/**
	 * When from equals this value, finishing a selection hands the list back to the caller with
	 * setResult instead of starting the upload screen.
	 */
	public static final int FROM_IMAGE_UPLOAD_MULTI = 1;

	// リストのコラムとアイテム順
	private static final int IMAGE_GALLERY_GRID_COLUMN = 3;
	/**
	 * Also the view type of photo cells, and the position stored for entries that come from the
	 * camera or the library rather than a grid cell.
	 */
	private static final int IMAGE_GALLERY_ITEM = 2;
	/**
	 * Adapter positions 0 and 1 are the header cells, so cursor row n is shown at adapter position
	 * n + 2; every conversion between the two adds or subtracts this count.
	 */
	private static final int IMAGE_GALLERY_GRID_ADD_HEAD_ITEM_COUNT = 2;
	// ヘッダーのカメラ・ライブラリなのか、写真の本体なのか
	private static final int HEADER_CAMERA = 0;
	/**
	 * These view types equal the adapter positions their headers occupy.
	 */
	private static final int HEADER_LIBRARY = 1;
	// 選択した画像のリスト
	private ImageGallerySelectedList selectedImageList = new ImageGallerySelectedList();

	// カメラ一時ファイルの保存パス
	private Uri cameraTempUri = null;

	// 結果受け取り用のリクエストコード
	private static final int REQUEST_CODE_PICK_PICTURE_GALLERY = 1;
	/**
	 * These codes tell the two results apart in onActivityResult.
	 */
	private static final int REQUEST_CODE_PICK_PICTURE_CAMERA = 2;

	// 直前まで行ってた動作の保存用キー
	private static final String SAVE_KEY_SELECTED_IMAGE_LIST = "selected_image_list";
	/**
	 * This holds cameraTempUri as a string, parsed back when state is restored, so a recreated
	 * screen keeps the target the camera writes to (on Android Q and later, a MediaStore entry).
	 */
	private static final String SAVE_KEY_CAMERA_TEMP_FILE_PATH = "camera_temp_file_path";

	public static final String INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST = "image_gallery_selected_list";
	public static final String INTENT_EXTRA_FROM = "from";
	public static final String INTENT_EXTRA_MAX_POST = "max";
	public static final String INTENT_EXTRA_TAG = "tag";
	public static final String INTENT_EXTRA_TRGET_TALK = "target_talk";
	public static final String INTENT_EXTRA_TRGET_TALK_REF_ID = "target_talk_ref_id";
	private static final String SAVE_KEY_FROM = "from";
	private static final String SAVE_KEY_TAG = "tag";
	private static final String SAVE_KEY_TARGET_TALK = "target_talk";
	private static final String SAVE_KEY_TARGET_TALK_REF_ID = "target_talk_ref_id";

	// 通常画像の投稿数上限
	public static final int LIMIT_FOR_POST_NORMAL = 20;
	// 画像編集デコレーションのときの上限
	public static final int LIMIT_FOR_POST_EDIT = 1;
	/**
	 * The cap whenever a target talk is set, checked in checkMaxCount whatever maxImagesCanPost
	 * is; it is also the fixed number given to the single decoration pick.
	 */
	private static final int SELECTED_TALK_IMAGE_MAX_COUNT = 1;

	// ストレージ・カメラのパーミッション
	private static final int WRITE_PERMISSION_REQUEST_CODE = 1;
	/**
	 * These share values with the picture request codes, but they arrive through
	 * onRequestPermissionsResult, a separate callback, so the two sets do not collide.
	 */
	private static final int CAMERA_PERMISSION_REQUEST_CODE = 2;

	@BindView(R.id.select_btn_layout)
	RelativeLayout selectBtnLayout;

	/**
	 * Written by the loader task's doTask and read in its onFinish to build the adapter; null
	 * until the query has run.
	 */
	private Cursor cursor;

	private ImageGalleryListAdapter imageGalleryListAdapter;

	private int from = FROM_NAVIGATION;
	private String tag;
	private TalkDetailResult targetTalkDetail = null;
	/**
	 * -1 stands for no ref id; startImageUploadMulti forwards it only when it is neither 0 nor -1.
	 */
	private int targetTalkRefId = -1;
	/**
	 * 0 means no album; forwarded as album_sys_id only when non-zero.
	 */
	private long targetAlbumId = 0L;
	/**
	 * A value of 1 (LIMIT_FOR_POST_EDIT) switches to decoration mode. If the extra is absent, it
	 * stays LIMIT_FOR_POST_NORMAL (the deep links and the frame's upload button give none).
	 */
	private int maxImagesCanPost = LIMIT_FOR_POST_NORMAL;

	@Override
	public String getAnalyticsScreenName() {
		Intent intent = getIntent();
		// The talk extra alone picks the screen name, so posting to a talk is tracked apart from
		// normal posting.
		return intent.hasExtra(INTENT_EXTRA_TRGET_TALK)? "Talk Image Gallery" : "Image Gallery";
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v2_image_gallery);
		ButterKnife.bind(this);

		// Must run before checkSelectBtn, since the button's visibility depends on the selection
		// passed in or restored.
		handleIntent(savedInstanceState);

		checkSelectBtn();
		String explanation = getString(R.string.explain_need_read_external_storage_permission);
		// When this returns false, loading waits for onRequestPermissionsResult with this request
		// code, which calls loadImages on a grant.
		if(PermissionUtil.checkPermission(this, PermissionUtil.getReadStoragePermissionString(), explanation, WRITE_PERMISSION_REQUEST_CODE)) {
			loadImages();
		}
	}

	private void checkSelectBtn(){
		// The select button shows only while at least one image is selected; every change to the
		// selection calls this again.
		if(selectedImageList.getCount() > 0){
			selectBtnLayout.setVisibility(View.VISIBLE);
		}else{
			selectBtnLayout.setVisibility(View.GONE);
		}
	}

	private void handleIntent(Bundle savedInstanceState){
		// A first launch reads the intent; a recreated activity ignores the intent and restores
		// from the bundle written by onSaveInstanceState, which is the only place cameraTempUri
		// can come back from.
		if(savedInstanceState == null){
			// Intentから選択されたリストを取り出す
			Intent intent = getIntent();
			if(intent.hasExtra(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST)){
				selectedImageList = intent.getParcelableExtra(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST);
			}
			if(intent.hasExtra(INTENT_EXTRA_FROM)){
				from = intent.getIntExtra(INTENT_EXTRA_FROM, FROM_NAVIGATION);
			}
			if(intent.hasExtra(INTENT_EXTRA_TAG)){
				tag = intent.getStringExtra(INTENT_EXTRA_TAG);
			}
			if(intent.hasExtra(INTENT_EXTRA_TRGET_TALK)){
				targetTalkDetail = intent.getParcelableExtra(INTENT_EXTRA_TRGET_TALK);
				targetTalkRefId = intent.getIntExtra(INTENT_EXTRA_TRGET_TALK_REF_ID, -1);
			}
			if(intent.hasExtra(INTENT_EXTRA_MAX_POST)){
				// The default never applies because hasExtra was checked first; whatever value the
				// caller passes is used.
				maxImagesCanPost = intent.getIntExtra(INTENT_EXTRA_MAX_POST, LIMIT_FOR_POST_EDIT);
			}

			if(intent.hasExtra("album_sys_id")){
				targetAlbumId = intent.getLongExtra("album_sys_id", 0);
			}
		}else{
			// These keys mirror onSaveInstanceState; the limit is stored under
			// INTENT_EXTRA_MAX_POST rather than a SAVE_KEY constant, so both sides must keep using
			// that key.
			selectedImageList = savedInstanceState.getParcelable(SAVE_KEY_SELECTED_IMAGE_LIST);
			String cameraTempFilePath = savedInstanceState.getString(SAVE_KEY_CAMERA_TEMP_FILE_PATH);
			if(cameraTempFilePath != null) {
				cameraTempUri = Uri.parse(cameraTempFilePath);
			}
			from = savedInstanceState.getInt(SAVE_KEY_FROM);
			tag = savedInstanceState.getString(SAVE_KEY_TAG);
			targetTalkDetail = savedInstanceState.getParcelable(SAVE_KEY_TARGET_TALK);
			targetTalkRefId = savedInstanceState.getInt(SAVE_KEY_TARGET_TALK_REF_ID);
			maxImagesCanPost = savedInstanceState.getInt(INTENT_EXTRA_MAX_POST);
		}
	}

	public void onClickClose(View view){
		finish();
	}

	@Override
	public void finish(){
		super.finish();
		// Called after super.finish so the close animation replaces the default exit transition.
		this.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
	}

	private boolean isFromImageUploadMulti(){
		return from == FROM_IMAGE_UPLOAD_MULTI;
	}

	/**
	 * Packs only the context values that are set into extras. Decoration mode starts the
	 * decoration screen and leaves this one open beneath it; other modes start the upload screen
	 * and finish this one.
	 */
	private void startImageUploadMulti(){
		Bundle extras = new Bundle();
		if(tag != null){
			extras.putString(INTENT_EXTRA_TAG, tag);
		}
		if(targetTalkDetail != null){
			extras.putParcelable(INTENT_EXTRA_TRGET_TALK, targetTalkDetail);
		}

		// Both 0 and -1 count as no ref id and are not forwarded.
		if (targetTalkRefId != 0 && targetTalkRefId != -1) {
			extras.putInt(INTENT_EXTRA_TRGET_TALK_REF_ID, targetTalkRefId);
		}

		if(targetAlbumId != 0){
			extras.putLong("album_sys_id", targetAlbumId);
		}
		if(isForImageDecoration()){
			startActivity(getActivityLauncher().showImageDecorationActivityIntent(selectedImageList, extras));
		}else{
			startActivity(getActivityLauncher().showImageUploadMultiActivityIntent(selectedImageList, null, extras, false, false));
			finish();
		}
	}

	/**
	 * Used when from is FROM_IMAGE_UPLOAD_MULTI: the selection goes back to the starting screen
	 * under the same extra key it arrived with.
	 */
	private void backImageUploadMulti(){
		Intent intent = new Intent();
		intent.putExtra(INTENT_EXTRA_IMAGE_GALLERY_SELECTED_LIST, selectedImageList);
		setResult(RESULT_OK, intent);
		finish();
	}

	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked, since each request names a single permission.
		if(requestCode == WRITE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			// 可読み込み可能に
			loadImages();
		}
		if(requestCode == CAMERA_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
			// A camera grant reruns the whole dispatch, which creates a new temp file and uri
			// before launching the camera.
			dispatchTakePictureIntent();
		}
	}

	private void loadImages(){
		// new Handler() binds to the looper of the calling thread, here the main thread, and is
		// handed to the task.
		LoadMediaStoreImageApiChannelTask task = new LoadMediaStoreImageApiChannelTask(getContext(), new Handler());
		Channel.getApiRequestChannel().putRequest(task, jp.lanmezo.android.prcm.worker.Channel.Priority.HIGH);
	}

	/**
	 * onQueued shows the loading overlay, doTask runs the MediaStore query and onFinish builds the
	 * grid; the finish, exception and authorization paths each hide the overlay.
	 */
	public class LoadMediaStoreImageApiChannelTask extends ApiChannelTask<Void> {

		private final Context context;

		public LoadMediaStoreImageApiChannelTask(Context context, Handler handler){
			super(handler);
			this.context = context;
		}

		@Override
		public void onQueued(){
			showOverlapContentLoadingView();
		}

		@Override
		public void onException(Exception e){
			hideOverlappedContentLoadingView();
			Log.printStackTrace(e);
		}

		@Override
		public void onAuthorizationRequired(AuthorizationRequiredException e){
			hideOverlappedContentLoadingView();
			onException(e);
		}

		@Override
		public Void doTask() throws Channel.RetryTaskDelayedSignal, Exception {
			// DATA gives the file path used to load each thumbnail and _ID gives the key of a
			// selection entry; sorting by _ID descending puts the highest ids first.
			String[] projections = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					projections, null, null, MediaStore.Images.Media._ID + " DESC");
			// The result carries nothing; the cursor reaches onFinish through the activity field.
			return null;
		}

		@Override
		public void onFinish(Void result) throws Channel.RetryTaskDelayedSignal {
			// Each successful load builds a new layout manager and adapter, so a later load
			// replaces the earlier grid.
			super.onFinish(result);

			// Layout Managerの生成
			RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ImageGalleryActivity.this.getContext(), IMAGE_GALLERY_GRID_COLUMN);
			// RecyclerViewのインスタンス生成
			RecyclerView rvMember = (RecyclerView) findViewById(R.id.image_gallery_list);
			// サイズ固定のパフォーマンスチューニング
			rvMember.setHasFixedSize(true);
			// Viewの生成
			rvMember.setLayoutManager(mLayoutManager);
			// Adapterをセット
			imageGalleryListAdapter = new ImageGalleryListAdapter(context, cursor);
			rvMember.setAdapter(imageGalleryListAdapter);

			hideOverlappedContentLoadingView();
		}

		@Override
		public String getKey() {
			return "ImageGalleryActivity.LoadMediaStoreImageApiChannelTask";
		}
	}


	/**
	 * The first two positions are header cells and the rest map to cursor rows shifted by two. All
	 * three holder types inflate the same item layout; the headers set a fixed drawable and click
	 * handler in their constructors.
	 */
	public class ImageGalleryListAdapter extends CursorRecyclerViewAdapter<RecyclerView.ViewHolder> {

		/**
		 * autoClone makes these shared options copy themselves before any change, so applying them
		 * to each cell's request cannot alter them for the other cells.
		 */
		private final RequestOptions requestOptions = (RequestOptions) new RequestOptions().autoClone();

		public ImageGalleryListAdapter(Context context,  Cursor cursor) {
			super(context, cursor);
		}

		public int getItemCount(){
			// The two header cells are counted on top of the rows, so the camera and library
			// buttons show even when there are no images.
			return super.getItemCount() + IMAGE_GALLERY_GRID_ADD_HEAD_ITEM_COUNT; // カメラとライブラリボタン
		}

		@Override
		public long getItemId(int position){
			// The headers take ids that no MediaStore row has; a photo cell takes its cursor row's id.
			return position < IMAGE_GALLERY_GRID_ADD_HEAD_ITEM_COUNT ? -2 - position
					: super.getItemId(position - IMAGE_GALLERY_GRID_ADD_HEAD_ITEM_COUNT);
		}

		public int getItemViewType(int position){
			// Positions 0 and 1 are always the headers, whatever the cursor holds.
			if(position == 0){
				return HEADER_CAMERA;
			}else if(position == 1){
				return HEADER_LIBRARY;
			}else{
				return IMAGE_GALLERY_ITEM;
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			View itemView = inflater.inflate(R.layout.v2_image_gallery_item, parent, false);

			return (viewType == HEADER_CAMERA) ?
					new HeaderCameraViewHolder(itemView) :
					(viewType == HEADER_LIBRARY) ?
							new HeaderLibraryViewHolder(itemView) :
							new ImageViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// Headers need no binding, since their drawable and listener were set when they were
			// created.
			if(holder instanceof HeaderCameraViewHolder || holder instanceof HeaderLibraryViewHolder){

			}else{
				// Passes the cursor row index, adapter position minus two, to the base class.
				super.onBindViewHolder(holder, position - IMAGE_GALLERY_GRID_ADD_HEAD_ITEM_COUNT);
			}
		}

		@Override
		public void bindView(RecyclerView.ViewHolder holder, Context context, Cursor cursor) {
			if(holder instanceof ImageViewHolder){
				final ImageViewHolder imageViewHolder = (ImageViewHolder)holder;

				// Column indices are looked up by name on every bind, from the projection used in
				// doTask.
				int columnIdIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
				int columnDataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				final long id = cursor.getLong(columnIdIndex);
				String imagePath = cursor.getString(columnDataIndex);
				// Converts the cursor row back to an adapter position for the selection entry,
				// e.g. row 0 becomes position 2.
				int position = cursor.getPosition() + IMAGE_GALLERY_GRID_ADD_HEAD_ITEM_COUNT;

				RequestBuilder<Bitmap> requestBuilder = Glide.with(ImageGalleryActivity.this.getContext())
						.asBitmap();
				requestBuilder = requestBuilder.load("file://"+imagePath);
				requestBuilder.apply(requestOptions)
						.into(new BitmapImageViewTarget(imageViewHolder.imageView) {
							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								super.onLoadFailed(errorDrawable);
								// A failed load hides the image view, and a later success on the
								// same recycled holder shows it again.
								imageViewHolder.imageView.setVisibility(View.GONE);
							}

							@Override
							public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
								super.onResourceReady(resource, transition);
								imageViewHolder.imageView.setVisibility(View.VISIBLE);
							}
						});

				// Border, badge and listener are reset from the selection on every bind, because
				// recycled holders still carry the state of the cell they last showed.
				if(selectedImageList.containsKey(id)){
					imageViewHolder.imageView.setBackgroundResource(R.drawable.v2_image_gallery_click_border_on);
					imageViewHolder.circleLayout.setVisibility(View.VISIBLE);
					imageViewHolder.circleText.setText(Integer.toString(selectedImageList.getAt(id).getNumber()));
					// Tapping a cell that is already selected removes it.
					imageViewHolder.imageView.setOnClickListener(new ImageViewUnselectOnClickListener(imageViewHolder, id, position));
				}else{
					imageViewHolder.imageView.setBackgroundResource(R.drawable.v2_image_gallery_click_border_off);
					imageViewHolder.circleLayout.setVisibility(View.GONE);
					imageViewHolder.imageView.setOnClickListener(new ImageViewSelectOnClickListener(imageViewHolder, id, position));
				}
			}
		}

		public class ImageViewSelectOnClickListener implements View.OnClickListener{

			private long id;
			private int position;
			ImageViewHolder imageViewHolder;

			public ImageViewSelectOnClickListener(ImageViewHolder imageViewHolder, long id, int position){
				this.imageViewHolder = imageViewHolder;
				this.id = id;
				this.position = position;
			}

			public void onClick(View v) {
				Uri imageUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
				// Decoration mode takes exactly one image: the list is cleared, the new entry gets
				// number 1, and selection ends at once without the cap check.
				if(isForImageDecoration()){
					selectedImageList.clear();
					ImageGallerySelectedData imageGallerySelectedData = new ImageGallerySelectedData(id, position, SELECTED_TALK_IMAGE_MAX_COUNT, imageUri);
					selectedImageList.put(imageGallerySelectedData);
					finishSelectImage();
				}else{
					// When the cap is reached checkMaxCount shows a toast itself, and the tap
					// changes nothing.
					if(checkMaxCount()){
						// The guard stops a repeated tap from adding the same id again; a new
						// entry is numbered count + 1, so with two selected it gets 3.
						if(!selectedImageList.containsKey(id)){
							ImageGallerySelectedData imageGallerySelectedData = new ImageGallerySelectedData(id, position, selectedImageList.getCount()+1, imageUri);
							selectedImageList.put(imageGallerySelectedData);
						}
						// Only this holder is updated, with no adapter notification, because
						// adding an entry leaves the other numbers unchanged.
						imageViewHolder.imageView.setBackgroundResource(R.drawable.v2_image_gallery_click_border_on);
						imageViewHolder.circleLayout.setVisibility(View.VISIBLE);
						imageViewHolder.circleText.setText(Integer.toString(selectedImageList.getAt(id).getNumber()));
						imageViewHolder.imageView
								.setOnClickListener(new ImageViewUnselectOnClickListener(imageViewHolder, id, position));
						checkSelectBtn();
					}
				}
			}
		}

		public class ImageViewUnselectOnClickListener implements View.OnClickListener{

			private long id;
			private int position;
			ImageViewHolder imageViewHolder;

			public ImageViewUnselectOnClickListener(ImageViewHolder imageViewHolder, long id, int position){
				this.imageViewHolder = imageViewHolder;
				this.id = id;
				this.position = position;
			}

			public void onClick(View v){
				selectedImageList.remove(id);

				// 前に詰める
				int i = 1;
				// Renumbers the remaining entries 1 to n in the order getObjects iterates, so
				// removing one of three selected leaves numbers 1 and 2.
				for(Map.Entry<Long, ImageGallerySelectedData> entry : selectedImageList.getObjects().entrySet()){
					entry.getValue().setNumber(i);
					i++;
				}

				// A full refresh is needed because any visible badge may now show a different
				// number.
				imageGalleryListAdapter.notifyDataSetChanged();
				checkSelectBtn();
			}
		}

		public class ImageViewHolder extends RecyclerView.ViewHolder{

			@BindView(R.id.image)
			ImageView imageView;
			@BindView(R.id.circle_layout)
			RelativeLayout circleLayout;
			@BindView(R.id.circle_text)
			TextView circleText;

			/**
			 * Fills the three fields through the generated binding, which throws if the item
			 * layout lacks any of their ids.
			 */
			public ImageViewHolder(View itemView) {
				super(itemView);

				ButterKnife.bind(this, itemView);
			}
		}

		/**
		 * Reuses the item layout and binding but shows the camera drawable, and starts the camera
		 * on a click.
		 */
		public class HeaderCameraViewHolder extends ImageViewHolder {
			public HeaderCameraViewHolder(View itemView) {
				super(itemView);
				imageView.setImageResource(R.drawable.btn_camera_item);
				imageView.setClickable(true);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isForImageDecoration()){
							// Decoration mode logs select events and other modes log post events;
							// both then dispatch the camera.
							FirebaseUtils.logEvent(getContext(), "img_select_camera");
							AnalyticsUtils.getInstance(getContext()).trackEvent(ImageGalleryActivity.this, "img", "select", "camera", 0L);
						}else{
							FirebaseUtils.logEvent(getContext(), "img_post_camera");
							AnalyticsUtils.getInstance(getContext()).trackEvent(ImageGalleryActivity.this, "img", "post", "post_camera", null);
						}
						dispatchTakePictureIntent();
					}
				});
			}
		}

		public class HeaderLibraryViewHolder extends ImageViewHolder {
			public HeaderLibraryViewHolder(View itemView) {
				super(itemView);
				imageView.setImageResource(R.drawable.btn_gallary);
				imageView.setClickable(true);
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(isForImageDecoration()) {
							FirebaseUtils.logEvent(getContext(), "img_select_gallery");
							AnalyticsUtils.getInstance(getContext()).trackEvent(ImageGalleryActivity.this, "img", "select", "gallery", 0L);
						}else{
							FirebaseUtils.logEvent(getContext(), "img_post_library");
							AnalyticsUtils.getInstance(getContext()).trackEvent(ImageGalleryActivity.this, "img", "post", "post_library", null);
						}
						Intent intent = new Intent(Intent.ACTION_PICK,
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						intent.setType("image/*");
						intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
						intent.setAction(Intent.ACTION_GET_CONTENT);
						// The pick comes back in onActivityResult under the gallery request code.
						startActivityForResult(intent, REQUEST_CODE_PICK_PICTURE_GALLERY);
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
			case REQUEST_CODE_PICK_PICTURE_CAMERA:
				if(resultCode == Activity.RESULT_OK){
					FirebaseUtils.logEvent(getContext(), "img_img_select_camera");
					AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "img", "img_select", "camera", null);
					// Outside the upload-multi flow finish is requested first, but the code below
					// still runs and finishSelectImage then starts the next screen.
					if(!isFromImageUploadMulti()){
						finish();
					}
					showOverlapContentLoadingView();
					// On Q and later the camera wrote into the MediaStore entry made in
					// setCameraTempUri, so that uri is used directly; earlier, the file must be
					// scanned to obtain a media uri with an id.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						putImageCallerySelectedListAndFinish(cameraTempUri);
					} else {
						MediaScannerConnection.scanFile(getApplicationContext(),
								new String[]{cameraTempUri.getPath()}, new String[]{"image/jpeg"},
								new MediaScannerConnection.OnScanCompletedListener() {
									@Override
									public void onScanCompleted(String path, Uri uri) {
										// The scanner calls back on its own thread, with a null uri when the scan failed.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (uri != null) {
													putImageCallerySelectedListAndFinish(uri);
												} else {
													hideOverlappedContentLoadingView();
												}
											}
										});
									}
								});
						// Leaves the switch as soon as the scan starts; the flow goes on in the
						// scan callback.
						break;
					}
				} else {
					// On cancel or failure under Q and later, the MediaStore row inserted before
					// the camera launch is deleted so that no empty image entry remains.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
						if (cameraTempUri != null) {
							getContentResolver().delete(cameraTempUri, null, null);
						}
					}
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
			case REQUEST_CODE_PICK_PICTURE_GALLERY:
				if(resultCode == Activity.RESULT_OK){
					FirebaseUtils.logEvent(getContext(), "img_img_select_gallery");
					AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "img", "img_select", "gallery", null);
					// The returned uri is turned into a numeric id and a content uri for the
					// entry; a null uri adds nothing.
					Uri origUri = data.getData();
					Uri resultUri = null;
					if(origUri != null){
						/**
						 * id:sys_idの算出
						 */
						long id = 0L;
						// Any parse failure below lands in the catch, which records it, shows an
						// alert and leaves the switch without changing the selection.
						try{
							// URI の種類によって処理を分岐
							if (DocumentsContract.isDocumentUri(getActivity(), origUri)) {
								// ドキュメントURIの場合
								// DocumentProvider のドキュメント ID を取得
								String docId = DocumentsContract.getDocumentId(origUri);

								// URI のオーソリティを判定

								if (_isMediaDocument(origUri)) {
									// メディアドキュメントの場合
									id = Long.parseLong(docId.split(":")[1]);
									// Media document ids take the form type:number, e.g. image:42
									// yields id 42 and the images content uri ending in /42.
									resultUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
								} else if (_isDownloadsDocument(origUri)) {
									// ダウンロードドキュメントの場合
									id = Long.valueOf(docId);
									// Download document ids are a plain number, rebuilt under the
									// public downloads uri; a non-numeric id throws and ends in
									// the catch.
									resultUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id);
								} else {
									showAlertDialog("この画像は対応していません。");
									// This break leaves the switch, so an unsupported provider
									// only shows the alert and keeps the screen open.
									break;
								}
							} else if (_isNewGooglePhotosUri(origUri)) {
								// For this photos provider the real content uri is embedded in the
								// path.
								String encodedPath = origUri.getPath();
								// When /ACTUAL is absent this is -1, and the substring call below
								// throws into the catch.
								int startIndex = encodedPath.lastIndexOf("/ACTUAL");
								if(encodedPath.length() >= startIndex){
									// Takes the text from the first occurrence of content up to
									// /ACTUAL as the inner uri; its trailing number becomes the
									// id.
									final String realEncodedPath = encodedPath.substring(encodedPath.indexOf("content"), startIndex);
									id = ContentUris.parseId(Uri.parse(realEncodedPath));
									resultUri = Uri.parse(realEncodedPath);
								}
							} else {
								// それ以外の場合
								id = ContentUris.parseId(origUri);
								// For other uris parseId reads the trailing number; a last segment
								// that is not a number throws into the catch.
								resultUri = origUri;
							}
						}catch(Exception e){
							CrashlyticsUtils.recordException(e);
							Log.printStackTrace(e);
							showAlertDialog("この画像は対応していません。");
							break;
						}

						// 画像デコレーションだったら選択済みを全部破棄
						if(isForImageDecoration()){
							// Decoration mode keeps only the newly picked image.
							selectedImageList.clear();
						}

						// 選択した画像のSYS_IDをimageUploadMultiActivityに送ってアップロードさせる
						ImageGallerySelectedData imageGallerySelectedData = new ImageGallerySelectedData(id, IMAGE_GALLERY_ITEM, selectedImageList.getCount()+1,
								resultUri);
						// The entry takes IMAGE_GALLERY_ITEM as its position, because no grid cell
						// corresponds to it, and count + 1 as its number.
						selectedImageList.put(imageGallerySelectedData);
						finishSelectImage();
					}
				} else {
					super.onActivityResult(requestCode, resultCode, data);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	/**
	 * Returns the list when called from the upload-multi screen; otherwise starts the upload or
	 * decoration screen.
	 */
	private void finishSelectImage(){
		if(isFromImageUploadMulti()){
			backImageUploadMulti();
		}else{
			startImageUploadMulti();
		}
	}

	/**
	 * The select button finishes with whatever is currently selected.
	 */
	public void onClickImageSelectBtn(View v){
		FirebaseUtils.logEvent(getContext(), "img_select_gallery");
		AnalyticsUtils.getInstance(getContext()).trackEvent(getActivity(), "img", "img_select", "gallery", null);
		finishSelectImage();
	}

	/**
	 * 選択画面の写真最大枚数を超えないかチェック
	 * @return
	 */
	private boolean checkMaxCount(){
		// Talk posts are capped at SELECTED_TALK_IMAGE_MAX_COUNT and other posts at
		// maxImagesCanPost; e.g. with a limit of 20 and 20 already selected, the toast shows and
		// false is returned.
		if(selectedImageList.getCount() >= maxImagesCanPost &&
				targetTalkDetail == null){ // トークではなく通常投稿の場合
			PrcmToast.show(getContext(), String.format("投稿できる画像は%s枚までです。", maxImagesCanPost));
			return false;
		}else if(selectedImageList.getCount() >= SELECTED_TALK_IMAGE_MAX_COUNT &&
				targetTalkDetail != null){ // トークに投稿の場合
			PrcmToast.show(getContext(), String.format("トークに投稿できる画像は%s枚までです。", SELECTED_TALK_IMAGE_MAX_COUNT));
			return false;
		}
		return true;
	}

	private boolean isForImageDecoration(){
		return maxImagesCanPost == LIMIT_FOR_POST_EDIT;
	}

	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);

		outState.putParcelable(SAVE_KEY_SELECTED_IMAGE_LIST, selectedImageList);
		// A null uri is stored as null, and restoring skips the parse in that case.
		outState.putString(SAVE_KEY_CAMERA_TEMP_FILE_PATH, cameraTempUri != null? cameraTempUri.toString() : null);
		outState.putInt(SAVE_KEY_FROM, from);
		outState.putString(SAVE_KEY_TAG, tag);
		outState.putParcelable(SAVE_KEY_TARGET_TALK, targetTalkDetail);
		outState.putInt(SAVE_KEY_TARGET_TALK_REF_ID, targetTalkRefId);
		outState.putInt(INTENT_EXTRA_MAX_POST, maxImagesCanPost);
	}

	private void dispatchTakePictureIntent() {
		Intent takePictureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// With no app to handle the capture intent, nothing happens.
		if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = null;
			try {
				// The file is created before the permission check, and doing so also sets
				// cameraTempUri, which on Q and later inserts a MediaStore row.
				photoFile = createImageFile();
			} catch (IOException ex) {
				Log.printStackTrace(ex);
				PrcmToast.showLong(getApplicationContext(), "画像の保存領域を作れませんでした。");
				return;
			}
			// Continue only if the File was successfully created
				String explanation = getString(R.string.explain_need_camera_permission);
				// While permission is pending, the grant callback calls dispatchTakePictureIntent
				// again instead of launching here.
				if(PermissionUtil.checkPermission(this, Manifest.permission.CAMERA, explanation, CAMERA_PERMISSION_REQUEST_CODE)) {
					startActivityCamera(takePictureIntent, photoFile);
				}
		}
	}

	private void startActivityCamera(Intent takePictureIntent, File photoFile) {
		if (photoFile != null) {
			// On Q and later the camera writes to the MediaStore uri; earlier it writes to a uri
			// that PrcmUrl builds for the temp file.
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q? cameraTempUri : PrcmUrl.getUriForFile(getContext(), photoFile));
			startActivityForResult(takePictureIntent, REQUEST_CODE_PICK_PICTURE_CAMERA);
		}
	}

	private void putImageCallerySelectedListAndFinish(Uri scanFileUri) {
		hideOverlappedContentLoadingView();
		if(isForImageDecoration()){
			selectedImageList.clear();
		}
		// parseId takes the trailing number of the media uri as the entry id; decoration mode
		// clears the list first, so the entry then gets number 1.
		ImageGallerySelectedData imageGallerySelectedData = new ImageGallerySelectedData(ContentUris.parseId(scanFileUri), IMAGE_GALLERY_ITEM,
				selectedImageList.getCount()+1, scanFileUri);
		selectedImageList.put(imageGallerySelectedData);
		finishSelectImage();
	}

	/**
	 * カメラ撮影用の一時ファイルを作成し、保存先URIを設定する
	 * @return 作成したファイル
	 */
	private File createImageFile() throws IOException {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds a generated part between this prefix and .jpg, so two shots taken in
		// the same second still get distinct files.
		String imageFileName = "JPEG_" + timeStamp + "_";
		// If getExternalFilesDir returns null, createTempFile falls back to the default temporary
		// directory.
		File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
		// This side effect sets cameraTempUri, which the camera launch and onActivityResult both
		// read.
		setCameraTempUri(imageFile);
		return imageFile;
	}

	private void setCameraTempUri(File imageFile) {
		// On Q and later a MediaStore row is inserted under Pictures/prcm, named after the temp
		// file, and its uri becomes the camera's target.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, imageFile.getName());
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + "prcm");
			Uri writeUri = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
			cameraTempUri = getContentResolver().insert(writeUri, values);
		} else {
			// Before Q a plain file uri is kept; its path is what the media scan later receives.
			cameraTempUri = Uri.fromFile(imageFile);
		}
	}

	/**
	 * Googleフォトアプリからの画像データのURIか判別します。
	 *
	 * @param uri コンテンツのUri
	 * @return Googleフォトアプリのデータの場合は true
	 */
	private static boolean _isNewGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.contentprovider".equals(uri.getAuthority());
	}

	/**
	 * DownloadsDocument かどうかを判定する.
	 * (ダウンロードドキュメントの場合に true)
	 * @param uri 判定対象の URI
	 * @return DownloadsProvider のドキュメントの場合は true
	 */
	private static boolean _isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}

	/**
	 * MediaDocument かどうかを判定する.
	 * (メディアドキュメントの場合に true)
	 * @param uri 判定対象の URI
	 * @return MediaProvider のドキュメントの場合は true
	 */
	private static boolean _isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
}
