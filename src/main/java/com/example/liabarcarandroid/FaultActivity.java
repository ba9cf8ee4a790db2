/*
 * Lets the user report a fault on one car, identified by the "carId" extra, with a text
 * description and up to four pictures. The grid's first item is a fixed add icon: tapping it opens
 * a photo menu, and tapping any other item opens PreviewImgActivity. A picked or captured picture
 * arrives in onActivityResult as a file path or a bitmap, is held in pathImage or cemareBt, and is
 * added to the grid in onResume. Submitting runs SaveFault on a new thread, which posts the text
 * and every grid bitmap after the first as a multipart request, stores the reply in result and
 * sends message 0 to mHandler, which shows the outcome on the UI thread.
 */
package com.example.liabarcarandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.jalvarel.common.base.BaseActivity;
import com.jalvarel.common.base.JalvaRelApplication;
import com.jalvarel.common.util.BitmapUtils;
import com.jalvarel.common.util.ImageTools;
import com.jalvarel.common.util.Tools;
import com.jalvarel.common.view.CustomProgressDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 故障上报类
 */
@SuppressLint("HandlerLeak")
public class FaultActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Static reference, set to the most recently created instance at the end of onCreate.
	 */
	public static FaultActivity instance = null;
	private Resources re =null;
	private PopMenuActivity popMenu=null;
	private CustomProgressDialog dialog = null;//提示
	private Button fault_back_btn;//返回
	private Button fault_submit_btn=null;//保存
	private EditText fault_content_et=null;
	private GridView gridView=null;
	private Handler mHandler=null;
	
	private String carId="";
	
	
	/**
	 * Raw reply body, written by SaveFault on the worker thread and read by mHandler on the UI
	 * thread after message 0.
	 */
	private String result = null;//json类型的字符串
	
	
    /**
     * Backing list for the grid: index 0 holds the add icon put there in onCreate, and pictures
     * follow, each map holding a Bitmap under "itemImage".
     */
    public ArrayList<HashMap<String,Object>> imageItems=null;
    public SimpleAdapter simpleAdapter=null;
    
    
    /**
     * Request codes for startActivityForResult, matched again in onActivityResult: IMAGE_OPEN is
     * the gallery and IMAGE_CEMARE is the camera.
     */
    private final int IMAGE_OPEN = 1;
    private final int IMAGE_CEMARE = 2;
    
    /**
     * Platform API level, set in setPhotoType when the gallery is chosen and read in
     * onActivityResult to choose how the picked URI becomes a path.
     */
    private int sdk;
    /**
     * File path of a picked gallery image; onResume consumes it and clears it.
     */
    private String pathImage = null;
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fault);
		re =getResources();
		 //装载getintent中的数据。
        Intent intent_get = getIntent(); 
        carId=intent_get.getStringExtra("carId");
		popMenu=new PopMenuActivity();
		fault_back_btn=(Button) findViewById(R.id.fault_back_btn);
		fault_submit_btn=(Button) findViewById(R.id.fault_submit_btn);
		fault_content_et=(EditText) findViewById(R.id.fault_content_et);
		gridView=(GridView) findViewById(R.id.gridView);
		fault_back_btn.setOnClickListener(this);
		fault_submit_btn.setOnClickListener(this);
		
		//设置完成选择图片adapter
		imageItems=new ArrayList<HashMap<String,Object>>();
		HashMap<String, Object> map=new HashMap<String, Object>();
		// Index 0 of the grid is the add button, drawn from a resource rather than from a user
		// picture.
		map.put("itemImage",BitmapFactory.decodeResource(getResources(), R.drawable.add_img_icon));
		imageItems.add(map);
		simpleAdapter=new SimpleAdapter(this,imageItems, R.layout.griditem_addpic,
				   new String[] {"itemImage"}, new int[] {R.id.imageView1});
		// SimpleAdapter's default binding does not accept a Bitmap for an ImageView, so this
		// binder sets bitmaps directly; returning false leaves any other view to the default
		// binding.
		simpleAdapter.setViewBinder(new SimpleAdapter.ViewBinder() {
            public boolean setViewValue(View view, Object data, String textRepresentation) {
                if(view instanceof ImageView && data instanceof Bitmap){
                    ImageView i = (ImageView)view;
                    i.setImageBitmap((Bitmap) data);
                    return true;
                }
                return false;
            }
        });		
        gridView.setAdapter(simpleAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);   
				// Hides the keyboard opened by the description field before the menu or preview
				// appears.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				// The list holds the add icon plus the pictures, so a size of 5 means four
				// pictures are already present; in that case tapping the add item only shows a
				// toast.
				if(position==0&&imageItems.size()==5){
					Tools.showToast(FaultActivity.this,"对不起，最多上传4张图片");
				}
				else if(position==0){
					popMenu.popPhotoMenu(FaultActivity.this, v, IMAGE_OPEN);
				}else{
					//查看
                     Intent intent =new Intent(FaultActivity.this,PreviewImgActivity.class);
                     // Passes the grid position to PreviewImgActivity, where position 1 is the
                     // first picture.
                     intent.putExtra("position", position);
                     startActivity(intent);
                     FaultActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
			}
        	
		});
        
        // The handler is created on the UI thread in onCreate, so handleMessage runs there and can
        // show toasts after SaveFault finishes on its worker thread.
        mHandler=new Handler(){
    		public void handleMessage(Message msg){
    			switch(msg.what){
    			case 0:
    				if(result==null ||
					result.length() == 0){
	    				Tools.showToast(FaultActivity.this, re.getString(R.string.fb_save_failure_title));//保存失败
	    				
    				}else{
    					try {
    						JSONObject jsObj=new JSONObject(result);
    	    		    
    						// A reply counts as success only when its "flag" field is the string
    						// "0"; a missing flag throws JSONException and is treated as a
    						// failure.
    						if(jsObj.getString("flag").equals("0")){
    							Tools.showToast(FaultActivity.this, re.getString(R.string.fault_save_success_title));//保存成功
								ExitActivity();
    						}else{
    							Tools.showToast(FaultActivity.this, re.getString(R.string.fb_save_failure_title));//保存失败
    						}
    					} catch (JSONException e) {
    						e.printStackTrace();
    						Tools.showToast(FaultActivity.this, re.getString(R.string.fb_save_failure_title));//保存失败
    					}    				
                    }
    					
    				break;
    			default:
    				break;
    			}
    		}
    	};
		instance=this;
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.fault_back_btn:	
				ExitActivity();
				break;
			
			case R.id.fault_submit_btn:
				
				// Whitespace-only descriptions are rejected, because after the trim "  " has
				// length 0.
				if(fault_content_et.getText().toString().trim().length()==0){
					Tools.showToast(FaultActivity.this, re.getString(R.string.fault_input_hint_title));
				}else{	
					// Without a network connection, nothing else happens in this branch.
					if(Tools.isNetwork(FaultActivity.this)){
						dialog =Tools.cereateProgressDialog(FaultActivity.this, re.getString(R.string.fb_request_title),0);
						dialog.show();
						
			            // The HTTP call blocks, so it runs off the UI thread, and SaveFault
			            // reports back through mHandler.
			            new Thread(){
			            	public void run(){
			            		SaveFault();
			            	}
			            }.start();			
					}
				}
				
				break;
			
			default:break;			
		}
		
	}
	
	/**
	 * 图片回调
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery result: the URI is turned into a file path only when it has an authority.
        if (resultCode == RESULT_OK && requestCode==IMAGE_OPEN) {
        	// 获得图片的uri
            Uri uri = data.getData();
            if (!TextUtils.isEmpty(uri.getAuthority())) {
            	
            	//相册需要兼容高低版本
				if (sdk < Build.VERSION_CODES.KITKAT) {
					Cursor cursor = getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA },
							null, null, null);
					if (cursor != null) {
						cursor.moveToFirst();
						pathImage =cursor.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DATA)); 
						cursor.close();
					}
				} else {
					pathImage = ImageTools.getPath(this, uri);
				}
            }
        }
        //相机
        else if (resultCode == RESULT_OK && requestCode==IMAGE_CEMARE) {
			// 点击确定之后，返回的实际上是一个data->extradata-（incond）bitmap的格式的数据流
			if(data.getExtras().get("data")!=null){
				cemareBt = (Bitmap) data.getExtras().get("data");
			}

	    }
        
	}

	/**
	 * 选择类型的回调
	 * @param res
	 */
	public void setPhotoType(int res){
		Intent intent;
		switch(res){
		case 0:
			
        	intent = new Intent();  
        	// 开启Pictures画面Type设定为image  
        	intent.setType("image/*");  
        	// 低版本使用ACTION_GET_CONTENT，高版本使用ACTION_OPEN_DOCUMENT
        	sdk = Integer.parseInt(Build.VERSION.SDK);
			if (sdk < Build.VERSION_CODES.KITKAT) {
				intent.setAction(Intent.ACTION_GET_CONTENT);
			} else {
        	intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			}
           
            // When external storage is present, a file named image.jpg in its root is passed as
            // EXTRA_OUTPUT.
            if (Tools.hasSdcard())
            {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "image.jpg")));
            } 
        	// 取得相片后返回本画面 
            startActivityForResult(intent, IMAGE_OPEN);  
			break;
		// Choice 1 starts the system camera; any other value does nothing.
		case 1:
			Intent openCameraIntent = new Intent(
					"android.media.action.IMAGE_CAPTURE");
			startActivityForResult(openCameraIntent, IMAGE_CEMARE);
			break;
		default:break;
		}
	}
	/**
	 * Bitmap returned by the camera; onResume scales it, adds it and clears it.
	 */
	private Bitmap cemareBt = null;
	/**
	 * 增加图片
	 * @param btMap
	 */
	public void addImageBitmap(Bitmap btMap) {
		// Appends after the existing items and notifies the adapter so the grid redraws with the
		// new picture.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("itemImage", btMap);
		imageItems.add(map);
		simpleAdapter.notifyDataSetChanged();
		
	}
	
	/** 
     * 返回本画面时加入选取或拍摄的图片
     */  
    @Override  
    protected void onResume() {  
        // Runs after onActivityResult when the user returns from the picker or camera, so a
        // pending picture is added here. A gallery path takes precedence over a camera bitmap, and
        // each is cleared after use so a later resume does not add it again.
        super.onResume();  
        if (!TextUtils.isEmpty(pathImage)) {  
        	Bitmap addbmp= ImageTools.getSmallBitmap(pathImage);
        	addImageBitmap(addbmp);
        	pathImage = null;
        }
        
        else if (cemareBt!=null){
        	// Camera bitmaps go through ImageTools.zoomBitmap with 480 by 480 before being shown
        	// and later uploaded.
        	cemareBt = ImageTools.zoomBitmap(cemareBt,480,480);
        	addImageBitmap(cemareBt);
        	cemareBt = null;
        }
        
    }
	
	/**
	 * 提交故障报告
	 */
	public void SaveFault(){
		// Runs on the worker thread started by onClick.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost request = new HttpPost(com.jalvarel.common.util.Constant.serverUrl + "report/add.do");
		// The session token from the application context is sent in a "token" header.
		request.addHeader("token", JalvaRelApplication.gAppContext.token);
		try {
			MultipartEntity multpartEntity = new MultipartEntity();
			multpartEntity.addPart("carId",
					new StringBody(carId));
			multpartEntity.addPart("shortDesc",
					new StringBody(fault_content_et.getText().toString(),Charset.defaultCharset()));	
			
			// Starts at 1 to skip the add icon; each picture is converted with
			// BitmapUtils.Bitmap2Bytes and added as another "pic" part named images.png, so three
			// pictures give three "pic" parts.
			for(int i=1;i<imageItems.size();i++){
				Bitmap bp=(Bitmap) imageItems.get(i).get("itemImage");
			    ByteArrayBody bb = new ByteArrayBody(BitmapUtils.Bitmap2Bytes(bp), "images.png");
			    multpartEntity.addPart("pic", bb);
			}
				
			request.setEntity(multpartEntity);
			HttpResponse response = httpClient.execute(request);
			// Any status other than 200 is turned into an exception that is caught below, so
			// result is assigned only from a 200 reply; other exceptions end the same way.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity(),"UTF-8");
			}else{
				throw new TimeoutException();
			}
    	} catch (Exception e) {
    		e.printStackTrace();
		}
		// Connection shutdown, dialog dismissal and the message to mHandler come after the try, so
		// they run on both success and failure.
		httpClient.getConnectionManager().shutdown();
		
		if(dialog!=null)dialog.dismiss();
		mHandler.sendEmptyMessage(0);
		
	}

	
}
