/*
 * Shows a list of moments fetched from the server for every class that the logged-in user's
 * children belong to, and lets the user post a comment containing inline emoji. onCreate injects
 * the views, wires the listeners, builds the emoji pager, then sends one GET per distinct class.
 * Each successful response is merged into the shared infos list, which is sorted and shown through
 * a fresh WonderfulAdapter. The emoji panel is a ViewPager of GridViews: a tap appends a
 * four-character code such as "e027" drawn as an ImageSpan, and the last cell of each page deletes
 * a whole code or one character. Sending needs a logged-in user and a non-null adapter.positionlv,
 * and a successful send inserts the new comment at the top of that layout.
 */
package com.calneto.sunnybaby;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calneto.adapter.WonderfulAdapter;
import com.calneto.app.BaseActivity;
import com.calneto.bean.CommentAddResult;
import com.calneto.bean.EntryResultChildren;
import com.calneto.bean.EntryResultData;
import com.calneto.bean.WonderfulInfo;
import com.calneto.bean.WonderfulResult;
import com.calneto.net.HttpClientUtils;
import com.calneto.parse.BaseParser;
import com.calneto.utils.ExpressionUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WondefulMomentActivity extends BaseActivity {

	@ViewInject(R.id.title_left)
	private ImageButton back;
	@ViewInject(R.id.title_title)
	private TextView title;

	@ViewInject(R.id.title_right)
	private ImageButton publish;

	@ViewInject(R.id.wondefulMontentListView)
	private ListView wondefulMontent;

	/**
	 * Shared comment input bar; init hides it and a successful submit hides it again.
	 */
	@ViewInject(R.id.commentlist_bar)
	public View comments_bar;
	@ViewInject(R.id.commentlist_saywhat)
	private EditText saywhat;
	@ViewInject(R.id.commentlist_say)
	private Button sendBt;
	@ViewInject(R.id.commentlist_expression)
	private Button faceBt;

	@ViewInject(R.id.commentlist_express)
	private LinearLayout express;
	/**
	 * Overlay shown together with the emoji panel or the keyboard; tapping it hides the keyboard
	 * and the panel.
	 */
	@ViewInject(R.id.commentlist_transport)
	private View transportView;

	private TextView pageNum;
	private ViewPager viewPager;

	/**
	 * Emoji codes run from 1 to 124, since index 0 is never filled. Worked example: 125 % 23 = 10,
	 * not 0, so totalPage = 125 / 23 + 1 = 6 pages, starting at codes 1, 24, 47, 70, 93 and 116.
	 */
	private int totalItem = 125;
	private int pageSize = 23;
	private int totalPage = totalItem % pageSize == 0 ? totalItem / pageSize
			: totalItem / pageSize + 1;
	/**
	 * Drawable resource ids indexed by emoji code number, filled by createGridView; an entry left
	 * at 0 means the code has no image.
	 */
	private int[] imageIds = new int[totalItem];

	/**
	 * Moments from every class request, appended and re-sorted as each response arrives.
	 */
	private List<WonderfulInfo> infos = new ArrayList<WonderfulInfo>();

	private Activity activity;
	private HttpClientUtils http;

	private EntryResultData loginResult;

	private WonderfulAdapter adapter;
	/**
	 * Static index into infos that submitComment uses to choose the moment being commented on; it
	 * must be a valid index by the time a comment is sent.
	 */
	public static int position = -1;

	/**
	 * classesId deduplicates class ids, so datas holds one request target per class.
	 */
	private List<Integer> classesId = new ArrayList<Integer>();
	private List<Data> datas = new ArrayList<Data>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wondeful_moment);
		ViewUtils.inject(this);
		activity = this;
		http = new HttpClientUtils();

		// Order matters: setListeners builds the emoji pager, which fills imageIds, and that must
		// happen before any panel tap or text rebuild reads imageIds.
		init();
		setListeners();
		loadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebinds whatever infos currently holds each time the activity starts; loadData's
		// callbacks replace this adapter again when data arrives.
		adapter = new WonderfulAdapter(activity, infos);
		wondefulMontent.setAdapter(adapter);
	}

	private void init() {
		title.setText("精彩瞬间");
		publish.setImageResource(R.drawable.jcsj_publish);
		publish.setVisibility(View.INVISIBLE);
		// The comment bar starts hidden.
		comments_bar.setVisibility(View.GONE);

	}

	private void setListeners() {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WondefulMomentActivity.this.finish();
				WondefulMomentActivity.this.overridePendingTransition(
						R.anim.tr0, R.anim.tr_exit);
			}
		});
		publish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity, PublishMomentActivity.class));
				overridePendingTransition(R.anim.tr_entry, R.anim.tr0);
			}
		});
		// Builds the emoji pager and adds it to the express panel before the panel's toggle
		// listener is set.
		createExpressionDialog();
		transportView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						saywhat.getWindowToken(), 0);
				express.setVisibility(View.GONE);
				transportView.setVisibility(View.GONE);
			}
		});
		faceBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(
						saywhat.getWindowToken(), 0);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
				// Toggles the panel and the overlay together, so they are always both shown or
				// both hidden.
				if (express.getVisibility() == View.GONE) {
					express.setVisibility(View.VISIBLE);
					transportView.setVisibility(View.VISIBLE);
				} else {
					express.setVisibility(View.GONE);
					transportView.setVisibility(View.GONE);
				}
			}
		});
		sendBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// An empty text only shows a toast; the panel and overlay are hidden in both
				// cases.
				if (saywhat.getText().toString().length() > 0) {
					addComment(saywhat.getText().toString());
				} else {
					Toast.makeText(activity, "评价为空", Toast.LENGTH_SHORT).show();
				}

				express.setVisibility(View.GONE);
				transportView.setVisibility(View.GONE);

			}
		});
		saywhat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				express.setVisibility(View.GONE);
				// Tapping the text box hides the emoji panel but keeps the overlay, so a tap
				// outside can still dismiss the keyboard.
				transportView.setVisibility(View.VISIBLE);
			}
		});
		saywhat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Restyles the send button on every edit: the enabled look when there is text, the
				// disabled look when it is empty.
				String content = saywhat.getText().toString();
				if (content.length() > 0) {
					sendBt.setBackgroundResource(R.drawable.syllabus_say_enable);
					sendBt.setTextColor(Color.WHITE);
				} else {
					sendBt.setBackgroundResource(R.drawable.syllabus_say_disable);
					sendBt.setTextColor(Color.LTGRAY);
				}

			}
		});

	}

	private void loadData() {
		// Without a login result nothing is requested and the list stays empty.
		loginResult = EntryPageActivity.loginResult;
		if (loginResult != null) {
			List<EntryResultChildren> childrenInfo = loginResult.getChildren();
			for (EntryResultChildren children : childrenInfo) {
				// Children sharing a class yield one entry; its schoolId comes from the first
				// child seen in that class.
				if (!classesId.contains(children.getClassId())) {
					classesId.add(children.getClassId());
					datas.add(new Data(children.getClassId(), children
							.getSchool().getId()));
				}
			}

			String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
					.getDeviceId();
			Log.d("TAG", "imei:" + imei);

			// One request per class. Responses may arrive in any order, and each one appends to
			// infos and sorts again, so the list grows as the responses come in.
			for (Data data : datas) {
				String urlSring = HttpClientUtils.getServer() + "/api/getMoments.do";
				urlSring += "?v=" + getString(R.string.version);
				urlSring += "&schoolId=" + data.schoolId;
				urlSring += "&classId=" + data.classId;
				urlSring += "&state=" + 1;
				urlSring += "&imei=" + imei;

				Log.d("TAG", "url:" + urlSring);
				http.getJsonData(HttpRequest.HttpMethod.GET, urlSring, null,
						new BaseParser<WonderfulResult>() {

							@Override
							public WonderfulResult parseObject(String data) {

								return JSON.parseObject(data,
										WonderfulResult.class);
							}
						}, new HttpClientUtils.JsonRequestCallBack<WonderfulResult>() {

							@Override
							public void success(WonderfulResult object) {
								Log.d("TAG", object.toString());
								// Only a head code of 200 is merged; any other code is ignored
								// without feedback.
								if (object.getHead().getCode() == 200) {
									infos.addAll(object.getData().getNotice());
									// Sorting relies on WonderfulInfo's own ordering; the adapter
									// is rebuilt so the ListView shows the merged list.
									Collections.sort(infos);
									adapter = new WonderfulAdapter(activity,
											infos);
									wondefulMontent.setAdapter(adapter);
								}

							}

							@Override
							public void fail(String errorinfo) {
								Log.e("TAG", "errorinfo" + errorinfo);

							}
						});
			}
		}

	}

	/** 添加评论 */
	protected void addComment(String content) {

		// Guard order: the login check comes first, then the comment target layout, which the
		// success callback needs for insertion.
		if (EntryPageActivity.loginResult == null) {
			Log.d("TAGx", "errorinfo : loginResult is null.");
			Toast.makeText(this, "请您先登录后再评论", Toast.LENGTH_SHORT).show();
			return;
		}
		if (adapter.positionlv == null) {
			Toast.makeText(activity, "评论失败", Toast.LENGTH_SHORT).show();
			return;
		}
		submitComment(content);

	}

	/**
	 * 提交评论至服务器
	 * 
	 * @param content
	 */
	public void submitComment(final String content) {

		// Sent as form body parameters; the user fields are read from the login result, which
		// addComment has already checked for null.
		String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE))
				.getDeviceId();
		Log.d("TAG", "imei:" + imei);

		RequestParams params = new RequestParams();
		params.addBodyParameter("v", getString(R.string.version));
		params.addBodyParameter("userId", EntryPageActivity.loginResult
				.getParent().getId());
		params.addBodyParameter("userName", EntryPageActivity.loginResult
				.getParent().getName());
		params.addBodyParameter("headImgUrl", EntryPageActivity.loginResult
				.getParent().getHeadImg());
		params.addBodyParameter("content", content);
		// The comment is tied to the moment at the static position; "7" is the type value sent
		// with every comment from this screen.
		params.addBodyParameter("relativeId", infos.get(position).getId() + "");
		params.addBodyParameter("type", "7");
		params.addBodyParameter("imei", imei);

		http.getJsonData(HttpRequest.HttpMethod.POST, HttpClientUtils.getServer() + "/api/commentAdd.do", params,
				new BaseParser<CommentAddResult>() {
					@Override
					public CommentAddResult parseObject(String data) {
						return JSON.parseObject(data, CommentAddResult.class);
					}
				}, new HttpClientUtils.JsonRequestCallBack<CommentAddResult>() {

					@Override
					public void success(CommentAddResult object) {
						Log.d("TAG", object.toString());
						if (object.getHead().getCode() == 200) {
							Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
							saywhat.setText("");
							// On success the input is cleared, the bar is hidden, and a comment
							// row is built locally instead of reloading from the server.
							comments_bar.setVisibility(View.GONE);
							View view = View.inflate(activity,
									R.layout.wonderful_comments_item, null);
							TextView comment_general = (TextView) view
									.findViewById(R.id.comment_general);
							TextView comment_sender = (TextView) view
									.findViewById(R.id.comment_sender);
							// The row text begins with the sender's name and a full-width colon,
							// followed by the content.
							String sender_name = EntryPageActivity.loginResult
									.getParent().getName()
									+ "：";

							StringBuilder sb = new StringBuilder();
							sb.append(" ");
							for (int i = 0; i < sender_name.length(); i++) {
								sb.append("  ");
							}
							comment_general.setText(sender_name);

							try {
								// 要转换的地方
								String zhengze = "e[0-9][0-9]{2}";
								SpannableString spannableString = ExpressionUtil
										.getExpressionString(activity, content,
												zhengze);
								comment_general.append(spannableString);

							} catch (Exception e) {
								e.printStackTrace();
								// If conversion to image spans throws, the raw text, codes
								// included, is appended instead.
								comment_general.append(content);
							}

							// Index 0 puts the new comment above the existing ones in the
							// adapter's layout.
							adapter.positionlv.addView(view, 0);
						} else {
							Toast.makeText(activity, "评论失败，请重试", Toast.LENGTH_SHORT).show();
						}

					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG", "errorinfo:" + errorinfo);
						Toast.makeText(activity, "网路异常，请重试", Toast.LENGTH_SHORT)
								.show();

					}
				});

	}

	/** 生成展示表情的ViewPager并加入表情栏 */
	private void createExpressionDialog() {
		View viewPagerLayout = LayoutInflater.from(this).inflate(
				R.layout.viewpager, null);
		pageNum = (TextView) viewPagerLayout.findViewById(R.id.page);
		// The counter is one-based, so it starts at "1/6" and onPageSelected shows page index + 1.
		pageNum.setText("1/" + totalPage);
		viewPager = (ViewPager) viewPagerLayout.findViewById(R.id.viewpager);
		viewPager.setAdapter(new MyPagerAdapter(getView()));

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				pageNum.setText(arg0 + 1 + "/" + totalPage);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		express.addView(viewPagerLayout);
	}

	/**
	 * Pages come from a fixed, prebuilt list of views; instantiateItem returns the view itself as
	 * the key, which is why isViewFromObject compares identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		private List<View> list;

		public MyPagerAdapter(List<View> list) {
			this.list = list;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the prebuilt page to the container; destroyItem removes the same view, so each
			// page is reused and never inflated again.
			View v = list.get(position);
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View v = list.get(position);
			container.removeView(v);
		}

		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

	}

	/**
	 * Builds one GridView per page and gives each one a click listener that captures that page's
	 * first code in start.
	 */
	private List<View> getView() {

		List<View> list = new ArrayList<View>();
		for (int i = 0; i < totalPage; i++) {
			// Page i starts at code 23 * i + 1, so page 0 starts at 1 and page 5 at 116.
			final int start = pageSize * i + 1;
			GridView gridview = createGridView(start, pageSize);
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Log.d("TAGx", arg2 + "");
					// The last cell of every page is the delete button that createGridView
					// appends.
					if (arg2 == arg0.getCount() - 1) {
						String content = saywhat.getText().toString();
						if (content.length() > 0) {
							// 输入框里删除内容，无图片时,只删除一个元素，即单个字符，若是图片就删除整个图片的字符串
							if (content.length() < 4) {
								// 文字少于4个直接删除一个元素
								content = content.substring(0, content.length() - 1);
								saywhat.setText(content);
							} else {
								// 超过4个就有可能有字符，也可能是图片
								String twStr = content.substring(content.length() - 4,
										content.length());
								Pattern pattern = Pattern.compile("e[0-9][0-9][0-9]");
								Matcher matcher = pattern.matcher(twStr);
								// If the last four characters form a code such as "e042", all four
								// are removed; otherwise only the last character is.
								if (matcher.matches()) {
									// 最后四位是表情，就整个删除
									content = content.substring(0, content.length() - 4);
								} else {
									// 如果不用表情就删除一个元素
									content = content.substring(0, content.length() - 1);
								}

								// 先清空输入框，再重新填入内容
								saywhat.setText("");

								for (int j = 0; j < content.length(); j++) {
									// 如果找到相应的符号，进入判断表情的逻辑
									if (content.charAt(j) == 'e'
											&& (j + 4) <= content.length()) {
										String temp = content.substring(j, j + 4);
										// 正则判断

										Pattern pattern1 = Pattern
												.compile("e[0-9][0-9][0-9]");
										Matcher matcher1 = pattern1.matcher(temp);

										// Only codes below 125 whose image id is non-zero become
										// images; for example "e000" stays plain text because
										// imageIds[0] is never filled.
										if (matcher1.matches()
												&& Integer.parseInt(temp.substring(1)) < imageIds.length
												&& imageIds[Integer.parseInt(temp.substring(1))] != 0) {
											// 只有对应表情图片的编码才显示为图片
											j = j + 4 - 1;
											String tstr = temp.substring(1,
													temp.length());
											int tNum = Integer.parseInt(tstr);
											Bitmap bitmap = BitmapFactory
													.decodeResource(
															getResources(),
															imageIds[tNum
																	% imageIds.length]);
											Matrix matrix = new Matrix();
											// Scales the emoji to 45% in both directions before it
											// is embedded in the text.
											matrix.postScale(0.45f, 0.45f); // 长和宽放大缩小的比例
											Bitmap bitmap_scale = Bitmap
													.createBitmap(bitmap,
															0,
															0,
															bitmap.getWidth(),
															bitmap.getHeight(),
															matrix, true);
											ImageSpan imageSpan = new ImageSpan(
													activity, bitmap_scale);
											String tagtag = null;
											// Pads the number back to three digits: 7 gives
											// "e007", 42 gives "e042" and 118 gives "e118", so the
											// span always covers four characters.
											if (tNum < 10) {
												tagtag = "e00" + tNum;
											} else if (tNum < 100) {
												tagtag = "e0" + tNum;
											} else {
												tagtag = "e" + tNum;
											}
											SpannableString spannableString = new SpannableString(
													tagtag);
											spannableString.setSpan(imageSpan,
													0, 4,
													Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											saywhat.append(spannableString);
										} else {
											saywhat.append(content.charAt(j) + "");
										}
									} else {
										saywhat.append(content.charAt(j) + "");
									}
								}
							}
						}
					} else {
						// Worked example: on page 1 (start 24), cell 3 gives code 27. Because
						// non-delete cells never pass the page's last code, temp is at most 124
						// and the modulo leaves it unchanged.
						int temp = start + arg2;
						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), imageIds[temp
										% imageIds.length]);
						Matrix matrix = new Matrix();
						matrix.postScale(0.45f, 0.45f); // 长和宽放大缩小的比例
						Bitmap bitmap_scale = Bitmap.createBitmap(bitmap, 0, 0,
								bitmap.getWidth(), bitmap.getHeight(), matrix,
								true);
						ImageSpan imageSpan = new ImageSpan(activity,
								bitmap_scale);
						// Same padding rule as the rebuild path, so inserted and rebuilt codes
						// have the same form.
						String tagtag = null;
						if (temp < 10) {
							tagtag = "e00" + temp;
						} else if (temp < 100) {
							tagtag = "e0" + temp;
						} else {
							tagtag = "e" + temp;
						}
						SpannableString spannableString = new SpannableString(
								tagtag);
						spannableString.setSpan(imageSpan, 0, 4,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						saywhat.append(spannableString);
					}
				}
			});
			list.add(gridview);
		}
		return list;
	}

	/**
	 * 初始化数据，并创建GridView
	 */
	private GridView createGridView(int start, int pageSize) {
		GridView gridview = new GridView(this);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// 生成动态数组，并且转入数据
		for (int i = start; i < start + pageSize; i++) {
			if (i >= totalItem) {
				break;
			}
			try {
				// get image id via reflection;
				if (i < 10) {
					// Reads the drawable id from the R.drawable field named by the padded code.
					// Any failure is only logged and leaves the entry 0, which later makes that
					// code show as plain text.
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
							"e00" + i).get(null).toString());
				} else if (i < 100) {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
							"e0" + i).get(null).toString());
				} else {
					imageIds[i] = Integer.parseInt(R.drawable.class.getDeclaredField(
							"e" + i).get(null).toString());
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			listItems.add(listItem);
		}

		// 包含删除按钮
		Map<String, Object> deleteItem = new HashMap<String, Object>();
		deleteItem.put("image", R.drawable.expression);
		listItems.add(deleteItem);

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.team_layout_single_expression_cell, new String[] { "image" },
				new int[] { R.id.image });

		gridview.setAdapter(simpleAdapter);
		// With 8 columns, a full page of 23 emoji plus the delete cell fills exactly 3 rows.
		gridview.setNumColumns(8);
		gridview.setBackgroundColor(Color.WHITE);
		gridview.setHorizontalSpacing(1);
		gridview.setVerticalSpacing(1);
		gridview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		gridview.setGravity(Gravity.CENTER);
		return gridview;
	}

	/**
	 * Pairs a class id with its school id for building one moments request.
	 */
	class Data {
		int classId;
		int schoolId;

		public Data(int classId, int schoolId) {
			this.classId = classId;
			this.schoolId = schoolId;
		}
	}

}
