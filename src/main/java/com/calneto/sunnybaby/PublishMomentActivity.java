/*
 * Lets the user compose a moment of up to nine pictures, taken with the camera or picked from an
 * album, and then uploads them to Qiniu storage. Chosen pictures live in the static mDataList, and
 * onResume copies their paths into the static pics list, which is the list the upload walks. The
 * save button shows a blocking progress dialog and calls loginQiniu. That method fetches an upload
 * token from the server and passes it to uploadImage. Each upload's completion handler counts down
 * on the UI thread, and the final one closes the dialog and shows a single result toast.
 */
package com.calneto.sunnybaby;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calneto.adapter.ImagePublishAdapter;
import com.calneto.bean.EntryResultData;
import com.calneto.bean.EzvizResult;
import com.calneto.bean.ImageItem;
import com.calneto.net.HttpClientUtils;
import com.calneto.parse.BaseParser;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * 发布瞬间
 */
public class PublishMomentActivity extends Activity {
	private Activity activity;
	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_right)
	private ImageButton save;
	@ViewInject(R.id.title_title)
	private TextView title;
	@ViewInject(R.id.publish_text)
	private TextView publish_text;
	@ViewInject(R.id.publish_pics)
	private GridView publish_pics;
	/**
	 * Paths to upload, rebuilt from mDataList on every resume, so the upload only sees pictures
	 * present at the last onResume.
	 */
	public  static List<String> pics =new ArrayList<String>();
	private ImagePublishAdapter mAdapter;// 自定义的适配器
	/**
	 * Static, so the selection outlives a single activity instance and is reachable from other
	 * classes; onDestroy empties it.
	 */
	public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
	private HttpClientUtils http;
	private EntryResultData loginData = null;
	private BitmapUtils bitmapUtils;
	private ProgressDialog dialog;
	public String photoPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/SunnyBaby/";
	private String photoFullName=null;
	private Uri imageUri=null;
	private static final int IMAGE_CROP = 2;// 裁切图片
	private String path;
	private static final int IMAGE_CAPTURE = 1;// 启动相机拍照

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_moment1);
		ViewUtils.inject(this);
		activity = this;
		http = new HttpClientUtils();
		bitmapUtils=new BitmapUtils(activity);
		dialog = new ProgressDialog(activity);
		init();
		setListener();
	}

	private void init() {
		title.setText("发布瞬间");
		save.setImageResource(R.drawable.electronicfence_accomplish);
		loginData = EntryPageActivity.loginResult;
		// Reset here because the static list would otherwise keep paths from an earlier screen.
		pics=new ArrayList<String>();
		mAdapter = new ImagePublishAdapter(this, mDataList);// 初始化适配器
		publish_pics.setAdapter(mAdapter);// GridView加载适配器
		publish_pics.setSelector(new ColorDrawable(0));// 去掉GridView的默认拖动效果
	}

	@Override
	protected void onDestroy() {

		// Removing the list from itself empties it, so the next publish screen starts with no
		// pictures.
		mDataList.removeAll(mDataList);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("TAG", "onResume------------");
		// 清空列表中图片路径，重新遍历添加
		pics.clear();
		// Keeps mDataList order; for example, two camera shots give pics the same two paths in the
		// same sequence.
		for (int i = 0; i < mDataList.size(); i++) {
			pics.add(mDataList.get(i).sourcePath);
			Log.i("TAG", "上传的图片路径"+mDataList.get(i).sourcePath);
		}
		mAdapter.notifyDataSetChanged();// 通知适配器变化
	}

	/*
	 * 添加带事件监听
	 * 
	 */
	private void setListener() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tr0, R.anim.tr_exit);
			}
		});
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.setCancelable(false);
				dialog.setMessage("瞬间正在发布，请稍后...");
				dialog.show();
				loginQiniu();
			}
		});

		publish_pics.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 点击最后的"增加"按钮位置时，添加图片
				if (position == getDataSize()) {
					// 选择相机或相册
					showDialog();
				} else {
					// 点击其他图片的位置，放大看
					Intent intent = new Intent(activity, PhotoLook3Activity.class);
					// The extra named "image_list" carries only the picture count, not paths,
					// along with the tapped index.
					intent.putExtra("image_list", mDataList.size());
					intent.putExtra("current_img_position", position);
					activity.startActivity(intent);
					activity.overridePendingTransition(R.anim.tr_entry, R.anim.tr0);

				}

			}
		});
	}
	private void showDialog() {
		new AlertDialog.Builder(activity)
				.setItems(new String[] { "相机", "相册" },
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index of the tapped item: 0 is the camera, 1 is the
								// album.
								switch (which) {
								case 0:
									takePhoto();
									break;
								case 1:
									Intent intent = new Intent(activity,
											ImageBucketChooseActivity.class);
									// Tells the album chooser how many more pictures may still be
									// added.
									intent.putExtra("can_add_image_size",
											getAvailableSize());
									startActivity(intent);
									break;
								default:
									break;
								}
							}
						}).show();
	}
	private int getDataSize() {
		return mDataList == null ? 0 : mDataList.size();
	}
	private int getAvailableSize() {
		// Caps the selection at nine pictures; seven chosen leaves 2, and the value is clamped at
		// 0 if the list somehow holds more than nine.
		int availSize = 9 - mDataList.size();
		if (availSize < 0) {
			availSize = 0;
		}
		return availSize;
	}
	public void takePhoto() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The millisecond timestamp gives each shot its own file name.
		File vFile = new File(Environment.getExternalStorageDirectory()
				+ "/Sunnaybabyimage/", String.valueOf(System.currentTimeMillis())
				+ ".jpg");

		// Creates the folder when the file is new; otherwise deletes the existing file so the
		// camera writes fresh output.
		if (!vFile.exists()) {
			File vDirPath = vFile.getParentFile();
			vDirPath.mkdirs();
		} else {
			if (vFile.exists()) {
				vFile.delete();
			}
		}
		// Stored in a field because the camera writes to EXTRA_OUTPUT and its result intent may
		// carry no data; onActivityResult reads this path.
		path = vFile.getPath();
		Uri cameraUri = Uri.fromFile(vFile);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				cameraUri);
		startActivityForResult(openCameraIntent, IMAGE_CAPTURE);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// 拍照返回后将图片路径加入列表，回到界面时更新UI
		if (requestCode == IMAGE_CAPTURE && mDataList.size() < 9 && resultCode == RESULT_OK
				&& !TextUtils.isEmpty(path)) {
			ImageItem item = new ImageItem();
			item.sourcePath = path;
			mDataList.add(item);
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Replaces any existing file and writes the bitmap as PNG. Returns true only when compress
	 * succeeded; I/O exceptions are printed and leave the result false.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String filefullname) {
		boolean saveflag = false;
		File file = new File(filefullname);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				saveflag = true;
				out.flush();
			}
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saveflag;
	}

	/**
	 * 七牛登录
	 */
	private void loginQiniu() {
		TelephonyManager tm = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		Log.d("TAG","imei:"+imei);
		// The token request sends the app version string and the device IMEI as query parameters.
		String url = HttpClientUtils.getServer() + "/api/getQiniuToken.do";
		url += "?v=" + getString(R.string.version);
		url += "&imei=" + imei;

		Log.d("TAG","url:"+url);

		// Fastjson parses the response into EzvizResult. A head code of 200 passes the token on to
		// uploadImage, while any other code or a request failure closes the dialog and shows the
		// failure toast.
		http.getJsonData(HttpRequest.HttpMethod.GET, url, null,
				new BaseParser<EzvizResult>() {
					public EzvizResult parseObject(String data) {
						return JSON.parseObject(data, EzvizResult.class);
					}
				}, new HttpClientUtils.JsonRequestCallBack<EzvizResult>() {
					@Override
					public void success(EzvizResult object) {
						Log.d("TAG",object.toString()+"七牛");

						if (object.getHead().getCode() == 200) {
							String token = object.getData().getAccesssToken();
							Log.d("TAG","七牛token");
							uploadImage(token);
						} else {
							Log.d("TAGx","login failed!");
							dialog.dismiss();
							Toast.makeText(activity, "瞬间发送失败，请重试", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG","errorinfo:"+errorinfo);
						Log.d("TAGx","login failed!");
						dialog.dismiss();
						Toast.makeText(activity, "瞬间发送失败，请重试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void uploadImage(String token) {
		// loginData comes from EntryPageActivity.loginResult in init; its phone number goes into
		// every upload key, so without it the publish fails at once.
		if (loginData != null) {
			// When the system property qiniu.up is set, uploads go to that single host with HTTPS
			// off; otherwise the UploadManager default configuration is used.
			String upHost = System.getProperty("qiniu.up"); // 上传服务器(host:port)，可用系统属性 qiniu.up 指定
			UploadManager uploadManager = upHost == null ? new UploadManager() : new UploadManager(new Configuration.Builder()
					.zone(new FixedZone(new String[] { upHost })).useHttps(false).build());
			Random random = new Random();
			// One-element arrays let the anonymous handlers change shared state; the counter
			// starts at the number of pictures.
			final int[] uploading = { pics.size() }; // 还未完成的上传
			final boolean[] failed = { false };
			for(String picPath : pics){
				File file = new File(picPath);
				// The key joins the phone number, current milliseconds, one random digit from 0 to
				// 9, and the path's index; for the third picture the key ends in "-2.jpg".
				String key = "SunnyBaby-face-" + loginData.getParent().getPhoneNo() + "-" + System.currentTimeMillis() +  random.nextInt(10) + "-" + pics.indexOf(picPath) + ".jpg";
				Log.d("tagx-qiniu", key + "-------------");
				uploadManager.put(file, key, token,
				        new UpCompletionHandler() {
					        @Override
					        public void complete(String key, ResponseInfo info, JSONObject res) {
					          //res包含hash、key等信息，具体字段取决于上传策略的设置
					        	Log.d("tagx-qiniu", key + ",\r\n " + info + ",\r\n " + res);
					        	Log.d("TAGx","http://moments-cdn.example/" + key);
					        	Log.d("tagx-qiniu", key+"+++++++++");
					        	// info.isOK() is read on the callback thread, but the counters
					        	// change only on the UI thread, so the updates run one at a time.
					        	final boolean ok = info.isOK();
					        	activity.runOnUiThread(new Runnable() {
					        		@Override
					        		public void run() {
					        			// A failure stays recorded once seen. With three pictures
					        			// where the second fails, the counter goes 2, 1, 0, and
					        			// only at 0 does the failure toast appear.
					        			failed[0] = failed[0] || !ok;
					        			if (--uploading[0] == 0) {
					        				// 全部上传结束后再提示结果
					        				dialog.dismiss();
					        				Toast.makeText(activity, failed[0] ? "瞬间发送失败，请重试" : "发布成功", Toast.LENGTH_SHORT).show();
					        			}
					        		}
					        	});
					        }
				        }, null);
				
			}
			// With no pictures the loop starts no uploads, so the counter never reaches zero;
			// success is reported here instead.
			if (pics.isEmpty()) {
				dialog.dismiss();
				Toast.makeText(activity, "发布成功", Toast.LENGTH_SHORT).show();
			}
		} else {
			dialog.dismiss();
			Toast.makeText(activity, "瞬间发送失败，请重试", Toast.LENGTH_SHORT).show();
		}
	}

	protected void notifyUpload(String key) {
	}
}
