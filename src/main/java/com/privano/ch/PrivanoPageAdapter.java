/*
 * Base pager adapter in which subclasses supply only each page's view. instantiateItem adds that
 * view to the container and keeps a soft reference to it by position; destroyItem removes it only
 * if it is still reachable; getCacheView returns it or null.
 */
package com.privano.ch;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public abstract class PrivanoPageAdapter extends PagerAdapter {
	
	private HashMap<Integer, SoftReference<View>> map=new HashMap<Integer, SoftReference<View>>();

	@Override
	public final boolean isViewFromObject(View arg0, Object arg1) {
		// The page key returned by instantiateItem is the view itself, so equality is enough.
		return arg1.equals(arg0);
	}

	@Override
	public final void destroyItem(ViewGroup container, int position, Object object) {
		if(map.containsKey(position) && map.get(position).get()!=null){
			container.removeView(map.get(position).get());
		}
	}
	
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View view=getView(position);
		SoftReference<View> sr= new SoftReference<View>(view);
		map.put(position, sr);
		container.addView(sr.get());
		return sr.get();
	}
	
	public abstract View getView(int position);
	
	public View getCacheView(int position){
		if(map.containsKey(position) && map.get(position).get()!=null){
			return map.get(position).get();
		}
		return null;
	}

}
