/*
 * Shows one recorded walk location for a given date on a Baidu map, with a marker and an address
 * pop-up over it, and lets the user step to the previous or next record. onCreate initialises the
 * BMapManager and hands it to initMapActivity. init then loads the day's CoordInfo list through
 * StepLocMrg.getCoord and picks the record at the intent's position. initOverlay builds the marker
 * overlay and pop-up once. Each left or right click moves position, updates the labels and calls
 * refeshPop to rebuild both around the new record.
 */
package com.privano.ch.match;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MKGeneralListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.privano.ch.R;
import com.privano.ch.mode.CoordInfo;
import com.privano.ch.pedometer.StepLocMrg;

import java.util.ArrayList;

public class WalkMapActivity extends MapActivity implements View.OnClickListener{
    MapView mMapView = null;  
    private MapController mMapController = null;
    private BMapManager mapManager;
    /**
     * Marker positions in overlay order; showPopView reads them by index, so refeshPop clears this
     * list together with overlay.mOverlays to keep the two aligned.
     */
    private ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private View mPopView;
	private ArrayList<CoordInfo> infos;
	/**
	 * Index of info within infos; the left and right handlers keep it between 0 and
	 * infos.size()-1.
	 */
	private int position;
	private CoordInfo info;
	private TextView tvAddress;
	private TextView tvTime;
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_walk_map);  
        mapManager = new BMapManager(this);
        mapManager.init("YOUR_BAIDU_MAP_KEY", null);  
        // initMapActivity receives the manager initialised just above; onResume, onPause and
        // onDestroy later start, stop and destroy this same instance.
        super.initMapActivity(mapManager);  
        init();
    }

	private MyItemizedOverlay overlay;
	private TextView tvPopAddress;

	private void init() {
		Intent it = getIntent();
		if(it != null){
			String date = it.getStringExtra("date");
			// position falls back to 0 when the extra is absent, and infos.get needs a record at
			// that index.
			position = it.getIntExtra("position", 0);
			infos = StepLocMrg.getCoord(this, date);
			info = infos.get(position);
		}
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.delete).setOnClickListener(this);
		findViewById(R.id.left).setOnClickListener(this);
		findViewById(R.id.right).setOnClickListener(this);
		tvAddress = (TextView) findViewById(R.id.address);
		tvTime = (TextView) findViewById(R.id.time);
		tvAddress.setText(info.address);
		tvTime.setText(info.start_time + "-" + info.end_time);
		
	    mMapView = (MapView)findViewById(R.id.bmapView);  
	    mMapView.setBuiltInZoomControls(true);  
	    mMapView.setDrawOverlayWhenZooming(true);  
	    mMapView.setEnabled(true);  

	    mMapController = mMapView.getController();  
	    // Zoom level 16 is set only here; refeshPop recentres the map but leaves the current zoom
	    // as it is.
	    mMapController.setZoom(16); 
	    
	    initOverlay();
	}  

	private void initOverlay() {
		Drawable marker = getResources().getDrawable(R.drawable.ponit_map);
        overlay = new MyItemizedOverlay(marker);                       
        
        mPopView = View.inflate(this, R.layout.overlay_pop_address, null);
        tvPopAddress = (TextView) mPopView.findViewById(R.id.map_address);
        
        // coord_value is "latitude,longitude"
        String[] value = info.coord_value.split(",");
        double mLat1 = Double.parseDouble(value[0]);
        double mLon1 = Double.parseDouble(value[1]);
        // GeoPoint takes integer microdegrees, so each degree value is multiplied by 1E6 and
        // truncated, for example 22.5 and 114.25 become 22500000 and 114250000.
        GeoPoint p1 = new GeoPoint((int)(mLat1 * 1E6), (int)(mLon1 * 1E6));                      
        OverlayItem item = new OverlayItem(p1,"title","snippet");  
        overlay.addOverlay(item);
        points.add(p1);
        
        mMapController.setCenter(p1);                 
        // Clearing the map's overlays first leaves this overlay as the only one drawn.
        mMapView.getOverlays().clear();                
        mMapView.getOverlays().add(overlay);           
        
        // The pop-up is first added with a null point and TOP alignment; showPopView then lays it
        // out again, anchored at the marker.
        mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP));
        showPopView(0);
	}

	private void refeshPop() {
		// Everything initOverlay added is removed first, so the overlay, points and map hold only
		// the new record's marker and index 0 refers to it.
		overlay.mOverlays.clear();
		points.clear();
		mMapView.getOverlays().clear();                
        mMapView.removeView(mPopView);
        
        String[] value = info.coord_value.split(",");
        double mLat1 = Double.parseDouble(value[0]);
        double mLon1 = Double.parseDouble(value[1]);
        GeoPoint p1 = new GeoPoint((int)(mLat1 * 1E6), (int)(mLon1 * 1E6));                      
        OverlayItem item = new OverlayItem(p1,"title","snippet");  
        overlay.addOverlay(item);
        points.add(p1);
        
        mMapController.setCenter(p1);                 
             
        mMapView.getOverlays().add(overlay);   
        
        mMapView.addView(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.TOP));
        // The pop-up is hidden right after being re-added; showPopView then moves it to the new
        // point and makes it visible.
        mPopView.setVisibility(View.GONE);
        showPopView(0);
		
	}

	private void showPopView(int index){
        // index comes from the overlay's onTap or is 0, and with one marker only 0 exists; the
        // text is always info.address whatever the index.
        GeoPoint point = points.get(index);
        tvPopAddress.setText(info.address);
        // BOTTOM_CENTER places the point at the view's bottom centre, so the pop-up sits above the
        // marker.
        mMapView.updateViewLayout(mPopView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,MapView.LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
        mPopView.setVisibility(View.VISIBLE);
	}
    @Override  
    protected void onResume() {  
        // mapManager is null once onDestroy has run, so the lifecycle calls skip it then.
        if(mapManager != null){  
            mapManager.start();     
        }  
        super.onResume();  
    } 

    @Override
    protected void onPause() {
        if(mapManager != null){
            mapManager.stop();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(mapManager != null){
            mapManager.destroy();
            // Clearing the field lets the null checks in onResume and onPause skip the destroyed
            // manager.
            mapManager = null;
        }
        super.onDestroy();
    }

    @Override  
    protected boolean isRouteDisplayed() {  
        return false;  
    }  

	/**
	 * Shows a short toast for each network-state and permission-state callback, whatever value is
	 * passed.
	 */
	class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int networkState) {
			showToast("亲，你的网络不给力！");
		}

		@Override
		public void onGetPermissionState(int permissionState) {
			showToast("授权失败，请重试！");
		}
		
	}
	
	/**
	 * Backs the ItemizedOverlay with mOverlays; size and createItem read that list, and addOverlay
	 * calls populate after each add so the base class picks up the new item.
	 */
	public class MyItemizedOverlay extends ItemizedOverlay<OverlayItem>{

		public MyItemizedOverlay(Drawable defaultMarker) {
			// boundCenter puts the centre of the marker drawable on the item's point.
			super(boundCenter(defaultMarker));
		}

		public ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}

		@Override
		public void draw(Canvas canvas, MapView mapview, boolean shadow) {
			super.draw(canvas, mapview, shadow);
		}  
		
	    @Override  
		protected boolean onTap(int index) {
			showPopView(index);
			return true;
		}

		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {  
			return super.onTap(arg0, arg1);  
		}  
	}

	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			// At the first record a toast is shown and position stays; the right button does the
			// same at infos.size()-1.
			if(position == 0){
				showToast("前面没有了");
				return;
			}
			position--;
			// info must be updated before refeshPop, which reads its coordinates and address.
			info = infos.get(position);
			tvAddress.setText(info.address);
			tvTime.setText(info.start_time + "-" + info.end_time);
			refeshPop();
			
			break;
		case R.id.right:
			if(position == infos.size()-1){
				showToast("后面没有了");
				return;
			}
			position ++;
			info = infos.get(position);
			tvAddress.setText(info.address);
			tvTime.setText(info.start_time + "-" + info.end_time);
			refeshPop();
			
			break;
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
		
	}
}
