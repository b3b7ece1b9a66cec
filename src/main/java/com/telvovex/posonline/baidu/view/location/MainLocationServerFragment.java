/*
 * Shows a tracked device on a map, with controls for zoom, traffic, map type, re-centring, track
 * playback, navigation and fences; all map drawing goes through a MapMethodInterface taken from
 * MapMethodFactory. Network work runs in MyAsyncTask, where a type constant picks both the request
 * in doInBackground and the UI update in onPostExecute. The device-position task stores mDevice,
 * and positionAndShowWindow turns it into an info window and a camera move. The click handlers,
 * the tasks and positionAndShowWindow share the flags isCarLoc, isMoveCamera and
 * isDrawFenceCircle, plus oneKeyFenceId and currentTime. Some views are static so that
 * MainInterface can click them from outside once initView has run.
 */
package com.telvovex.posonline.baidu.view.location;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.telvovex.posonline.baidu.R;
import com.telvovex.posonline.baidu.application.MyApplication;
import com.telvovex.posonline.baidu.biz.BaiduMapBiz;
import com.telvovex.posonline.baidu.custom.LoadingDialog;
import com.telvovex.posonline.baidu.custom.MyToast;
import com.telvovex.posonline.baidu.entity.Device;
import com.telvovex.posonline.baidu.entity.HttpResult;
import com.telvovex.posonline.baidu.entity.TerFence;
import com.telvovex.posonline.baidu.factory.MapMethodFactory;
import com.telvovex.posonline.baidu.interfaceable.MapMethodInterface;
import com.telvovex.posonline.baidu.util.DensityUtil;
import com.telvovex.posonline.baidu.util.HttpUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 地图Fragment
 */
public class MainLocationServerFragment extends Fragment
{
	/**
	 * Set in onCreateView before anything else uses it; every map operation and each lifecycle
	 * callback is forwarded to this object.
	 */
	private MapMethodInterface	mapMethod;
	/**
	 * Inflated again on each positionAndShowWindow call and handed to showWindowAndMoveCamera, so
	 * it always holds the latest device data.
	 */
	private View				windowInfoView;
	public TextView				tv_title;
	/**
	 * Indexed by iconIndex from positionAndShowWindow: eight 45-degree sectors, where index 0
	 * covers angles from 338 up through 22.
	 */
	int[]						icon					= new int[] { //根据方向角确定图片的方位
			R.drawable.direction_1, R.drawable.direction_2, R.drawable.direction_3, R.drawable.direction_4,
			R.drawable.direction_5, R.drawable.direction_6, R.drawable.direction_7, R.drawable.direction_8 };
	/**
	 * Picks the branch in positionAndShowWindow: true takes the fence-aware car path, false takes
	 * plain moveCamera. The car button sets it to true and the my-location button sets it to
	 * false.
	 */
	public boolean				isCarLoc				= true;		// 设备车辆定位的标记，当点中车辆图标的时候为true。否则为false				
	/**
	 * Passed to showWindowAndMoveCamera, moveFenceCamera and moveCamera as the single-move flag.
	 * The location buttons and onStop set it to true.
	 */
	public boolean				isMoveCamera			= true;		//轨迹等一次性功能的标记
	// 创建一键围栏标识符
	public static final int		CREATE_ONE_KEY_FENCE	= 3;
	/**
	 * Task types 1 to 4 are compared with == in doInBackground and onPostExecute, so each one must
	 * keep a distinct value.
	 */
	public final int			DEVICE_POSTION_AND_SHOW_WINDOW	= 1;
	

	// 异步任务类型
	private final int			SEARCH_ONE_KEY_FENCE	= 2;
	private final int			DELETE_ONE_KEY_FENCE	= 4;
	/**
	 * Time of the last accepted action, shared by the my-location, car and fence buttons. For
	 * example, an accepted tap at 10000 ms followed by one at 11500 ms gives 1500 < 2000, so the
	 * second tap only shows a toast.
	 */
	private long				currentTime;
	/**
	 * Throttle window in milliseconds, used by the three throttled buttons.
	 */
	private int					minHandleTime			= 2000;

	private boolean				firstSerachFence		= true;
	/**
	 * Set to true by drawCircle. Set to false after a successful delete or a fence search that
	 * finds nothing. It decides whether the fence button deletes or creates, and which camera path
	 * positionAndShowWindow takes.
	 */
	private boolean				isDrawFenceCircle		= false;
	/**
	 * Taken from the first fence a search returns, or from the extra data of a successful create.
	 * The delete task sends it to the server.
	 */
	public int					oneKeyFenceId;

	private View				view;
	private HttpUtil			mHttpUtil;
	private BaiduMapBiz			mBaiduMapBiz			= new BaiduMapBiz();
	/**
	 * Created lazily in onPreExecute and shared by every task. Dismissed in onPostExecute and
	 * whenever the fragment is hidden.
	 */
	public LoadingDialog		loadingDialog;
	/**
	 * Written on the background thread by the position task. Read afterwards by
	 * positionAndShowWindow, by the create-fence task, and as an extra for the playback, fence and
	 * add-fence screens.
	 */
	private Device				mDevice;
	/**
	 * Static, like the other views that MainInterface clicks. Each call to initView reassigns it,
	 * so MainInterface acts on the most recently created view.
	 */
	private static RelativeLayout	mRl_car_choose;
	private RelativeLayout			zoomIn, zoomOut;
	RelativeLayout				rlMyLocation;
	private RelativeLayout		rlLukuang, rlQuanjing;				//查看路况，全景
	private RelativeLayout		rl_map_type;
	public static RelativeLayout	rl_yijianweilan;
	public static LinearLayout	mRl_guiji_huifang, rl_dianziweilan, rl_zhuiche_daohang, rl_xingzeng_weilan;
	private RelativeLayout		rl_more_gongneng;
	private LinearLayout		ll_more_gongneng_content;
	private TextView			esiv_one_key_fence_text, esiv_one_key_fence_icontext;
	private CheckBox			cbLukuang, cbQuanjing;					//查看路况，3D
	private RelativeLayout		rl_baidumap_type_background;			//点击切换局部地图时显示的背景
	/**
	 * A button that is never added to the layout; initView creates it. Its click handler starts a
	 * fence search, so MainInterface(4) uses performClick on it to trigger one.
	 */
	private static Button				serachOneKeyFence;


	/**
	 * 用于延时执行任务的Handler
	 */
	private Handler				mHandler	= new Handler();

	/**
	 * 初始化百度地图，加载Map资源
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 百度地图sdk开启
		mapMethod = MapMethodFactory.getInstance();
		// Map setup runs before the layout is inflated and before initView hands the inflated view
		// to mapMethod.
		mapMethod.initMap(getActivity());

		view = inflater.inflate(R.layout.fragment_location_server, container, false);

		// 创建网络请求对象
		mHttpUtil = new HttpUtil(getActivity().getApplicationContext());

		// initView must run first, because initListen attaches handlers to the fields that
		// initView looks up.
		initView();
		initListen();

		// 启动定位
		mapMethod.startPosition();

		// Both tasks go through execute, which on current platforms runs AsyncTasks one after
		// another, so the position task fills mDevice before the fence search finishes. Each
		// onPostExecute does its work only if mapMethod reports a location.
		MyAsyncTask myAsyncTask = new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW);
		myAsyncTask.execute();
		// 查询围栏
		MyAsyncTask searchFence = new MyAsyncTask(SEARCH_ONE_KEY_FENCE);
		searchFence.execute();
		return view;
	}

	/**
	 * 初始化控件
	 */
	private void initView()
	{
		// 将控件传递到地图类中
		mapMethod.initView(this, view);
		RelativeLayout rl_head = (RelativeLayout) view.findViewById(R.id.head);
		// Below API 19 the header is fixed at 40 dp, which DensityUtil converts to pixels for the
		// layout params.
		if (Build.VERSION.SDK_INT < 19)
		{
			// 修改头文件高度
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_head.getLayoutParams();
			lp.height = DensityUtil.dip2px(getActivity(), 40);
			rl_head.setLayoutParams(lp);
		}
		// 头文件标题用list存储，添加更多设备的时候上面显示当前选中的设备
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		// Each created view adds its title to the shared list so device changes can update it;
		// onDestroy takes it out again.
		MyApplication.tvList.add(tv_title);
		zoomIn = (RelativeLayout) view.findViewById(R.id.rl_zoomin);
		zoomOut = (RelativeLayout) view.findViewById(R.id.rl_zoomout);
		// These static fields are assigned here, so MainInterface only works after a view has been
		// created.
		rl_yijianweilan = (RelativeLayout) view.findViewById(R.id.rl_yijianweilan);
		mRl_guiji_huifang = (LinearLayout) view.findViewById(R.id.rl_guiji_huifang);
		mRl_car_choose = (RelativeLayout) view.findViewById(R.id.rl_car_choose);
		rlLukuang = (RelativeLayout) view.findViewById(R.id.rl_lukuang);
		rl_dianziweilan = (LinearLayout) view.findViewById(R.id.rl_dianziweilan);
		cbLukuang = (CheckBox) view.findViewById(R.id.cb_lukuang);
		rl_baidumap_type_background = (RelativeLayout) view.findViewById(R.id.rl_baidumap_type_background);
		rlMyLocation = (RelativeLayout) view.findViewById(R.id.rl_my_location_click);
		rl_map_type = (RelativeLayout) view.findViewById(R.id.rl_map_type);
		rl_zhuiche_daohang = (LinearLayout) view.findViewById(R.id.rl_zhuiche_daohang);
		rl_more_gongneng = (RelativeLayout) view.findViewById(R.id.rl_more_gongneng);
		ll_more_gongneng_content = (LinearLayout) view.findViewById(R.id.ll_more_gongneng_content);
		// 初始化查询一键围栏的按钮
		serachOneKeyFence = new Button(getActivity());
		// 一键围栏的文字和图标文字，用于改变颜色
		esiv_one_key_fence_text = (TextView) view.findViewById(R.id.esiv_one_key_fence_text);
		esiv_one_key_fence_icontext = (TextView) view.findViewById(R.id.esiv_one_key_fence_icontext);
		rl_xingzeng_weilan = (LinearLayout) view.findViewById(R.id.rl_xingzeng_weilan);
	}

	/**
	 * Attaches the click handlers. It relies on the fields that initView has already filled.
	 */
	private void initListen()
	{
		// 将监听器传递到地图类中
		mapMethod.initListen(this, view);

		// 监听器
		zoomIn.setOnClickListener(new View.OnClickListener()
		{// 拉近

					@Override
					public void onClick(View v)
					{
						// The zoom-in control passes false to mapMethod.zoomOut; the flag selects
						// the direction, and the zoom-out control below passes true.
						mapMethod.zoomOut(false);
					}
				});
		zoomOut.setOnClickListener(new View.OnClickListener()
		{// 拉远

					@Override
					public void onClick(View v)
					{
						mapMethod.zoomOut(true);
					}
				});

		rlMyLocation.setOnClickListener(new View.OnClickListener()
		{// 点中我的位置移到我的位置中心，开启我的位置定位的图标，并且选中车辆图标设置为false

					@Override
					public void onClick(View v)
					{
						// Throttle shared with the car and fence buttons: a tap within
						// minHandleTime of the last accepted action only shows a toast.
						if (System.currentTimeMillis() - currentTime < minHandleTime)
						{// 连续操作等待提示
							MyToast.makeText(getResources().getString(R.string.oftenperation));
						} else
						{// 操作间隔大于两秒可以继续进行其他操作
							// The timestamp is updated only for accepted taps, so taps that are
							// rejected do not extend the wait.
							currentTime = System.currentTimeMillis();
							// 修改设备车辆定位的标记，车辆图标点击为false
							isCarLoc = false;
							// 单次移动地图到车辆位置
							isMoveCamera = true;
							// 启动定位
							mapMethod.startPosition();
						}
					}
				});

		mRl_car_choose.setOnClickListener(new View.OnClickListener()
		{// 点中车辆图标自动追踪车辆位置，开启自动追踪标识，并且移到中心点

					@Override
					public void onClick(View v)
					{
						if (System.currentTimeMillis() - currentTime < minHandleTime)
						{// 连续操作等待提示
							MyToast.makeText(getResources().getString(R.string.oftenperation));
						} else
						{// 操作间隔大于两秒可以继续进行其他操作
							// With isCarLoc set to true, the next positionAndShowWindow follows
							// the car, drawing the fence if one exists.
							currentTime = System.currentTimeMillis();
							// 修改设备车辆定位的标记，车辆图标点击为true
							isCarLoc = true;
							// 单次移动地图到车辆位置
							isMoveCamera = true;
							// 启动定位
							mapMethod.startPosition();
						}
					}
				});

		rl_yijianweilan.setOnClickListener(new View.OnClickListener()
		{// 设置围栏，点击设置判断是否需要删除，如果存在弹出删除按钮，否则设置。

					@Override
					public void onClick(View v)
					{
						if (System.currentTimeMillis() - currentTime < minHandleTime)
						{// 连续操作等待提示
							MyToast.makeText(getResources().getString(R.string.oftenperation));
						} else
						{ // 判断是否需要删除
							// When a fence is drawn, the button asks for confirmation and then
							// deletes. Otherwise it creates a fence at the device position.
							if (isDrawFenceCircle)
							{
								new AlertDialog.Builder(getActivity()).setMessage(R.string.Confirm_delete_one_key_weilan)
										.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												MyAsyncTask deleteFence = new MyAsyncTask(DELETE_ONE_KEY_FENCE);
												deleteFence.execute();
												// The throttle starts only when the user confirms;
												// cancelling leaves currentTime unchanged.
												currentTime = System.currentTimeMillis();
											}
										}).setNegativeButton(R.string.cancel, null).show();
							}
							// 否则为当前状态为添加
							else
							{
								// Creating needs a location, because the create task reads the
								// latitude and longitude from mDevice.
								if (!mapMethod.locationIsNull())
								{// 当前状态为添加
									MyAsyncTask setOneKeyFence = new MyAsyncTask(CREATE_ONE_KEY_FENCE);
									setOneKeyFence.execute();
									currentTime = System.currentTimeMillis();
								} else
								{// 当前定位未获取假不让进行操作
									MyToast.makeText(getResources().getString(R.string.inlocation));
								}
							}
						}
					}
				});

		mRl_guiji_huifang.setOnClickListener(new View.OnClickListener()
		{// 轨迹回放点击事件

					@Override
					public void onClick(View v)
					{
						// 点击轨迹回放隐藏全部功能框
						ll_more_gongneng_content.setVisibility(View.GONE);
						// Playback opens only once mapMethod reports a location; otherwise the tap
						// does nothing beyond closing the menu.
						if (!mapMethod.locationIsNull())
						{// 当前定位未获取假不让进行操作
							// 创建意图
							Intent intent = new Intent(getActivity(), PlaybackActivity.class);
							//判定当前右上角TerName是Name还是IMEI
							if (MyApplication.terName != null && !MyApplication.terName.equals(""))
							{
								intent.putExtra("TerName", MyApplication.terName);
							} else
							{
								intent.putExtra("TerName", MyApplication.imeiNumber);
							}
							if (!mapMethod.locationIsNull())
							{// 当前定位未获取假不让进行操作
								intent.putExtra("mDevice", mDevice);
							}
							intent.putExtra("terId", MyApplication.terId);
							// 开启Activity
							startActivity(intent);
							getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
						}
					}
				});

		// 点击查看路况的时候改变checkbox的状态达到想要的效果
		rlLukuang.setOnClickListener(new View.OnClickListener()
		{

					@Override
					public void onClick(View v)
					{
						// 设置checkbox的状态
						cbLukuang.setChecked(!cbLukuang.isChecked());
					}
				});
		// 路况checkbox状态改变时切换路况显示
		cbLukuang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
					{
						mapMethod.luKuang(cbLukuang.isChecked());
					}
				});
		// 点击出现局部转换按钮
		rl_map_type.setOnClickListener(new View.OnClickListener()
		{// 点击的时候判断当前转换按钮是开启进行隐藏，否者开启

					@Override
					public void onClick(View v)
					{
						// Shows the map-type panel if it is hidden and hides it if it is shown.
						if (rl_baidumap_type_background.getVisibility() == View.VISIBLE)
						{
							rl_baidumap_type_background.setVisibility(View.GONE);
						} else
						{
							rl_baidumap_type_background.setVisibility(View.VISIBLE);
						}

					}
				});
		// 点击切换成卫星图
		view.findViewById(R.id.rl_weixingtu).setOnClickListener(new View.OnClickListener()
		{

					@Override
					public void onClick(View v)
					{
						// The clicked view's id is passed through, so the three map-type options
						// share one call and mapMethod chooses the type from the id.
						mapMethod.mapTypeChange(v.getId());
						rl_baidumap_type_background.setVisibility(View.GONE);
					}
				});
		// 点击切换成2D平面
		view.findViewById(R.id.rl_twod_pingmian).setOnClickListener(new View.OnClickListener()
		{

					@Override
					public void onClick(View v)
					{
						mapMethod.mapTypeChange(v.getId());
						rl_baidumap_type_background.setVisibility(View.GONE);
					}
				});
		// 点击切换成3D浮雕
		view.findViewById(R.id.rl_threed_fushi).setOnClickListener(new View.OnClickListener()
		{

					@Override
					public void onClick(View v)
					{
						mapMethod.mapTypeChange(v.getId());
						rl_baidumap_type_background.setVisibility(View.GONE);
					}
				});

		rl_zhuiche_daohang.setOnClickListener(new View.OnClickListener()
		{// 点击开启导航

					@Override
					public void onClick(View v)
					{
						// 点击任意功能隐藏二级目录
						ll_more_gongneng_content.setVisibility(View.GONE);
						//开启导航
						mapMethod.startAppNavigation();

					}
				});
		rl_dianziweilan.setOnClickListener(new View.OnClickListener()
		{// 电子围栏点击事件

					@Override
					public void onClick(View v)
					{
						int terId = MyApplication.terId;//判断是否成功选中设备
						// 点击电子围栏隐藏二级目录
						ll_more_gongneng_content.setVisibility(View.GONE);
						
						// A device counts as selected only if the IMEI is longer than 10
						// characters and terId is not 0. For example, terId 0 shows the toast.
						if (MyApplication.imeiNumber.length() > 10 && terId != 0)
						{
							Intent intent = new Intent(getActivity(), ElectronicFenceActivity.class);
							intent.putExtra("mDevice", mDevice);
							// 开启此方法的意图，请求一个返回值
							getActivity().startActivityForResult(intent, 1234);
							// 切换动画
							getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
						} else
						{
							MyToast.makeText("please select device");
						}
					}
				});
		// 查询一键围栏
		serachOneKeyFence.setOnClickListener(new View.OnClickListener()
		{

					// 这个监听事件并不是设置里面的监听事件，而是当返回成功的时候模拟点击显示当前的电子围栏存在
					@Override
					public void onClick(View v)
					{
						// 查询围栏
						MyAsyncTask searchFence = new MyAsyncTask(SEARCH_ONE_KEY_FENCE);
						searchFence.execute();

					}
				});
		// 更多功能点击事件
		rl_more_gongneng.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{// 判断当前二级目录是隐藏还是显示状态
				// Toggles the secondary menu, which the playback, navigation and fence actions
				// also close.
				if (ll_more_gongneng_content.getVisibility() == View.VISIBLE)
				{
					ll_more_gongneng_content.setVisibility(View.GONE);
				} else
				{
					ll_more_gongneng_content.setVisibility(View.VISIBLE);
				}
			}
		});
		// 添加新的围栏
		rl_xingzeng_weilan.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(), AddFencedActivity.class);
				intent.putExtra("mDevice", mDevice);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.sliding_in, R.anim.sliding_out);
			}
		});

	}
	
	private boolean	isHidden;

	/**
	 * 当Fragment的可见状态发生改变时激活该方法
	 */
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		super.onHiddenChanged(hidden);
		// Stored on every change, hidden or shown.
		isHidden = hidden;
		if (!hidden)
		{
			if (firstSerachFence)
			{
				firstSerachFence = false;
			}
			// When the fragment is shown again, the info window is rebuilt from the current
			// mDevice after a 400 ms delay.
			mHandler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// 定位并显示窗口
					positionAndShowWindow();
				}
			}, 400);
		} else
		{
			// Hiding the fragment dismisses any loading dialog that is still open.
			if (loadingDialog != null)
			{
				loadingDialog.dismiss();
			}
		}
	}

	/**
	 * 暂停地图
	 */
	@Override
	public void onPause()
	{
		mapMethod.onPause();
		super.onPause();
	}

	@Override
	public void onStop()
	{
		mapMethod.onStop();
		// Reset on stop so that the next display centres the map once more.
		isMoveCamera = true;
		super.onStop();
	}

	@Override
	public void onStart()
	{
		// 启动百度监听器等配置
		mapMethod.onStart();
		super.onStart();
	}


	@Override
	public void onResume()
	{
		// 延时是因为当前生命周期和Activity生命周期的延时
		mHandler.postDelayed(new Runnable()
		{
			int	count	= 0;

			@Override
			public void run()
			{
				// 判断如果是从登陆页面跳转过来
				if (MyApplication.isFromLoginActivity)
				{
					try
					{// 判断是否已经获取到右上角显示数据或者睡眠超过10次
						if (MyApplication.terName.equals("") && count <= 10)
						{// 如果没有获取到数据或者睡眠没有达到10次重复睡眠在执行
							mHandler.postDelayed(this, 500);
							count++;
							return;
						} else
						{// 获取到右上方显示内容给Map赋值
							// 判断是否已经处理，防止循环赋值（不是指多次循环，指的是单次循环）
							MyApplication.isFromLoginActivity = false;
							// 通过右上角的数据获取设备信息
							MyAsyncTask myAsyncTask = new MyAsyncTask(DEVICE_POSTION_AND_SHOW_WINDOW);
							myAsyncTask.execute();
							// Clicks the hidden search button, which starts a one-key fence
							// search.
							MainInterface(4);
						}

					} catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}, 500);
		mapMethod.onResume();
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		mapMethod.onDestroy();
		MyApplication.tvList.remove(tv_title);
		super.onDestroy();
	}

	/**
	 * Values 1 to 4 click the fence, playback, car and fence-search controls in that order; any
	 * other value does nothing.
	 */
	public static void MainInterface(int SrartId)
	{

		// 一键围栏按钮
		if (SrartId == 1)
		{
			rl_yijianweilan.performClick();
		}

		// 轨迹回放按钮
		if (SrartId == 2)
		{
			mRl_guiji_huifang.performClick();
		}

		// 车辆位置按钮
		if (SrartId == 3)
		{
			mRl_car_choose.performClick();
		}
		// 查询一键围栏
		if (SrartId == 4)
		{
			serachOneKeyFence.performClick();
		}
	}

	/**
	 * 定位并加载MarkWindow到地图上
	 */
	private void positionAndShowWindow()
	{
		// Does nothing until mapMethod has a location. It copies mDevice into a string map, fills
		// the window views, picks the icons and then chooses a camera path. Any exception is
		// caught and printed, and the window is then not shown.
		try
		{
			if (!mapMethod.locationIsNull())
			{// 获取定位数据不为空

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("Address", mDevice.getAddress());
				map.put("Bigdipper", mDevice.getDipperRate());// 北斗卫星数量
				map.put("LocateType", mDevice.getLocateType());
				// 格式化时间
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
				String format = sdf.format(new Date(mDevice.getLastCmdDt()));
				map.put("LastCmdDt", format);
				// 速度
				map.put("Rate", mDevice.getRate() + "");
				map.put("ImeiNo", mDevice.getImeiNo());
				map.put("TerName", mDevice.getTerName());
				map.put("Mileage", mDevice.getMileage());// 里程
				map.put("GSMRate", mDevice.getGsmRate());// 信号强度
				map.put("GPSRate", mDevice.getGpsRate());//GPS数量
				map.put("PowerRate", mDevice.getPowerRate() + "");// 电量
				map.put("Direction", mDevice.getDirect() + "");// 方向角
				String locateTime = mDevice.getLocateTime();
				// 如果为null则不显示
				SimpleDateFormat sdf0 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A null, empty or "null" locate time is shown as empty. Any other value is parsed
				// as yyyy-MM-dd HH:mm:ss and shown as MM/dd HH:mm:ss.
				if (locateTime == null || locateTime.equals("") || locateTime.equals("null"))
				{
					locateTime = "";
				} else
				{
					Date parse = sdf0.parse(locateTime);
					SimpleDateFormat sdf1 = new SimpleDateFormat("MM/dd HH:mm:ss");
					locateTime = sdf1.format(parse);
				}
				map.put("LocateTime", locateTime + "");// 定位时间
				map.put("StopTimeSpan", mDevice.getStopTimeSpan() + "");// 停留时间
				map.put("RunStatusName", mDevice.getRunStatusName() + "");// 运行状态（移动，静止）
				map.put("TerUseStatuse", mDevice.getTerUseStatuse() + "");// 使用状态

				// 初始化依赖于点的MarkWindow窗口
				windowInfoView = View.inflate(getActivity(), R.layout.baidumap_item_sheng_ji, null);

				// Signal and battery are parsed as ints for the thresholds below; text that is not
				// a number throws, and the outer catch handles it.
				int signal = Integer.parseInt(map.get("GSMRate"));

				int powerRate = Integer.parseInt(map.get("PowerRate"));
				TextView tv = (TextView) windowInfoView.findViewById(R.id.tv_map_item);
				TextView tv4 = (TextView) windowInfoView.findViewById(R.id.tv5_map_item);
				ImageView iv_electricity = (ImageView) windowInfoView.findViewById(R.id.iv_electricity);
				ImageView iv_signal = (ImageView) windowInfoView.findViewById(R.id.iv_signal);
				TextView tv2 = (TextView) windowInfoView.findViewById(R.id.tv2_map_item);
				TextView tv_speed = (TextView) windowInfoView.findViewById(R.id.tv_speed);
				TextView tv_title = (TextView) windowInfoView.findViewById(R.id.tv_title);
				TextView tv_beidou = (TextView) windowInfoView.findViewById(R.id.tv_beidou);
				TextView tv3_map_item = (TextView) windowInfoView.findViewById(R.id.tv3_map_item);
				TextView tv_gps = (TextView) windowInfoView.findViewById(R.id.tv_gps);
				TextView tv_left_three = (TextView) windowInfoView.findViewById(R.id.tv_left_three);// 设备停留或者行驶时间
				TextView tv_right_three = (TextView) windowInfoView.findViewById(R.id.tv_right_three);// 设备移动速度

				String LocateType = map.get("LocateType");
				if (LocateType != null)
				{
					tv3_map_item.setText(getActivity().getResources().getString(R.string.location_funaction_text) + LocateType);
				}
				int iconIndex = 0;
				if (map.get("Direction") != null)
				{// 直接获取的方向角来判定图片
					int jiaodu = Integer.valueOf(map.get("Direction"));
					// Each sector is 45 degrees wide, centred on a multiple of 45. For example,
					// 100 falls in 68–112 and gives index 2, while 350 or 10 keep index 0.
					if (jiaodu < 338 && jiaodu >= 23)
					{
						if (jiaodu >= 23 && jiaodu < 68)
						{
							iconIndex = 1;
						} else if (jiaodu >= 68 && jiaodu < 113)
						{
							iconIndex = 2;
						} else if (jiaodu >= 113 && jiaodu < 158)
						{
							iconIndex = 3;
						} else if (jiaodu >= 158 && jiaodu < 203)
						{
							iconIndex = 4;
						} else if (jiaodu >= 203 && jiaodu < 248)
						{
							iconIndex = 5;
						} else if (jiaodu >= 248 && jiaodu < 293)
						{
							iconIndex = 6;
						} else if (jiaodu >= 293 && jiaodu < 338)
						{
							iconIndex = 7;
						}
					}
				}
				// 北斗
				if (map.get("Bigdipper") != null)
				{
					tv_beidou.setText(map.get("Bigdipper"));
				}
				// Falls back to the IMEI when the name is missing. Names longer than 18 characters
				// are drawn at text size 13.
				if (map.get("TerName") == null || map.get("TerName").equals(""))
				{
					tv_title.setText(map.get("ImeiNo"));
				} else
				{
					if (map.get("TerName").length() > 18)
					{
						tv_title.setTextSize(13);
					}
					tv_title.setText(map.get("TerName"));
				}

				// Thresholds are exclusive: 50 gives battery3, 40 gives battery1, and 15 or less
				// gives battery0.
				if (powerRate > 75)
				{
					iv_electricity.setImageResource(R.drawable.battery5);
				} else if (powerRate > 40)
				{
					iv_electricity.setImageResource(R.drawable.battery3);
				} else if (powerRate > 15)
				{
					iv_electricity.setImageResource(R.drawable.battery1);
				} else
				{
					iv_electricity.setImageResource(R.drawable.battery0);
				}

				// For example, 25 gives signal4 and 7 gives signal2; 0 or less gives signal0.
				if (signal > 30)
				{
					iv_signal.setImageResource(R.drawable.signal5);
				} else if (signal > 20)
				{
					iv_signal.setImageResource(R.drawable.signal4);
				} else if (signal > 13)
				{
					iv_signal.setImageResource(R.drawable.signal3);
				} else if (signal > 6)
				{
					iv_signal.setImageResource(R.drawable.signal2);
				} else if (signal > 0)
				{
					iv_signal.setImageResource(R.drawable.signal1);
				} else
				{
					iv_signal.setImageResource(R.drawable.signal0);
				}

				// The first and last characters of the address are dropped, so "[abc]" is shown as
				// abc.
				tv4.setText(getActivity().getResources().getString(R.string.address_text) + map.get("Address").substring(1, map.get("Address").length() - 1));
				tv_gps.setText(map.get("GPSRate"));
				tv2.setText(getActivity().getResources().getString(R.string.dingwei_time_text) + map.get("LocateTime"));
				tv_right_three.setText(getActivity().getResources().getString(R.string.speed_text) + map.get("Rate") + "Km/h");
				tv_speed.setText(getActivity().getResources().getString(R.string.tongxun_time_text) + map.get("LastCmdDt"));

				// 状态时间设置

				if (map.get("RunStatusName").contains(getResources().getString(R.string.moving)))//如果是运动就显示行驶时间
				{
					tv_left_three.setText(getActivity().getResources().getString(R.string.douliu_time_text) + "/");
				} else
				{
					String stopTimeSpan;

					if (map.get("StopTimeSpan").contains("秒") && map.get("StopTimeSpan").contains("分"))
					{// 当含有秒的时候取到分为止的字符串(比较文字是针对中文)
						// Only the part up to and including "分" is kept, so "3小时5分20秒" becomes
						// "3小时5分". Without "分", e.g. "45秒", the whole value is shown.
						stopTimeSpan = map.get("StopTimeSpan").substring(0, map.get("StopTimeSpan").indexOf("分") + 1);
					} else
					{
						stopTimeSpan = map.get("StopTimeSpan");
					}
					tv_left_three.setText(getActivity().getResources().getString(R.string.douliu_time_text) + stopTimeSpan);
				}

				tv.setText(getActivity().getResources().getString(R.string.device_status_text) + map.get("RunStatusName"));
				// Three paths. Following the car with no fence: clear any fence, grey the button
				// and show the window. Following with a fence: redraw it and centre on the fence.
				// Not following: show the window and move the camera.
				if (isCarLoc)
				{// 是否追踪车辆并且在地图中心
					if (!isDrawFenceCircle)
					{// 没有围栏，,移动到车辆位置
						// Clears any fence graphics and greys the fence button text to match
						// isDrawFenceCircle being false.
						mapMethod.deleteFence();
						esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
						esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
						// 是否是单次移动地图到中心（追踪车辆不彩单次模式），移动中心点并且创建当前图标窗口
						mapMethod.showWindowAndMoveCamera(isMoveCamera, windowInfoView, icon[iconIndex]);
					} else
					{
						// 绘画围栏
						drawCircle(false);
						// 如果有则在围栏中心显示抬起的窗口
						mapMethod.showWindowAndMoveCamera(false, windowInfoView, icon[iconIndex]);
						// 是否是单次移动地图到中心（追踪车辆不彩单次模式），移动中心点并且创建当前图标窗口
						mapMethod.moveFenceCamera(true, isMoveCamera);
					}
				} else
				{
					// 显示窗口
					mapMethod.showWindowAndMoveCamera(false, windowInfoView, icon[iconIndex]);
					// 是否是单次移动地图到中心（追踪车辆不彩单次模式），移动中心点并且创建当前图标窗口
					mapMethod.moveCamera(true, isMoveCamera);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	//绘画围栏
	public void drawCircle(boolean isOneKeyFence)
	{
		// The flag is set after drawing. Callers pass true only right after a fence is created.
		mapMethod.drawFenceCircle(isOneKeyFence);
		isDrawFenceCircle = true;
	}

	/**
	 * 后台网络请求的异步任务
	 */
	public class MyAsyncTask extends AsyncTask<String, String, Object>
	{
		/**
		 * One of the four task constants; it selects the request and the result handling.
		 */
		private int	type;

		public MyAsyncTask(int type)
		{
			this.type = type;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// Created once and reused by later tasks. It is shown only while the fragment is
			// visible, but onPostExecute always dismisses it.
			if (loadingDialog == null)
			{
				loadingDialog = new LoadingDialog(getActivity());
			}
			if (isVisible())
			{
				loadingDialog.show();
			}
		}

		/**
		 * 向服务器发送链接请求，并且获取返回的响应数据
		 * 
		 * @return 返回的响应数据
		 */
		@Override
		protected Object doInBackground(String... params)
		{
			// The position task returns null and publishes its result through mDevice and
			// mapMethod.setData. The other types return the server result for onPostExecute.
			if (DEVICE_POSTION_AND_SHOW_WINDOW == type)
			{
				mDevice = mBaiduMapBiz.getPositionMessage(mHttpUtil);
				mapMethod.setData(mDevice);
			} else if (SEARCH_ONE_KEY_FENCE == type)
			{// 查询围栏
				return mBaiduMapBiz.getFenceMessage(mHttpUtil, true);
			} else if (CREATE_ONE_KEY_FENCE == type)
			{// 创建一键围栏
				// Uses the latitude and longitude of the device from the last position task.
				return mBaiduMapBiz.setOneKeyFence(mHttpUtil, new LatLng(mDevice.getLat(), mDevice.getLon()));
			} else if (DELETE_ONE_KEY_FENCE == type)
			{// 删除一键围栏
				return mBaiduMapBiz.deleteOneKeyFence(mHttpUtil, oneKeyFenceId);
			}

			return null;
		}

		/**
		 * 接受结果并更新主线程UI
		 * 
		 * @param result doInBackground方法返回的数据
		 */

		@Override
		protected void onPostExecute(Object result)
		{
			super.onPostExecute(result);
			try
			{
				// When there is no location, every result is ignored, but the dialog is still
				// dismissed below.
				if (!mapMethod.locationIsNull())
				{// 定位数据不为空
					if (DEVICE_POSTION_AND_SHOW_WINDOW == type)
					{// 处理获取设备信息
						positionAndShowWindow();
					} else if (SEARCH_ONE_KEY_FENCE == type)
					{// 查询围栏
						// Only the first fence in the list is used. An empty list marks the fence
						// as absent, so the button creates a fence next time.
						List<TerFence> list = (List<TerFence>) result;

						if (list.size() != 0)
						{// 当查询到围栏

							TerFence terFence = list.get(0);
							oneKeyFenceId = terFence.getFenceId();
							// 获取围栏中心点
							mapMethod.searchFence(terFence);
							// 绘画围栏
							drawCircle(false);
							
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_light_blue));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_light_blue));
						} else
						{// 没有查到一键围栏
							isDrawFenceCircle = false;
						}

					} else if (CREATE_ONE_KEY_FENCE == type)
					{// 创建一键围栏
						HttpResult hr = (HttpResult) result;
						if (hr.getIsSuccess())
						{// 创建成功绘画围栏信息
							MyToast.makeText(getResources().getString(R.string.yijianweilan));
							// The extra data of the result becomes the fence id that a later
							// delete sends.
							oneKeyFenceId = hr.getExtraData();
							drawCircle(true);
							// Always centres on the new fence, whatever the value of isMoveCamera.
							mapMethod.moveFenceCamera(true, true);
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_light_blue));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_light_blue));
						} else
						{
							MyToast.makeText(hr.getMsg());
						}
					} else if (DELETE_ONE_KEY_FENCE == type)
					{// 删除一键围栏
						HttpResult hr = (HttpResult) result;
						if (hr.getIsSuccess())
						{
							MyToast.makeText(getResources().getString(R.string.yijianshanchu));
							// After a successful delete, the flag, the map graphics and the button
							// colour are all reset, so the next tap creates a fence.
							isDrawFenceCircle = false;
							mapMethod.deleteFence();
							esiv_one_key_fence_text.setTextColor(getResources().getColor(R.color.main_graw));
							esiv_one_key_fence_icontext.setTextColor(getResources().getColor(R.color.main_graw));
						} else
						{
							MyToast.makeText(hr.getMsg());
						}
					}
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
			// Outside the try block, so the dialog is dismissed even when handling throws.
			loadingDialog.dismiss();
		}
	}
}
