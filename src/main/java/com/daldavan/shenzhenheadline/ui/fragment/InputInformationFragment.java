/*
 * Drives a sign-up form for an activity: the argument bundle picks which numbered fields and extra
 * questions appear, values are gathered from the list rows, wheel dialogs and a picture grid, then
 * checked and posted. `orderKeys` is the shared index between row positions and keys in `arrayMap`
 * (labels) and `listData` (values). Submitting runs `upLoadPics`, which posts each local picture
 * with its list index as request code. `onSuccess` and `onError` mark each index done in
 * `sparseBooleanArray`, and `submitInformation` runs once `checkPutPicFinish` sees every index
 * done. A reply to request code 100 may start an order check (code 10) that opens the payment
 * screen.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.InputListAdapter;
import com.daldavan.shenzhenheadline.adapter.RvUploadPicAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.ItemDragHelperCallback;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.interfaces.OnItemTouchCallbackListener;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.model.PayInfoModel;
import com.daldavan.shenzhenheadline.ui.activity.PayDemoActivity;
import com.daldavan.shenzhenheadline.ui.activity.PicturePreviewActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ModifyProfileInterestActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.StringHelper;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.daldavan.shenzhenheadline.utils.widget.wheel.WheelVerticalView;
import com.daldavan.shenzhenheadline.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

public class InputInformationFragment extends PhotoFragment implements PekingStringCallBack , OnItemClickListener{
	private RecyclerView rv_input_list;
	public static final String LIST_DATA="list_data";
	public static final String DESC="desc";
	public static final String LIST_EXP_DATA="list_exp_data";
	/**
	 * Numeric field keys from the arguments; each one selects an entry of the
	 * `information_input_list` resource array and must be present, because `initData` iterates it
	 * without a null check.
	 */
	private ArrayList<Integer> intentData;
	private InputListAdapter inputListAdapter;
	private Dialog chooseWheelDialog;
	private Dialog closeDialog;
	private Dialog dateDialog;
	/**
	 * Row labels by key. Required fields get a trailing " *", which `submitInformation` strips
	 * again for its error toast.
	 */
	private ArrayMap<String,String> arrayMap;
	/**
	 * Field values by key. They come from the prefilled `joinInfo` JSON, wheel and date choices,
	 * and the text of rows as they detach or at submit time.
	 */
	private ArrayMap<String,String> listData;
	private String activeId;
	private String joinInfo;
	private String desc;
	private AbstractWheel wvWheel;
	/**
	 * Row last clicked; the wheel and date confirm handlers write their result under
	 * `orderKeys.get(clickedPosition)`.
	 */
	private int clickedPosition;
	/**
	 * Filled by a successful code-100 reply and read again when the code-10 order check answers.
	 */
	private PayInfoModel.BodyBean payInfoBody=null;
	private ArrayList<String> expList;
	/**
	 * Picture entries: local file URI strings until uploaded, network URLs afterwards. Key "14"
	 * holds them comma-joined.
	 */
	private ArrayList<String> picUrls;
	/**
	 * Compressed files keyed by the URI string that was added to `picUrls`, so uploads can read
	 * the file directly.
	 */
	private ArrayMap<String,File> arrayMapFile;
	private RecyclerView rvPicContainer;
	private RvUploadPicAdapter uploadPicRVAdapter;
	/**
	 * Per-index "upload finished" flags for `picUrls`, whether the upload succeeded, failed or was
	 * not needed.
	 */
	private SparseBooleanArray sparseBooleanArray=new SparseBooleanArray();
	/**
	 * 不能能为空的列表
	 */
	public static final String CANNOT_EMPTY_LIST_DATA="no_empty_list_data";
	public static final String JOIN_INFO="join_info";
	private ArrayList<String> noEmptyList;
	/**
	 * Stays true from submit until submission finishes or fails. A second tap on submit is refused
	 * in the meantime.
	 */
	private boolean upLoading;
	/**
	 * Row order for the list adapter: position i shows key `orderKeys.get(i)`. Every handler maps
	 * positions to keys through this list.
	 */
	private ArrayList<String> orderKeys;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Arguments are read before `initData`, which depends on `intentData`, `noEmptyList`,
		// `expList`, `joinInfo` and `desc`.
		Bundle bundle=getArguments();
		if (null!=bundle) {
			intentData=bundle.getIntegerArrayList(LIST_DATA);
			noEmptyList=bundle.getStringArrayList(CANNOT_EMPTY_LIST_DATA);
			expList=bundle.getStringArrayList(LIST_EXP_DATA);
			activeId=bundle.getString("actId");
			joinInfo=bundle.getString(JOIN_INFO);
			desc=bundle.getString(DESC);
		}
		picUrls=new ArrayList<>();
		View view=inflater.inflate(R.layout.layout_input_information,container,false);
		initData();
		initView(view);
		return view;
	}

	private void initData() {
		arrayMapFile=new ArrayMap<>();
		arrayMap =new ArrayMap<>();
		orderKeys=new ArrayList<>();
		String[] information_input_list= getResources().getStringArray(R.array.information_input_list);
		arrayMap =new ArrayMap<>();
		// Keys at or beyond the resource array length are skipped. Example: keys [1,5,14] with
		// `noEmptyList` ["1"] give labels "1"→label+" *", "5", "14" and order ["1","5","14"].
		for (Integer key : intentData) {
			if (key<information_input_list.length) {
				if (null!=noEmptyList&&noEmptyList.contains(key.toString())) {
					information_input_list[key]+=" *";
				}
				arrayMap.put(key.toString(), information_input_list[key]);
				orderKeys.add(key.toString());
			}
		}

		if (null!=expList) {
			// Extra questions get keys "exp1", "exp2", … by position, so their required-state is
			// looked up in `noEmptyList` under those generated keys.
			for (int i=0;i< expList.size();i++) {
				String key="exp"+(i+1);
				if (null!=noEmptyList&&noEmptyList.contains(key)) {
					arrayMap.put(key, expList.get(i)+" *");
				}else {
					arrayMap.put(key, expList.get(i));
				}
				orderKeys.add(key);
			}
		}
		// Keys 14 and 15 are removed here and re-added below so they always sit after the extra
		// questions. Example: ["1","5","14","exp1"] becomes ["1","5","exp1","14"].
		orderKeys.remove(String.valueOf(14));
		orderKeys.remove(String.valueOf(15));
		listData=new ArrayMap<>();
		// Any exception while parsing `joinInfo` is only logged, leaving `listData` without
		// prefilled values.
		try {
			Map jsonMap=GsonUtil.GsonToMaps(joinInfo);
			listData.putAll(jsonMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (this.intentData.contains(14)) {
			orderKeys.add("14");
			// A stored value for key 14 is split on commas back into `picUrls`, the reverse of the
			// join in `submitInformation`.
			if (!StringUtils.isEmpty(listData.get("14"))) {
				Collections.addAll(picUrls,listData.get("14").split(","));
			}
		}
		if (this.intentData.contains(15)) {
			orderKeys.add("15");
		}
		// The description row is last and uses the `DESC` constant as its key.
		if (!StringUtils.isEmpty(desc)) {
			orderKeys.add(DESC);
			arrayMap.put(DESC,desc);
		}
	}

	private void initView(View view) {
		rv_input_list= (RecyclerView) view.findViewById(R.id.rv_input_list);

		view.findViewById(R.id.tv_information_submit).setOnClickListener(this);
		chooseWheelDialog= DialogUtils.createWheelChooseDialog(getActivity());
		dateDialog=DialogUtils.createDateChooseDialog(getActivity());
		dateDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);
		chooseWheelDialog.findViewById(R.id.tvWheelConfrim).setOnClickListener(this);
		wvWheel= (AbstractWheel) chooseWheelDialog.findViewById(R.id.wvWheel);
		rv_input_list.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));
		DividerItemDecoration dividerItemDecoration=new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
		dividerItemDecoration.setDrawable(ResLoader.getDrawable(R.drawable.gray_divider));
		rv_input_list.addItemDecoration(dividerItemDecoration);
		inputListAdapter=new InputListAdapter(getActivity(), arrayMap,orderKeys);
		inputListAdapter.setListData(listData);
		rv_input_list.setAdapter(inputListAdapter);

		final String[] eduArray=getResources().getStringArray(R.array.edu_type);
		// The first entry of each choice array is replaced by a fixed label before it is used as
		// wheel data.
		eduArray[0]="保密";

		//月收入
		final String[] incomeArray=getResources().getStringArray(R.array.income_type);
		incomeArray[0]="保密";
		final String[] areaArray=getResources().getStringArray(R.array.active_area_type);
		areaArray[0]="保密";
		//年龄
		String[] ageArray=getResources().getStringArray(R.array.age_type);
		ageArray[0]="保密";
		inputListAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				clickedPosition=position;
				// Keys 4, 6, 8 and 9 load their choices into the shared wheel. Key 13 opens the
				// interest screen instead and returns before the wheel is shown. Any other key
				// shows the wheel with whatever adapter it already holds.
				switch (orderKeys.get(position)){
					case "4":
						String[] sexArray={"保密","男","女"};
						wvWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),sexArray));
						break;
					case "6":
						String[] marrayArray={"保密","已婚","未婚"};
						wvWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),marrayArray));
						break;
					case "8":
						wvWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),eduArray));
						break;
					case "9":
						wvWheel.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(),incomeArray));
						break;
					case "13":

						TextView tvTitle= (TextView) v;
						Log.d(getClass().getName(),"MODIFY_INTEREST: "+tvTitle.getText().toString());
						startActivityForResult(new Intent(getActivity(), ModifyProfileInterestActivity.class)
								.putExtra("interest",tvTitle.getText().toString())
								.putExtra("title_type",1),10);
						getActivity().overridePendingTransition(R.anim.register_show_translate,0);
						return;
					default:

						break;
				}
				// Each opening starts at the first choice, so confirming without scrolling stores
				// that first entry.
				wvWheel.setCurrentItem(0);
				chooseWheelDialog.show();
			}
		});
		rv_input_list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
			@Override
			public void onChildViewAttachedToWindow(View view) {
				// View type 2 is the picture row. The `rvPicContainer` null check makes the grid,
				// adapter and drag helper get built only once, on the first attach.
				if (rvPicContainer==null&&2==rv_input_list.getLayoutManager().getItemViewType(view)){
					rvPicContainer= (RecyclerView) view.findViewById(R.id.rv_input_pics);
					rvPicContainer.setLayoutManager(new GridLayoutManager(getActivity(),3, GridLayoutManager.VERTICAL,false));
					// The grid adapter shares the same `picUrls` list, so changes made here and in
					// the callbacks are what the adapter shows.
					uploadPicRVAdapter = new RvUploadPicAdapter(getActivity(), picUrls,9,true);
					uploadPicRVAdapter.setOnItemClickListener(InputInformationFragment.this);
					rvPicContainer.setAdapter(uploadPicRVAdapter);
					DividerItemDecoration picDividerItemDecoration=new DividerItemDecoration(getActivity(),DividerItemDecoration.VERTICAL);
					picDividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(),R.drawable.transparent_divider_10));
					rvPicContainer.addItemDecoration(picDividerItemDecoration);
					ItemDragHelperCallback callback=new ItemDragHelperCallback(new OnItemTouchCallbackListener() {
						@Override
						public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
							final int to=targetHolder.getAdapterPosition();
							// A move is accepted only when the target is before the last child in
							// the grid, so nothing can be dropped onto the final tile.
							if (to<recyclerView.getLayoutManager().getChildCount()-1){
								final int from=srcHolder.getAdapterPosition();
								String url=picUrls.get(from);
								// Both directions remove the item before inserting it, so the
								// list ends up in the order the adapter shows.
								if (to<from){
									picUrls.remove(from);
									picUrls.add(to,url);
								}else {
									picUrls.remove(from);
									picUrls.add(to,url);

								}
								// Only moves that were applied to `picUrls` are reported to the
								// adapter; refused moves return false and nothing is notified.
								uploadPicRVAdapter.notifyItemMoved(from,to);
								return true;
							}
							return false;
						}

						@Override
						public boolean canDrag(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
							// Positions 0..size-1 hold pictures, and position size is the add tile
							// that `onItemClick` treats as "add", so that tile cannot be dragged.
							return viewHolder.getAdapterPosition()<picUrls.size();
						}

						@Override
						public void onSwiped(RecyclerView.ViewHolder viewHolder, int position) {

						}
					});
					ItemTouchHelper itemTouchHelper=new ItemTouchHelper(callback);
					itemTouchHelper.attachToRecyclerView(rvPicContainer);
				}
			}

			@Override
			public void onChildViewDetachedFromWindow(View view) {
				// Text and other rows of types 0 and 1 save their current text into `listData`
				// before they are recycled, so values typed into rows that scroll off screen are
				// kept.
				switch (rv_input_list.getLayoutManager().getItemViewType(view)){
					case 0:
					case 1:
						TextView textView= (TextView) view.findViewById(R.id.tv_item_input);
						if (null!=textView){
							int position = rv_input_list.getLayoutManager().getPosition(view);
							listData.put(orderKeys.get(position),textView.getText().toString());
						}
						break;
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.ivActionLeft:
				// The confirm dialog is built once and reused; its right button finishes the
				// hosting activity.
				if (closeDialog==null){
					closeDialog=DialogUtils.createTwoBtnDialog(getActivity(),"温馨提示","是否放弃报名?");
					closeDialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							getActivity().finish();
							closeDialog.dismiss();
						}
					});
				}
				closeDialog.show();
				break;
			case R.id.tvRight:
			case R.id.tv_information_submit:
				// Any repeat tap while `upLoading` is true only shows a toast.
				if (upLoading){
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"正在上传中...请稍后!");
					return;
				}
				upLoading=true;
				upLoadPics();
				break;
			case R.id.tv_confirm:
				final WheelVerticalView wvWheelOne= (WheelVerticalView) dateDialog.findViewById(R.id.wvvWheelThree_one);
				final WheelVerticalView wvWheelTwo= (WheelVerticalView) dateDialog.findViewById(R.id.wvvWheelThree_two);
				final WheelVerticalView wvWheelThree= (WheelVerticalView) dateDialog.findViewById(R.id.wvvWheelThree_three);
				ArrayWheelAdapter<String> year_adapter= (ArrayWheelAdapter<String>) wvWheelOne.getViewAdapter();
				CharSequence year = year_adapter.getItemText(wvWheelOne.getCurrentItem());

				ArrayWheelAdapter<String> month_adapter= (ArrayWheelAdapter<String>) wvWheelTwo.getViewAdapter();
				CharSequence month = month_adapter.getItemText(wvWheelTwo.getCurrentItem());

				ArrayWheelAdapter<String> day_adapter= (ArrayWheelAdapter<String>) wvWheelThree.getViewAdapter();
				CharSequence day = day_adapter.getItemText(wvWheelThree.getCurrentItem());

				// Example: wheel items "1990", "05" and "03" give "1990-05-03".
				CharSequence date = TextUtils.concat(year, "-", month, "-", day);
				// Writes the value under the key of row clickedPosition, then refreshes that row.
				listData.put(orderKeys.get(clickedPosition),date.toString());
				inputListAdapter.notifyItemChanged(clickedPosition);
				dateDialog.dismiss();
				break;
			case R.id.tvWheelConfrim:
				// The text of the selected item is stored as the field value, not its index.
				ArrayWheelAdapter<String> adapter= (ArrayWheelAdapter<String>) wvWheel.getViewAdapter();
				CharSequence text = adapter.getItemText(wvWheel.getCurrentItem());
				listData.put(orderKeys.get(clickedPosition),text.toString());
				inputListAdapter.notifyItemChanged(clickedPosition);
				chooseWheelDialog.dismiss();
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	private void upLoadPics() {
		showProgressDialog();
		// The form is submitted straight away when `Utils.checkCollect` rejects `picUrls`, or when
		// every index is already marked finished from an earlier attempt.
		if (!Utils.checkCollect(picUrls,0)||checkPutPicFinish()){
			submitInformation();
			return;
		}else {
			boolean posted=false;
			for (int i=0;i<picUrls.size();i++){
				// Only entries that are not network URLs are uploaded. The request code is the
				// list index, which the response handlers use to replace that entry.
				if (!URLUtil.isNetworkUrl(picUrls.get(i))) {
					String picPath = picUrls.get(i);
					File file = arrayMapFile.get(picPath);
					if (file == null) {
						// Entries without a cached compressed file, such as ones loaded from
						// `joinInfo`, are read from the path of their URI.
						file = new File(Uri.parse(picPath).getPath());
					}
					Body mbody = new Body();
					mbody.put("picType", "jpg");
					mbody.put("picData", Utils.encodeBase64File(file));
					OKHttpClient.doPost("https://img.headline.example/uploadPic.php", new BaseModel(mbody), this, i);
					posted=true;
				}else {
					// already uploaded pictures count as finished
					sparseBooleanArray.put(i,true);
				}
			}
			// When every entry was already a network URL, no response will arrive to trigger
			// submission, so it runs here.
			if (!posted){
				submitInformation();
			}
		}


	}
	@Override
	public OnCompressListener getLubanCompressListener() {
		return new OnCompressListener() {
			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(File compressFile) {
				// The compressed file's URI string becomes both the `picUrls` entry and the
				// `arrayMapFile` key that `upLoadPics` looks up.
				String url = Uri.fromFile(compressFile).toString();
				Log.d("getLuban", "onSuccess: picUri"+url);
				arrayMapFile.put(url, compressFile);
				picUrls.add(url);
				// Under nine pictures a new grid item is inserted. At nine, the item at the last
				// index is refreshed rather than inserted.
				if (picUrls.size() < 9) {
					uploadPicRVAdapter.notifyItemInserted(picUrls.size() - 1);
				} else {
					uploadPicRVAdapter.notifyItemChanged(picUrls.size() - 1);
				}
			}

			@Override
			public void onError(Throwable e) {

			}
		};
	}
	/**
	 * 最终提交方法
     */
	private void submitInformation() {
		// `upLoading` is cleared first so that any early return from validation leaves the submit
		// button usable again.
		upLoading=false;
		dismissProgressDialog();
		if (Utils.checkCollect(picUrls,0)){

			// Example: ["u1","u2"] becomes "u1,u2" under key 14, with no trailing comma.
			StringBuilder stringBuilder=new StringBuilder();
			for (int i=0;i<picUrls.size();i++){
				stringBuilder.append(picUrls.get(i));
				if (i!=picUrls.size()-1){
					stringBuilder.append(",");
				}
			}
			listData.put("14",stringBuilder.toString());
		}

		LinearLayoutManager layoutManager= (LinearLayoutManager) rv_input_list.getLayoutManager();
		int first=layoutManager.findFirstVisibleItemPosition();
		int last=layoutManager.findLastVisibleItemPosition();
		// Rows still on screen have not detached, so their text is read here. Rows without
		// `tv_item_input`, such as the picture row, are skipped.
		for (int i=first;i<=last;i++){
			View view=layoutManager.findViewByPosition(i);
			TextView textView= (TextView) view.findViewById(R.id.tv_item_input);
			if (null!=textView){
				listData.put(orderKeys.get(i),textView.getText().toString());
			}
		}
		//这个代表要提交的参数
		Body body=new Body();
		//这个要提交的线面的填写生息
		WeakHashMap<String,String> ListMap=new WeakHashMap<>();
		String key;
		//用来判断非空的
		String value;
		// Fields are checked in row order and the first failure stops submission, so only one
		// error toast is shown at a time.
		for (int position=0;position<orderKeys.size();position++){
			key=orderKeys.get(position);
			value = listData.get(key);
			Log.d("position","submitInformation: i="+key+"  value="+value);
			// A required key with an empty value names that field in the toast, using its label
			// with the " *" removed.
			if (null!=noEmptyList&&noEmptyList.contains(key)&&StringUtils.isEmpty(value)){
				//如果都没有填写
				dismissProgressDialog();
				try {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, arrayMap.get(key).replace(" *","")+"为必填项目,不能为空!");
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			}else {
				if ("1".equals(key)&&!TextUtils.isEmpty(value)&&!StringHelper.getInstance().isPhoneNumber(value,true)){
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的手机号码!");
					return;
				}else if ("5".equals(key)&&!TextUtils.isEmpty(value)&&StringHelper.getInstance().isInt(value)){
					int age=Integer.parseInt(value);
					if (age<0||age>120){
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的年龄!");
						return;
					}
				}else if ("7".equals(key)&&!TextUtils.isEmpty(value)&&!StringHelper.getInstance().isIDCard(value)){
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的身份证号码!");
					return;
				}else if ("10".equals(key)&&!TextUtils.isEmpty(value)&&!StringHelper.getInstance().isEmail(value)){
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的邮箱!");
					return;
				}
			}
			// Only non-empty values are sent, so a form with nothing filled leaves `ListMap` empty
			// and the empty-form toast is shown.
			if (!StringUtils.isEmpty(listData.get(key))) {
				ListMap.put(key, listData.get(key));
			}
		}
		body.put("joinInfo",ListMap);
		body.put("actId",activeId);
		if (ListMap.isEmpty()){
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您还没有填写任何信息!");
		}else {
			showProgressDialog();
			upLoading=true;
			// Request code 100 routes the reply to the submission branch of `onSuccess` and
			// `onError`.
			OKHttpClient.doPost("https://app.headline.example/new/activeJoin.php",new BaseModel(body),this,100);
		}

	}

	@Override
	public void onSuccess(String response, int requestCode) {
		// Codes 0..8 are picture uploads and leave the progress state alone while other uploads
		// may still be running. Codes 10 and 100 end the busy state.
		if (requestCode<0||requestCode>=9) {
			upLoading=false;
			dismissProgressDialog();
		}
		switch (requestCode){
			case 100:
				try {
					PayInfoModel payInfo= GsonUtil.fromJson(response, PayInfoModel.class);
					if (payInfo.getHead().getError_code()==0){
						payInfoBody=payInfo.getBody();
						// A non-zero `needPay` value means the order must be checked (request code
						// 10) before payment. Zero means sign-up is complete and the activity
						// closes.
						if (payInfoBody.getNeedPay()!=0){
							Body body=new Body();
							body.put("orderid",payInfoBody.getOrderid());
							OKHttpClient.doPost("https://app.headline.example/new/order_check.php",new BaseModel(body),this,10);
						}else {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,getString(R.string.sign_up_success));
							FragmentActivity activity=getActivity();
							if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
								activity.finishAfterTransition();
							}else {
								activity.finish();
							}
						}
					}else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,payInfo.getHead().getError_msg());
					}
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,ResLoader.getString(R.string.sign_up_fail));
				}
				break;
			case 10:
				try {
					JSONObject head=new JSONObject(response).optJSONObject("head");
					// Error code 4009 only shows a toast. Any other reply opens the payment screen
					// with a copy of the fee list, if `Utils.checkCollect` accepts it.
					if (head.optInt("error_code")==4009){
						Toast.makeText(getActivity(),"订单已支付！",Toast.LENGTH_LONG).show();
					}else {
						if (Utils.checkCollect(payInfoBody.getProduct_fee(),0)){
							PayDemoActivity.IntentToPayActivity(getActivity(),payInfoBody.getOrderid(),payInfoBody.getProduct_name(),payInfoBody.getProduct_introduce(), new ArrayList<>(payInfoBody.getProduct_fee()));
						}else {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,getString(R.string.sign_up_fail));
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				try {
					// Any other code is treated as a picture index. Only replies with `error_code`
					// 0 and a network `picurl` overwrite that entry in `picUrls`.
					if (requestCode>=0&&requestCode<uploadPicRVAdapter.MAX_COUNT){

						try {
							JSONObject head = Utils.toJson(response).optJSONObject("head");
							JSONObject body = Utils.toJson(response).optJSONObject("body");
							if (head.optInt("error_code") == 0) {
								String picUrl = body.optString("picurl");
								if (URLUtil.isNetworkUrl(picUrl)) {
									picUrls.set(requestCode, picUrl);
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}finally {
							// The finally block marks the index done even when parsing fails, so a
							// bad reply keeps the local entry and still lets submission go ahead
							// once all indexes are done.
							sparseBooleanArray.put(requestCode,true);
							if (checkPutPicFinish()){
								submitInformation();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onError(Exception e, int requestCode) {
		if (requestCode<0||requestCode>=9) {
			upLoading=false;
			dismissProgressDialog();
		}
		switch (requestCode){
			case 100:
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,ResLoader.getString(R.string.sign_up_fail));
				break;
			default:
				// A failed picture upload counts as finished too, so one failure does not block
				// submission. That entry stays a local URI.
				if (requestCode>=0&&requestCode<9){
					sparseBooleanArray.put(requestCode,true);
					if (checkPutPicFinish()){
						submitInformation();
					}
				}
				break;
		}
	}

	/**
	 * Returns true only when every index from 0 to size-1 is flagged; an empty list returns true.
	 * Example: flags {0,2} with three pictures returns false at index 1.
	 */
	private synchronized boolean checkPutPicFinish(){
		for (int i=0;i<picUrls.size();i++){
			Log.e(getClass().getName(),"checkPutPicFinish="+i+"==="+sparseBooleanArray.get(i,false));
			if (!sparseBooleanArray.get(i,false)){
				return false;
			}
		}
		return true;
	}

	@Override
	public void onItemClick(View view, int position) {
		// 点击删除图片
		// 点击显示添加图片
		switch (view.getId()) {
			case R.id.ivClear:
				// Removing a picture shifts later indexes, so every flag is cleared and the next
				// submit re-checks each entry.
				picUrls.remove(position);
				sparseBooleanArray.clear();
				uploadPicRVAdapter.notifyItemRemoved(position);
				break;
			case R.id.ivUpload:
				// Position equal to the picture count is the add tile. It zeroes the inherited
				// `aspectX` and `output_X` and then opens the photo chooser. Other positions open
				// the preview at that index.
				if (position == picUrls.size()) {
					aspectX=0;
					output_X=0;
					choosePhotoDialog.show();
				}else {
					startActivity(new Intent(getActivity(), PicturePreviewActivity.class)
							.putExtra("image_urls",picUrls)
							.putExtra("image_index",position));
				}
				break;
		}
	}

};
