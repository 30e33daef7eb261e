/*
 * Drives a list of live camera rows in which at most one row plays at a time through EZOpenSDK
 * players. A tap on a row runs a chain of callbacks: a charge check, then a time-window check,
 * then startPlay, which resets every visible row, then loginEzviz fetches an access token and play
 * creates the player. Per-row state sits in parallel arrays indexed by adapter position. For the
 * active row, a progress thread shows a loading percentage and a timer thread closes playback
 * after about 30 minutes. EZHandler links the two by reacting to player messages. Thread IDs
 * stored per position and the timerflag/playPosition markers let stale background threads see that
 * a newer play has replaced them, so they leave the UI alone.
 */
package com.calneto.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calneto.bean.BabyOnlineItemBean;
import com.calneto.bean.EzvizResult;
import com.calneto.bean.IsCameraOpenResult;
import com.calneto.bean.IsChargesResult;
import com.calneto.net.HttpClientUtils;
import com.calneto.parse.BaseParser;
import com.calneto.service.HeartService;
import com.calneto.sunnybaby.BabyOnlineFullScreenActivity;
import com.calneto.sunnybaby.EntryPageActivity;
import com.calneto.sunnybaby.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.http.client.HttpRequest;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.util.List;

/**
 * Every per-row array is sized once from lists.size() in the constructor, so the list must not
 * grow afterwards, or getView and play would index past the array ends.
 */
public class BabyOnlineAdapter extends BaseAdapter {
	/**
	 * 儿童在线列表通用适配器
	 */

	HttpClientUtils http = null;
	BitmapUtils bitmapUtils = null;
	private Context context = null;
	private EZOpenSDK ezOpenSDK = null;
	private int[] process; // 加载百分比
	private int[] vprocess; // 加载百分比动态间隔
	/**
	 * Static, so each new adapter's constructor replaces it; TimerRunnable copies the reference
	 * when it is built, so an older runnable keeps counting on its own adapter's array.
	 */
	public static int[] timer; // 播放计时，超过30分钟自动关闭
	private long[] processThreadId; // 用来控制只有已经开始播放但时间过长的反复加载的视频的线程才会显示超时
	private long[] timerThreadId; // 用来控制当一个播放时n长时间再次点击另一个播放时，显示超时后关闭之前播放的线程
	/**
	 * Holds a position only between a successful play and a pause or timer expiry; TimerRunnable
	 * closes the player only while this still equals its position.
	 */
	private int timerflag = -1; // 当前播放的标记
	private List<BabyOnlineItemBean> lists = null;
	private EZPlayer[] ezPlayer = null;
	/**
	 * Updated by play to the most recently started row; EZHandler and ProcessRunnable change that
	 * row's UI only while it still matches their position.
	 */
	private int playPosition = -1; // 记录刷新之后需要播放的item position
	/**
	 * True only after EZHandler receives the success message for the row; both releasePlayer
	 * overloads reset it.
	 */
	private boolean[] playingSuccess; // 记录刷新之后需要播放的item position是否正常播放
	/**
	 * Volatile because a background thread sets it back to true 80 ms after play clears it.
	 */
	private volatile boolean flag = true;

	public BabyOnlineAdapter(Context context, List<BabyOnlineItemBean> lists,
			EZOpenSDK ezOpenSDK) {
		this.context = context;
		this.lists = lists;
		this.ezOpenSDK = ezOpenSDK;
		// A null list gives zero-length arrays, and getCount then returns 0, so getView is never
		// asked for a row.
		this.ezPlayer = new EZPlayer[lists != null ? lists.size() : 0];
		this.http = new HttpClientUtils();
		this.bitmapUtils = new BitmapUtils(context);
		this.process = new int[lists != null ? lists.size() : 0];
		this.vprocess = new int[lists != null ? lists.size() : 0];
		this.timer = new int[lists != null ? lists.size() : 0];
		this.playingSuccess = new boolean[lists != null ? lists.size() : 0];
		this.timerThreadId = new long[lists != null ? lists.size() : 0];
		this.processThreadId = new long[lists != null ? lists.size() : 0];

		// 200 ms is the first progress tick interval; setProcess and play restore it.
		for (int i = 0; i < vprocess.length; i++) {
			vprocess[i] = 200;
		}
	}

	/**
	 * 刷新之后会自动播放当前点击的item
	 * 
	 * @param position
	 */
	public BabyOnlineAdapter(Context context, List<BabyOnlineItemBean> lists,
			EZOpenSDK ezOpenSDK, int position) {
		this(context, lists, ezOpenSDK);
		this.playPosition = position;
	}

	/**
	 * @param playStatus
	 *            刷新时重新点击的视频状态记录
	 */
	public BabyOnlineAdapter(Context context, List<BabyOnlineItemBean> lists,
			EZOpenSDK ezOpenSDK, boolean[] playStatus) {
		this(context, lists, ezOpenSDK);
		// Replaces the zero-filled array, so its length must be at least lists.size(); getView
		// then restarts every row marked true.
		this.playingSuccess = playStatus;
	}

	@Override
	public int getCount() {
		return lists != null ? lists.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Inflates a new row on every call and ignores convertView, so each call's listeners capture a
	 * holder that belongs only to the returned view.
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final ViewHolder holder = new ViewHolder();
		View convertview = LayoutInflater.from(context).inflate(
				R.layout.babyonline_item, null);
		holder.title = (TextView) convertview
				.findViewById(R.id.babyonline_item_title);
		holder.movie_player = (SurfaceView) convertview
				.findViewById(R.id.babyonline_item_movie_player);
		holder.movie_loadingimage = (ImageView) convertview
				.findViewById(R.id.babyonline_item_movie_loadingimage);
		holder.movie_background = convertview
				.findViewById(R.id.babyonline_item_movie_background);
		holder.movie_play = (Button) convertview
				.findViewById(R.id.babyonline_item_movie_play);
		holder.movie_loading = (TextView) convertview
				.findViewById(R.id.babyonline_item_movie_loading);
		holder.movie_loadfailed = (TextView) convertview
				.findViewById(R.id.babyonline_item_movie_loadfailed);
		holder.movie_controlbar = convertview
				.findViewById(R.id.babyonline_item_movie_controlbar);
		holder.movie_playorpause = (ImageButton) convertview
				.findViewById(R.id.babyonline_item_movie_playorpause);
		holder.movie_fullscreen = (ImageButton) convertview
				.findViewById(R.id.babyonline_item_movie_fullscreen);

		final SurfaceHolder sh = holder.movie_player.getHolder();

		// Only auto-starts when no player exists for the row yet, so re-binding the same row later
		// does not restart it.
		if (position == playPosition && ezPlayer[position] == null) {
			/**
			 * 如果本视频为设置需要重新播放（刷新后还未播放过），直接播放
			 */
			Log.d("TAGx", "8098:" + position);
			startPlay(position, holder, sh, parent);
		}

		// A row restored as playing is started directly, without the charge and time-window
		// checks.
		if (playingSuccess[position]) {
			/**
			 * 之前正在播放的视频重新播放
			 */
			Log.d("TAGx", "8098:" + position + ":" + playingSuccess[position]);
			startPlay(position, holder, sh, parent);
		}

		final BabyOnlineItemBean item = lists.get(position);
		holder.title.setText(item.getTitle());
		// A null or empty image URI leaves the placeholder image as laid out.
		if (item.getImg_uri() != null && !"".equals(item.getImg_uri())) {
			bitmapUtils.display(holder.movie_loadingimage, item.getImg_uri());
		}

		// Play and retry both enter the full check chain: isCharges, then isCameraOpen, then
		// startPlay.
		holder.movie_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCharges(position, holder, sh, parent);
			}
		});

		holder.movie_loadfailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isCharges(position, holder, sh, parent);
			}
		});

		holder.movie_playorpause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts as a toggle: a playing row is paused by releasing its player; any other
				// state starts a new login and play.
				if (playingSuccess[position]) {
					if (ezPlayer[position] != null) {
						timerflag = -1; // 标记为失效
						boolean isRelease = releasePlayer(position);
						if (isRelease) {
							holder.movie_loading.setText("已暂停播放");
							holder.movie_playorpause
									.setImageResource(R.drawable.babyonline_continue);
							holder.movie_loadingimage.setVisibility(View.VISIBLE);
							holder.movie_background.setVisibility(View.VISIBLE);
							holder.movie_loading.setVisibility(View.VISIBLE);
							holder.movie_loadfailed.setVisibility(View.INVISIBLE);
						}
					}
				} else {
					// The resume path goes straight to loginEzviz and skips the charge and
					// time-window checks, and unlike startPlay it leaves the other rows as they
					// are.
					releasePlayer(position);
					holder.movie_loading
							.setText(context
									.getString(R.string.babyonline_item_movie_loading));
					holder.movie_loadfailed.setVisibility(View.INVISIBLE);
					holder.movie_playorpause
							.setImageResource(R.drawable.babyonline_continue);
					loginEzviz(position, sh, holder);
				}
			}
		});

		holder.movie_fullscreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cloned before releasePlayer() clears every flag, so the full-screen activity
				// learns which rows were playing.
				boolean[] playStatus = playingSuccess.clone(); // 暂停之前的播放状态
				releasePlayer(); // 暂停当前的播放
				Intent intent = new Intent(context,
						BabyOnlineFullScreenActivity.class);
				String camera_id = lists.get(position).getCamera_id();
				String deviceSerial = lists.get(position).deviceSerial;
				int cameraNo = lists.get(position).cameraNo;
				String clazz_id = lists.get(position).getClazzid() + "";
				intent.putExtra("camera_id", camera_id);
				intent.putExtra("deviceSerial", deviceSerial);
				intent.putExtra("cameraNo", cameraNo);
				intent.putExtra("clazz_id", clazz_id);
				intent.putExtra("position", position);
				intent.putExtra("playStatus", playStatus);
				intent.putExtra("title", item.getTitle());
				context.startActivity(intent);
				// Finishes the hosting activity 200 ms after launching the full-screen one;
				// context must be an Activity or the cast fails.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(200);
						} catch (InterruptedException e) {
						}
						((Activity) context).finish();
					}
				}).start();
			}
		});
		return convertview;
	}

	/**
	 * Needs EntryPageActivity.loginResult holding a parent with a phone number, plus permission to
	 * read the device ID.
	 */
	protected void isCharges(final int position, final ViewHolder holder,
			final SurfaceHolder sh, final ViewGroup parent) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		Log.d("TAG", "imei:" + imei);
		String url = HttpClientUtils.getServer() + "/api/apiGetCharges.do";
		url += "?v=" + context.getString(R.string.version);
		url += "&phoneNo="
				+ EntryPageActivity.loginResult.getParent().getPhoneNo();
		url += "&imei=" + imei;
		Log.d("TAG", "url:" + url);
		http.getJsonData(HttpRequest.HttpMethod.GET, url, null,
				new BaseParser<IsChargesResult>() {
					@Override
					public IsChargesResult parseObject(String data) {
						return JSON.parseObject(data, IsChargesResult.class);
					}
				}, new HttpClientUtils.JsonRequestCallBack<IsChargesResult>() {

					@Override
					public void success(IsChargesResult object) {
						Log.d("TAG", object.toString());
						// Only a 200 code whose data type is not 1 blocks playback; any other head
						// code, like a request failure, still goes on to isCameraOpen.
						if (object.getHead().getCode() == 200) {
							if (object.getData().getType() == 1) {
								// 如果已经付费则继续执行
								isCameraOpen(position, holder, sh, parent);
							} else {
								// 没有付费，提示用户付费,
								holder.movie_play.setVisibility(View.INVISIBLE);
								holder.movie_loadingimage
										.setVisibility(View.INVISIBLE);
								holder.movie_loading.setText("您未开通此功能，请付费后再使用");
								holder.movie_loading.setVisibility(View.VISIBLE);
							}
						} else {
							// 不等于200为接口异常
							isCameraOpen(position, holder, sh, parent);
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG", "errorinfo:" + errorinfo);
						// A failed request counts as allowed and continues the chain.
						isCameraOpen(position, holder, sh, parent);
					}
				});
	}

	/**
	 * Queries the server with the row's id; a data value of 1 means the current time allows
	 * playback.
	 */
	protected void isCameraOpen(final int position, final ViewHolder holder,
			final SurfaceHolder sh, final ViewGroup parent) {

		Log.d("TAGx", "classId:" + lists.get(position).getId());
		String url = HttpClientUtils.getServer() + "/security/testCameraIsOpen.do";
		url += "?classId=" + lists.get(position).getId();
		Log.d("TAG", "url:" + url);
		http.getJsonData(HttpRequest.HttpMethod.GET, url, null,
				new BaseParser<IsCameraOpenResult>() {
					@Override
					public IsCameraOpenResult parseObject(String data) {
						return JSON.parseObject(data, IsCameraOpenResult.class);
					}
				}, new HttpClientUtils.JsonRequestCallBack<IsCameraOpenResult>() {

					@Override
					public void success(IsCameraOpenResult object) {
						Log.d("TAG", object.toString());
						if (object.getHead().getCode() == 200) {
							// As in isCharges, only a 200 code with data other than 1 stops the
							// chain; other codes and failures fall through to startPlay.
							if (object.getData() == 1) {
								// 如果可以播放则继续执行
								startPlay(position, holder, sh, parent);
							} else {
								// 时间不对
								holder.movie_play.setVisibility(View.INVISIBLE);
								holder.movie_loadingimage
										.setVisibility(View.INVISIBLE);
								holder.movie_loading.setText("该时间段不支持视频播放");
								holder.movie_loading.setVisibility(View.VISIBLE);
							}
						} else {
							// 不等于200为接口异常
							startPlay(position, holder, sh, parent);
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG", "errorinfo:" + errorinfo);
						startPlay(position, holder, sh, parent);
					}
				});
	}

	/**
	 * Stops all players, resets every visible row, then marks this row as loading and logs in.
	 */
	private void startPlay(final int position, final ViewHolder holder,
			final SurfaceHolder sh, final ViewGroup parent) {
		releasePlayer(); // 暂停其他播放中的视频
		/**
		 * 把所有的都恢复成初始状态
		 */
		for (int i = 0; i < parent.getChildCount(); i++) {
			// Assumes each child of parent was inflated from babyonline_item, since every lookup
			// result is used without a null check.
			View convertView = parent.getChildAt(i);
			SurfaceView movie_player = (SurfaceView) convertView
					.findViewById(R.id.babyonline_item_movie_player);
			ImageView movie_loadingimage = (ImageView) convertView
					.findViewById(R.id.babyonline_item_movie_loadingimage);
			View movie_background = convertView
					.findViewById(R.id.babyonline_item_movie_background);
			Button movie_play = (Button) convertView
					.findViewById(R.id.babyonline_item_movie_play);
			TextView movie_loading = (TextView) convertView
					.findViewById(R.id.babyonline_item_movie_loading);
			TextView movie_loadfailed = (TextView) convertView
					.findViewById(R.id.babyonline_item_movie_loadfailed);
			View movie_controlbar = convertView
					.findViewById(R.id.babyonline_item_movie_controlbar);

			movie_player.setVisibility(View.VISIBLE);
			movie_loadingimage.setVisibility(View.VISIBLE);
			movie_background.setVisibility(View.INVISIBLE);
			movie_play.setVisibility(View.VISIBLE);
			movie_loading.setVisibility(View.INVISIBLE);
			movie_loadfailed.setVisibility(View.INVISIBLE);
			movie_controlbar.setVisibility(View.INVISIBLE);
		}

		// Turns only this row into the loading state after the loop has reset all the others.
		holder.movie_background.setVisibility(View.VISIBLE);
		holder.movie_play.setVisibility(View.INVISIBLE);
		holder.movie_loading.setVisibility(View.VISIBLE);
		holder.movie_loadfailed.setVisibility(View.INVISIBLE);
		holder.movie_playorpause
				.setImageResource(R.drawable.babyonline_continue);

		loginEzviz(position, sh, holder);
	}

	/**
	 * 鹰眼云登录
	 */
	private void loginEzviz(final int position, final SurfaceHolder sh,
			final ViewHolder holder) {
		// Asks the app server for an access token, sending the app version and IMEI; play runs
		// only after the token is set on the shared SDK.
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		Log.d("TAG", "imei:" + imei);
		String url = HttpClientUtils.getServer() + "/api/getHikvisionToken.do";
		url += "?v=" + context.getString(R.string.version);
		url += "&imei=" + imei;
		Log.d("TAG", "url:" + url);
		http.getJsonData(HttpRequest.HttpMethod.GET, url, null,
				new BaseParser<EzvizResult>() {
					@Override
					public EzvizResult parseObject(String data) {
						return JSON.parseObject(data, EzvizResult.class);
					}
				}, new HttpClientUtils.JsonRequestCallBack<EzvizResult>() {

					@Override
					public void success(EzvizResult object) {
						Log.d("TAG", object.toString());
						if (object.getHead().getCode() == 200) {
							// The token is set on the shared EZOpenSDK, so it applies to every
							// player created afterwards.
							String accessToken = object.getData()
									.getAccesssToken();
							ezOpenSDK.setAccessToken(accessToken);
							Log.d("TAGx", "access token set");
							play(position, sh, holder);
						} else {
							// 登录失败
							Log.d("TAGx", "login failed!");
							// A failed login swaps the loading text for the retry view, which
							// re-runs isCharges when tapped.
							holder.movie_loading.setVisibility(View.INVISIBLE);
							holder.movie_loadfailed.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG", "errorinfo:" + errorinfo);
						Log.d("TAGx", "login failed!");
						holder.movie_loading.setVisibility(View.INVISIBLE);
						holder.movie_loadfailed.setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * 开始播放
	 * 
	 * @param position
	 * @param sh
	 * @param holder
	 */
	private void play(final int position, final SurfaceHolder sh,
			final ViewHolder holder) {
		// Debounce: a second call within 80 ms of an accepted one shows a toast and returns before
		// any player is created.
		if (!flag) {
			Toast.makeText(context, "您的操作太过频繁，请稍后", Toast.LENGTH_SHORT).show();
			return;
		} else {
			flag = false;
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(80);
					} catch (InterruptedException e) {
					}
					flag = true;
				}
			}).start();
		}

		// Resets the row's progress, interval and success flag before the new progress thread
		// starts.
		process[position] = 0;
		vprocess[position] = 200;
		playingSuccess[position] = false;
		playPosition = position;
		ProcessRunnable processRunnable = new ProcessRunnable(position, holder);
		Thread thread = new Thread(processRunnable);
		// A new ID here makes any older progress thread for this position skip its timeout
		// handling.
		processThreadId[position] = thread.getId(); // 用来判断当一个播放时n长时间再次点击另一个播放时，显示超时后关闭之前播放的线程
		processRunnable.setThreadId(thread.getId());
		thread.start();

		// Publishes the class id for the heartbeat; releasePlayer() clears it.
		HeartService.cid = lists.get(position).getClazzid() + ""; // 传给心跳线程
		String deviceSerial = lists.get(position).deviceSerial;
		int cameraNo = lists.get(position).cameraNo;

		// The previous player in this slot is not released here; callers reach play after
		// releasePlayer() has run.
		ezPlayer[position] = ezOpenSDK.createPlayer(deviceSerial, cameraNo);

		boolean isSetSurfaceHold = ezPlayer[position].setSurfaceHold(sh);
		Log.d("TAGx", "ezviz-->isSetSurfaceHold : " + isSetSurfaceHold);
		if (!isSetSurfaceHold) {
			// 播放失败
			holder.movie_loadfailed.setVisibility(View.VISIBLE);
		} else {
			// Each setup step shows the failure view when it returns false; the plain Handler set
			// here only tests that a handler can be set before EZHandler replaces it.
			boolean isSetHandler = ezPlayer[position]
					.setHandler(new Handler());
			Log.d("TAGx", "ezviz-->isSetHandler : " + isSetHandler);
			if (!isSetHandler) {
				// 播放失败
				holder.movie_loadfailed.setVisibility(View.VISIBLE);
			} else {
				// 自定义的Handler
				ezPlayer[position].setHandler(new EZHandler(position, holder));
				// Progress and success arrive later as messages to EZHandler, not through this
				// return value.
				boolean isStartRealPlay = ezPlayer[position].startRealPlay();
				Log.d("TAGx", "ezviz-->isStartRealPlay : " + isStartRealPlay);
				if (!isStartRealPlay) {
					// 播放失败
					holder.movie_loadfailed.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Stops the stream only if it is marked playing, then releases the player but leaves the array
	 * entry non-null, so later null checks still see a player.
	 */
	public boolean releasePlayer(int position) {
		if (ezPlayer[position] != null) {
			if (playingSuccess[position]) {
				ezPlayer[position].stopRealPlay();
			}
			playingSuccess[position] = false;
			ezOpenSDK.releasePlayer(ezPlayer[position]);
		}
		// Always returns true, so callers' isRelease checks always pass.
		return true;
	}

	/**
	 * Same as the single-row version, applied to every slot, and also clears the heartbeat class
	 * id.
	 */
	public void releasePlayer() {
		for (int i = 0; i < ezPlayer.length; i++) {
			if (ezPlayer[i] != null) {
				if (playingSuccess[i]) {
					ezPlayer[i].stopRealPlay();
				}
				playingSuccess[i] = false;
				ezOpenSDK.releasePlayer(ezPlayer[i]);
			}
		}
		HeartService.cid = "";
	}

	/**
	 * Built fresh for each getView call and captured by that row's listeners and handlers.
	 */
	class ViewHolder {
		TextView title;
		SurfaceView movie_player;
		ImageView movie_loadingimage;
		View movie_background;
		Button movie_play;
		TextView movie_loading;
		TextView movie_loadfailed;
		View movie_controlbar;
		ImageButton movie_playorpause;
		ImageButton movie_fullscreen;
	}

	/**
	 * Bound to one position and holder per play call; the message codes are identified only by the
	 * labels logged for them.
	 */
	class EZHandler extends Handler {
		private int position;
		private ViewHolder holder;

		public EZHandler(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("TAGx-Ezviz", "handle message:what-" + msg.what + "    arg1-"
					+ msg.arg1 + "    arg2-" + msg.arg2);

			// The progress steps raise the bar to 20, 40, 60 or 80 percent; because setProcess
			// never lowers it, receiving 125 (40) after 127 (80) leaves 80.
			switch (msg.what) {
			case 100:
				Log.d("TAGx-Ezviz", "MSG_GET_CAMERA_INFO_SUCCESS");
				// 获取摄像头信息成功
				setProcess(position, 20);
				break;
			case 126:
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_CONNECTION_START");
				// 连接设备
				setProcess(position, 60);
				break;
			case 127:
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_CONNECTION_SUCCESS");
				// 连接设备成功
				setProcess(position, 80);
				break;

			case 125:
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_PLAY_START");
				// 开始播放
				setProcess(position, 40);
				break;

			case 102:
				try {
					Thread.sleep(200); // 保证鹰眼云回调正在播放的变量置true之后再运行下一条语句
				} catch (InterruptedException e) {
				}
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_PLAY_SUCCESS");
				// A success for a row that is no longer playPosition changes nothing, so a late
				// callback cannot mark an abandoned row as playing.
				if (playPosition == position) {
					playingSuccess[position] = true;
					timerflag = position; // 播放计时标记

					TimerRunnable timerRunnable = new TimerRunnable(position,
							holder);
					// A new timer thread ID makes any older timer thread for this position exit
					// its loop and skip closing the player.
					Thread thread = new Thread(timerRunnable);
					timerThreadId[position] = thread.getId(); // 用来判断当一个播放时n长时间再次点击另一个播放时，显示超时后关闭之前播放的线程
					timerRunnable.setThreadId(thread.getId());
					thread.start();
					// 播放成功
					holder.movie_loadingimage.setVisibility(View.INVISIBLE);
					holder.movie_background.setVisibility(View.INVISIBLE);
					holder.movie_loading.setVisibility(View.INVISIBLE);
					holder.movie_controlbar.setVisibility(View.VISIBLE);
					holder.movie_playorpause
							.setImageResource(R.drawable.babyonline_suspend);
				}
				break;

			case 103:
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_PLAY_FAIL");
				// 播放失败
				playingSuccess[position] = false;
				if (playPosition == position) {
					holder.movie_loading.setVisibility(View.INVISIBLE);
					holder.movie_loadfailed.setVisibility(View.VISIBLE);
				}
				break;

			// The password-error messages are only logged; the progress thread's timeout
			// eventually shows the failure view.
			case 112:
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_ENCRYPT_PASSWORD_ERROR");
				break;

			case 111:
				Log.d("TAGx-Ezviz", "MSG_REALPLAY_PASSWORD_ERROR");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 设置鹰眼云的加载进度，并重置加载百分比的动态间隔
	 * 
	 * @param tag
	 * @param processs
	 */
	private void setProcess(int tag, int processs) {
		if (process[tag] < processs) { // 只有当之前的状态小于下一个状态时才能转换成下一个状态
			process[tag] = processs;
		}
		// Every call resets the tick interval to 200 ms, so progress speeds up again after each
		// milestone.
		vprocess[tag] = 200;
	}

	/**
	 * Fakes a steadily growing percentage between real milestones and reports a timeout if play
	 * has not succeeded by 98%.
	 */
	class ProcessRunnable implements Runnable {

		private int position;
		private ViewHolder holder;
		private long threadId;

		public void setThreadId(long threadId) {
			this.threadId = threadId;
		}

		public ProcessRunnable(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
			// Also zeroed by play just before; the constructor sets it again so the loop always
			// starts from 0.
			process[position] = 0;
		}

		@Override
		public void run() {
			while (process[position] <= 98) { // 保证一定会执行一次
				try {
					// Each tick adds one percent and 50 ms to the wait: ticks take 200, 250, 300
					// ms and so on until setProcess resets the interval.
					Thread.sleep(vprocess[position]);
				} catch (InterruptedException e) {
				}
				process[position]++;
				vprocess[position] += 50;
				if (process[position] >= 98) {
					/**
					 * 进度到达98%后再等待8秒，仍未播放成功则判定超时
					 */
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
					}
				}
				// Checked after the sleep, so success ends the thread silently and skips the UI
				// update.
				if (playingSuccess[position]) {
					process[position] = 0;
					break; // 如果播放成功则break
				}
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						holder.movie_loading.setText(process[position] + "%");
						// Only the newest progress thread for the row, while that row is still
						// playPosition and at 98 or 99 percent, may declare a timeout; an older
						// thread only updates the percentage text.
						if (processThreadId[position] == threadId
								&& playPosition == position
								&& process[position] >= 98
								&& process[position] <= 99) {
							if (playingSuccess[position]) {
								process[position] = 0;
							} else {
								Log.d("TAGx", "playing failed : time out");
								holder.movie_loading
										.setVisibility(View.INVISIBLE);
								holder.movie_loadfailed
										.setVisibility(View.VISIBLE);
								releasePlayer(position);
							}
						}
					}
				});
			}

		}
	}

	/**
	 * Counts playing time once per second and, when the loop ends, closes the player if this row
	 * is still the timed one.
	 */
	class TimerRunnable implements Runnable {
		private int position;
		private ViewHolder holder;
		private long threadId;
		private int[] timer = BabyOnlineAdapter.timer; // 本列表的计时，新建的列表会换掉静态的 timer

		public void setThreadId(long threadId) {
			this.threadId = threadId;
		}

		public TimerRunnable(int position, ViewHolder holder) {
			this.position = position;
			this.holder = holder;
			// Zeroed here and raised to 200 in run, so the loop condition only holds after the
			// thread has actually started.
			timer[position] = 0;
		}

		@Override
		public void run() {
			timer[position] = 200; // 标记为视频播放
			// Counting from 200 to 2000 takes 1800 one-second ticks, which is 30 minutes; a newer
			// timer thread ID, or the value leaving the 200 to 1999 range, ends the loop early.
			while (timerThreadId[position] == threadId && timer[position] >= 200
					&& timer[position] < 2000) { // 如果成功进入该计时循环，且没有新的计时替代它
				timer[position]++;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}
			}
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A pause sets timerflag to -1 and a newer play changes the thread ID, so
					// either one stops this thread from closing the row.
					if (timerThreadId[position] == threadId
							&& timerflag == position
							&& ezPlayer[position] != null) {
						boolean isRelease = releasePlayer(position);
						if (isRelease) {
							// Between 200 and 1999 neither message is set, so the row keeps its
							// current loading text.
							if (timer[position] >= 2000) {
								// 如果播放时间超过30分钟
								holder.movie_loading.setText("您已连续播放30分钟，自动为您关闭");
							} else if (timer[position] < 200) {
								// 哪个视频不支持播放
								holder.movie_loading.setText("该时间段不支持视频播放");
							}
							holder.movie_playorpause
									.setImageResource(R.drawable.babyonline_continue);
							holder.movie_loadingimage
									.setVisibility(View.VISIBLE);
							holder.movie_background
									.setVisibility(View.VISIBLE);
							holder.movie_loading.setVisibility(View.VISIBLE);
							holder.movie_loadfailed
									.setVisibility(View.INVISIBLE);
						}
						// Cleared even when the release branch is skipped, so no later timer
						// thread will act for this play.
						timerflag = -1; // 标记为失效
					}
				}
			});
		}
	}
}
