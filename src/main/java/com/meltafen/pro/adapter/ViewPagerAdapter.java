/*
 * Splits a frame collection into GridFragment pages. Each page gets its index, first frame index,
 * frame count and item size through its arguments, and gets the Frames object through a setter.
 */
package com.meltafen.pro.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.meltafen.pro.fragment.GridFragment;
import com.meltafen.pro.frames.Frames;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

	private int pageCount;
	private int imagesPerPage;
	private int framesCount;
	private int itemHeight;
	private Frames frames;

	public ViewPagerAdapter(FragmentManager fm, int pageCount, int itemsPerPage, int framesCount, int itemHeight, Frames frames) {
		super(fm);
		// Clears the whole fragment back stack when the adapter is created.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		this.pageCount = pageCount;
		this.imagesPerPage = itemsPerPage;
		this.framesCount = framesCount;
		this.itemHeight = itemHeight;
		this.frames = frames;
	}

	@Override
	public Fragment getItem(int i) {
		Bundle args = new Bundle();
		args.putInt("number", i);
		args.putInt("firstImage", imagesPerPage * i);
		int imageCount = imagesPerPage;
		// Only the last page gets the remainder. With 20 frames, 8 per page and 3 pages, page 2
		// starts at 16 and holds 4; with 24 frames the remainder is 0, so the last page keeps 8.
		if (i == pageCount - 1 && (framesCount % imagesPerPage) > 0 )
			imageCount = framesCount % imagesPerPage;
		args.putInt("imageCount", imageCount);
		args.putInt("itemSize", itemHeight);
		GridFragment fragment = new GridFragment();
		fragment.setArguments(args);
		fragment.setFrames(frames);
		return fragment;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public int getCount() {
		return pageCount;
	}
}
