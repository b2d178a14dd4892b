/*
 * Holds one inflated item view and the data bound to it, for flat lists and for group/child lists.
 * The constructor inflates the layout, lets xUtils inject annotated fields, and tags the view with
 * this holder so it can be found again from the view. Callers pass a bean and its position or
 * positions to a public prepareData, which stores them and then runs the subclass's abstract
 * prepareData to fill the views. Image loading is optional and must be set up through bitmapInfo
 * before the config methods are used.
 */
package com.lidroid.mutils.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;

public abstract class BaseViewHolder<T> {
    protected Context context;
    protected View convertView;
    protected T bean;
    protected int groupPosition;
    protected int childPosition;
    protected int position;
    protected BitmapUtils bitmapUtils;

    protected BaseViewHolder(Context context, int layoutId) {
        this.context = context;
        convertView = LayoutInflater.from(context).inflate(layoutId, null);
        ViewUtils.inject(this, convertView);
        // Storing the holder under the layout id as well as the plain tag lets an adapter that
        // uses several layouts check which layout a recycled view came from.
        convertView.setTag(layoutId, this);
        convertView.setTag(this);
    }

    protected void bitmapInfo(int loadingImg, int errorImg){
        bitmapInfo();
        configDefaultLoadingImage(loadingImg);
        configDefaultLoadFailedImage(errorImg);
    }

    protected void bitmapInfo(int errorImg){
        bitmapInfo();
        // One image serves as both the loading and the failed placeholder.
        configDefaultLoadingImage(errorImg);
        configDefaultLoadFailedImage(errorImg);
    }

    protected void bitmapInfo(){
        bitmapUtils = new BitmapUtils();
    }

    /**
     * bitmapUtils stays null until some bitmapInfo overload runs, so calling this first throws
     * NullPointerException.
     */
    protected void configDefaultLoadingImage(int resId){
        bitmapUtils.configDefaultLoadingImage(resId);
    }

    protected void configDefaultLoadFailedImage(int resId){
        bitmapUtils.configDefaultLoadFailedImage(resId);
    }

    @SuppressWarnings("unchecked")
    protected <E extends View> E findViewById(int id){
        return (E) convertView.findViewById(id);
    }

    protected abstract void prepareData();

    public final View getView() {
        return convertView;
    }

    public void prepareData(T convertBean, int position){
        bean = convertBean;
        this.position = position;
        prepareData();
    }

    /**
     * Leaves position unchanged, just as the flat overload leaves groupPosition and childPosition
     * unchanged.
     */
    public void prepareData(T convertBean, int groupPosition, int childPosition){
        bean = convertBean;
        this.groupPosition = groupPosition;
        this.childPosition = childPosition;
        prepareData();
    }
}
