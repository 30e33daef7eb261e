/*
 * Shows a swipeable gallery of photo URLs or paths passed in through the intent, with the post's
 * text below it, and lets a logged-in user post a comment that can include emoji codes. onCreate
 * injects views, reads the intent bundle, builds the photo pager and then wires listeners, which
 * also builds the emoji panel. Emoji are stored in the text as four-character codes such as "e026"
 * and shown through ImageSpans. The grid builder fills the shared imageIds table, and both emoji
 * click paths read it to decode bitmaps. Sending a comment goes through addComment's login check
 * before submitComment posts it.
 */
package com.calneto.sunnybaby;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.calneto.app.BaseActivity;
import com.calneto.bean.CommentAddResult;
import com.calneto.net.HttpClientUtils;
import com.calneto.net.HttpClientUtils.JsonRequestCallBack;
import com.calneto.parse.BaseParser;
import com.calneto.utils.ExpressionUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhotoLookActivity extends BaseActivity{
	private Activity activity;
	private String[] pics;
	@ViewInject(R.id.title_left)private ImageButton title_left;
	@ViewInject(R.id.title_right)private ImageButton title_right;
	@ViewInject(R.id.title_text)private TextView title_text;
	@ViewInject(R.id.photo)private ViewPager photoViewPager;
	private BitmapUtils imageLoader;
	private MyPagerAdapter adapter;
	@ViewInject(R.id.photo_text)private TextView photo_text;
	@ViewInject(R.id.photo_comment)private ImageView photo_comment;
	@ViewInject(R.id.photo_commentNum)private TextView photo_commentNum;
	@ViewInject(R.id.commentlist_bar)public View comments_bar;
	@ViewInject(R.id.commentlist_saywhat)private EditText saywhat;
	@ViewInject(R.id.commentlist_say)private Button sendBt;
	@ViewInject(R.id.commentlist_expression)	private Button faceBt;
	@ViewInject(R.id.commentlist_express)		private LinearLayout express;
	@ViewInject(R.id.commentlist_transport)		private View transportView;
	/**
	 * now is the zero-based start page and total is the count shown in the title; total is shown
	 * as given and is not checked against pics.length.
	 */
	private int now,total;
	private String content;
	private TextView pageNum;
	private ViewPager viewPager;
	private int relativeId;
	/**
	 * With 125 items and 23 per page, totalPage is 125/23 + 1 = 6 because 125 % 23 = 10 is not
	 * zero.
	 */
	private int totalItem = 125, pageSize = 23;
	private int totalPage = totalItem % pageSize == 0 ? totalItem / pageSize : totalItem / pageSize + 1;
	/**
	 * Indexed by emoji number; createGridView fills indexes 1..124, and index 0 or any lookup that
	 * failed stays 0, which the delete-rebuild loop treats as "not an emoji".
	 */
	private int[] imageIds = new int[totalItem];
	private HttpClientUtils http;
	/**
	 * The order matters: views must be injected before any field is used, imageLoader must exist
	 * before the pager adapter loads pages, and the intent data must be read before init uses now,
	 * total and content.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photolook_activity);
		ViewUtils.inject(this);
		activity = this;
		http = new HttpClientUtils();
		imageLoader = new BitmapUtils(activity);
		getIntentData();
		init();
		setListeners();
	}

	/**
	 * Expects an extra named "bundle"; an absent bundle makes the first get call throw, and
	 * missing keys give null or 0.
	 */
	private void getIntentData() {
		Bundle bundle = getIntent().getBundleExtra("bundle");
		pics = bundle.getStringArray("pics");
		total = bundle.getInt("total");
		now = bundle.getInt("now");
		content = bundle.getString("content");
		relativeId = bundle.getInt("relativeId");
	}
	private void init() {
		title_right.setVisibility(View.GONE);
		// For now = 0 and total = 5 the title reads "1/5".
		title_text.setText((now+1)+"/"+total);
		adapter = new MyPagerAdapter();
		photoViewPager.setAdapter(adapter);
		photoViewPager.setCurrentItem(now);
		
		try {
			// Matches "e" followed by three digits, the same code format the emoji panel writes
			// into the comment box.
			String zhengze = "e[0-9][0-9]{2}";
			SpannableString spannableString = ExpressionUtil.getExpressionString(activity,content, zhengze);
			photo_text.setText(spannableString);
		} catch (Exception e) {
			e.printStackTrace();
			photo_text.setText(content);
		}
		photo_commentNum.setText("评  3");
		photo_commentNum.setVisibility(View.GONE);//隐藏评论数
		// INVISIBLE keeps the bar's space in the layout; the comment icon's click listener makes
		// it visible.
		comments_bar.setVisibility(View.INVISIBLE);
	}

	private void setListeners() {
		title_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.tr0, R.anim.tr_exit);
			}
		});
		
		photo_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				comments_bar.setVisibility(View.VISIBLE);
			}
		});
		
		photoViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// pos is zero-based, so the title is shifted by one to match the numbering set in
				// init.
				title_text.setText((pos+1)+"/"+total);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Builds the emoji panel once here, before the listeners that show and hide it are
		// attached.
		createExpressionDialog();
		// transportView acts as an overlay: a tap on it hides the keyboard, the emoji panel and
		// the overlay itself.
		transportView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.hideSoftInputFromWindow( saywhat.getWindowToken(), 0); 
		        express.setVisibility(View.GONE);
		        transportView.setVisibility(View.GONE);
			}
		});
		faceBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v){
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		        imm.hideSoftInputFromWindow( saywhat.getWindowToken(), 0); 
		        try {
					Thread.sleep(200);
				} catch (InterruptedException e) {	}
		        // Toggles the panel and its overlay together, so they are always both shown or
		        // both hidden after a tap.
		        if(express.getVisibility()==View.GONE){
		        	express.setVisibility(View.VISIBLE);
		        	transportView.setVisibility(View.VISIBLE);
		        }else{
		        	express.setVisibility(View.GONE);
		        	transportView.setVisibility(View.GONE);
		        }
			}
		});
		sendBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only text that is not empty is sent; in either case the emoji panel and overlay
				// are hidden afterwards.
				if(saywhat.getText().toString().length()>0)
				addComment(saywhat.getText().toString());
				else
					Toast.makeText(activity, "评价为空", Toast.LENGTH_SHORT).show();
				
				express.setVisibility(View.GONE);
				transportView.setVisibility(View.GONE);
			}
		});
		// Tapping the input hides the emoji panel but shows the overlay, so a tap outside can
		// dismiss the keyboard.
		saywhat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				express.setVisibility(View.GONE);
				transportView.setVisibility(View.VISIBLE);
			}
		});
		
		saywhat.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// Re-reads the field rather than using the Editable argument; both branches keep
				// white text and only swap the background.
				String text = saywhat.getText().toString();
				if(text.length()>0){
					sendBt.setBackgroundResource(R.drawable.syllabus_say_enable);
					sendBt.setTextColor(Color.WHITE);
				}else{
					sendBt.setBackgroundResource(R.drawable.syllabus_say_disable);
					sendBt.setTextColor(Color.WHITE);
				}
			}
		});
	}

	/**
	 * Guards submitComment, which reads the logged-in parent's fields and needs loginResult to be
	 * set.
	 */
	protected void addComment(String comment) {
		if(EntryPageActivity.loginResult == null){
			Log.d("TAGx", "errorinfo : loginResult is null.");
			Toast.makeText(this, "请您先登录后再评论", Toast.LENGTH_SHORT).show();
		}else{
			submitComment(comment);
		}
	}

	/**
	 * Posts the comment as form fields with type "7" and the relativeId from the intent. A
	 * response code of 200 clears the input and hides the bar; any other code, or a failed
	 * request, only shows a toast.
	 */
	public void submitComment(String content){
		// The device id from TelephonyManager is sent as the "imei" field.
		String imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		Log.d("TAG", "imei:"+imei);
		RequestParams params = new RequestParams();
		params.addBodyParameter("v", getString(R.string.version));
		params.addBodyParameter("userId", EntryPageActivity.loginResult.getParent().getId());
		params.addBodyParameter("userName", EntryPageActivity.loginResult.getParent().getName());
		params.addBodyParameter("headImgUrl", EntryPageActivity.loginResult.getParent().getHeadImg());
		params.addBodyParameter("content", content);
		params.addBodyParameter("relativeId", relativeId+"");
		params.addBodyParameter("type", "7");
		params.addBodyParameter("imei", imei);
		http.getJsonData(HttpMethod.POST, HttpClientUtils.getServer() + "/api/commentAdd.do", params,
				new BaseParser<CommentAddResult>() {
					@Override
					public CommentAddResult parseObject(String json) {
						// The response body is parsed by fastjson straight into CommentAddResult.
						return JSON.parseObject(json, CommentAddResult.class);
					}
				}, new JsonRequestCallBack<CommentAddResult>() {
					@Override
					public void success(CommentAddResult bean) {
						Log.d("TAG", bean.toString());
						if(bean.getHead().getCode() == 200){
							Toast.makeText(activity, "评论成功", Toast.LENGTH_SHORT).show();
							saywhat.setText("");
							comments_bar.setVisibility(View.INVISIBLE);
						}
						else
							Toast.makeText(activity, 
									"评论失败，请重试", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void fail(String errorinfo) {
						Log.d("TAG", "errorinfo:" + errorinfo);
						Toast.makeText(activity, "网路异常，请重试", Toast.LENGTH_SHORT).show();
					}
		});
	}
	/**
	 * 生成表情面板并加入表情区域，同时设置翻页监听
	 */
	private void createExpressionDialog(){
		
		// The page label starts at "1/6" for the six pages worked out from totalItem and pageSize.
		View view = LayoutInflater.from(this).inflate(R.layout.viewpager, null);
		pageNum=(TextView)view.findViewById(R.id.page);
		pageNum.setText("1/"+totalPage);
		viewPager = (ViewPager)view.findViewById(R.id.viewpager);
		// getView builds every page's GridView at once, and this fills all of imageIds before any
		// click can read it.
		viewPager.setAdapter(new ExpressionPagerAdapter(getView()));
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageSelected(int arg0) {
				pageNum.setText((arg0+1)+"/"+totalPage);
			}
		});
		express.addView(view);
	}
	
	/**
	 * 
	 * 解析出所有的表情资源，并且返回View
	 */
	private List<View> getView(){
		// Page i starts at emoji number i*23+1, so page 0 holds 1..23 and page 5 starts at 116.
		// Each page's last cell is the delete button added by createGridView.
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < totalPage; i++) {
			int startId = i*pageSize+1;
			GridView gridView = createGridView(startId, pageSize);
			gridView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					Log.d("TAGx", arg2+"");
					// The last cell is the delete button: a trailing four-character code is
					// removed whole, otherwise a single character is removed.
					if(arg2==arg0.getCount()-1){
						 //最后一格：删除末尾的表情编码或一个字符，再重建表情显示
						 String regex="e[0-9][0-9][0-9]";
						String text = saywhat.getText().toString();
						if(text.length()>0){
							// Text shorter than four characters can't end in a full code, so only
							// one character is removed.
							if(text.length()<4){
								text = text.substring(0, text.length() - 1);
								saywhat.setText(text);
							}else{
								// For "hie012" the tail "e012" matches and the text becomes "hi";
								// for "hi e" only the final "e" is removed.
								String str = text.substring(text.length()-4, text.length());
								Pattern p = Pattern.compile(regex);  
								Matcher m = p.matcher(str);  
								if(m.matches())
									text = text.substring(0, text.length()-4);
								else
									text = text.substring(0, text.length()-1);
								// Setting the new text would lose the image spans, so the field is
								// cleared and rebuilt one code or character at a time.
								saywhat.setText("");
								for(int k=0;k<text.length();k++){
									// k+4 <= length makes sure a full four-character window exists
									// before substring is called.
									if(text.charAt(k)=='e'&&k+4<=text.length()){
										String str1 = text.substring(k,k+4);
										Pattern p1 = Pattern.compile(regex);  
										Matcher m1 = p1.matcher(str1);  
										// A code is only turned back into an image if its number
										// is inside imageIds and has a resource id; "e000" or a
										// failed lookup stays plain text.
										if(m1.matches() && Integer.parseInt(str1.substring(1)) < imageIds.length && imageIds[Integer.parseInt(str1.substring(1))] != 0){
											// Skips the three digits of the code; the loop's own
											// k++ moves past the last one.
											k = k+3;
											int j = Integer.parseInt(str1.substring(1, str1.length()));
											Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[j % imageIds.length]);
									        Matrix matrix = new Matrix(); 
									        matrix.postScale(0.45f,0.45f); //长和宽放大缩小的比例 
									        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
									        ImageSpan imageSpan = new ImageSpan(activity, resizeBitmap); 
									        // Pads the number back to three digits, so 7 becomes
									        // "e007" and the span covers all four characters.
									        String str_j = j<10?"e00"+j:(j<100?"e0"+j:"e"+j);
									        SpannableString spannableString = new SpannableString(str_j); 
									        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
											saywhat.append(spannableString);
										}else{
											saywhat.append(text.charAt(k)+"");
										}
									}else{
										saywhat.append(text.charAt(k)+"");
									}
								}
							}
						}
					}else{
						// arg2 is the cell position on this page; on page 1, startId is 24 and
						// cell 2 gives emoji 26, appended as "e026".
						int j = startId + arg2;
						Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imageIds[j % imageIds.length]);
				        Matrix matrix = new Matrix(); 
				        // Scales the decoded bitmap to 45% in each direction so it fits inside a
				        // line of text.
				        matrix.postScale(0.45f,0.45f); //长和宽放大缩小的比例 
				        Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(), matrix, true); 
				        ImageSpan imageSpan = new ImageSpan(activity, resizeBitmap); 
				        String str = j<10?"e00"+j:(j<100?"e0"+j:"e"+j);
				        SpannableString spannableString = new SpannableString(str); 
				        spannableString.setSpan(imageSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						saywhat.append(spannableString);
					}
					
				}
			});
			views.add(gridView);
		}
		return views;
	
	}
	 
	/**
	 * 
	 * 创建用于表情页面的GridView
	 */
	private  GridView createGridView(int i,int item){
		GridView view = new GridView(this);
		
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for(int j = i; j < i + item && j < totalItem ; j++){
			try {
				// Finds the drawable by name through reflection, with the same zero padding as the
				// codes: 5 gives e005, 42 gives e042, 116 gives e116.
				if (j < 10) 
					imageIds[j] = Integer.parseInt(R.drawable.class.getDeclaredField("e00" + j).get(null).toString());
				else if (j < 100) 
					imageIds[j] = Integer.parseInt(R.drawable.class.getDeclaredField("e0" + j).get(null).toString());
				else
					imageIds[j] = Integer.parseInt(R.drawable.class.getDeclaredField("e" + j).get(null).toString());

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
			listItem.put("image", imageIds[j]);
			listItems.add(listItem);
		}
		// Appends the delete cell last, so it is always at position getCount()-1 as the click
		// handler expects.
		Map<String, Object> listItem = new HashMap<String, Object>();
		listItem.put("image", R.drawable.expression);
		listItems.add(listItem);
		
		SimpleAdapter simpleAdapter = new SimpleAdapter(
				this, 
				listItems, 
				R.layout.team_layout_single_expression_cell,							
				new String[] {"image"}, 
				new int[] {R.id.image});
		
		view.setAdapter(simpleAdapter);
		// A full page is 23 emoji plus the delete cell, 24 cells, which is exactly 3 rows of 8.
		view.setNumColumns(8);
		view.setBackgroundColor(Color.BLACK);
		view.setHorizontalSpacing(1);
		view.setVerticalSpacing(1);
		view.setLayoutParams(new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER); 
		return view;
		
	}
	
	/**
	 * =====================================================================================================================================
	 * 
	 * =====================================================内部类==============================================================================
	 * 
	 * =====================================================================================================================================
	 **/
	
	/**
	 * 表情分页的适配器
	 */
	class ExpressionPagerAdapter extends PagerAdapter{

		/**
		 * The page views are built ahead of time and reused; the adapter only attaches and
		 * detaches them.
		 */
		private List<View> list;

		public ExpressionPagerAdapter(List<View> list) {
			this.list = list;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = list.get(position);
			container.addView(view);
			return view;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes by position instead of by the passed object; both refer to the same prebuilt
			// view.
			View view =list.get(position);
			container.removeView(view);
		}
		
		@Override
		public int getCount() {
			return list != null ? list.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page's key object is the view itself, so an identity check is enough.
			return arg0 ==arg1;
		}
	}
	
	/**
	 * Pages are made on demand: each holds a new black-backed ImageView, padded by 20 px and
	 * scaled with FIT_CENTER, whose image comes from pics[position] through BitmapUtils.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pics.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(activity);
			iv.setPadding(20, 20, 20, 20);
			iv.setScaleType(ScaleType.FIT_CENTER);
			iv.setBackgroundColor(Color.BLACK);
			imageLoader.display(iv, pics[position]);
			container.addView(iv);
			return iv;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The key object is the ImageView returned by instantiateItem, so it can be removed
			// directly.
			container.removeView((View) object);
		}
	}
}
